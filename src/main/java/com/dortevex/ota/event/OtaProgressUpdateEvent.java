/*
 * Mutable holder pairing a progress value with a download URL, left at 0 and null.
 */
package com.dortevex.ota.event;

public class OtaProgressUpdateEvent {

    public int progress;
    public String downloadUrl;

    public OtaProgressUpdateEvent() {

    }
}
