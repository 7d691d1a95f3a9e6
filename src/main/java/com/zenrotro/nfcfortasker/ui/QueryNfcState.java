/*
 * Sets up the NFC on/off condition with a single switch. Its checked state becomes the result
 * Bundle through NfcStatePluginArgs and picks the on or off blurb. On a fresh start the switch is
 * loaded from the NFC_STATE argument when the Bundle is valid, and on recreation it is left as
 * restored. The screen is always valid.
 */
package com.zenrotro.nfcfortasker.ui;

import condition.NfcStatePluginArgs;

import android.os.Bundle;
import android.widget.Switch;

import com.zenrotro.nfcfortasker.R;

import java.util.ArrayList;
import java.util.List;

public class QueryNfcState extends AbstractPluginActivity
{
	private Switch stateSwitch;

	public QueryNfcState()
	{
		super(NfcStatePluginArgs.class);
	}

	@Override
	protected String getBlurb()
	{
		if (stateSwitch.isChecked())
		{
			return getString(R.string.state_on);
		}

		return getString(R.string.state_off);
	}

	@Override
	protected Bundle getResultBundle()
	{
		return NfcStatePluginArgs.createBundle(getApplicationContext(),
			stateSwitch.isChecked());
	}

	@Override
	protected List<String> getVariableKeys()
	{
		List<String> ret = new ArrayList<String>();

		// The description takes the on and off strings as format arguments, so it names both
		// values the variable can hold.
		ret.add("%ntnfcstatus\n" + getString(R.string.ntnfcstatus_title) + "\n" +
			getString(R.string.ntnfcstatus_desc, getString(R.string.state_on),
			getString(R.string.state_off)));

		return ret;
	}

	@Override
	public boolean isValid()
	{
		return true;
	}

	@Override
	protected void setupViews(Bundle savedInstanceState, Bundle args)
	{
		setContentView(R.layout.query_state_activity);
		stateSwitch = findViewById(R.id.switchState);

		if (savedInstanceState == null)
		{
			if (isBundleValid(args))
			{
				stateSwitch.setChecked(args
						.getBoolean("com.zenrotro.nfcfortasker.extra.NFC_STATE"));
			}
		}
	}
}
