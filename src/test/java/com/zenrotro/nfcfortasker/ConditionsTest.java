/*
 * Drives each condition's edit activity and Tasker-style queries under Robolectric, checking
 * result bundles, blurbs, relevant variables and query codes. Query results follow the Locale
 * plug-in codes: 16 satisfied, 17 unsatisfied, 18 unknown. Pass-through data built by scanned
 * stands in for what a scan or TagRemovedService sends, and the static variables field holds what
 * the last query returned.
 */
package com.zenrotro.nfcfortasker;

import static com.zenrotro.nfcfortasker.TaskerHost.BLURB;
import static com.zenrotro.nfcfortasker.TaskerHost.BUNDLE;
import static com.zenrotro.nfcfortasker.TaskerHost.choose;
import static com.zenrotro.nfcfortasker.TaskerHost.edit;
import static com.zenrotro.nfcfortasker.TaskerHost.query;
import static com.zenrotro.nfcfortasker.TaskerHost.variables;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import condition.NfcStatePluginArgs;
import condition.TagIdPluginArgs;
import condition.TagRemovedPluginArgs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Switch;

import com.zenrotro.nfcfortasker.services.TagRemovedService;
import com.zenrotro.nfcfortasker.ui.QueryActivity;
import com.zenrotro.nfcfortasker.ui.QueryNfcState;
import com.zenrotro.nfcfortasker.ui.QueryTagRemoved;

import java.util.ArrayList;
import java.util.List;

import nfcdevice.StubTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The condition edit screens and Tasker's QUERY_CONDITION. */
@RunWith(RobolectricTestRunner.class)
public class ConditionsTest {
    static final String X = "com.zenrotro.nfcfortasker.extra.", EDIT = "EDIT_CONDITION";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tag id bytes 04, AB, 1F appear later as the lowercase hex text "04ab1f".
     */
    final Tag tag = StubTag.ndef(new byte[] {4, (byte) 0xAB, 0x1F}, null).tag();

    static void save(Activity a) { choose(a, R.id.twofortyfouram_locale_menu_save); }

    /**
     * Asserts an OK result with the given blurb and returns the stored bundle; each relevant
     * variable entry must begin with its name followed by a newline, as in
     * "%name\nlabel\ndescription".
     */
    static Bundle result(Activity a, String blurb, String... relevant) {
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(blurb, r.getStringExtra(BLURB));
        String[] names = r.getStringArrayExtra("net.dinglisch.android.tasker.RELEVANT_VARIABLES");
        // Only the listed names are checked, in order; any further entries are ignored.
        for (int i = 0; i < relevant.length; i++) assertTrue(names[i].startsWith(relevant[i] + "\n"));
        return r.getBundleExtra(BUNDLE);
    }

