/*
 * Form for a Wi-Fi network: SSID and password fields, plus authentication and encryption types
 * picked from spinners that list every value of two enums. onCreateView binds the widgets and
 * wires the two variable buttons, so it must run before toUri or hasValue, which read those
 * widgets. toUri joins the entries with "||" separators.
 */
package app.wifi.form;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import app.wifi.WifiAuthType;
import app.wifi.WifiCryptType;

import com.zenrotro.nfcfortasker.R;

public class WifiFormFragment extends FormFragment implements View.OnClickListener
{
    private EditText ssidField;
    private EditText pswField;
    private Spinner authSpinner;
    private Spinner cryptSpinner;

    public WifiFormFragment()
    {
        super();
    }

    @Override
    public String toUri()
    {
        // The password part is only appended when one was entered
        if (!pswField.getText().toString().isEmpty())
        {
            // Example: SSID "Home" and password "secret" give "Home||<auth>||<crypt>||secret",
            // where the middle parts are the toString of the selected enum values; with an empty
            // password the last part and its separator are dropped, leaving three parts.
            return String.format("%s||%s||%s||%s", ssidField.getText().toString(),
                    authSpinner.getSelectedItem().toString(),
                    cryptSpinner.getSelectedItem().toString(), pswField.getText().toString());
        }

        return String.format("%s||%s||%s", ssidField.getText().toString(),
                authSpinner.getSelectedItem().toString(),
                cryptSpinner.getSelectedItem().toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(R.layout.form_wifi_fragment, container, false);

        ssidField = fragmentView.findViewById(R.id.editTextSsid);
        pswField = fragmentView.findViewById(R.id.editTextPsw);
        authSpinner = fragmentView.findViewById(R.id.spinnerAuth);
        cryptSpinner = fragmentView.findViewById(R.id.spinnerCrypt);

        // Both variable buttons share this fragment as click listener, and onClick passes on the
        // clicked button's id, so the handler receives which field's button was pressed.
        ImageButton button = fragmentView.findViewById(R.id.buttonSsidVar);
        button.setOnClickListener(this);
        bindButton(button, ssidField);

        button = fragmentView.findViewById(R.id.buttonPswVar);
        bindButton(button, pswField);
        button.setOnClickListener(this);

        ArrayAdapter<WifiAuthType> authSpinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, WifiAuthType.values());
        ArrayAdapter<WifiCryptType> cryptSpinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, WifiCryptType.values());

        // An open spinner uses the one-line drop-down layout, while the closed selection uses
        // simple_list_item_1.
        authSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        cryptSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        authSpinner.setAdapter(authSpinnerAdapter);
        cryptSpinner.setAdapter(cryptSpinnerAdapter);

        return fragmentView;
    }

    @Override
    public boolean hasValue()
    {
        // Only the SSID counts: a filled SSID with an empty password still reports a value.
        return !(ssidField.getText().toString().isEmpty());
    }

    @Override
    public void onClick(View v)
    {
        showVariableDialog(v.getId());
    }
}
