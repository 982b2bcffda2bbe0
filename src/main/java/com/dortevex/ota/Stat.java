/*
 * String constants shared by the OTA code when it builds statistics reports.
 */
package com.dortevex.ota;

/**
 * Event names, parameter keys and values of the OTA statistics reports.
 */
public class Stat {

    /**
     * Event name of every OTA report.
     */
    public static String OTA_UPDATE             = "OTA Update";

    /* used at the event*/
    public static String OTA_UPDATE_ACTION      = "action";

    /**
     * Values below mark the check, download and reboot steps.
     */
    public static String OTA_UPDATE_CHECK       = "check";

    public static String OTA_UPDATE_DOWNLOAD    = "download";

    public static String OTA_UPDATE_REBOOT      = "reboot";

}
