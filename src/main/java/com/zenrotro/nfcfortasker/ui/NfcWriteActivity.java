/*
 * Waits for a tag to be tapped and hands the write or format work to TagWriterService. onCreate
 * accepts a launch intent only if it has a FORMAT extra or a non-empty TEXT extra. It also builds
 * the tech list and the intent filter, and registers for adapter state changes. onResume shows the
 * scan dialog, listens for the service's local RESULT broadcast, and enables foreground dispatch
 * so tags reach onNewIntent. onPause undoes all three. The result receiver shows a success or
 * failure toast and then finishes. The window is kept on the whole time.
 */
package com.zenrotro.nfcfortasker.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcBarcode;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenrotro.nfcfortasker.R;
import com.zenrotro.nfcfortasker.services.TagWriterService;

import java.util.ArrayList;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NfcWriteActivity extends Activity {
	/**
	 * The current scan dialog. showDialog replaces it on every call.
	 */
	private AlertDialog dialog;
	private NfcAdapter adapter;
	private IntentFilter techFilter;
	private String[] techList;
	/**
	 * The NFC state the dialog last reacted to. showDialog compares it with nfcEnabled to decide
	 * whether to offer the Settings button.
	 */
	private boolean wasNfcEnabled;
	private int themeResId;
	/**
	 * Set in onCreate from the adapter and then kept current by AdapterStateReceiver. It stays
	 * false when the device has no adapter.
	 */
	private boolean nfcEnabled = false;
	/**
	 * Registered with LocalBroadcastManager in onResume and unregistered in onPause.
	 */
	private TagWriteResultReceiver resultReceiver = new TagWriteResultReceiver();

	private class AdapterStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives the default 0, which matches neither ON nor TURNING_ON, so it
			// counts as off. TURNING_ON counts as enabled so the dialog updates before the adapter
			// is fully up.
			int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, 0);

			nfcEnabled = state == NfcAdapter.STATE_ON
					|| state == NfcAdapter.STATE_TURNING_ON;

			showDialog();
		}
	};

	private class TagWriteResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing RESULT extra counts as a failed write. The activity finishes after either
			// toast.
			if (intent.getBooleanExtra(
					"com.zenrotro.nfcfortasker.services.extra.RESULT", false)) {
				Toast.makeText(NfcWriteActivity.this, R.string.tag_written,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(NfcWriteActivity.this, R.string.tag_not_written,
						Toast.LENGTH_SHORT).show();
			}

			finish();
		}
	}

	private AdapterStateReceiver stateReceiver = new AdapterStateReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		w.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		themeResId = R.style.NfcDiag;

		adapter = NfcAdapter.getDefaultAdapter(this);
		Intent intent = getIntent();
		// Ends the activity unless FORMAT is present, or TEXT is present and not empty. For
		// example, TEXT="" with no FORMAT finishes here. On this path stateReceiver is never
		// registered, and the try/catch in onDestroy absorbs the failed unregister.
		if (intent == null
				|| (!intent.hasExtra("com.zenrotro.nfcfortasker.extra.FORMAT") && (!intent.hasExtra("com.zenrotro.nfcfortasker.extra.TEXT") || intent
						.getStringExtra("com.zenrotro.nfcfortasker.extra.TEXT")
						.equals("")))) {
			finish();
			return;
		}

		// This is the same ten-entry tech list that QueryActivity builds. It is passed as a single
		// inner array to enableForegroundDispatch.
		List<String> techs = new ArrayList<String>();

		techs.add(IsoDep.class.getName());
		techs.add(MifareClassic.class.getName());
		techs.add(MifareUltralight.class.getName());
		techs.add(NfcA.class.getName());
		techs.add(NfcB.class.getName());
		techs.add(NfcF.class.getName());
		techs.add(NfcV.class.getName());
		techs.add(NdefFormatable.class.getName());
		techs.add(Ndef.class.getName());
		techs.add(NfcBarcode.class.getName());

		techList = techs.toArray(new String[techs.size()]);

		techFilter = new IntentFilter();
		techFilter.addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
		techFilter.addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
		techFilter.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);

		if (adapter != null) {
			nfcEnabled = adapter.isEnabled();
		}

		// Makes the two flags equal, so the first showDialog offers Settings only if NFC is off.
		wasNfcEnabled = nfcEnabled;

		IntentFilter statusFilter = new IntentFilter(
				NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
		// Paired with the unregister in onDestroy, so adapter changes are tracked for the
		// activity's whole life.
		registerReceiver(stateReceiver, statusFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			unregisterReceiver(stateReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Tags arrive here through the single-top PendingIntent created in onResume. The extras
		// are read from getIntent(), which is still the launch intent. A write needs both TEXT and
		// READ_ONLY there, and TYPE defaults to 0 before toRecordKind converts it. If only FORMAT
		// is present, the tag is formatted. If neither applies, nothing happens and the dialog
		// stays open.
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())
				|| NfcAdapter.ACTION_TAG_DISCOVERED
						.equals(intent.getAction())
				|| NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			if (tag != null) {
				Intent writeIntent = getIntent();
				if (writeIntent.hasExtra("com.zenrotro.nfcfortasker.extra.TEXT") && writeIntent.hasExtra("com.zenrotro.nfcfortasker.extra.READ_ONLY")) {
					TagWriterService.startWrite(
							this,
							writeIntent
									.getStringExtra("com.zenrotro.nfcfortasker.extra.TEXT"),
							tag,
							writeIntent
									.getBooleanExtra(
											"com.zenrotro.nfcfortasker.extra.READ_ONLY",
											false),
							TagWriterService.toRecordKind(writeIntent
									.getIntExtra(
											"com.zenrotro.nfcfortasker.extra.TYPE",
											0)));
				} else if (writeIntent.hasExtra("com.zenrotro.nfcfortasker.extra.FORMAT")) {
					TagWriterService.startFormat(this, tag);
				}
			} else {
				// A discovery intent without a tag only shows a toast, and the activity keeps
				// waiting.
				Toast.makeText(this, R.string.no_tag, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private void showDialog() {
		// The old dialog is dismissed first so only one scan dialog is on screen at a time.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this, themeResId)
				.setTitle(R.string.scan_tag)
				.setMessage(getIntent().getStringExtra("com.zenrotro.nfcfortasker.extra.TEXT"))
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						});

		// Offer the settings shortcut while NFC is off or after its state changed
		if (nfcEnabled != wasNfcEnabled || !nfcEnabled) {
			builder.setNeutralButton(R.string.settings,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Any failure to open the NFC settings screen is ignored, and the
							// dialog stays up.
							try {
								startActivity(new Intent(
										Settings.ACTION_NFC_SETTINGS));
							} catch (Exception e) {
							}
						}
					});
			// Example: start with NFC off (false, false), so the button shows. NFC turns on,
			// giving true != false, so the button shows and the flag becomes true. On the next
			// redraw both are true, so the button is gone.
			wasNfcEnabled = nfcEnabled;
		}

		dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (adapter != null) {
			// Foreground dispatch is enabled in onResume, so it is turned off here while the
			// activity leaves the foreground.
			adapter.disableForegroundDispatch(this);
		}

		dialog.dismiss();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The dialog is rebuilt on every resume, so it shows the current NFC state.
		showDialog();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zenrotro.nfcfortasker.services.action.RESULT");
		LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, filter);

		// SINGLE_TOP delivers the tag intent to this instance's onNewIntent instead of starting a
		// new activity.
		Intent intent = new Intent(this, getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		int flag = 0;
		// Foreground dispatch fills the tag into this intent, so it must stay mutable. FLAG_MUTABLE
		// exists only from API 31; older releases get 0, which is mutable there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			flag = PendingIntent.FLAG_MUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, flag);

		// Enabled last, after the result receiver is registered.
		if (adapter != null) {
			adapter.enableForegroundDispatch(this, pendingIntent,
					new IntentFilter[] { techFilter },
					new String[][] { techList });
		}
	}
}
