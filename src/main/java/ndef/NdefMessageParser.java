package ndef;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Turns each record of a message into its text.
 */
public final class NdefMessageParser {

    private NdefMessageParser() {
    }

    /**
     * Gives one entry per record, in the message's record order.
     */
    public static List<NdefRecordPayload> parse(NdefMessage message) {
        List<NdefRecordPayload> result = new ArrayList<>();
        for (NdefRecord record : message.getRecords()) {
            result.add(new NdefRecordPayload(toText(record)));
        }
        return result;
    }

    /**
     * A text record gives its text, a URI record its whole URI; any other record (MIME, external
     * such as Wi-Fi, Android application) gives its payload as text.
     */
    private static String toText(NdefRecord record) {
        byte[] payload = record.getPayload();
        // The length check guards the status byte read. An empty text record falls through to the
        // URI or payload path.
        if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN
                && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT) && payload.length > 0) {
            // Status byte: bit 7 selects UTF-16, the low six bits give the language code length.
            int start = 1 + (payload[0] & 0x3f);
            // Example: status 0x02 with language "en" gives start 3, and the text is UTF-8 from
            // byte 3 on.
            return new String(payload, start, payload.length - start,
                    (payload[0] & 0x80) != 0 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8);
        }
        // toUri() would also turn an external type into a URI of its type name.
        if (record.getTnf() != NdefRecord.TNF_EXTERNAL_TYPE && record.toUri() != null) {
            return record.toUri().toString();
        }
        // Every other payload is read as UTF-8, binary payloads included.
        return new String(payload, StandardCharsets.UTF_8);
    }
}
