// Stand-in for the framework side of a tag connection. Robolectric's own BasicTagTechnology shadow
// never marks the technology connected ("Call connect() first!"); this one displaces it with no
// methods, so the real connect/close/isConnected run against the tag's INfcTag (a StubTag).
// Register all three: Ndef/NdefFormatable objects keep a stale shadow type otherwise.
package nfcdevice;

import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import org.robolectric.annotation.Implements;

@Implements(className = "android.nfc.tech.BasicTagTechnology", isInAndroidSdk = false)
public class ShadowTagTechnology {
    @Implements(Ndef.class) public static class OfNdef extends ShadowTagTechnology {}
    @Implements(NdefFormatable.class) public static class OfFormatable extends ShadowTagTechnology {}
}
