/*
 * Holds the event names and parameter keys handed to Statistics.report; BaseActivity sends
 * SCREEN_VIEW with the page name under PAGE when a screen first gains focus.
 */
package com.dortevex.base.statistics;

public class StatConstants {

    /**
     * These fields are public static but not final, so any code can reassign one, and every report
     * made after that would carry the new value.
     */
    public static String SCREEN_VIEW            = "ScreenView";

    /* used at the event*/
    public static String PAGE                   = "Page";

    public static String SELECT_TIME_ZONE       = "Select Time Zone";

    public static String TIME_ZONE              = "time_zone";

    public static String MANUAL_FOCUS           = "Manual Focus";

    public static String SELECT_PICTURE_MODE    = "Select Picture Mode";

    public static String PICTURE_TYPE           = "picture_type";

    public static String SELECT_PROJECT_MODE    = "Select Project Mode";

    public static String PROJECT_TYPE          = "project_type";

    public static String SELECT_LANGUAGE        = "Select Language";

    public static String LANGUAGE               = "language";

    public static String CLEAR_CACHE_APP        = "Clear App Cache";

    public static String CLEAR_DATA_APP         = "Clear App Data";

    public static String PACKAGE_NAME           = "Package Name";

    public static String SLEEP_INTERVAL_TIME    = "Sleep Interval Time";

    public static String TIME_OUT               = "Timeout";

    public static String SELECT_BACKGROUND      = "Select Background";

    public static String BACKGROUND             = "Background";

    public static String SELECT_COLOR_MODE      = "Select Color Mode";

    public static String COLOR_TYPE             = "color_type";

}
