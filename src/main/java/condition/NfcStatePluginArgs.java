/*
 * Builds and checks the NFC state condition's bundle: operation QUERY_NFC_STATE plus one boolean.
 */
package condition;

import android.content.Context;
import android.os.Bundle;

import plugin.PluginBundle;
import plugin.PluginOperation;

/**
 * Bundle of the NFC state condition: whether NFC must be on.
 */
public class NfcStatePluginArgs extends PluginBundle {

    public static final String NFC_STATE = "com.zenrotro.nfcfortasker.extra.NFC_STATE";

    public NfcStatePluginArgs() {
        // NFC_STATE is the only required key, so a bundle without it is invalid even though
        // getBoolean would default it.
        super(PluginOperation.QUERY_NFC_STATE, NFC_STATE);
    }

    public static Bundle createBundle(Context context, boolean state) {
        Bundle bundle = newBundle(PluginOperation.QUERY_NFC_STATE);
        bundle.putBoolean(NFC_STATE, state);
        return bundle;
    }
}
