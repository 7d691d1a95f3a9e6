/*
 * Turns a tag-discovery intent into a broadcast and shows no UI. It reads the tag's ID as
 * lowercase hex and the text of its NDEF records, and puts both in a Bundle with the Tag itself.
 * TagConditions.TagBundles.add attaches that Bundle to a REQUEST_QUERY intent, which is then
 * broadcast. The broadcast goes out only when there is an ID or at least one kept message.
 * Messages come first from the intent's EXTRA_NDEF_MESSAGES, and otherwise from the tag's cached
 * NDEF message. The activity finishes in every case.
 */
package com.zenrotro.nfcfortasker.ui;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Parcelable;

import ndef.NdefRecordPayload;
import ndef.NdefMessageParser;
import tasker.TagConditions;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

public class NfcReadActivity extends Activity {

	/**
	 * Each byte becomes two lowercase hex digits, so the output is twice as long as the input. For
	 * example, {0x04, (byte)0xA1} gives "04a1". An empty array gives "".
	 */
	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		Formatter formatter = new Formatter(sb);
		for (byte b : bytes) {
			formatter.format("%02x", b);
		}
		return sb.toString();
	}

	/**
	 * The activity extra carries QueryActivity's class name, so the query request refers to the
	 * tag-ID condition screen.
	 */
	private Intent createQueryIntent() {
		return new Intent(
				"com.twofortyfouram.locale.intent.action.REQUEST_QUERY").putExtra(
				"com.twofortyfouram.locale.intent.extra.ACTIVITY",
				QueryActivity.class.getName());
	}

	/**
	 * Returns null for null or empty input. Otherwise it returns a list of record texts in message
	 * order, then record order. The list is empty when every record is filtered out.
	 */
	private ArrayList<String> extractMessages(NdefMessage[] messages) {
		if (messages == null || messages.length == 0) {
			return null;
		}

		ArrayList<String> result = new ArrayList<String>();

		for (NdefMessage message : messages) {
			List<NdefRecordPayload> recs = NdefMessageParser.parse(message);
			int size = recs.size();

			for (int i = 0; i < size; ++i) {
				NdefRecordPayload record = recs.get(i);

				String text = record.getText();

				// Skip records holding this app's package name or the format marker
				if (!text.contains(getPackageName()) && !text.contains("#@formatted@#")) {
					result.add(text);
				}
			}
		}

		return result;
	}

	/**
	 * Reads extras from getIntent(), not from the tag. Any action other than the three discovery
	 * actions gives null.
	 */
	private ArrayList<String> readTagMessages(Tag tag, String action) {
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
				|| NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
				|| NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
			Parcelable[] ndefMessages = getIntent().getParcelableArrayExtra(
					NfcAdapter.EXTRA_NDEF_MESSAGES);

			if (ndefMessages != null) {
				// Parcelable[] cannot be cast to NdefMessage[] as a whole, so the elements are
				// cast one by one into a new array.
				NdefMessage[] messages = new NdefMessage[ndefMessages.length];
				for (int i = 0; i < ndefMessages.length; i++) {
					messages[i] = (NdefMessage) ndefMessages[i];
				}

				return extractMessages(messages);
			}

			NdefMessage[] messages = null;
			// A tag without NDEF makes Ndef.get return null. The exception that follows is caught,
			// so the method falls through and returns null.
			try {
				Ndef ndef = Ndef.get(tag);
				NdefMessage msg = ndef.getCachedNdefMessage();

				if (msg != null) {
					messages = new NdefMessage[1];
					messages[0] = msg;

					return extractMessages(messages);
				}
			} catch (Exception e) {
			}
		}

		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// The Bundle always gets the Tag once one is present. It is broadcast only if an ID or at
		// least one message adds data to it.
		Bundle result = new Bundle();

		Intent queryIntent = createQueryIntent();

		if (intent != null) {
			Tag tag = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);

			if (tag != null) {
				result.putParcelable("com.zenrotro.nfcfortasker.extra.TAG", tag);
				boolean needBroadcast = false;

				byte[] id = tag.getId();
				if (id != null && id.length > 0) {
					result.putString("com.zenrotro.nfcfortasker.extra.TAG_ID",
							toHex(id));
					needBroadcast = true;
				}

				ArrayList<String> msgs = readTagMessages(tag,
						getIntent().getAction());
				if (msgs != null && msgs.size() > 0) {
					result.putStringArrayList("com.zenrotro.nfcfortasker.extra.MSGS", msgs);
					needBroadcast = true;
				}

				if (needBroadcast) {
					TagConditions.TagBundles.add(queryIntent, result);
					sendBroadcast(queryIntent);
				}
			}
		}

		// Reached on every path, including when there is no intent or no tag.
		finish();
	}
}
