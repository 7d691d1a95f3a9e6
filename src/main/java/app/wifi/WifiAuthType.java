package app.wifi;

/**
 * Wi-Fi authentication kinds; the name is the text written into the record.
 */
public enum WifiAuthType {
    /**
     * Renaming a constant changes the text written into new records.
     */
    OPEN,
    WEP,
    WPA_PSK,
    WPA_EAP,
    WPA2_PSK,
    WPA2_EAP
}
