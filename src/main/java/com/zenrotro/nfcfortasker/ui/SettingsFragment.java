/*
 * Settings screen built from the settings XML. Six preferences share one click handler, which
 * starts sharing, a mail chooser, a store search, the host app, the tag write screen in format
 * mode, or a privacy page. The debounce text preference shows its current value as its summary and
 * keeps it current through the change listener. That listener is registered in onCreate and
 * cleared in onDestroy.
 */
package com.zenrotro.nfcfortasker.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.zenrotro.nfcfortasker.R;

import java.util.List;

public class SettingsFragment extends PreferenceFragment implements
		OnPreferenceClickListener, OnPreferenceChangeListener {

	/**
	 * Kept as a field so onDestroy can unregister the change listener; it is null when the XML has
	 * no debounce entry.
	 */
	private EditTextPreference debouncePreference;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.settings);

		findPreference("share").setOnPreferenceClickListener(this);
		findPreference("contact").setOnPreferenceClickListener(this);
		findPreference("other_apps").setOnPreferenceClickListener(this);
		findPreference("tasker").setOnPreferenceClickListener(this);
		findPreference("format").setOnPreferenceClickListener(this);
		findPreference("privacy").setOnPreferenceClickListener(this);

		debouncePreference = (EditTextPreference) findPreference("debounce");

		if (debouncePreference != null) {
			debouncePreference.setSummary(debouncePreference.getText());
			debouncePreference.setOnPreferenceChangeListener(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (debouncePreference != null) {
			debouncePreference.setOnPreferenceChangeListener(null);
		}
	}

	/**
	 * Returns true for share, contact and the store search, and false for the remaining keys and
	 * for any unknown key.
	 */
	@Override
	public boolean onPreferenceClick(Preference p) {

		final String key = p.getKey();

		switch (key) {
		case "share":
			final Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			final String shareChooserTitle = getActivity().getResources()
					.getString(R.string.share_pref_title);
			shareIntent
					.putExtra(
							Intent.EXTRA_SUBJECT,
							shareChooserTitle
									+ " "
									+ getActivity().getResources().getString(
											R.string.app_name));
			shareIntent
					.putExtra(Intent.EXTRA_TEXT,
							"https://play.google.com/store/apps/details?id=com.zenrotro.nfcfortasker");
			// FLAG_ACTIVITY_NO_HISTORY keeps the started activity out of the history stack once
			// the user moves away from it.
			final int flags = Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP;
			shareIntent.setFlags(flags);
			// A missing handler becomes a short toast instead of a crash.
			try {
				startActivity(Intent.createChooser(shareIntent,
						shareChooserTitle));
			} catch (final ActivityNotFoundException e) {
				Toast.makeText(getActivity(), R.string.no_app_found,
						Toast.LENGTH_SHORT).show();
			}
			return true;

		case "contact":
			// ACTION_SENDTO with a mailto URI limits the targets to apps that handle mail
			// addresses.
			final Intent mailIntent = new Intent(Intent.ACTION_SENDTO,
					Uri.fromParts("mailto", "support@mail.example", null));
			mailIntent
					.putExtra(
							Intent.EXTRA_SUBJECT,
							getActivity().getResources().getString(
									R.string.app_name));
			mailIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			try {
				startActivity(Intent.createChooser(mailIntent, getActivity()
						.getResources().getString(R.string.send_with)));
			} catch (final ActivityNotFoundException e) {
				Toast.makeText(getActivity(), R.string.no_app_found,
						Toast.LENGTH_SHORT).show();
			}
			return true;

		case "other_apps":
			final Intent marketIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:Sample Publisher"));
			marketIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			final PackageManager manager = getActivity().getPackageManager();
			// Unlike the other cases, this one checks for a handler up front with
			// queryIntentActivities, so an empty result shows the toast instead of trying the
			// launch.
			final List<ResolveInfo> infos = manager.queryIntentActivities(
					marketIntent, 0);
			if (infos.size() > 0) {
				startActivity(marketIntent);
			} else {
				Toast.makeText(getActivity(), R.string.no_app_found,
						Toast.LENGTH_SHORT).show();
			}
			return true;

		case "tasker":
			final PackageManager pm = getActivity().getPackageManager();
			Intent launchTaskerIntent;
			// The first package name is tried, then the second. If neither has a launch intent,
			// the null reference throws on addFlags and the general catch shows the toast.
			// NEW_TASK is needed to start it from here as a task of its own.
			try {
				launchTaskerIntent = pm
						.getLaunchIntentForPackage("net.dinglisch.android.taskerm");
				if (launchTaskerIntent == null) {
					launchTaskerIntent = pm
							.getLaunchIntentForPackage("net.dinglisch.android.tasker");
				}
				launchTaskerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(launchTaskerIntent);
			} catch (final Exception e) {
				Toast.makeText(getActivity(), R.string.no_app_found,
						Toast.LENGTH_SHORT).show();
			}
			return false;
		case "format":
			// Opens the tag write screen with the format extra set to true.
			final Intent formatIntent = new Intent(getActivity(), NfcWriteActivity.class);
			formatIntent.putExtra("com.zenrotro.nfcfortasker.extra.FORMAT", true);
			startActivity(formatIntent);
			return false;
		case "privacy":
			Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
			privacyIntent.setData(Uri.parse("http://policy.example/privacy.html"));
			// A failure to open the page is dropped with no message to the user.
			try {
				startActivity(privacyIntent);
			} catch (Exception e) {
			}

			return false;
		}

		return false;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		// EditTextPreference passes its new text as a String; returning true lets the new value be
		// stored.
		preference.setSummary((String) newValue);

		return true;
	}

}