    Intent tagIntent() { return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag); }

    /** The NFC service's part: sends the foreground-dispatch PendingIntent with the tag filled in. */
    Intent dispatched(NfcAdapter n) throws Exception {
        // Sends the adapter's foreground-dispatch PendingIntent with the tag intent as fill-in,
        // then takes the activity intent that this starts.
        shadowOf(n).getIntent().send(app, Activity.RESULT_OK, tagIntent());
        return shadowOf(app).getNextStartedActivity();
    }

    /** As a running activity gets a new intent: pause, new intent, resume. */
    void discover(Activity a, Intent tagIntent) {
        // The activity's own Instrumentation is used so the lifecycle calls run in the order a
        // real new intent would cause.
        Instrumentation in = ReflectionHelpers.getField(a, "mInstrumentation");
        in.callActivityOnPause(a);
        in.callActivityOnNewIntent(a, tagIntent);
        in.callActivityOnResume(a);
    }

    NfcAdapter nfc(boolean on) {
        // The NFC feature must be set first, otherwise getDefaultAdapter would not give an
        // adapter.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter n = NfcAdapter.getDefaultAdapter(app);
        shadowOf(n).setEnabled(on);
        return n;
    }

    Bundle id(String id) { return TagIdPluginArgs.createBundle(app, id); }

    Bundle state(boolean on) { return NfcStatePluginArgs.createBundle(app, on); }

    /** A scan's pass-through data, or only TAG_ID as TagRemovedService sends. */
    Bundle scanned(String id, boolean full) {
        Bundle d = new Bundle();
        d.putString(X + "TAG_ID", id);
        // Without full, only TAG_ID is sent, so the query must cope without MSGS or TAG.
        if (full) {
            d.putStringArrayList(X + "MSGS", new ArrayList<>(List.of("hi")));
            d.putParcelable(X + "TAG", tag);
        }
        return d;
    }

    @Test
    public void tagIdEditShowsStoredRefusesEmptyReturnsTyped() {
        QueryActivity a = edit(QueryActivity.class, EDIT, id("04ab"));
        EditText id = a.findViewById(R.id.tagIdText);
        assertEquals("04ab", id.getText().toString());
        id.setText("");
        // An empty id keeps the activity open with no result and a toast.
        save(a);
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getResultIntent());
        assertEquals("Tag ID is empty", ShadowToast.getTextOfLatestToast());
        id.setText("11AA");
        save(a);
        Bundle b = result(a, "NFC tag scanned", "%nttagid", "%ntmsgs()");
        assertEquals("11AA", b.getString(X + "TAG_ID"));
        // Operation 1 is the ordinal of QUERY_TAG.
        assertEquals(1, b.getInt(X + "OPERATION"));
    }

    @Test
    public void chooserGivesAnyOrScannedIdOnlyWhileScanning() throws Exception {
        NfcAdapter n = nfc(true);
        QueryActivity a = edit(QueryActivity.class, EDIT, null);
        EditText id = a.findViewById(R.id.tagIdText);
        a.findViewById(R.id.button).performClick();
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(app.getResources().getStringArray(R.array.tagarray), chooser.getItems());
        // Choosing "any" sets "*", and a tag discovered afterwards does not overwrite it because
        // no scan is running.
        chooser.clickOnItem(0);
        discover(a, tagIntent());
        assertEquals("*", id.getText().toString());
        a.findViewById(R.id.button).performClick();
        // Item 1 opens the scan dialog and enables foreground dispatch for this activity; the
        // dispatched tag fills in its id and closes the dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog scan = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(scan.isShowing());
        assertSame(a, shadowOf(n).getEnabledActivity());
        discover(a, dispatched(n));
        assertEquals("04ab1f", id.getText().toString());
        assertFalse(scan.isShowing());
    }

    @Test
    public void tagQueryMatchesIdOrAnyAndWatchesRemoval() {
        // The stored "04AB1F" matches the scanned "04ab1f", so the comparison ignores case.
        assertEquals(16, query(app, id("04AB1F"), scanned("04ab1f", true)));
        assertEquals("04ab1f", variables.getString("%nttagid"));
        assertEquals(List.of("hi"), variables.getStringArrayList("%ntmsgs"));
        // A match also starts TagRemovedService with the scanned tag, so it can watch for the
        // removal.
        Intent watch = shadowOf(app).getNextStartedService();
        assertEquals(TagRemovedService.class.getName(), watch.getComponent().getClassName());
        assertSame(tag, watch.getParcelableExtra(X + "TAG"));
        // "*" matches any id, even when only TAG_ID was passed through.
        assertEquals(16, query(app, id("*"), scanned("77", false)));
        assertEquals("77", variables.getString("%nttagid"));
    }

    @Test
    public void tagQueryFailsForOtherIdNoScanOrInvalidBundle() {
        // A different id, a missing scan, a null bundle or a bundle without its operation each
        // give 17.
        assertEquals(17, query(app, id("0001"), scanned("04ab1f", true)));
        assertEquals(17, query(app, id("*"), null));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(17, query(app, null, scanned("1", false)));
        Bundle noOp = id("*");
        noOp.remove(X + "OPERATION");
        assertEquals(17, query(app, noOp, scanned("1", false)));
        // variables is null after the last unsatisfied query.
        assertNull(variables);
    }

    @Test
    public void nfcStateEditReturnsSwitchState() {
        QueryNfcState a = edit(QueryNfcState.class, EDIT, state(true));
        assertTrue(((Switch) a.findViewById(R.id.switchState)).isChecked());
        save(a);
        Bundle b = result(a, "on", "%ntnfcstatus");
        assertTrue(b.getBoolean(X + "NFC_STATE"));
        assertEquals(3, b.getInt(X + "OPERATION"));
        // With no stored bundle the switch starts off; the true default proves that a false value
        // was stored.
        save(a = edit(QueryNfcState.class, EDIT, null));
        assertFalse(result(a, "off").getBoolean(X + "NFC_STATE", true));
    }

    @Test
    public void nfcStateQueryIsUnknownWithoutNfc() {
        // nfc() is not called here, so without the NFC feature the state is unknown, 18.
        assertEquals(18, query(app, state(false), null));
    }

    @Test
    public void nfcStateQueryComparesWithAdapter() {
        nfc(true);
        assertEquals(16, query(app, state(true), null));
        assertEquals("on", variables.getString("%ntnfcstatus"));
        assertEquals(17, query(app, state(false), null));
        nfc(false);
        // The stored state is compared with the adapter: a mismatch gives 17 whichever state is
        // on.
        assertEquals(17, query(app, state(true), null));
        assertEquals(16, query(app, state(false), null));
        assertEquals("off", variables.getString("%ntnfcstatus"));
    }

    @Test
    public void tagRemovedEditFinishesAtOnceWithBundle() {
        QueryTagRemoved a = edit(QueryTagRemoved.class, EDIT, null);
        // The tag-removed condition has no settings, so the activity finishes as soon as it opens,
        // with operation 2, QUERY_TAG_REMOVED.
        assertTrue(a.isFinishing());
        assertEquals(2, result(a, "NFC tag removed", "%nttagid").getInt(X + "OPERATION"));
    }

    @Test
    public void tagRemovedQueryNeedsRemovalData() {
        Bundle removed = TagRemovedPluginArgs.createBundle(app);
        assertEquals(16, query(app, removed, scanned("04ab1f", false)));
        assertEquals("04ab1f", variables.getString("%nttagid"));
        // An empty id still satisfies the condition but returns no variables.
        assertEquals(16, query(app, removed, scanned("", false)));
        assertNull(variables);
        // Without removal data the condition is unsatisfied.
        assertEquals(17, query(app, removed, null));
    }
}
