/*
 * Collects a recipient, a subject and a body and formats them into a mailto Uri. The recipient is
 * inserted as typed, while subject and body are percent-encoded with "%" kept. hasValue requires
 * all three fields. Each field has its own variable button, bound in onCreateView. A click looks
 * up the bound field by the button's id and opens the variable dialog for that field.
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
 * Form for a mailto Uri
 */
public class MailFormFragment extends FormFragment implements View.OnClickListener {
    private EditText toEdit;
    private EditText subjectEdit;
    private EditText bodyEdit;

    @Override
    public String toUri(){
        // To "x", subject "Hi" and body "Yo" give "mailto:x?subject=Hi&body=Yo". Subject and body
        // are percent-encoded; "%" stays, so Tasker variables are still replaced.
        return String.format(
                "mailto:%s?subject=%s&body=%s",
                toEdit.getText().toString(),
                Uri.encode(subjectEdit.getText().toString(), "%"),
                Uri.encode(bodyEdit.getText().toString(), "%")
        );
    }

    @Override
    public boolean hasValue() {
        // Stricter than toUri: an empty subject or body makes the form incomplete, even though a
        // Uri with empty parts could still be formatted.
        return !toEdit.getText().toString().isEmpty() &&
                !subjectEdit.getText().toString().isEmpty() &&
                !bodyEdit.getText().toString().isEmpty();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.form_mail_fragment, container, false);
        toEdit = root.findViewById(R.id.editTextTo);
        subjectEdit = root.findViewById(R.id.editTextSubject);
        bodyEdit = root.findViewById(R.id.editTextBody);

        ImageButton buttonTo = root.findViewById(R.id.buttonTolVar);
        bindButton(buttonTo, toEdit);
        buttonTo.setOnClickListener(this);

        ImageButton buttonSubject = root.findViewById(R.id.buttonSubjectVar);
        bindButton(buttonSubject, subjectEdit);
        buttonSubject.setOnClickListener(this);

        ImageButton buttonBody = root.findViewById(R.id.buttonBodyVar);
        bindButton(buttonBody, bodyEdit);
        buttonBody.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        showVariableDialog(v.getId());
    }
}
