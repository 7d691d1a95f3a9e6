/*
 * Launcher activity that puts SettingsFragment into the content view.
 */
package com.zenrotro.nfcfortasker.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's launcher: shows the settings.
 */
public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new SettingsFragment()).commit();
		}
	}
}
