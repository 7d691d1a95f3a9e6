package tasker;

import android.content.Intent;
import android.os.Bundle;

/**
 * Tasker's condition extensions: data a REQUEST_QUERY broadcast carries through to the next
 * query, and the variables a satisfied condition hands back.
 */
public final class TagConditions {

    private static final String VARIABLES = TaskerHostSupport.EXTRAS_PREFIX + "VARIABLES";

    private TagConditions() {
    }

    /**
     * Hands variables back to the host in the query's result extras.
     */
    public static void addVariables(Bundle resultExtras, Bundle variables) {
        // Replaces any variables bundle already in the result extras.
        resultExtras.putBundle(VARIABLES, variables);
    }

    public static final class TagBundles {

        private static final String PASS_THROUGH_DATA = TaskerHostSupport.EXTRAS_PREFIX + "PASS_THROUGH_DATA";

        private TagBundles() {
        }

        /**
         * Adds data to a REQUEST_QUERY intent; the host passes it to the next QUERY_CONDITION.
         */
        public static void add(Intent requestQuery, Bundle data) {
            // Replaces any pass-through data already on the intent.
            requestQuery.putExtra(PASS_THROUGH_DATA, data);
        }

        public static boolean hasBundle(Bundle extras) {
            // null extras count as carrying no data.
            return extras != null && extras.containsKey(PASS_THROUGH_DATA);
        }

        public static Bundle retrieve(Intent query) {
            // null when the query carries no pass-through data.
            return query.getBundleExtra(PASS_THROUGH_DATA);
        }
    }

    public static final class TagQuery {

        private TagQuery() {
        }

        /**
         * True when the host takes variables back from a condition query.
         */
        public static boolean supportsVariables(Bundle extras) {
            // Flag 4 in the host's capabilities.
            return TaskerHostSupport.hostCan(extras, TaskerHostSupport.CAPABILITY_CONDITION_RETURN_VARIABLES);
        }
    }
}
