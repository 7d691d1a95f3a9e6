/*
 * Checks a plug-in bundle from the host by reading its operation ordinal, picking the bundle kind
 * for that operation and letting that kind test the bundle. A null bundle, a missing operation or
 * an ordinal outside PluginOperation fails before any kind is built. The chosen kind then checks
 * that the operation matches and that its required keys are present.
 */
package com.zenrotro.nfcfortasker.receivers;

import condition.NfcStatePluginArgs;
import condition.TagIdPluginArgs;
import condition.TagRemovedPluginArgs;

import android.os.Bundle;

import plugin.PluginBundle;
import plugin.PluginOperation;
import plugin.WriteTagBundle;

/**
 * Checks a bundle from the host against the bundle kind of the operation it names.
 */
final class BundleValidator {

    private BundleValidator() {
    }

    static boolean isValid(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        // A bundle without the operation key reads as -1 here, so it fails below rather than being
        // read as ordinal 0.
        int operation = bundle.getInt(PluginBundle.OPERATION, -1);
        // Keeps the index into values() in range; with four operations only 0 to 3 pass.
        if (operation < 0 || operation >= PluginOperation.values().length) {
            return false;
        }
        PluginBundle kind;
        switch (PluginOperation.values()[operation]) {
            case WRITE_TAG:
                kind = new WriteTagBundle();
                break;
            case QUERY_TAG:
                kind = new TagIdPluginArgs();
                break;
            case QUERY_TAG_REMOVED:
                kind = new TagRemovedPluginArgs();
                break;
            // Only QUERY_NFC_STATE, ordinal 3, is left to reach this branch.
            default:
                kind = new NfcStatePluginArgs();
                break;
        }
        return kind.isBundleValid(bundle);
    }
}
