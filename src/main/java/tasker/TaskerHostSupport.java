package tasker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Tasker's plug-in extensions: what the host says it supports arrives as capability flags in the
 * edit and query intents' extras; what the plug-in hands back goes into the result intent or
 * bundle.
 */
public final class TaskerHostSupport {

    static final String EXTRAS_PREFIX = "net.dinglisch.android.tasker.extras.";
    static final String HOST_CAPABILITIES = EXTRAS_PREFIX + "HOST_CAPABILITIES";
    /**
     * The capabilities are bit flags combined in one int. Example: 4 | 16 = 20 means the host
     * returns condition variables and takes relevant variables.
     */
    static final int CAPABILITY_CONDITION_RETURN_VARIABLES = 4;
    static final int CAPABILITY_FIRE_VARIABLE_REPLACEMENT = 8;
    static final int CAPABILITY_RELEVANT_VARIABLES = 16;
    static final int CAPABILITY_SYNCHRONOUS_EXECUTION = 32;

    private static final String RELEVANT_VARIABLES = "net.dinglisch.android.tasker.RELEVANT_VARIABLES";

    private TaskerHostSupport() {
    }

    static boolean hostCan(Bundle extras, int capability) {
        // Missing extras or a missing key give 0, so no capability.
        return extras != null && (extras.getInt(HOST_CAPABILITIES, 0) & capability) != 0;
    }

    /**
     * True when the host offers its variables and takes the plug-in's relevant variables.
     */
    public static boolean hostSupportsVariables(Bundle extras) {
        return hostCan(extras, CAPABILITY_RELEVANT_VARIABLES);
    }

    /**
     * The variable names the host offers in the edit intent.
     */
    public static String[] getVariableNames(Bundle extras) {
        // null when there are no extras or the host sent no names.
        return extras == null ? null : extras.getStringArray(RELEVANT_VARIABLES);
    }

    /**
     * Hands the host the variables the plug-in sets, each "%name\nlabel\ndescription".
     */
    public static void addVariableNames(Intent resultIntent, String[] names) {
        resultIntent.putExtra(RELEVANT_VARIABLES, names);
    }

    public static final class FireSettings {

        private static final String REPLACE_KEYS = EXTRAS_PREFIX + "VARIABLE_REPLACE_KEYS";
        private static final String REQUEST_TIMEOUT = EXTRAS_PREFIX + "REQUEST_TIMEOUT";

        private FireSettings() {
        }

        /**
         * True when the host replaces variables in the bundle's values before firing.
         */
        public static boolean hostSupportsReplacement(Activity editActivity) {
            // The host's flags arrive in the edit activity's launch intent.
            return hostCan(editActivity.getIntent().getExtras(), CAPABILITY_FIRE_VARIABLE_REPLACEMENT);
        }

        /**
         * Names the bundle keys whose values the host should replace, space separated.
         */
        public static void setReplaceKeys(Bundle resultBundle, String[] keys) {
            // Example: {"a", "b"} gives "a b". A key that contains a space would be read as two
            // keys.
            resultBundle.putString(REPLACE_KEYS, String.join(" ", keys));
        }

        public static boolean hostSupportsRequestValue(Bundle extras) {
            return hostCan(extras, CAPABILITY_SYNCHRONOUS_EXECUTION);
        }

        public static void putRequestValue(Intent resultIntent, int value) {
            // The value is handed to the host as it is given.
            resultIntent.putExtra(REQUEST_TIMEOUT, value);
        }
    }
}
