/*
 * Stand-in for the projector's device API android.hardware.projector.ProjectorManager, which only
 * the device's system image has: SetSystemPropertity sets that system property.
 */
package android.hardware.projector;

import android.os.SystemProperties;

public class ProjectorManager {

    private static final ProjectorManager instance = new ProjectorManager();

    public static ProjectorManager getInstance() {
        return instance;
    }

    public void SetSystemPropertity(String key, String value) {
        SystemProperties.set(key, value);
    }
}
