package ndef;

/**
 * The readable content of one NDEF record.
 */
public class NdefRecordPayload {

    private final String text;

    /**
     * Package-private, so only code in the ndef package can create one.
     */
    NdefRecordPayload(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
