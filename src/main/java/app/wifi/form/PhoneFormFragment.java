/*
 * Builds a tel Uri from one phone field, inserting the text as typed with no encoding; "555 1234"
 * gives "tel:555 1234". hasValue only checks that the field is non-empty, and both it and toUri
 * need onCreateView to have set phoneEdit. The variable button is bound to the field, so a picked
 * variable name replaces its text.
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
 * Form for a tel Uri
 */
public class PhoneFormFragment extends FormFragment implements View.OnClickListener {

    private EditText phoneEdit;

    @Override
    public boolean hasValue() {
        return !phoneEdit.getText().toString().isEmpty();
    }

    @Override
    public String toUri(){
        return String.format(
                "tel:%s",
                phoneEdit.getText().toString()
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.form_phone_fragment, container, false);
        phoneEdit = root.findViewById(R.id.editTextPhone);
        ImageButton buttonPhone = root.findViewById(R.id.buttonPhoneVar);

        bindButton(buttonPhone, phoneEdit);
        buttonPhone.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        showVariableDialog(v.getId());
    }
}
