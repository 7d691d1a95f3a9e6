package condition;

import android.content.Context;
import android.os.Bundle;

import plugin.PluginBundle;
import plugin.PluginOperation;

/**
 * Bundle of the tag condition: the tag id to match, or "*" for any tag.
 */
public class TagIdPluginArgs extends PluginBundle {

    public static final String TAG_ID = "com.zenrotro.nfcfortasker.extra.TAG_ID";

    public TagIdPluginArgs() {
        // TAG_ID must be present, but its value is not checked, so an empty id still passes.
        super(PluginOperation.QUERY_TAG, TAG_ID);
    }

    public static Bundle createBundle(Context context, String tagId) {
        Bundle bundle = newBundle(PluginOperation.QUERY_TAG);
        bundle.putString(TAG_ID, tagId);
        return bundle;
    }
}
