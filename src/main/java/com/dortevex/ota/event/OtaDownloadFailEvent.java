/*
 * Failure event whose public reason field starts as UNKNOWN until a sender sets
 * STORAGE_NOT_ENOUGH.
 */
package com.dortevex.ota.event;

public class OtaDownloadFailEvent {

    public final static int UNKNOWN = 100;

    public final static int STORAGE_NOT_ENOUGH = 101;

    public int reason = UNKNOWN;


    public OtaDownloadFailEvent() {

    }
}
