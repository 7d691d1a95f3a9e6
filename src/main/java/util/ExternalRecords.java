package util;

import android.nfc.NdefRecord;

import java.nio.charset.StandardCharsets;

/**
 * NFC Forum external-type records of this app.
 */
public final class ExternalRecords {

    private static final String DOMAIN = "com.zenrotro.nfcfortasker";

    private ExternalRecords() {
    }

    /**
     * A "wifi" record carrying the Wi-Fi form's text, "ssid||auth||crypt" or
     * "ssid||auth||crypt||password"; null when the text is not of that shape.
     */
    public static NdefRecord create(String wifi) {
        if (wifi == null) {
            return null;
        }
        // The limit -1 keeps trailing empty parts, so "net||WPA2_PSK||AES||" gives four parts with
        // an empty password.
        String[] parts = wifi.split("\\|\\|", -1);
        // Example: "home||OPEN||NONE" gives three parts and is accepted. An empty SSID is refused.
        if (parts.length < 3 || parts.length > 4 || parts[0].isEmpty()) {
            return null;
        }
        // The whole text becomes the payload as UTF-8.
        return NdefRecord.createExternal(DOMAIN, "wifi", wifi.getBytes(StandardCharsets.UTF_8));
    }
}
