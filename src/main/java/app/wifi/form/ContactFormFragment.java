/*
 * Builds a vCard 3.0 text from six optional text fields and returns it as the form's Uri. toUri
 * writes one property line for each non-empty field in a fixed order: name, organisation, address,
 * phone, email, web. When every field is empty it returns an empty string. hasValue looks only at
 * the name, so a card with other fields but no name counts as having no value. onCreateView binds
 * each variable button to its field, so a selected variable name replaces that field's text.
 */
package app.wifi.form;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zenrotro.nfcfortasker.R;

/**
 * Form for a vCard contact
 */
public class ContactFormFragment extends FormFragment implements View.OnClickListener {

    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText addressEdit;
    private EditText webEdit;
    private EditText emailEdit;
    private EditText orgEdit;

    @Override
    public boolean hasValue() {
        // Only the name decides; phone or email alone still give false here, even though toUri
        // would build a card from them.
        return !nameEdit.getText().toString().isEmpty();
    }

    @Override
    public String toUri(){
        StringBuilder vCard = new StringBuilder();

        // Set by any non-empty field; it decides between returning a full card and returning the
        // empty string.
        boolean hasData = false;

        vCard.append("BEGIN:VCARD\n");
        vCard.append("VERSION:3.0\n");

        if(!nameEdit.getText().toString().isEmpty()) {
            hasData = true;
            vCard.append("FN:");
            vCard.append(nameEdit.getText().toString());
            vCard.append("\n");
        }

        if(!orgEdit.getText().toString().isEmpty()) {
            hasData = true;
            vCard.append("ORG:");
            vCard.append(orgEdit.getText().toString());
            vCard.append("\n");
        }

        if(!addressEdit.getText().toString().isEmpty()) {
            hasData = true;
            // The address becomes the third component of ADR, after two empty ones, and five
            // semicolons follow it; "1 Main St" gives "ADR:;;1 Main St;;;;;".
            vCard.append("ADR:;;");
            vCard.append(addressEdit.getText().toString());
            vCard.append(";;;;;\n");
        }

        if(!phoneEdit.getText().toString().isEmpty()) {
            hasData = true;
            vCard.append("TEL:");
            vCard.append(phoneEdit.getText().toString());
            vCard.append("\n");
        }

        if(!emailEdit.getText().toString().isEmpty()) {
            hasData = true;
            vCard.append("EMAIL:");
            vCard.append(emailEdit.getText().toString());
            vCard.append("\n");
        }

        if(!webEdit.getText().toString().isEmpty()) {
            hasData = true;
            vCard.append("URL:");
            vCard.append(webEdit.getText().toString());
            vCard.append("\n");
        }

        // END:VCARD gets no trailing newline, unlike every line before it.
        if(hasData) {
            vCard.append("END:VCARD");
            return vCard.toString();
        }

        // An all-empty form yields "" rather than a card holding only the BEGIN and VERSION lines.
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.form_contact_fragment, container, false);
        nameEdit = root.findViewById(R.id.editTextName);
        phoneEdit = root.findViewById(R.id.editTextPhone);
        addressEdit = root.findViewById(R.id.editTextAddress);
        webEdit = root.findViewById(R.id.editTextWeb);
        emailEdit = root.findViewById(R.id.editTextEmail);
        orgEdit = root.findViewById(R.id.editTextOrg);

        // Each of the six buttons goes through the same two steps. bindButton records which field
        // it fills, and the listener sends its click to showVariableDialog by the button's view
        // id.
        ImageButton buttonName = root.findViewById(R.id.buttonNameVar);
        bindButton(buttonName, nameEdit);
        buttonName.setOnClickListener(this);

        ImageButton buttonPhone = root.findViewById(R.id.buttonPhoneVar);
        bindButton(buttonPhone, phoneEdit);
        buttonPhone.setOnClickListener(this);

        ImageButton buttonAddress = root.findViewById(R.id.buttonAddressVar);
        bindButton(buttonAddress, addressEdit);
        buttonAddress.setOnClickListener(this);

        ImageButton buttonOrg = root.findViewById(R.id.buttonTextOrgVar);
        bindButton(buttonOrg, orgEdit);
        buttonOrg.setOnClickListener(this);

        ImageButton buttonWeb = root.findViewById(R.id.buttonTextWebVar);
        bindButton(buttonWeb, webEdit);
        buttonWeb.setOnClickListener(this);

        ImageButton buttonEmail = root.findViewById(R.id.buttonTextEmailVar);
        bindButton(buttonEmail, emailEdit);
        buttonEmail.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v) {
        showVariableDialog(v.getId());
    }
}
