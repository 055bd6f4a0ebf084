// Stand-in for the launcher-icon switcher's SwitchIconTask (library not served): a launcher
// activity-alias (full class name) and the time window, in epoch ms from start to end inclusive,
// in which it should be the app's launcher entry.
package com.launcher.icon.bean;

public class SwitchIconTask {
    private final String aliasName;
    private final long startTime;
    private final long endTime;

    public SwitchIconTask(String aliasName, long startTime, long endTime) {
        this.aliasName = aliasName;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getAliasName() {
        return aliasName;
    }

    public boolean isActiveAt(long time) {
        return time >= startTime && time <= endTime;
    }
}
