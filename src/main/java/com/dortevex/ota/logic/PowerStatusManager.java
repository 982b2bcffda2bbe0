/*
 * Single process-wide holder for the charger-connected flag and the battery level, set through the
 * setters and read through the getters. sendPowerEvent posts a PowerEvent carrying a type code to
 * the default EventBus for its subscribers. Only the instance reference is volatile; the two state
 * fields are not synchronized.
 */
package com.dortevex.ota.logic;

import com.dortevex.ota.event.PowerEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 电池管理
 */
public class PowerStatusManager {
    private static volatile PowerStatusManager instance;
    private String TAG = PowerStatusManager.class.getSimpleName();
    private boolean isPowerConnected = false;
    /**
     * Reads 80 until setPowerLevel is first called; no range check is applied to levels set later.
     */
    private int powerLevel = 80;

    private PowerStatusManager() {

    }

    public static PowerStatusManager getInstance() {
        /* 为了保证多线程时单例可用 */
        if (instance == null) {
            synchronized (PowerStatusManager.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance; volatile on instance makes the finished object
                // visible to other threads.
                if (instance == null) {
                    instance = new PowerStatusManager();
                }
            }
        }
        return instance;
    }

    public void setPowerConnected(boolean connected) {

        isPowerConnected = connected;
    }

    public void setPowerLevel(int level) {
        powerLevel = level;
    }

    public int getPowerLevel() {
        return powerLevel;
    }

    public boolean isPowerConnected() {
        return isPowerConnected;
    }

    public void sendPowerEvent(int type) {

        // The type value is passed through unchecked to every subscriber for PowerEvent on the
        // default EventBus.
        EventBus.getDefault().post(new PowerEvent(type));
    }
}
