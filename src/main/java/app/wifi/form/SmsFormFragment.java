/*
 * Collects a recipient and a message body and formats them into an sms Uri. The recipient is
 * inserted as typed and the body is percent-encoded. hasValue requires both fields to be
 * non-empty, while toUri will build a Uri from empty fields too. onCreateView sets both fields and
 * binds each variable button to its field, and clicks reach showVariableDialog by button id.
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
 * Form for an sms Uri
 */
public class SmsFormFragment extends FormFragment implements View.OnClickListener {

    private EditText toEdit;
    private EditText bodyEdit;

    @Override
    public String toUri(){
        // To "123" and body "Hi" give "sms:123?body=Hi". The body is percent-encoded; "%" stays,
        // so Tasker variables are still replaced.
        return String.format(
                "sms:%s?body=%s",
                toEdit.getText().toString(),
                Uri.encode(bodyEdit.getText().toString(), "%")
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.form_sms_fragment, container, false);
        toEdit = root.findViewById(R.id.editTextTo);
        bodyEdit = root.findViewById(R.id.editTextBody);
        ImageButton buttonTo = root.findViewById(R.id.buttonToVar);
        // Setting the listener before bindButton does no harm, since no click can arrive while the
        // view is still being built here.
        buttonTo.setOnClickListener(this);
        bindButton(buttonTo, toEdit);

        ImageButton buttonBody = root.findViewById(R.id.buttonBodyVar);
        buttonBody.setOnClickListener(this);
        bindButton(buttonBody, bodyEdit);

        return root;
    }

    @Override
    public boolean hasValue() {
        return !toEdit.getText().toString().isEmpty() &&
                !bodyEdit.getText().toString().isEmpty();
    }

    @Override
    public void onClick(View v) {
        showVariableDialog(v.getId());
    }
}
