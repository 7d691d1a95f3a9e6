/*
 * Tests the write-tag edit screen, opened through TaskerHost.edit with EDIT_SETTING and saved
 * through the options menu. The tests check the saved bundle, blurb and replace keys, and that an
 * empty payload is refused. They check that a stored bundle is shown again. They check that the
 * variable button inserts %HOSTVAR, the relevant variable TaskerHost passes. They also cover the
 * hint and disabled write button for the MAC-address type, the read-only warning's
 * don't-show-again box, and the app picker. The static helpers have package access.
 */
package com.zenrotro.nfcfortasker.ui;

import static com.zenrotro.nfcfortasker.TaskerHost.BLURB;
import static com.zenrotro.nfcfortasker.TaskerHost.BUNDLE;
import static com.zenrotro.nfcfortasker.TaskerHost.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.zenrotro.nfcfortasker.R;
import com.zenrotro.nfcfortasker.TaskerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import plugin.WriteTagBundle;

/** The write-tag edit screen and its app picker. */
@RunWith(RobolectricTestRunner.class)
public class WriteActivityTest {

    /**
     * Prefix of the plugin's bundle keys.
     */
    static final String EXTRA = "com.zenrotro.nfcfortasker.extra.";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A null stored bundle opens a fresh screen.
     */
    static WriteActivity edit(Bundle stored) {
        return TaskerHost.edit(WriteActivity.class, "EDIT_SETTING", stored);
    }

    static EditText payload(Activity activity) {
        return activity.findViewById(R.id.payloadText);
    }

    /** Chooses a record type in the spinner. */
    static void selectType(Activity activity, int position) {
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(position);
        // Idling lets the spinner's selection callback run before the test reads the hint or the
        // button.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickWrite(Activity activity) {
        activity.findViewById(R.id.writeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saveReturnsBundleBlurbAndReplaceKeys() {
        WriteActivity activity = edit(null);
        payload(activity).setText("hello");
        choose(activity, R.id.twofortyfouram_locale_menu_save);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        Bundle bundle = result.getBundleExtra(BUNDLE);
        // Each default passed to getBoolean or getInt differs from the expected value, so a
        // missing key fails the test. A fresh screen saves read-only false, type 0 and operation
        // 0.
        assertEquals("hello", bundle.getString(EXTRA + "PAYLOAD"));
        assertFalse(bundle.getBoolean(EXTRA + "READ_ONLY", true));
        assertEquals(0, bundle.getInt(EXTRA + "TYPE", -1));
        assertEquals(0, bundle.getInt(EXTRA + "OPERATION", -1));
        // Only the payload key is listed for Tasker's variable replacement.
        assertEquals(EXTRA + "PAYLOAD", bundle.getString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS"));
        assertEquals("Text: hello", result.getStringExtra(BLURB));
    }

    @Test
    public void emptyPayloadIsRefusedWithToast() {
        WriteActivity activity = edit(null);
        choose(activity, R.id.twofortyfouram_locale_menu_save);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
        assertEquals("Text to write is empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedBundleIsShownAgain() {
        // Type 5 with "tel:1" shows "Phone" in the spinner and sets the read-only switch.
        WriteActivity activity = edit(WriteTagBundle.generateBundle(app, "tel:1", true, 5));
        assertEquals("tel:1", payload(activity).getText().toString());
        assertTrue(((Switch) activity.findViewById(R.id.switchReadOnly)).isChecked());
        assertEquals("Phone", ((Spinner) activity.findViewById(R.id.spinner)).getSelectedItem().toString());
    }

    @Test
    public void variableButtonInsertsHostVariable() {
        WriteActivity activity = edit(null);
        activity.findViewById(R.id.writeButtonVar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 of the variable list is %HOSTVAR, the one relevant variable that TaskerHost.edit
        // passes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("%HOSTVAR", payload(activity).getText().toString());
    }

    @Test
    public void bluetoothShowsMacHintAndDisablesWrite() {
        WriteActivity activity = edit(null);
        // Spinner position 10 shows the "MAC address" hint and disables writing; position 1
        // enables it again.
        selectType(activity, 10);
        assertEquals("MAC address", payload(activity).getHint().toString());
        assertFalse(activity.findViewById(R.id.writeButton).isEnabled());
        selectType(activity, 1);
        assertTrue(activity.findViewById(R.id.writeButton).isEnabled());
    }

    @Test
    public void readOnlyWarningShowsUntilDontShowAgain() {
        WriteActivity activity = edit(null);
        Switch readOnly = activity.findViewById(R.id.switchReadOnly);
        // Turning read-only on opens the warning. Ticking its checkbox and then pressing the
        // positive button asks not to show it again.
        readOnly.setChecked(true);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        ((CheckBox) warning.findViewById(R.id.checkBox)).setChecked(true);
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        readOnly.setChecked(false);
        // The reset clears the last dialog, so the null below means no new warning was built.
        ShadowAlertDialog.reset();
        readOnly.setChecked(true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void appPickerPutsChosenPackageInPayload() {
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, launcher);

        WriteActivity activity = edit(null);
        // At spinner position 2, the write button opens an app picker.
        selectType(activity, 2);
        clickWrite(activity);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] apps = shadowOf(picker).getItems();
        // The picker lists two launcher apps, this app and the registered notes app. Their order
        // is not fixed, so the click picks whichever item is not this app's name.
        assertEquals(2, apps.length);
        shadowOf(picker).clickOnItem(app.getString(R.string.app_name).contentEquals(apps[0]) ? 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("com.example.notes", payload(activity).getText().toString());
        // The picker's fragment is gone once an app is chosen.
        assertNull(activity.getFragmentManager().findFragmentByTag(AppPickerFragment.class.getName()));
    }
}
