/*
 * Hosts one payload form, chosen by the type id in the launching intent (ids 1 to 8), and passes
 * the variable list to that form. On save it returns the form's URI as the payload. Any other id
 * finishes at once with a cancelled result.
 */
package com.zenrotro.nfcfortasker.ui;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.zenrotro.nfcfortasker.R;

import app.wifi.form.AddressFormFragment;
import app.wifi.form.ContactFormFragment;
import app.wifi.form.FormFragment;
import app.wifi.form.MailFormFragment;
import app.wifi.form.PhoneFormFragment;
import app.wifi.form.PositionFormFragment;
import app.wifi.form.SmsFormFragment;
import app.wifi.form.UrlFormFragment;
import app.wifi.form.WifiFormFragment;

import java.util.ArrayList;

public class WriteFormActivity extends Activity {

	private FormFragment formFragment;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_tag_form_activity);
		// Set up front so that leaving by up, by back, or because of an unknown type reports
		// cancellation.
		setResult(RESULT_CANCELED);
		final int type = getIntent().getIntExtra("com.zenrotro.nfcfortask.extra.TYPE", -1);
		final ArrayList vars = getIntent()
				.getParcelableArrayListExtra("com.zenrotro.nfcfortask.extra.VARS");

		// On recreation the fragment manager restores the form itself, so it is found again by the
		// same tag instead of being added twice.
		if (savedInstanceState == null) {
			final FragmentTransaction ft = getFragmentManager()
					.beginTransaction();
			switch (type) {
			case 2:
				formFragment = FormFragment.createWithVariables(vars, AddressFormFragment.class);
				break;
			case 3:
				formFragment = FormFragment.createWithVariables(vars, ContactFormFragment.class);
				break;
			case 4:
				formFragment = FormFragment.createWithVariables(vars, MailFormFragment.class);
				break;
			case 5:
				formFragment = FormFragment.createWithVariables(vars, PhoneFormFragment.class);
				break;
			case 6:
				formFragment = FormFragment.createWithVariables(vars, PositionFormFragment.class);
				break;
			case 7:
				formFragment = FormFragment.createWithVariables(vars, SmsFormFragment.class);
				break;
			case 8:
				formFragment = FormFragment.createWithVariables(vars, WifiFormFragment.class);
				break;
			case 1:
				formFragment = FormFragment.createWithVariables(vars, UrlFormFragment.class);
				break;
			default:
				finish();
				return;
			}

			ft.replace(android.R.id.content, formFragment, WriteFormActivity.class.getName());
			ft.commit();
		} else {
			formFragment = (FormFragment) getFragmentManager()
					.findFragmentByTag(WriteFormActivity.class.getName());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.form_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.save:
			// Save finishes only when the form reports a value; otherwise a toast is shown and the
			// screen stays open.
			if (formFragment.hasValue()) {
				setResult(RESULT_OK,
						new Intent().putExtra("com.zenrotro.nfcfortask.extra.PAYLOAD",
								formFragment.toUri()));
				finish();
			} else {
				Toast.makeText(this, R.string.invalid_input,
						Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
