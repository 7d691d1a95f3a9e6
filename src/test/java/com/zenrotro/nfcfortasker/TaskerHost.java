package com.zenrotro.nfcfortasker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.widget.PopupMenu;

import org.robolectric.Robolectric;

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
        Intent intent = new Intent("com.twofortyfouram.locale.intent.action." + action)
                .putExtra(CAPABILITIES, SUPPORTS_ALL)
                .putExtra("net.dinglisch.android.tasker.RELEVANT_VARIABLES", new String[] {"%HOSTVAR"});
        if (stored != null) {
            intent.putExtra(BUNDLE, stored);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Chooses an options-menu item as a person does. */
    public static void choose(Activity activity, int itemId) {
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onMenuItemSelected(0, menu.findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
