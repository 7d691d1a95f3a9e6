package app.wifi;

/**
 * Wi-Fi encryption kinds; the name is the text written into the record.
 */
public enum WifiCryptType {
    /**
     * Renaming a constant changes the text written into new records.
     */
    NONE,
    WEP,
    TKIP,
    AES
}
