package condition;

import android.content.Context;
import android.os.Bundle;

import plugin.PluginBundle;
import plugin.PluginOperation;

/**
 * Bundle of the tag-removed condition, which needs nothing but its operation.
 */
public class TagRemovedPluginArgs extends PluginBundle {

    public TagRemovedPluginArgs() {
        // No keys are required, so any bundle with this operation's ordinal is valid.
        super(PluginOperation.QUERY_TAG_REMOVED);
    }

    public static Bundle createBundle(Context context) {
        return newBundle(PluginOperation.QUERY_TAG_REMOVED);
    }
}
