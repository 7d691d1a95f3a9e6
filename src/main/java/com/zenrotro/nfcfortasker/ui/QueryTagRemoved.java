/*
 * Sets up the tag-removed condition, which has no settings. setupViews finishes at once, and the
 * result Bundle comes from TagRemovedPluginArgs with no user input. It offers only the %nttagid
 * variable and is always valid.
 */
package com.zenrotro.nfcfortasker.ui;

import condition.TagRemovedPluginArgs;

import android.os.Bundle;

import com.zenrotro.nfcfortasker.R;

import java.util.ArrayList;
import java.util.List;

public class QueryTagRemoved extends AbstractPluginActivity
{
	public QueryTagRemoved()
	{
		super(TagRemovedPluginArgs.class);
	}

	@Override
	protected String getBlurb() {
		return getString(R.string.activity_tag_removed);
	}

	@Override
	protected Bundle getResultBundle()
	{
		return TagRemovedPluginArgs.createBundle(this);
	}

	@Override
	protected List<String> getVariableKeys() {
		List<String> ret = new ArrayList<String>();

		ret.add("%nttagid\n" + getString(R.string.tag_id) + "\n" + getString(R.string.nfc_tag_id));
			
		return ret;

	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	protected void setupViews(Bundle savedInstanceState, Bundle args) {
		// Finishes at once without setting a layout, since there is nothing to configure.
		finish();
	}
}
