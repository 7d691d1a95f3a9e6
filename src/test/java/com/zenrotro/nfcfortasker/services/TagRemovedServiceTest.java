/*
 * Tests for the service that waits for a matched tag to be taken away. Each test turns NFC on,
 * stores a debounce setting and starts the service with a stub tag through watch. The first test
 * checks three things. The service goes foreground and hands its debounce to the stubbed NFC
 * device. After the tag is removed it broadcasts a REQUEST_QUERY naming QueryTagRemoved, with the
 * tag id as pass-through data, and stops itself. The second checks that a debounce that does not
 * parse as a number gives 2000 ms.
 */
package com.zenrotro.nfcfortasker.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.zenrotro.nfcfortasker.ui.QueryTagRemoved;

import java.util.List;

import nfcdevice.ShadowNfcDevice;
import nfcdevice.StubTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import tasker.TagConditions;

/** The tag-removed condition, service part: waiting for a matched tag to be taken away. */
@RunWith(RobolectricTestRunner.class)
public class TagRemovedServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates and starts the service with the tag in its intent; startCommand uses flags 0 and
     * start id 1.
     */
    private ServiceController<TagRemovedService> watch(String debounce, StubTag tag) {
        // NFC is reported present before the service is built, because create and startCommand run
        // at once.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // commit writes the value synchronously, so it is stored before the service is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("debounce", debounce).commit();
        return Robolectric.buildService(TagRemovedService.class,
                new Intent().putExtra("com.zenrotro.nfcfortasker.extra.TAG", tag.tag())).create().startCommand(0, 1);
    }

    @Test
    public void removedTagRequestsTagRemovedQuery() {
        ServiceController<TagRemovedService> service = watch("1500", StubTag.ndef(new byte[] {0x0b, (byte) 0xc0}, null));
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertEquals(1500, ShadowNfcDevice.debounceMs());

        assertTrue(ShadowNfcDevice.removeTag());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The request is the last broadcast sent, so any broadcast sent earlier is skipped.
        Intent request = sent.get(sent.size() - 1);
        assertEquals("com.twofortyfouram.locale.intent.action.REQUEST_QUERY", request.getAction());
        assertEquals(QueryTagRemoved.class.getName(),
                request.getStringExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY"));
        // The id bytes 0x0b and 0xc0 come back as "0bc0": lower-case hex, two digits per byte.
        assertEquals("0bc0", TagConditions.TagBundles.retrieve(request).getString("com.zenrotro.nfcfortasker.extra.TAG_ID"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void debounceThatIsNotANumberFallsBackTo2000() {
        // "soon" does not parse as a number, so the debounce handed to the device is 2000.
        watch("soon", StubTag.ndef(new byte[] {1}, null));
        assertEquals(2000, ShadowNfcDevice.debounceMs());
    }
}
