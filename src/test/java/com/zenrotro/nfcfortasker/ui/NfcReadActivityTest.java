/*
 * Tests reading a tag that the platform dispatches. scan starts NfcReadActivity with a
 * TAG_DISCOVERED intent carrying a stub tag and returns every broadcast the app has sent. The main
 * test checks the REQUEST_QUERY that points at QueryActivity, with the tag id and texts as
 * pass-through data. It then hands that data to TaskerHost.query, as Tasker would. Another test
 * checks through the package manager that NDEF_DISCOVERED intents built from different first
 * records resolve to NfcReadActivity. The last checks that a tag with no id and no message sends
 * nothing.
 */
package com.zenrotro.nfcfortasker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import com.zenrotro.nfcfortasker.TaskerHost;

import condition.TagIdPluginArgs;

import java.util.List;

import nfcdevice.StubTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tasker.TagConditions;

import util.ExternalRecords;

/** Reading a tag that the platform dispatches. */
@RunWith(RobolectricTestRunner.class)
public class NfcReadActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private List<Intent> scan(StubTag tag) {
        Robolectric.buildActivity(NfcReadActivity.class,
                new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag.tag())).setup();
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void scannedTagRequestsQueryWithIdAndTexts() {
        // Of these four records, only the text "hi" and the URI appear in MSGS. The app record and
        // the "#@formatted@#" text are left out.
        NdefMessage held = new NdefMessage(NdefRecord.createTextRecord("en", "hi"),
                NdefRecord.createUri("http://example.org"),
                NdefRecord.createApplicationRecord(app.getPackageName()),
                NdefRecord.createTextRecord("en", "#@formatted@#"));
        List<Intent> sent = scan(StubTag.ndef(new byte[] {0x04, (byte) 0xA1}, held));

        assertEquals(1, sent.size());
        assertEquals("com.twofortyfouram.locale.intent.action.REQUEST_QUERY", sent.get(0).getAction());
        assertEquals(QueryActivity.class.getName(),
                sent.get(0).getStringExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY"));
        Bundle data = TagConditions.TagBundles.retrieve(sent.get(0));
        // The id bytes 0x04 and 0xA1 are given as lower-case hex, "04a1".
        assertEquals("04a1", data.getString("com.zenrotro.nfcfortasker.extra.TAG_ID"));
        assertEquals(List.of("hi", "http://example.org"),
                data.getStringArrayList("com.zenrotro.nfcfortasker.extra.MSGS"));

        // Tasker passes the data on to the tag condition's next query.
        assertEquals(16, TaskerHost.query(app, TagIdPluginArgs.createBundle(app, "04A1"), data));
        // The stored condition uses "04A1" in upper case. The query still returns 16, and %nttagid
        // holds the lower-case id.
        assertEquals("04a1", TaskerHost.variables.getString("%nttagid"));
    }

    /** Android's dispatch of a tag holding this app's AAR: NDEF_DISCOVERED by its first record. */
    @Test
    public void tagsWithAppRecordAreDispatchedHere() {
        // The first record decides the dispatch. The text record has a MIME type, while the URI
        // and external records only give a URI.
        for (NdefRecord first : new NdefRecord[] {NdefRecord.createTextRecord("en", "hi"),
                NdefRecord.createUri("https://example.org"), ExternalRecords.create("home||WPA2_PSK||AES||pw")}) {
            // setPackage limits resolution to this app's activities.
            Intent ndef = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setPackage(app.getPackageName());
            // Records with a MIME type are matched by type, the others by their URI.
            if (first.toMimeType() != null) ndef.setTypeAndNormalize(first.toMimeType());
            else ndef.setDataAndNormalize(first.toUri());
            ResolveInfo found = app.getPackageManager().resolveActivity(ndef, PackageManager.MATCH_DEFAULT_ONLY);
            assertEquals(NfcReadActivity.class.getName(), found.activityInfo.name);
        }
    }

    @Test
    public void tagWithoutIdOrRecordsSendsNothing() {
        // An empty id array and a null message.
        assertTrue(scan(StubTag.ndef(new byte[0], null)).isEmpty());
    }
}
