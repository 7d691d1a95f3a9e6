package com.zenrotro.nfcfortasker.ui;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.zenrotro.nfcfortasker.R;

import forms.AddressForm;
import forms.ContactForm;
import forms.EmailForm;
import forms.FormFragment;
import forms.PhoneForm;
import forms.PositionForm;
import forms.SmsForm;
import forms.UrlForm;
import forms.WifiForm;

import java.util.ArrayList;

/**
 * Hosts one form fragment chosen by the TYPE extra and returns its payload as the result.
 */
public class WriteFormActivity extends Activity {

	private FormFragment formFragment;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_tag_form_activity);
		// Default to cancelled so leaving any way other than a valid save reports no payload.
		setResult(RESULT_CANCELED);
		final int type = getIntent().getIntExtra("com.zenrotro.nfcfortask.extra.TYPE", -1);
		final ArrayList vars = getIntent()
				.getParcelableArrayListExtra("com.zenrotro.nfcfortask.extra.VARS");

		// On recreation the fragment manager restores the fragment itself, so it is only looked up
		// by tag.
		if (savedInstanceState == null) {
			final FragmentTransaction ft = getFragmentManager()
					.beginTransaction();
			switch (type) {
			case 2:
				formFragment = FormFragment.newInstance(vars, AddressForm.class);
				break;
			case 3:
				formFragment = FormFragment.newInstance(vars, ContactForm.class);
				break;
			case 4:
				formFragment = FormFragment.newInstance(vars, EmailForm.class);
				break;
			case 5:
				formFragment = FormFragment.newInstance(vars, PhoneForm.class);
				break;
			case 6:
				formFragment = FormFragment.newInstance(vars, PositionForm.class);
				break;
			case 7:
				formFragment = FormFragment.newInstance(vars, SmsForm.class);
				break;
			case 8:
				formFragment = FormFragment.newInstance(vars, WifiForm.class);
				break;
			case 1:
				formFragment = FormFragment.newInstance(vars, UrlForm.class);
				break;
			default:
				// Any code without a form, including the -1 default, ends the activity at once
				// with the cancelled result.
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
			// Nothing is returned until the form says its input is valid; otherwise the activity
			// stays open with a toast.
			if (formFragment.isInputValid()) {
				setResult(RESULT_OK,
						new Intent().putExtra("com.zenrotro.nfcfortask.extra.PAYLOAD",
								formFragment.getPayload()));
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
