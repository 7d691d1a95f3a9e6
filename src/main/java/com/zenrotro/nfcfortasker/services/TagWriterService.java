/*
 * Writes an NDEF message to a tag on the IntentService worker thread, started either by startWrite
 * with text, record type and read-only flag or by startFormat with only a tag. buildRecords turns
 * the text into one record, plus an application record when the force_aar preference is set.
 * writeTag first writes through Ndef and, if that fails or takes over five seconds, formats the
 * tag with the same message through NdefFormatable. Every outcome is reported as a local RESULT
 * broadcast carrying true or false, and forceAar is read in onCreate and kept current by the
 * preference listener until onDestroy unregisters it.
 */
package com.zenrotro.nfcfortasker.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.preference.PreferenceManager;

import util.ExternalRecords;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Async Service that writes a NDEF record to a tag.
 */
public class TagWriterService extends IntentService implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Copy of the force_aar preference that buildRecords checks when deciding whether to append
     * the application record.
     */
    private boolean forceAar = false;

    public TagWriterService() {
        super("TagWriterServices");
    }

    public static void startFormat(Activity context, Tag tag) {
        Intent intent = new Intent(context, TagWriterService.class);
        intent.setAction("com.zenrotro.nfcfortasker.services.action.FORMAT");
        intent.putExtra("com.zenrotro.nfcfortasker.services.extra.TAG", tag);
        context.startService(intent);
    }

    public static void startWrite(Activity context,
                                  String text,
                                  Tag tag,
                                  boolean read_only,
                                  int type) {
        Intent intent = new Intent(context, TagWriterService.class);
        intent.setAction("com.zenrotro.nfcfortasker.services.action.WRITE");
        intent.putExtra("com.zenrotro.nfcfortasker.services.extra.TEXT", text);
        intent.putExtra("com.zenrotro.nfcfortasker.services.extra.TAG", tag);
        intent.putExtra("com.zenrotro.nfcfortasker.services.extra.READ_ONLY", read_only);
        intent.putExtra("com.zenrotro.nfcfortasker.services.extra.TYPE", type);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.forceAar = sharedPreferences.getBoolean("force_aar", false);

        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * A missing type extra defaults to 1, the text record; unknown actions and null intents are
     * ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.zenrotro.nfcfortasker.services.action.WRITE".equals(action)) {
                final String text = intent.getStringExtra("com.zenrotro.nfcfortasker.services.extra.TEXT");
                final Tag tag = intent.getParcelableExtra("com.zenrotro.nfcfortasker.services.extra.TAG");
                final boolean read_only = intent.getBooleanExtra("com.zenrotro.nfcfortasker.services.extra.READ_ONLY", false);
                final int record_type = intent.getIntExtra("com.zenrotro.nfcfortasker.services.extra.TYPE", 1);
                writeTag(text, tag, read_only, record_type);
            } else if ("com.zenrotro.nfcfortasker.services.action.FORMAT".equals(action)) {
                final Tag tag = intent.getParcelableExtra("com.zenrotro.nfcfortasker.services.extra.TAG");
                writeTag(null, tag, false, 1);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is null when preferences are cleared on newer Android, so it is compared from
        // the constant side.
        if ("force_aar".equals(key)) {
            this.forceAar = sharedPreferences.getBoolean(key, false);
        }
    }

    /**
     * Maps a record type to another small number: 1, 2 and 4 to 7 give 2, 3 gives 3, 8 gives 5, 9
     * gives 4, 10 gives 0 and anything else gives 1.
     */
    public static int toRecordKind(int record_type) {
        switch (record_type) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
                return 2;
            case 3:
                return 3;
            case 8:
                return 5;
            case 9:
                return 4;
            case 10:
                return 0;
            default:
                return 1;
        }
    }

    /**
     * Builds an NFC Forum Text record whose payload is a status byte, the ASCII language code and
     * the encoded text. Bit 7 of the status marks UTF-16 and the low bits hold the language
     * length. For language en in UTF-16 the status is 128 + 2 = 130, and the text Hi becomes a
     * two-byte byte-order mark plus four bytes, giving a payload of 1 + 2 + 6 = 9 bytes.
     */
    private NdefRecord createTextRecord(String text, Locale locale, boolean encodeInUtf8) {
        byte[] langBytes = locale.getLanguage().
                getBytes(Charset.forName("US-ASCII"));

        Charset utfEncoding = encodeInUtf8 ? Charset.forName("UTF-8") : Charset.forName("UTF-16");
        byte[] textBytes = text.getBytes(utfEncoding);

        int utfBit = encodeInUtf8 ? 0 : (1 << 7);
        char status = (char) (utfBit + langBytes.length);

        byte[] payload = new byte[1 + langBytes.length + textBytes.length];
        payload[0] = (byte) status;
        System.arraycopy(langBytes, 0, payload,
                1, langBytes.length);
        System.arraycopy(textBytes, 0, payload,
                1 + langBytes.length, textBytes.length);

        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
                NdefRecord.RTD_TEXT,
                new byte[0],
                payload);
    }

    private NdefRecord[] buildRecords(String text, int record_type) {

        String textOrMarker = text != null ? text : "#@formatted@#";

        NdefRecord r;
        switch (record_type) {
            case 1:
                r = createTextRecord(textOrMarker, Locale.getDefault(), false);
                break;
            case 2:
                r = NdefRecord.createUri(text);
                break;
            case 3:
                // vCard record
                r = NdefRecord.createMime("text/vcard",
                        textOrMarker.getBytes(Charset.forName("UTF-8")));
                break;
            case 4:
                r = NdefRecord.createMime("application/vnd.bluetooth.ep.oob",
                        textOrMarker.getBytes(Charset.forName("US-ASCII")));
                break;
            case 5:
                r = ExternalRecords.create(text);
                break;
            // Type 0 and any other unlisted type build an application record that uses the text as
            // the package name.
            default:
                r = NdefRecord.createApplicationRecord(text);
                break;
        }
        // A null record is turned into an exception so that writeTag reports it as a failed write.
        if (r == null) {
            throw new IllegalArgumentException();
        }
        // Type 0 is excluded because its record is already an application record.
        if (this.forceAar && record_type != 0) {
            NdefRecord aar = NdefRecord.createApplicationRecord(getPackageName());
            return new NdefRecord[]{r, aar};
        } else {
            return new NdefRecord[]{r};
        }
    }

    private void writeTag(String text, Tag tag, boolean readOnly, int record_type) {
        // The single-thread executor lets each blocking tag operation be abandoned after five
        // seconds instead of holding the service's worker thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        final NdefRecord[] records;
        try {
            records = buildRecords(text, record_type);
        } catch (Exception e) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.zenrotro.nfcfortasker.services.action.RESULT")
                    .putExtra("com.zenrotro.nfcfortasker.services.extra.RESULT", false));
            return;
        }
        NdefMessage message = new NdefMessage(records);

        // Ndef.get returns null for a tag without NDEF support; the write task then fails inside
        // the executor, which surfaces as an ExecutionException and leads to the format fallback.
        Ndef ndef = Ndef.get(tag);
        Future<Void> future = executor.submit(new WriteTask(ndef, message, readOnly));
        try {
            future.get(5, TimeUnit.SECONDS);
            try {
                ndef.close();
            } catch (Exception ignored) {
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.zenrotro.nfcfortasker.services.action.RESULT")
                    .putExtra("com.zenrotro.nfcfortasker.services.extra.RESULT", true));
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // The Ndef connection is closed and the task interrupted before formatting, since both
            // steps talk to the same tag.
            try {
                ndef.close();
            } catch (Exception ignored) {
            }
            future.cancel(true);
            // Writing failed, try to format the tag with the message instead
            NdefFormatable format = NdefFormatable.get(tag);
            // Formatting gets its own five-second limit; a tag that is neither NDEF nor
            // formattable ends in a false result.
            Future<Void> formatFuture = executor.submit(new FormatTask(format, message, readOnly));
            try {
                formatFuture.get(5, TimeUnit.SECONDS);
                // Close failures are swallowed so they cannot turn a finished format into a
                // failure.
                try {
                    format.close();
                } catch (Exception ignored) {
                }
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.zenrotro.nfcfortasker.services.action.RESULT")
                        .putExtra("com.zenrotro.nfcfortasker.services.extra.RESULT", true));
            } catch (InterruptedException | TimeoutException | ExecutionException ie) {
                try {
                    format.close();
                } catch (Exception ignored) {
                }
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.zenrotro.nfcfortasker.services.action.RESULT")
                        .putExtra("com.zenrotro.nfcfortasker.services.extra.RESULT", false));
            }
        } finally {
            // shutdownNow runs on every path through the write and format steps, interrupting a
            // task still blocked after a timeout.
            executor.shutdownNow();
        }
    }

    /**
     * Connects, writes the message and, when asked, locks the tag; a tag that cannot be made
     * read-only is left writable and the write still counts as a success.
     */
    private class WriteTask implements Callable<Void> {

        private Ndef ndef;

        private NdefMessage message;

        private boolean readOnly = false;

        public WriteTask(Ndef ndef, NdefMessage msg, boolean readOnly) {
            this.ndef = ndef;
            this.message = msg;
            this.readOnly = readOnly;
        }

        @Override
        public Void call() throws FormatException, IOException {
            ndef.connect();
            ndef.writeNdefMessage(this.message);
            if (readOnly && ndef.canMakeReadOnly()) {
                ndef.makeReadOnly();
            }
            return null;
        }
    }

    /**
     * Formats a blank tag with the message in one step, using the read-only variant when
     * requested.
     */
    private class FormatTask implements Callable<Void> {

        private NdefFormatable formatable;

        private NdefMessage message;

        private boolean readOnly = false;

        public FormatTask(NdefFormatable formatable, NdefMessage msg, boolean readOnly) {
            this.formatable = formatable;
            this.message = msg;
            this.readOnly = readOnly;
        }

        @Override
        public Void call() throws FormatException, IOException {
            formatable.connect();
            if (readOnly) {
                formatable.formatReadOnly(message);
            } else {
                formatable.format(message);
            }
            return null;
        }
    }

}
