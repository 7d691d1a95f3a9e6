/*
 * Turns one free-text address into a geo Uri whose query is that address. onCreateView must run
 * before hasValue or toUri, because addressEdit, which both read, is only set there. The single
 * variable button is bound to the address field through bindButton. A click on it goes to
 * showVariableDialog, and the picked variable name then replaces the field's whole text.
 */
package app.wifi.form;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zenrotro.nfcfortasker.R;

/**
 * Form for a geo address Uri
 */
public class AddressFormFragment extends FormFragment implements View.OnClickListener {

    private EditText addressEdit;

    @Override
    public boolean hasValue() {
        // Only emptiness is checked, so text made of spaces counts as a value.
        return !addressEdit.getText().toString().isEmpty();
    }

    @Override
    public String toUri(){
        // Fixed 0,0 coordinates with the address as the query. "Main St" gives
        // "geo:0,0?q=Main%20St"; "%" stays, so Tasker variables are still replaced.
        return String.format(
                "geo:0,0?q=%s",
                Uri.encode(addressEdit.getText().toString(), "%")
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.form_address_fragment, container, false);
        addressEdit = root.findViewById(R.id.editTextAddress);
        ImageButton buttonAddress = root.findViewById(R.id.buttonVar);
        bindButton(buttonAddress, addressEdit);

        buttonAddress.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        showVariableDialog(v.getId());
    }
}
