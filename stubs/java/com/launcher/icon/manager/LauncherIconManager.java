// Stand-in for the launcher-icon switcher's LauncherIconManager (library not served): a small
// working replacement. addNewTask picks the task whose window holds the current time, enables its
// activity-alias and disables the other tasks' aliases through
// PackageManager.setComponentEnabledSetting (DONT_KILL_APP); when no window holds the current
// time nothing changes. The application context is the process's current application.
package com.launcher.icon.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.launcher.icon.bean.SwitchIconTask;

public final class LauncherIconManager {
    private LauncherIconManager() {
    }

    public static void addNewTask(SwitchIconTask... tasks) {
        Context context = currentApplication();
        if (context == null || tasks == null) {
            return;
        }
        long now = System.currentTimeMillis();
        SwitchIconTask active = null;
        for (SwitchIconTask task : tasks) {
            if (task != null && task.isActiveAt(now)) {
                active = task;
                break;
            }
        }
        if (active == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        for (SwitchIconTask task : tasks) {
            if (task == null) {
                continue;
            }
            int state = task == active ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            ComponentName component = new ComponentName(context.getPackageName(), task.getAliasName());
            if (pm.getComponentEnabledSetting(component) != state) {
                pm.setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP);
            }
        }
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
