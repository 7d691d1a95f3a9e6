package plugin;

import android.os.Bundle;

/**
 * Base of the bundles the plug-in hands to the host: each kind names its operation and the keys
 * that operation needs.
 */
public abstract class PluginBundle {

    public static final String OPERATION = "com.zenrotro.nfcfortasker.extra.OPERATION";

    private final PluginOperation operation;
    private final String[] requiredKeys;

    protected PluginBundle(PluginOperation operation, String... requiredKeys) {
        this.operation = operation;
        // A subclass that names no keys is checked on its operation alone.
        this.requiredKeys = requiredKeys;
    }

    /**
     * True when the bundle names this operation and holds every key it needs; false for null.
     */
    public boolean isBundleValid(Bundle bundle) {
        // A missing operation reads as -1, which matches no ordinal.
        if (bundle == null || bundle.getInt(OPERATION, -1) != operation.ordinal()) {
            return false;
        }
        for (String key : requiredKeys) {
            if (!bundle.containsKey(key)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts a bundle for this operation.
     */
    protected static Bundle newBundle(PluginOperation operation) {
        Bundle bundle = new Bundle();
        // Stored as the ordinal, so PluginOperation's order must not change. For example,
        // QUERY_NFC_STATE is stored as 3.
        bundle.putInt(OPERATION, operation.ordinal());
        return bundle;
    }
}
