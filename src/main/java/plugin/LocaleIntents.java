package plugin;

import android.content.Intent;
import android.os.Bundle;

/**
 * Guards against extras that another app sent and this app can't unparcel: they are dropped
 * instead of crashing the app. Run before any extra is read; null passes.
 */
public final class LocaleIntents {

    private LocaleIntents() {
    }

    public static void verifyIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            // Any lookup unparcels the whole extras bundle.
            intent.hasExtra(null);
        } catch (RuntimeException e) {
            // With the extras dropped, later reads get their defaults instead of throwing.
            intent.replaceExtras((Bundle) null);
        }
    }

    public static void verifyBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        try {
            // The same check for a bundle. A bad bundle is emptied in place.
            bundle.containsKey(null);
        } catch (RuntimeException e) {
            bundle.clear();
        }
    }
}
