package com.zenrotro.nfcfortasker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.widget.PopupMenu;

import com.zenrotro.nfcfortasker.receivers.QueryReceiver;

import java.io.OutputStream;
import java.io.PrintStream;

import org.robolectric.Robolectric;

import tasker.TagConditions;

/**
 * Does Tasker's part in the tests: starts edit screens with its extras and chooses menu items.
 */
public final class TaskerHost {

    public static final String BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    public static final String BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";
    public static final String CAPABILITIES = "net.dinglisch.android.tasker.extras.HOST_CAPABILITIES";
    public static final String VARIABLES = "net.dinglisch.android.tasker.extras.VARIABLES";
    /** Condition variables, fire-setting replacement and relevant variables. */
    public static final int SUPPORTS_ALL = 4 | 8 | 16;

    /** Starts an edit screen as Tasker does, with the bundle it stored before (or null). */
    public static <T extends Activity> T edit(Class<T> screen, String action, Bundle stored) {
        // Callers pass only the last part of the action, such as EDIT_SETTING. Every screen is
        // told the host supports all three capabilities and offers "%HOSTVAR" as its only relevant
        // variable.
        Intent intent = new Intent("com.twofortyfouram.locale.intent.action." + action)
                .putExtra(CAPABILITIES, SUPPORTS_ALL)
                .putExtra("net.dinglisch.android.tasker.RELEVANT_VARIABLES", new String[] {"%HOSTVAR"});
        // A null stored bundle means a new setting: the intent then has no BUNDLE extra at all,
        // not an empty one.
        if (stored != null) {
            intent.putExtra(BUNDLE, stored);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Work posted during setup runs here, so the screen is complete before the test reads its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The variables the last query handed back. */
    public static Bundle variables;

    /**
     * Sends QUERY_CONDITION as Tasker does, an ordered broadcast with the stored bundle and the
     * pass-through data of a REQUEST_QUERY (or null); returns the final result code.
     */
    public static int query(Context context, Bundle stored, Bundle passThrough) {
        Intent intent = new Intent("com.twofortyfouram.locale.intent.action.QUERY_CONDITION")
                .setClass(context, QueryReceiver.class).putExtra(BUNDLE, stored).putExtra(CAPABILITIES, SUPPORTS_ALL);
        if (passThrough != null) {
            TagConditions.TagBundles.add(intent, passThrough);
        }
        // An array lets the anonymous receiver write the code. It stays -1 if the result receiver
        // never runs.
        int[] code = {-1};
        // Cleared so a query that hands back no variables can't show the previous query's.
        variables = null;
        // Stderr is muted only around the send and restored straight after, so later output still
        // shows.
        PrintStream err = System.err;
        System.setErr(new PrintStream(OutputStream.nullOutputStream())); // Robolectric logs each send
        context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent result) {
                code[0] = getResultCode();
                // getResultExtras(true) never gives null, so variables is null only when no
                // VARIABLES bundle came back.
                variables = getResultExtras(true).getBundle(VARIABLES);
            }
        }, null, 0, null, null);
        System.setErr(err);
        // Idling delivers the queued broadcast before code[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        return code[0];
    }

    /** Chooses an options-menu item as a person does. */
    public static void choose(Activity activity, int itemId) {
        // The PopupMenu only supplies an empty Menu. The activity's own onCreateOptionsMenu fills
        // it, so item ids match its real menu.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        // Feature id 0 is Window.FEATURE_OPTIONS_PANEL, the options menu.
        activity.onMenuItemSelected(0, menu.findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
