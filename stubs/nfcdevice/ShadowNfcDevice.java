// Stand-in for the NFC service's tag-removal watch behind NfcAdapter.ignore(): keeps the listener
// and debounce, and lets a test take the tag away. State lives on the adapter's shadow, and
// Robolectric makes a new adapter for each test.
package nfcdevice;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Handler;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNfcAdapter;

@Implements(NfcAdapter.class)
public class ShadowNfcDevice extends ShadowNfcAdapter {
    private Tag tag;
    private int debounceMs = -1;
    private NfcAdapter.OnTagRemovedListener listener;
    private Handler handler;

    @Implementation
    protected boolean ignore(Tag t, int ms, NfcAdapter.OnTagRemovedListener l, Handler h) {
        tag = t; debounceMs = ms; listener = l; handler = h;
        // Always true here; the platform returns what the NFC service answers, which may be false.
        return true;
    }

    private static ShadowNfcDevice get() {
        NfcAdapter a = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        return a == null ? null : Shadow.extract(a);
    }

    /** Debounce ms of the last ignore(), -1 if none. */
    public static int debounceMs() {
        ShadowNfcDevice s = get();
        return s == null ? -1 : s.debounceMs;
    }

    /** Takes the ignored tag away and calls the kept listener once (via its Handler if given). */
    public static boolean removeTag() {
        ShadowNfcDevice s = get();
        NfcAdapter.OnTagRemovedListener l = s == null ? null : s.listener;
        if (l == null) return false;
        s.listener = null;
        if (s.tag.getTagService() instanceof StubTag) ((StubTag) s.tag.getTagService()).remove();
        if (s.handler != null) s.handler.post(l::onTagRemoved); else l.onTagRemoved();
        return true;
    }
}
