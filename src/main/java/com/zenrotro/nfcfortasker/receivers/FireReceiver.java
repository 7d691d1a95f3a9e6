/*
 * Handles the host's fire-setting broadcast by checking the intent and its settings bundle, then
 * turning a valid WRITE_TAG request into a launch of NfcWriteActivity. The payload text, read-only
 * flag and record type are copied from the bundle into the activity's extras, so the tag is
 * written by that activity and not by the receiver.
 */
package com.zenrotro.nfcfortasker.receivers;

import plugin.LocaleIntents;
import plugin.PluginOperation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrotro.nfcfortasker.ui.NfcWriteActivity;

import base.PluginReceiver;

/**
 * Broadcast Receiver that listens for fire settings intents from Locale.
 */
public class FireReceiver extends PluginReceiver {
    public FireReceiver() {
        super(true);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Any other action is ignored, so unrelated broadcasts do nothing here.
        if (!"com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(intent.getAction())) {
            return;
        }

        LocaleIntents.verifyIntent(intent);

        final Bundle b = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        LocaleIntents.verifyBundle(b);

        if (BundleValidator.isValid(b)) {
            // The stored operation int is used as an ordinal of PluginOperation, so it must lie
            // within that enum's range.
            PluginOperation op = PluginOperation.values()[b.getInt("com.zenrotro.nfcfortasker.extra.OPERATION")];
            switch (op) {
                case WRITE_TAG: {
                    String payload = b.getString("com.zenrotro.nfcfortasker.extra.PAYLOAD");
                    boolean readOnly = b.getBoolean("com.zenrotro.nfcfortasker.extra.READ_ONLY", false);
                    int type = b.getInt("com.zenrotro.nfcfortasker.extra.TYPE", 0);
                    // NEW_TASK is needed because a receiver's context is not an activity and
                    // cannot start one into an existing task.
                    Intent i = new Intent(context, NfcWriteActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("com.zenrotro.nfcfortasker.extra.TEXT", payload);
                    i.putExtra("com.zenrotro.nfcfortasker.extra.READ_ONLY", readOnly);
                    i.putExtra("com.zenrotro.nfcfortasker.extra.TYPE", type);
                    context.startActivity(i);
                }
                break;
            }
        }
    }
}
