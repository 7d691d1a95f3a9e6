/*
 * Answers the host's condition queries by reading the plugin's settings bundle and an optional tag
 * bundle attached to the query, then setting a satisfied, unsatisfied or unknown result code.
 * Three checks are handled: a detected tag matching a configured id, a removed tag reported back
 * by TagRemovedService, and whether NFC is on or off. When the host signals variable support, the
 * tag id, its messages or the NFC state are added to the result extras. A tag match on Android N
 * or later also starts TagRemovedService, so a later removal leads to a follow-up query.
 */
package com.zenrotro.nfcfortasker.receivers;

import plugin.LocaleIntents;
import plugin.PluginOperation;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;

import tasker.TagConditions;

import com.zenrotro.nfcfortasker.R;
import com.zenrotro.nfcfortasker.services.TagRemovedService;

import base.PluginReceiver;

import java.util.ArrayList;

/**
 * Broadcast Receiver that listens for condition query intents from Locale.
 */
public class QueryReceiver extends PluginReceiver {
    public QueryReceiver() {
        super(false);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (!"com.twofortyfouram.locale.intent.action.QUERY_CONDITION".equals(intent.getAction())) {
            return;
        }

        LocaleIntents.verifyIntent(intent);

        final Bundle b = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        LocaleIntents.verifyBundle(b);

        // These stay null unless the query carries a tag bundle; a null tagId makes both tag
        // checks unsatisfied.
        String tagId = null;
        ArrayList<String> msgs = null;
        Tag tag = null;

        if (TagConditions.TagBundles.hasBundle(intent.getExtras())) {
            Bundle tagBundle = TagConditions.TagBundles.retrieve(intent);
            if (tagBundle != null) {
                // The tag bundle is checked the same way as the settings bundle before any of its
                // values is read.
                LocaleIntents.verifyBundle(tagBundle);
                tagId = tagBundle.getString("com.zenrotro.nfcfortasker.extra.TAG_ID", null);
                msgs = tagBundle.getStringArrayList("com.zenrotro.nfcfortasker.extra.MSGS");
                tag = tagBundle.getParcelable("com.zenrotro.nfcfortasker.extra.TAG");
            }
        }

        // Result codes: 16 satisfied, 17 unsatisfied, 18 unknown
        if (BundleValidator.isValid(b)) {
            // A bundle with no OPERATION key is treated as QUERY_TAG; a stored value must be a
            // valid PluginOperation ordinal.
            PluginOperation op = PluginOperation.values()[b.getInt("com.zenrotro.nfcfortasker.extra.OPERATION",
                    PluginOperation.QUERY_TAG.ordinal())];
            switch (op) {
                case QUERY_TAG_REMOVED: {
                    // Without a tag bundle this is not the query that TagRemovedService requests
                    // after a removal, so the condition is unsatisfied.
                    if (tagId == null) {
                        setResultCode(17);
                        break;
                    }

                    // TagRemovedService sends an empty id for tags without one; the condition is
                    // still satisfied, but no %nttagid variable is added.
                    if (!tagId.isEmpty() && TagConditions.TagQuery.supportsVariables(intent.getExtras())) {
                        // Add removed tag id to return intent
                        Bundle resultMap = new Bundle();
                        resultMap.putString("%nttagid", tagId);
                        TagConditions.addVariables(getResultExtras(true), resultMap);
                    }
                    setResultCode(16);
                }
                break;
                case QUERY_TAG: {
                    // The comparison ignores case, so a filter of 04a1b2 matches a tag id of
                    // 04A1B2, and a filter of * matches any tag as long as a tag bundle is
                    // present.
                    String filter_id = b.getString("com.zenrotro.nfcfortasker.extra.TAG_ID", "");

                    if (tagId != null && (
                            filter_id.equalsIgnoreCase(tagId) || filter_id.equals("*"))) {
                        // Tag or wildcard matches
                        if (TagConditions.TagQuery.supportsVariables(intent.getExtras())) {
                            // Add detected tag id to return intent
                            Bundle resultMap = new Bundle();
                            resultMap.putString("%nttagid", tagId);
                            // The message list is exported only when it has at least one entry.
                            if (msgs != null && msgs.size() > 0) {
                                resultMap.putStringArrayList("%ntmsgs", msgs);
                            }
                            TagConditions.addVariables(getResultExtras(true), resultMap);
                        }
                        setResultCode(16);
                        // The removal watch needs a Tag object and the NFC tag-removal API that
                        // Android N introduced, so older devices only get the match result.
                        if (tag != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Detect also an tag removed event
                            Intent serviceIntent = new Intent(context, TagRemovedService.class);
                            serviceIntent.putExtra("com.zenrotro.nfcfortasker.extra.TAG", tag);
                            startService(context, serviceIntent);
                        }
                    } else {
                        setResultCode(17);
                    }
                }
                break;

                case QUERY_NFC_STATE: {
                    boolean state = b.getBoolean("com.zenrotro.nfcfortasker.extra.NFC_STATE");

                    NfcManager manager = (NfcManager) context.getSystemService(
                            Context.NFC_SERVICE);
                    // Without the NFC service or a default adapter the state cannot be known, so
                    // the result is 18 and nothing else is checked.
                    if (manager == null) {
                        // Device does not support NFC
                        setResultCode(18);
                        return;
                    }
                    NfcAdapter adapter = manager.getDefaultAdapter();
                    if (adapter == null) {
                        setResultCode(18);
                        return;
                    }

                    // The condition holds when the configured state equals the adapter's current
                    // state; for example, configured off with NFC enabled falls to the last branch
                    // and gives 17.
                    if (state && adapter.isEnabled()) {
                        if (TagConditions.TagQuery.supportsVariables(intent.getExtras())) {
                            // Add NFC state to return intent
                            Bundle resultMap = new Bundle();
                            resultMap.putString("%ntnfcstatus",
                                    context.getString(R.string.state_on));
                            TagConditions.addVariables(getResultExtras(true), resultMap);
                        }
                        setResultCode(16);
                    } else if (! state && !adapter.isEnabled()) {
                        if (TagConditions.TagQuery.supportsVariables(intent.getExtras())) {
                            // Add NFC state to return intent
                            Bundle resultMap = new Bundle();
                            resultMap.putString("%ntnfcstatus",
                                    context.getString(R.string.state_off));
                            TagConditions.addVariables(getResultExtras(true), resultMap);
                        }
                        setResultCode(16);
                    } else {
                        setResultCode(17);
                    }
                }
                break;

                // Operations with no query handling, such as WRITE_TAG, are always unsatisfied.
                default:
                    setResultCode(17);
                    break;
            }
        } else {
            // A bundle that fails validation gives unsatisfied, not unknown.
            setResultCode(17);
        }
    }

}
