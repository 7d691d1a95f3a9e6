package util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.zenrotro.nfcfortasker.R;

/**
 * Notification channels of the app.
 */
public final class NotificationHelper {

    private NotificationHelper() {
    }

    public enum ChannelImportance {
        /**
         * The running service's notification, shown with the least importance.
         */
        ONGOING("ongoing", NotificationManager.IMPORTANCE_MIN);

        private final String channelId;
        private final int importance;

        ChannelImportance(String channelId, int importance) {
            this.channelId = channelId;
            this.importance = importance;
        }

        public String getChannelId() {
            return channelId;
        }
    }

    /**
     * Makes the channel on API 26 and later, where a notification needs one to show.
     */
    public static void createChannel(Context context, ChannelImportance importance) {
        // Below API 26 there are no channels and nothing is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            // Creating an existing channel again keeps its importance and only updates the name.
            manager.createNotificationChannel(new NotificationChannel(importance.getChannelId(),
                    context.getString(R.string.tag_removed_running), importance.importance));
        }
    }
}
