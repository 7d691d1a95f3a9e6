// Stand-in for an NFC tag and the NFC controller service: the INfcTag binder that Tag, Ndef and
// NdefFormatable call. The tag's memory (NDEF message, formatted, locked, present) lives here.
package nfcdevice;

import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.os.Bundle;

public class StubTag extends INfcTag.Stub {
    public static final int NDEF = 6, NDEF_FORMATABLE = 7;
    private final byte[] id;
    private final int[] techs;
    private NdefMessage msg;
    private boolean formatted, locked, present = true;
    private int timeout;
    /** Capacity in bytes. */
    private static final int MAX_SIZE = 1024;

    public StubTag(byte[] id, int[] techs, boolean formatted, NdefMessage msg) {
        this.id = id; this.techs = techs; this.formatted = formatted; this.msg = msg;
    }

    /** A formatted, writable NDEF tag holding msg (may be null). */
    public static StubTag ndef(byte[] id, NdefMessage msg) { return new StubTag(id, new int[]{NDEF}, true, msg); }

    /** A blank tag that only offers NdefFormatable. */
    public static StubTag unformatted(byte[] id) { return new StubTag(id, new int[]{NDEF_FORMATABLE}, false, null); }

    /** A Tag as discovered now (its NDEF extras hold the current contents). */
    public synchronized Tag tag() {
        Bundle[] extras = new Bundle[techs.length];
        for (int i = 0; i < techs.length; i++) {
            Bundle b = extras[i] = new Bundle();
            if (techs[i] == NDEF) {
                b.putParcelable("ndefmsg", msg);
                b.putInt("ndefmaxlength", MAX_SIZE);
                b.putInt("ndefcardstate", locked ? 1 : 2); // 2 = read/write
                b.putInt("ndeftype", 2); // NFC Forum type 2
            }
        }
        return new Tag(id, techs, extras, 1, 1, this);
    }

    public synchronized NdefMessage message() { return msg; }
    public synchronized boolean isReadOnly() { return locked; }
    public synchronized boolean isFormatted() { return formatted; }
    /** Takes the tag out of the field: later I/O fails. */
    public synchronized void remove() { present = false; }

    private boolean has(int tech) { for (int t : techs) if (t == tech) return true; return false; }

    // INfcTag as the NFC service answers: 0 ok, -1 I/O error, -5 gone, -21 unsupported
    public synchronized int connect(int h, int tech) { return !present ? -5 : has(tech) ? 0 : -21; }
    public synchronized int reconnect(int h) { return present ? 0 : -5; }
    public int[] getTechList(int h) { return techs; }
    public synchronized boolean isNdef(int h) { return present && formatted; }
    public synchronized boolean isPresent(int h) { return present; }
    public TransceiveResult transceive(int h, byte[] data, boolean raw) { return null; }
    public synchronized NdefMessage ndefRead(int h) { return isNdef(h) ? msg : null; }
    public synchronized int ndefWrite(int h, NdefMessage m) {
        if (!isNdef(h) || locked || m.toByteArray().length > MAX_SIZE) return -1;
        msg = m; return 0;
    }
    public synchronized int ndefMakeReadOnly(int h) {
        if (!isNdef(h)) return -1;
        locked = true; return 0;
    }
    public synchronized boolean ndefIsWritable(int h) { return isNdef(h) && !locked; }
    public synchronized int formatNdef(int h, byte[] key) {
        if (!present || formatted || !has(NDEF_FORMATABLE)) return -1;
        formatted = true; msg = new NdefMessage(new NdefRecord(NdefRecord.TNF_EMPTY, null, null, null));
        return 0;
    }
    public Tag rediscover(int h) { return present ? tag() : null; }
    /**
     * One timeout for all technologies here; the NFC service keeps one per technology.
     */
    public synchronized int setTimeout(int tech, int ms) { timeout = ms; return 0; }
    public synchronized int getTimeout(int tech) { return timeout; }
    public synchronized void resetTimeouts() { timeout = 0; }
    /**
     * True for every NDEF type here; on a device it depends on the tag type.
     */
    public boolean canMakeReadOnly(int ndefType) { return true; }
    /**
     * Fixed for every technology here; on a device the limit differs by technology.
     */
    public int getMaxTransceiveLength(int tech) { return 253; }
    public boolean getExtendedLengthApdusSupported() { return false; }
    public boolean isTagUpToDate(long cookie) { return true; }
}
