package com.zenrotro.nfcfortasker.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.zenrotro.nfcfortasker.R;

import java.util.Collections;
import java.util.List;

/**
 * Fragment without a view that lists the launchable apps in a dialog. The chosen app's package
 * name goes to the activity, which must implement {@link Listener}.
 */
public class AppPickerFragment extends Fragment implements DialogInterface.OnClickListener,
		DialogInterface.OnDismissListener {

	public interface Listener {
		void onAppSelected(String app);

		void onPickerDone(Fragment fragment);
	}

	private List<ResolveInfo> apps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final PackageManager pm = getActivity().getPackageManager();
		// Only activities with a launcher entry are listed. An empty list leaves a dialog with
		// only Cancel.
		apps = pm.queryIntentActivities(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
		// Sorted before the labels are built, so row which in onClick names the same app as its
		// label.
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
		final CharSequence[] labels = new CharSequence[apps.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = apps.get(i).loadLabel(pm);
		}

		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.app).setItems(labels, this)
				.setNegativeButton(android.R.string.cancel, null).create();
		// Choosing, cancelling and going back all dismiss the dialog, which ends the picker.
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	/**
	 * which is the row index into apps. The cast throws ClassCastException when the activity does
	 * not implement Listener.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		((Listener) getActivity()).onAppSelected(apps.get(which).activityInfo.packageName);
	}

	/**
	 * Also runs after an item is chosen, so onPickerDone always follows any onAppSelected.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		((Listener) getActivity()).onPickerDone(this);
	}
}
