/*
 * Edit screen for a tag-writing action: the user picks a payload type from a spinner, enters or
 * builds the payload, and may mark the tag read-only. Text and Bluetooth are typed straight into
 * the field. Types 1 to 8 open WriteFormActivity, whose payload returns through onActivityResult.
 * The app type adds a headless AppPickerFragment that reports back through onAppSelected and
 * onPickerDone. On finish, the payload, read-only flag and type id go into a WriteTagBundle, and
 * the payload key is offered to the host for variable replacement.
 */
package com.zenrotro.nfcfortasker.ui;

import plugin.WriteTagBundle;

import adapter.SelectableItem;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrotro.nfcfortasker.R;

import java.util.ArrayList;
import java.util.List;

public class WriteActivity extends AbstractPluginActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener,
		AdapterView.OnItemSelectedListener, AppPickerFragment.Listener {

	private EditText payloadText;

	private Switch readOnlySwitch;

	private Spinner typeSpinner;

	private ImageButton writeButton;

	/**
	 * Payload read from the forwarded bundle on a fresh start.
	 */
	private String savedPayload = null;

	/**
	 * True until the first spinner callback, so the callback raised when the spinner is first laid
	 * out does not wipe a restored payload.
	 */
	private boolean initialSelection = true;

	private CheckBox dontShowCheckBox;

	/**
	 * The read-only warning currently on screen, held so repeats are not stacked and onDestroy can
	 * dismiss it.
	 */
	private AlertDialog infoDialog;

	public WriteActivity() {
		super(WriteTagBundle.class);
	}

	@Override
	public boolean isValid() {
		// Only emptiness is checked; otherwise the payload is accepted as typed.
		if (payloadText.getText().toString().isEmpty()) {
			Toast.makeText(this, R.string.write_string_empty,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	protected void setupViews(final Bundle savedInstanceState,
			Bundle forwardedBundle) {
		setContentView(R.layout.write_fire_activity);

		payloadText = findViewById(R.id.payloadText);
		readOnlySwitch = findViewById(R.id.switchReadOnly);
		typeSpinner = findViewById(R.id.spinner);
		writeButton = findViewById(R.id.writeButton);
		writeButton.setOnClickListener(this);
		final ImageButton varButton = findViewById(R.id.writeButtonVar);
		linkButtonToField(varButton, payloadText);
		varButton.setOnClickListener(this);
		varButton.setVisibility(View.GONE);

		// Spinner order differs from the type ids; for example the app entry is third in the list
		// but has id 10. Lookups therefore go through SelectableItem ids, not positions.
		final ArrayList<SelectableItem> spinnerArray = new ArrayList<SelectableItem>();
		spinnerArray.add(new SelectableItem(getString(R.string.text), 0));
		spinnerArray.add(new SelectableItem(getString(R.string.url), 1));
		spinnerArray.add(new SelectableItem(getString(R.string.app), 10));
		spinnerArray.add(new SelectableItem(getString(R.string.address),
				2));
		spinnerArray.add(new SelectableItem(getString(R.string.contact_vcard),
				3));
		spinnerArray.add(new SelectableItem(getString(R.string.email), 4));
		spinnerArray.add(new SelectableItem(getString(R.string.phone), 5));
		spinnerArray.add(new SelectableItem(getString(R.string.position),
				6));
		spinnerArray.add(new SelectableItem(getString(R.string.sms), 7));
		spinnerArray.add(new SelectableItem(getString(R.string.wifi),
				8));
		spinnerArray.add(new SelectableItem(getString(R.string.bluetooth),
				9));

		final ArrayAdapter<SelectableItem> adapter = new ArrayAdapter<SelectableItem>(
				this, android.R.layout.simple_list_item_1, spinnerArray);
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

		typeSpinner.setAdapter(adapter);
		typeSpinner.setEnabled(false);
		typeSpinner.setOnItemSelectedListener(this);

		readOnlySwitch.setChecked(false);
		readOnlySwitch.setOnCheckedChangeListener(this);

		varButton.setVisibility(View.VISIBLE);
		payloadText.setHint(R.string.hint_paid);
		payloadText.setFilters(new InputFilter[] {});

		if (savedPayload != null) {
			payloadText.setText(savedPayload);
		}
		typeSpinner.setEnabled(true);

		// Only a fresh start restores from the forwarded bundle. Because the switch listener is
		// already set, restoring a read-only entry here also raises the warning.
		if (null == savedInstanceState && isBundleValid(forwardedBundle)) {
			savedPayload = forwardedBundle
					.getString("com.zenrotro.nfcfortasker.extra.PAYLOAD");
			payloadText.setText(savedPayload);
			readOnlySwitch.setChecked(forwardedBundle.getBoolean(
					"com.zenrotro.nfcfortasker.extra.READ_ONLY", false));
			// findPosition maps the stored id back to a row; for example, a stored type of 10
			// selects position 2.
			typeSpinner.setSelection(SelectableItem.findPosition(adapter, forwardedBundle.getInt("com.zenrotro.nfcfortasker.extra.TYPE")));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (infoDialog != null && infoDialog.isShowing()) {
			infoDialog.dismiss();
		}
		infoDialog = null;
	}

	@Override
	protected Bundle getResultBundle() {
		return WriteTagBundle.generateBundle(getApplicationContext(),
				payloadText.getText().toString(), readOnlySwitch.isChecked(),
				((SelectableItem) typeSpinner.getSelectedItem()).getId());
	}

	@Override
	protected String getBlurb() {
		return getString(
				R.string.blurb_write_tag,
				((SelectableItem) typeSpinner.getSelectedItem()).getName(),
				payloadText.getText().toString());
	}

	/**
	 * Names the payload key for setReplaceKeys, which finish applies only when the host supports
	 * replacement.
	 */
	@Override
	protected List<String> getBundleKeys() {
		final ArrayList<String> list = new ArrayList<String>();
		list.add("com.zenrotro.nfcfortasker.extra.PAYLOAD");
		return list;
	}

	@Override
	public void onClick(View view) {
		// The write button starts a builder for the selected type; any other clicked view is
		// handled as a variable button.
		switch (view.getId()) {
		case R.id.writeButton:
			final Intent intent;
			// Ids 1 to 8 open the form screen with request code 1 and the current variable list.
			// Id 10 adds the app picker without a container, and ids 0 and 9 do nothing here.
			switch (((SelectableItem) typeSpinner.getSelectedItem()).getId()) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				intent = new Intent(this, WriteFormActivity.class);
				intent.putExtra("com.zenrotro.nfcfortask.extra.TYPE",
						((SelectableItem) typeSpinner.getSelectedItem()).getId());
				intent.putExtra("com.zenrotro.nfcfortask.extra.VARS", getVariables());
				startActivityForResult(intent, 1);
				break;
			case 10:
				final AppPickerFragment frag = new AppPickerFragment();
				getFragmentManager().beginTransaction()
						.add(frag, AppPickerFragment.class.getName()).commit();
				break;
			}
			break;
		default:
			onVariableButtonClick(view.getId());
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The first callback only clears the flag; every later type change empties the payload.
		if (!initialSelection)
			payloadText.setText("");
		else
			initialSelection = false;
		switch (((SelectableItem) typeSpinner.getSelectedItem()).getId()) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			writeButton.setEnabled(true);
			payloadText.setHint(R.string.hint_paid);
			break;
		case 10:
			writeButton.setEnabled(true);
			payloadText.setHint(R.string.hint_paid);
			break;

		// Code 9 shows the MAC hint; like code 0 it leaves the write button disabled.
		case 9:
			payloadText.setHint(R.string.hint_mac);
			writeButton.setEnabled(false);
			break;
		case 0:
			payloadText.setHint(R.string.hint_paid);
			writeButton.setEnabled(false);
			break;
		}
	}

	@Override
	public void onNothingSelected(final AdapterView<?> parent) {
	}

	/**
	 * Shown only while the stored don't-show-again flag is false. Ticking the box before pressing
	 * OK stores true, so the warning does not appear again.
	 */
	private void showReadOnlyWarning() {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (!sp.getBoolean("dont_show_again", false)) {
			final ContextThemeWrapper diagTheme = new ContextThemeWrapper(this,
					R.style.NfcDiag);

			final AlertDialog.Builder dialog = new AlertDialog.Builder(
					diagTheme);
			final View content = LayoutInflater.from(diagTheme).inflate(
					R.layout.dont_show_again, null);
			dontShowCheckBox = content.findViewById(R.id.checkBox);
			final TextView warnText = content
					.findViewById(R.id.message);

			warnText.setText(R.string.warn_read_only);
			dialog.setTitle(R.string.info)
					.setView(content)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (dontShowCheckBox.isChecked()) {
										PreferenceManager
												.getDefaultSharedPreferences(
														WriteActivity.this)
												.edit()
												.putBoolean(
														"dont_show_again",
														true).apply();
									}
								}

							});

			// Any warning still showing is dismissed before the new dialog replaces the field.
			if (infoDialog != null && infoDialog.isShowing())
				infoDialog.dismiss();

			infoDialog = dialog.create();
			infoDialog.show();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			showReadOnlyWarning();
		}
	}

	@Override
	public void onAppSelected(String app) {
		payloadText.setText(app);
	}

	@Override
	public void onPickerDone(Fragment fragment) {
		// The picker removes itself through this callback once it is done.
		getFragmentManager().beginTransaction().remove(fragment).commit();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Request code 1 matches the form launch in onClick; a cancelled form leaves the payload
		// unchanged.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				payloadText.setText(data
						.getStringExtra("com.zenrotro.nfcfortask.extra.PAYLOAD"));
			}
		}
	}

}
