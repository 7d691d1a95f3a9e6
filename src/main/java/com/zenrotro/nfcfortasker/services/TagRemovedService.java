/*
 * Runs as a foreground service that watches one NFC tag and, when the tag leaves the field,
 * broadcasts a query request so the host re-queries the conditions of QueryTagRemoved. onCreate
 * posts the ongoing notification. onStartCommand registers this service as the removal listener
 * with a debounce delay and records the tag id. onTagRemoved sends that id in a tag bundle and
 * stops the service. The id is kept in a field because the removal callback receives no tag.
 */
package com.zenrotro.nfcfortasker.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import util.NotificationHelper;

import tasker.TagConditions;

import com.zenrotro.nfcfortasker.R;
import com.zenrotro.nfcfortasker.ui.NfcReadActivity;
import com.zenrotro.nfcfortasker.ui.QueryTagRemoved;

/**
 * Foreground service that waits for a tag to be removed and then requests a Locale query.
 */
public class TagRemovedService extends Service
        implements NfcAdapter.OnTagRemovedListener {

    /**
     * Hex form of the watched tag's id, or null when the tag had none; onTagRemoved turns null
     * into the empty string.
     */
    private String tagId;

    /**
     * The activity extra names QueryTagRemoved as the plugin activity whose conditions the host is
     * asked to query.
     */
    private Intent createQueryIntent() {
        return new Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY")
                .putExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY", QueryTagRemoved.class.getName());
    }

    private void showForegroundNotification() {
        NotificationHelper.ChannelImportance importance = NotificationHelper.ChannelImportance.ONGOING;
        NotificationHelper.createChannel(this, importance);

        Notification notification =
                new NotificationCompat.Builder(this, importance.getChannelId())
                        .setSmallIcon(R.drawable.ic_nfc)
                        .setCategory("service")
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setContentTitle(getString(R.string.app_name))
                        .setColor(Color.YELLOW)
                        .setContentText(getString(R.string.tag_removed_running))
                        .build();

        startForeground(1, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Tag tag = null;
        if (intent != null) {
            tag = intent.getParcelableExtra("com.zenrotro.nfcfortasker.extra.TAG");
        }
        // A start without a tag, including a sticky restart with a null intent, stops the service
        // at once and asks not to be restarted.
        if (tag == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The debounce preference is a string of milliseconds; non-numeric or negative values fall
        // back to 2000, so "abc" and "-5" both give 2000 while "500" gives 500.
        String millis = preferences.getString("debounce", "2000");
        int delay = 2000;
        try {
            delay = Integer.parseInt(millis);
        } catch (NumberFormatException e) {
        }
        if (delay < 0) delay = 2000;
        // Ignoring the tag for the delay keeps it from being delivered again while it stays
        // present, and passing this service registers onTagRemoved for the moment it leaves.
        adapter.ignore(tag, delay, this, null);

        byte[] tagIdBytes = tag.getId();
        if (tagIdBytes != null && tagIdBytes.length > 0) {
            this.tagId = NfcReadActivity.toHex(tagIdBytes);
        }
        return START_STICKY;
    }

    @Override
    public void onTagRemoved() {
        Intent intent = createQueryIntent();
        Bundle tagBundle = new Bundle();
        if (this.tagId == null) this.tagId = "";
        tagBundle.putString("com.zenrotro.nfcfortasker.extra.TAG_ID", this.tagId);
        TagConditions.TagBundles.add(intent, tagBundle);

        sendBroadcast(intent);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // we need not bind service
        return null;
    }

    @Override
    public void onCreate() {
        showForegroundNotification();
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
    }
}
