/*
 * Event with one public flag, isLocalFinish, which stays false unless a sender sets it.
 */
package com.dortevex.ota.event;

public class OtaDownloadSuccessEvent {

    public boolean isLocalFinish = false;


    public OtaDownloadSuccessEvent() {

    }
}
