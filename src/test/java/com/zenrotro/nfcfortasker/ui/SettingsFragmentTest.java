/*
 * Tests the launcher's settings screen as AppStart.launch builds it. Each test clicks preference
 * entries through their click listeners and reads the activity each one starts from the shadow
 * application. The tests check the order of keys and that the debounce summary follows its value.
 * They check the intent each entry starts. With no app to handle them, the tasker and other_apps
 * entries start nothing and show "No app found".
 */
package com.zenrotro.nfcfortasker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.zenrotro.nfcfortasker.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** The launcher's settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Both fields are set again before each test in launch.
     */
    private PreferenceScreen screen;
    private ShadowApplication app;

    @Before
    public void launch() throws Exception {
        screen = AppStart.launch();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Calls the entry's click listener directly and returns the next started activity, or null if
     * none was started.
     */
    private Intent click(String key) {
        Preference entry = screen.findPreference(key);
        entry.getOnPreferenceClickListener().onPreferenceClick(entry);
        return app.getNextStartedActivity();
    }

    @Test
    public void showsEntriesAndDebounceSummaryFollowsItsValue() {
        // Each key is followed by a space, so the expected string ends in a space too.
        String keys = "";
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            keys += screen.getPreference(i).getKey() + " ";
        }
        assertEquals("share contact other_apps tasker format privacy debounce force_aar ", keys);
        Preference debounce = screen.findPreference("debounce");
        assertEquals("2000", debounce.getSummary());
        // The listener returns true, accepting the value, and the summary then shows "3500".
        assertTrue(debounce.getOnPreferenceChangeListener().onPreferenceChange(debounce, "3500"));
        assertEquals("3500", debounce.getSummary());
    }

    @Test
    public void entriesStartTheirIntents() {
        Intent format = click("format");
        assertEquals(NfcWriteActivity.class.getName(), format.getComponent().getClassName());
        assertTrue(format.getBooleanExtra("com.zenrotro.nfcfortasker.extra.FORMAT", false));

        Intent share = click("share");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        // Contact is wrapped like share: the mail intent is read from the chooser's EXTRA_INTENT.
        Intent contact = click("contact").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", contact.getData().getScheme());
        assertEquals(Intent.ACTION_VIEW, click("privacy").getAction());

        // Tasker is registered as a launcher activity so the tasker entry has something to start.
        // Without it, the entry only shows a toast, as the next test checks.
        ComponentName tasker = new ComponentName("net.dinglisch.android.taskerm", "Tasker");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(tasker);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(tasker, launcher);
        assertEquals(tasker, click("tasker").getComponent());
    }

    @Test
    public void missingAppsToastNoApp() {
        assertNull(click("tasker"));
        assertEquals("No app found", ShadowToast.getTextOfLatestToast());
        // The reset makes the second check depend on a new toast, not the one left from the tasker
        // click.
        ShadowToast.reset();
        assertNull(click("other_apps"));
        assertEquals("No app found", ShadowToast.getTextOfLatestToast());
    }
}
