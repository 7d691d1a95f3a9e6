package com.zenrotro.nfcfortasker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as Android's launcher does and prints the settings screen's
 * entries. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Launches the app's MAIN/LAUNCHER activity and returns the settings screen it shows.
     */
    public static PreferenceScreen launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the launcher entry from the manifest, so the test follows whichever activity is
        // declared there.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() runs create, start and resume, so the fragment transaction has run before the
        // lookup.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        // The content fragment must be a PreferenceFragment, or the cast throws.
        return ((PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content)).getPreferenceScreen();
    }

    @Test
    public void start() throws Exception {
        PreferenceScreen screen = launch();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference entry = screen.getPreference(i);
            System.out.println(entry.getTitle() + (entry.getSummary() == null ? "" : " - " + entry.getSummary()));
        }
    }
}
