package base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Base of the plug-in's receivers.
 */
public abstract class PluginReceiver extends BroadcastReceiver {

    /**
     * True for the fire-setting receiver, false for the condition one.
     */
    protected final boolean fireSetting;

    /**
     * Each subclass fixes fireSetting when it is constructed.
     */
    protected PluginReceiver(boolean fireSetting) {
        this.fireSetting = fireSetting;
    }

    /**
     * Starts a foreground service, as a receiver must on API 26 and later.
     */
    protected void startService(Context context, Intent intent) {
        // From API 26 a receiver may not start a background service, and the started service must
        // soon call startForeground or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
