/*
 * Application subclass whose creation step only runs the framework's default initialization.
 */
package com.zenrotro.nfcfortasker.misc;

import android.app.Application;

public final class PluginApplication extends Application
{

    @Override
    public void onCreate()
    {
        super.onCreate();
    }
}
