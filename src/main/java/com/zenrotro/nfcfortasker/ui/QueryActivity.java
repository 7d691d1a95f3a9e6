/*
 * Sets up the tag-ID condition. The user can type an ID, or choose "any" (stored as "*"), or
 * choose auto-detect. Auto-detect sets acquiring, enables foreground dispatch and shows a scan
 * dialog that cannot be cancelled from outside. When a tag reaches onNewIntent, its hex ID fills
 * the field. acquiring says whether a scan is wanted, and dispatchEnabled says whether dispatch
 * was turned on for it. onPause turns dispatch off, and onResume restarts the scan while acquiring
 * is still set. Saved state keeps acquiring and whether a dialog was open. The field text becomes
 * the result through TagIdPluginArgs, and an empty field fails isValid.
 */
package com.zenrotro.nfcfortasker.ui;

import condition.TagIdPluginArgs;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zenrotro.nfcfortasker.R;

import java.util.ArrayList;
import java.util.List;

public class QueryActivity extends AbstractPluginActivity implements
		View.OnClickListener {

	private EditText tagIdText;

	private AlertDialog dialog;

	private NfcAdapter adapter;

	/**
	 * True from the start of auto-detect until a tag arrives, Cancel is pressed, or enabling
	 * dispatch fails.
	 */
	private boolean acquiring;

	/**
	 * Set when enableTagDispatch gets past its guards. It is cleared in setupViews, in onPause, or
	 * when enabling fails.
	 */
	private boolean dispatchEnabled;

	/**
	 * Set from saved state so the tag-type chooser reopens once after the activity is recreated.
	 */
	private boolean showDialogOnResume = false;

	public QueryActivity() {
		super(TagIdPluginArgs.class);
	}

	private void showTagId(Intent intent) {
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

		// An intent without a tag leaves the field unchanged.
		if (tag != null) {
			byte[] id = tag.getId();
			tagIdText.setText(NfcReadActivity.toHex(id));
		}
	}

	private void enableTagDispatch() {
		// Returns without enabling anything when there is no adapter, when no scan is wanted, or
		// when the activity is finishing.
		if (adapter == null) {
			return;
		}

		if (!acquiring) {
			return;
		}

		if (isFinishing()) {
			return;
		}

		dispatchEnabled = true;

		// The single-top target sends the tag to this instance's onNewIntent. FLAG_MUTABLE lets
		// the system add the tag to the intent.
		Intent intent = new Intent(getApplicationContext(), getClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		int flag = 0;
		// Foreground dispatch fills the tag into this intent, so it must stay mutable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			flag = PendingIntent.FLAG_MUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, intent, flag);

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

		String[] techList = techs.toArray(new String[techs.size()]);

		IntentFilter techFilter = new IntentFilter();
		techFilter.addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
		techFilter.addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
		techFilter.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);

		try {
			adapter.enableForegroundDispatch(this, pendingIntent,
					new IntentFilter[] { techFilter },
					new String[][] { techList });
		} catch (Exception e) {
			// A failed enable abandons the scan. Clearing acquiring tells startAutoDetect not to
			// open its dialog.
			dispatchEnabled = false;
			acquiring = false;
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			dialog = null;
		}
	}

	private void startAutoDetect() {

		// Must be set before enableTagDispatch, which returns early without it. It is checked
		// again afterwards because a failed enable clears it.
		acquiring = true;

		enableTagDispatch();
		if (!acquiring) {
			return;
		}

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.auto_detect)
				.setMessage(R.string.scan_tag)
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Dispatch is turned off only if the scan is still running. The
								// dialog cannot be cancelled, so this button or a tag is the only
								// way it closes.
								if (adapter != null && acquiring) {
									adapter.disableForegroundDispatch(QueryActivity.this);
								}

								acquiring = false;
							}
						}).setCancelable(false).create();

		dialog.show();
	}

	private void showTagTypeChooser() {
		dialog = new AlertDialog.Builder(this).setItems(R.array.tagarray,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String items[] = getResources().getStringArray(
								R.array.tagarray);
						// Entries are compared by their text: the one equal to R.string.any writes
						// "*", and any other entry starts auto-detect.
						if (items[which].equals(getString(R.string.any))) {
							tagIdText.setText("*");
						} else {
							startAutoDetect();
						}
					}
				}).setTitle(R.string.tag_id).create();

		dialog.show();
	}

	@Override
	protected Bundle getResultBundle() {
		// The field text is used exactly as typed, including "*".
		return TagIdPluginArgs.createBundle(getApplicationContext(), tagIdText.getText()
				.toString());
	}

	@Override
	protected List<String> getVariableKeys() {
		List<String> ret = new ArrayList<String>();

		// Each entry is three lines joined by newlines: the variable name, its title and its
		// description.
		ret.add("%nttagid\n" + getString(R.string.tag_id) + "\n"
				+ getString(R.string.nfc_tag_id));

		ret.add("%ntmsgs()\n" + getString(R.string.msgs_title) + "\n"
				+ getString(R.string.msgs_descr));

		return ret;
	}

	@Override
	public void onClick(View v) {
		// R.id.button opens the chooser. Other clicks, such as on buttonVar, go to
		// onVariableButtonClick.
		if (v.getId() == R.id.button) {
			showTagTypeChooser();
		} else {
			onVariableButtonClick(v.getId());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {

		// Tags are handled only during a scan, and one arriving at any other time is ignored.
		// dispatchEnabled being true means the adapter is not null, so disabling here is guarded.
		if (acquiring) {
			if (dispatchEnabled) {
				adapter.disableForegroundDispatch(this);
			}
			acquiring = false;

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			showTagId(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Dispatch is turned off only if it is on for a running scan. Clearing dispatchEnabled
		// lets startAutoDetect turn it on again in onResume.
		if (adapter != null && acquiring && dispatchEnabled) {
			adapter.disableForegroundDispatch(this);
			dispatchEnabled = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Example: recreated in the middle of a scan with both saved flags true. The chooser opens
		// here, then startAutoDetect dismisses it and shows the scan dialog.
		if (showDialogOnResume) {
			showTagTypeChooser();
		}

		showDialogOnResume = false;

		if (acquiring) {
			startAutoDetect();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (dialog != null && dialog.isShowing()) {
			outState.putBoolean("show_diag", true);
		}

		// Always saved, so a scan that was in progress resumes after recreation.
		outState.putBoolean("acquisitionMode", acquiring);
	}

	@Override
	protected void setupViews(Bundle savedInstanceState, Bundle args) {
		setContentView(R.layout.query_activity);
		// Null on devices without NFC. enableTagDispatch then returns before setting
		// dispatchEnabled.
		adapter = ((NfcManager) getSystemService(NFC_SERVICE)).getDefaultAdapter();
		tagIdText = findViewById(R.id.tagIdText);
		ImageButton detectButton = findViewById(R.id.button);
		detectButton.setOnClickListener(this);
		ImageButton helperButton = findViewById(R.id.buttonVar);
		linkButtonToField(helperButton, tagIdText);
		helperButton.setOnClickListener(this);

		// Dispatch is never on at this point, even after recreation.
		dispatchEnabled = false;

		// On a fresh start the field is loaded from the TAG_ID argument when the Bundle is valid.
		// On recreation only the two flags are restored from the saved state.
		if (savedInstanceState == null) {
			acquiring = false;
			if (isBundleValid(args)) {
				tagIdText.setText(args
						.getString("com.zenrotro.nfcfortasker.extra.TAG_ID"));
			}
		} else {
			acquiring = savedInstanceState.getBoolean("acquisitionMode", false);

			if (savedInstanceState.getBoolean("show_diag", false)) {
				showDialogOnResume = true;
			}
		}
	}

	@Override
	public boolean isValid() {
		// Only an exactly empty field is rejected, so whitespace passes.
		if (tagIdText.getText().toString().equals("")) {
			Toast.makeText(this, R.string.tag_id_empty, Toast.LENGTH_SHORT)
					.show();

			return false;
		}

		return true;
	}

	@Override
	protected String getBlurb() {
		return getString(R.string.nfc_scanned);
	}
}
