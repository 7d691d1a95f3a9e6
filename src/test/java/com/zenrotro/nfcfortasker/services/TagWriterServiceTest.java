/*
 * Drives the write path from start to end. fire sends Tasker's FIRE_SETTING broadcast to
 * FireReceiver, which starts NfcWriteActivity. scan then does the platform's part: it delivers the
 * tag through the foreground-dispatch PendingIntent and runs the TagWriterService intent that the
 * activity starts. The tests then look at the stub tag's message, the latest toast, and the tag's
 * read-only or formatted state. The format test reaches the same scan through the settings
 * screen's format entry instead of a broadcast.
 */
package com.zenrotro.nfcfortasker.services;

import static com.zenrotro.nfcfortasker.TaskerHost.BUNDLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;

import ndef.NdefMessageParser;

import com.zenrotro.nfcfortasker.AppStart;
import com.zenrotro.nfcfortasker.receivers.FireReceiver;
import com.zenrotro.nfcfortasker.ui.NfcWriteActivity;

import nfcdevice.StubTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import plugin.WriteTagBundle;

/** Writing a tag and formatting one. */
@RunWith(RobolectricTestRunner.class)
public class TagWriterServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The platform's part once NfcWriteActivity waits: the NFC service sends the foreground-dispatch
     * PendingIntent with the tag filled in, the activity receives the intent this starts, and the
     * service runs the intent the activity started it with.
     */
    private ActivityController<NfcWriteActivity> scan(Intent started, StubTag tag) throws Exception {
        // NFC is reported present before the activity is set up, since setup runs its lifecycle
        // straight away.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ActivityController<NfcWriteActivity> writer = Robolectric.buildActivity(NfcWriteActivity.class, started).setup();
        // Sending with RESULT_OK fills the PendingIntent with a TAG_DISCOVERED intent carrying the
        // tag. The activity this starts is then handed to newIntent, as the platform would do.
        shadowOf(NfcAdapter.getDefaultAdapter(app)).getIntent().send(app, Activity.RESULT_OK,
                new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag.tag()));
        writer.newIntent(shadowOf(app).getNextStartedActivity());
        Intent work = shadowOf(app).getNextStartedService();
        // The service runs synchronously here: create, handleIntent, destroy. The tag is written
        // before the looper idles and the toast appears.
        Robolectric.buildIntentService(TagWriterService.class, work).create().handleIntent().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        return writer;
    }

    /** Tasker fires the write action; returns what the tag holds afterwards. */
    private NdefMessage fire(int type, String payload, boolean readOnly, StubTag tag) throws Exception {
        // The bundle comes from the same generator the edit screen stores. Its arguments are
        // payload, read-only and type.
        app.sendBroadcast(new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
                .setClass(app, FireReceiver.class)
                .putExtra(BUNDLE, WriteTagBundle.generateBundle(app, payload, readOnly, type)));
        shadowOf(Looper.getMainLooper()).idle();
        // isFinishing shows the writer closed itself once the scan was handled.
        assertTrue(scan(shadowOf(app).getNextStartedActivity(), tag).get().isFinishing());
        return tag.message();
    }

    /**
     * Returns the text that NdefMessageParser reads from the record at the given index.
     */
    private static String read(NdefMessage message, int record) {
        return NdefMessageParser.parse(message).get(record).getText();
    }

    @Test
    public void firedWriteLeavesTextOnTag() throws Exception {
        StubTag tag = StubTag.ndef(new byte[] {1, 2}, null);
        NdefRecord text = fire(0, "hello", true, tag).getRecords()[0];
        assertEquals("Tag written", ShadowToast.getTextOfLatestToast());
        assertEquals("T", new String(text.getType()));
        assertEquals("hello", read(tag.message(), 0));
        // The read-only flag passed to fire is true, so the tag is locked after writing.
        assertTrue(tag.isReadOnly());
    }

    @Test
    public void eachTypeWritesItsRecord() throws Exception {
        // Each row holds a type number, a payload and the expected NDEF record type. For example,
        // type 1 with a URL gives a "U" record whose text parses back to the same URL. The vCard
        // row has a non-ASCII letter, so the round trip covers that as well.
        String[][] cases = {
                {"1", "https://example.org", "U"},
                {"3", "BEGIN:VCARD\nFN:Zo\u00eb\nEND:VCARD", "text/vcard"},
                {"9", "00:11:22:33:44:55", "application/vnd.bluetooth.ep.oob"},
                {"8", "home||WPA2_PSK||AES||pw", "com.zenrotro.nfcfortasker:wifi"},
                {"10", "com.example.notes", "android.com:pkg"}};
        for (String[] c : cases) {
            // Each case gets a fresh tag, so records from an earlier case cannot remain.
            NdefMessage message = fire(Integer.parseInt(c[0]), c[1], false, StubTag.ndef(new byte[] {1}, null));
            assertEquals(1, message.getRecords().length);
            assertEquals(c[2], new String(message.getRecords()[0].getType()));
            assertEquals(c[1], read(message, 0));
        }
    }

    @Test
    public void forceAarAddsAppRecordAndSurvivesClearedPreferences() throws Exception {
        // The service exists before the preferences change and is destroyed with onDestroy at the
        // end of the test.
        TagWriterService service = Robolectric.buildIntentService(TagWriterService.class).create().get();
        // Clearing calls the listener with a null key before force_aar is set.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().putBoolean("force_aar", true).commit();
        shadowOf(Looper.getMainLooper()).idle();
        StubTag tag = StubTag.ndef(new byte[] {1}, null);
        NdefMessage message = fire(1, "https://example.org", false, tag);
        // With force_aar on, the URL record is followed by a second record whose text is this
        // app's package name.
        assertEquals(2, message.getRecords().length);
        assertEquals(app.getPackageName(), read(message, 1));
        service.onDestroy();
    }

    @Test
    public void badWifiTextIsNotWritten() throws Exception {
        StubTag tag = StubTag.ndef(new byte[] {1}, null);
        // "home" lacks the "||"-separated fields the wifi row above uses. The tag is left without
        // any message, and a failure toast is shown.
        assertNull(fire(8, "home", false, tag));
        assertEquals("Tag not written", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formatEntryFormatsBlankTag() throws Exception {
        Preference format = AppStart.launch().findPreference("format");
        format.getOnPreferenceClickListener().onPreferenceClick(format);
        // An unformatted stub tag. After the scan it is formatted, holds the text "#@formatted@#"
        // as its first record, and stays writable.
        StubTag tag = StubTag.unformatted(new byte[] {7});
        assertTrue(scan(shadowOf(app).getNextStartedActivity(), tag).get().isFinishing());
        assertTrue(tag.isFormatted());
        assertEquals("#@formatted@#", read(tag.message(), 0));
        assertFalse(tag.isReadOnly());
    }
}
