package subtitle;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the action bar's subtitle from the host's breadcrumb.
 */
public final class SubtitleBuilder {

    private SubtitleBuilder() {
    }

    /**
     * The host's breadcrumb followed by the name, or the name alone when the host sent none.
     */
    public static String build(Context context, Intent intent, String name) {
        String breadcrumb = intent == null ? null
                : intent.getStringExtra("com.twofortyfouram.locale.intent.extra.BREADCRUMB");
        // An empty breadcrumb counts as none, so the subtitle never starts with " > ".
        if (breadcrumb == null || breadcrumb.isEmpty()) {
            return name;
        }
        // Example: breadcrumb "Tasker" and name "NFC" give "Tasker > NFC".
        return breadcrumb + " > " + name;
    }
}
