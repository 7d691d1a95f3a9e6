/*
 * Builds and checks the write-tag action's bundle, which stores operation ordinal 0 together with
 * the payload, read-only flag and type.
 */
package plugin;

import android.content.Context;
import android.os.Bundle;

/**
 * Bundle of the write-tag action: the payload, the read-only flag and the type code.
 */
public class WriteTagBundle extends PluginBundle {

    public static final String PAYLOAD = "com.zenrotro.nfcfortasker.extra.PAYLOAD";
    public static final String READ_ONLY = "com.zenrotro.nfcfortasker.extra.READ_ONLY";
    public static final String TYPE = "com.zenrotro.nfcfortasker.extra.TYPE";

    public WriteTagBundle() {
        // Only PAYLOAD is required, so a bundle lacking READ_ONLY or TYPE still passes
        // isBundleValid.
        super(PluginOperation.WRITE_TAG, PAYLOAD);
    }

    /**
     * Writes all three extras even when payload is null; a null payload still counts as present
     * for containsKey.
     */
    public static Bundle generateBundle(Context context, String payload, boolean readOnly, int type) {
        Bundle bundle = newBundle(PluginOperation.WRITE_TAG);
        bundle.putString(PAYLOAD, payload);
        bundle.putBoolean(READ_ONLY, readOnly);
        bundle.putInt(TYPE, type);
        return bundle;
    }
}
