/*
 * Carries one power type code, POWER_CONNECTED_TYPE or BATTERY_CHANGED_TYPE, fixed when
 * constructed, though the field stays public.
 */
package com.dortevex.ota.event;

public class PowerEvent {

    public static final int POWER_CONNECTED_TYPE = 0x01;
    public static final int BATTERY_CHANGED_TYPE = 0x02;

    public int mPowerType;

    public PowerEvent(int powerType) {

        this.mPowerType = powerType;
    }
}
