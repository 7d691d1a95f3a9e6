/*
 * Base activity for a plug-in edit screen. onCreate checks the incoming intent and forwarded
 * bundle, collects host and global variable names, and then hands both bundles to the subclass's
 * setupViews. While the user edits, linked image buttons open a variable picker that inserts the
 * chosen name at the cursor of their field. The save and up menu items finish only when isValid
 * passes. finish then packs the subclass's result bundle and blurb into the result, adding replace
 * keys, variable names and a request value where the host supports them. The don't-save item sets
 * a flag that makes finish skip the result.
 */
package com.zenrotro.nfcfortasker.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zenrotro.nfcfortasker.R;

import plugin.LocaleIntents;
import plugin.PluginBundle;
import subtitle.SubtitleBuilder;
import tasker.TaskerHostSupport;
import app.variables.Variable;
import app.variables.VariableSelectDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPluginActivity extends Activity implements
		VariableSelectDialog.OnVariableSelectedListener {

	/**
	 * Instance of the bundle type given to the constructor, used only to check forwarded bundles;
	 * it stays null if that type cannot be created reflectively.
	 */
	private PluginBundle pluginCondition;

	/**
	 * Set only by the don't-save menu item; it makes finish leave the result unset.
	 */
	private boolean dontSave = false;

	/**
	 * Variable names offered in the picker: host-supplied names first, then the global list. It is
	 * filled in onCreate before setupViews runs.
	 */
	private ArrayList<Variable> variables = new ArrayList<Variable>();
	/**
	 * Maps an image button's view id to the id of the text field it fills; an unmapped button
	 * reads back 0.
	 */
	private SparseIntArray buttonToFieldIds = new SparseIntArray();

	private SparseArray<EditText> fieldsById = new SparseArray<EditText>();

	public <T extends PluginBundle> AbstractPluginActivity(
			Class<T> conditionType) {
		try {
			pluginCondition = conditionType.newInstance();
		} catch (final Exception e) {
			pluginCondition = null;
		}
	}

	protected boolean isBundleValid(final Bundle bundle) {
		return pluginCondition.isBundleValid(bundle);
	}

	abstract protected void setupViews(Bundle savedInstanceState,
			Bundle forwardedBundle);

	protected abstract String getBlurb();

	protected boolean handleOtherMenuItem(final MenuItem menuItem) {
		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Default hooks: null key lists and a zero request value make finish add none of these extras.
	 */
	protected List<String> getVariableKeys() {
		return null;
	};

	protected List<String> getBundleKeys() {
		return null;
	};

	protected int getRequestValue() {
		return 0;
	};

	protected abstract android.os.Bundle getResultBundle();

	/**
	 * Cuts the blurb to the length given by the integer resource. For example, with a limit of 60
	 * a 75-character blurb keeps its first 60 characters, and shorter blurbs pass through
	 * unchanged.
	 */
	static String truncateBlurb(final Context context, final String blurb) {
		final int maxBlurbLength = context.getResources().getInteger(
				R.integer.twofortyfouram_locale_maximum_blurb_length);
		if (blurb.length() > maxBlurbLength) {
			return blurb.substring(0, maxBlurbLength);
		}

		return blurb;
	}

	protected void addMenuItems(final Menu menu) {
		getMenuInflater().inflate(
				R.menu.twofortyfouram_locale_help_save_dontsave, menu);
	}

	protected boolean isDontSave() {
		return dontSave;
	}

	@Override
	public void onBackPressed() {
		// The back key is ignored.
	}

	public abstract boolean isValid();

	private void updateSubtitle() {
		final ActionBar actionBar = getActionBar();
		if (null != actionBar)
			actionBar.setSubtitle(SubtitleBuilder.build(
					getApplicationContext(), getIntent(),
					getString(R.string.app_name)));
	}

	private void setIconFromCaller() {
		final ActionBar actionBar = getActionBar();

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		try {
			getActionBar().setIcon(
					getPackageManager().getApplicationIcon(getCallingPackage()));
		} catch (final PackageManager.NameNotFoundException e) {
		}
	}

	private void setTitleFromCaller() {
		CharSequence label = null;
		try {
			label = getPackageManager().getApplicationLabel(
					getPackageManager().getApplicationInfo(getCallingPackage(),
							0));
		} catch (final PackageManager.NameNotFoundException e) {
		}

		if (label != null) {
			setTitle(label);
		}
	}

	ArrayList<Variable> getVariables() {
		return variables;
	}

	/**
	 * Inserts the chosen name at the field's cursor. getSelectionStart gives -1 when the field has
	 * no selection, so the max moves that case to the start of the text.
	 */
	@Override
	public void onVariableSelected(int fieldId, String varName) {
		final EditText field = fieldsById
				.get(fieldId);
		if (field != null) {
			field.getText().insert(
					Math.max(field.getSelectionStart(), 0), varName);
		}
	}

	/**
	 * Opens the picker only for buttons registered with linkButtonToField, since an unknown id
	 * maps to 0. The field id travels with the dialog and comes back through onVariableSelected.
	 */
	protected void onVariableButtonClick(final int id) {
		int fieldId = buttonToFieldIds.get(id);
		if (fieldId != 0) {
			VariableSelectDialog.newInstance(fieldId, variables).show(
					getFragmentManager(), VariableSelectDialog.TAG);
		}
	}

	/**
	 * Called for each variable button once the views carry their layout ids, so both lookups can
	 * resolve later.
	 */
	protected void linkButtonToField(final ImageButton button,
			final EditText field) {
		buttonToFieldIds.put(button.getId(), field.getId());
		fieldsById.put(field.getId(), field);
	}

	@Override
    public void finish() {
		// When the don't-save flag is set or the result bundle is null, no result is set and the
		// host gets the activity's default cancelled result.
		if (!isDontSave()) {
			final String blurb = getBlurb();
			final Intent resultIntent = new Intent();
			final Bundle resultBundle = getResultBundle();

			if (resultBundle != null) {

				resultIntent.putExtra(
						"com.twofortyfouram.locale.intent.extra.BUNDLE",
						resultBundle);

				final String truncatedBlurb = truncateBlurb(this, blurb);

				// Replace keys go into the result bundle itself, while variable names and the
				// request value go on the result intent.
				if (TaskerHostSupport.FireSettings.hostSupportsReplacement(this)) {
					final List<String> keys = getBundleKeys();
					if (keys != null && keys.size() > 0) {
						TaskerHostSupport.FireSettings.setReplaceKeys(resultBundle,
								keys.toArray(
										new String[keys.size()]));
					}
				}

				if (TaskerHostSupport.hostSupportsVariables(getIntent().getExtras())) {

					final List<String> names = getVariableKeys();

					if (names != null && names.size() > 0) {
						TaskerHostSupport.addVariableNames(resultIntent,
								names.toArray(new String[names.size()]));
					}
				}

				if (TaskerHostSupport.FireSettings.hostSupportsRequestValue(getIntent()
						.getExtras())) {
					final int requestValue = getRequestValue();
					// Zero (the default) and negative values are left off.
					if (requestValue > 0) {
						TaskerHostSupport.FireSettings.putRequestValue(
								resultIntent,
								requestValue);
					}
				}

				resultIntent.putExtra(
						"com.twofortyfouram.locale.intent.extra.BLURB",
						truncatedBlurb);

				setResult(RESULT_OK, resultIntent);
			}
		}

		super.finish();
	}

	@Override
    protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title comes from the calling package's label when the package manager can resolve
		// it; otherwise the existing title stays.
		setTitleFromCaller();

		LocaleIntents.verifyIntent(getIntent());

		final Bundle forwardedBundle = getIntent().getBundleExtra(
				"com.twofortyfouram.locale.intent.extra.BUNDLE");

		LocaleIntents.verifyBundle(forwardedBundle);

		// Variables are gathered only when the launching extras say the host supports them, so
		// otherwise the picker list stays empty.
		if (TaskerHostSupport.hostSupportsVariables(getIntent()
				.getExtras())) {
			final String[] names = TaskerHostSupport.getVariableNames(getIntent().getExtras());
			if (names != null) {
				for (final String varName : names) {
					variables.add(new Variable(varName, varName));
				}
			}

			final String[] systemVarNames = getResources().getStringArray(
					R.array.global_variables);
			for (final String varName : systemVarNames) {
				variables.add(new Variable(varName, varName));
			}
		}

		// Runs last so subclasses see the filled variable list. savedInstanceState is passed on so
		// they can tell a fresh start from a recreation.
		setupViews(savedInstanceState, forwardedBundle);
	}

	@Override
    public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);

		addMenuItems(menu);

		// The subtitle and the caller's icon are set again each time the options menu is created.
		updateSubtitle();
		setIconFromCaller();

		return true;
	}

	@Override
    public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		final int itemId = item.getItemId();

		// Up and save both go through isValid first, so an invalid form stays open; only
		// don't-save finishes without the check.
		if (android.R.id.home == itemId) {
			saveAndFinish();
			return true;
		} else if (R.id.twofortyfouram_locale_menu_dontsave == itemId) {
			dontSave = true;
			finish();
			return true;
		} else if (R.id.twofortyfouram_locale_menu_save == itemId) {
			if (!isValid())
				return true;

			finish();
			return true;
		} else {
			return handleOtherMenuItem(item);
		}
	}

	protected void saveAndFinish() {
		if (!isValid())
			return;

		finish();
	}
}
