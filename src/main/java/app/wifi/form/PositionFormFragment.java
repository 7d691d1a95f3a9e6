/*
 * Builds a geo Uri from a latitude field and a longitude field, and both must be non-empty for
 * hasValue. The values are not parsed or range-checked, so any text passes through, including a
 * variable name. Each field has its own variable button, bound in onCreateView.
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
 * Form for a geo position Uri
 */
public class PositionFormFragment extends FormFragment implements View.OnClickListener {

    private EditText latitudeEdit;
    private EditText longitudeEdit;

    @Override
    public boolean hasValue() {
        return !latitudeEdit.getText().toString().isEmpty() &&
                !longitudeEdit.getText().toString().isEmpty();
    }

    @Override
    public String toUri(){
        // Commas become dots so that decimal-comma input works: "40,5" and "-3,7" give
        // "geo:40.5,-3.7". replaceAll takes a regex, but "," has no special meaning in one.
        return String.format(
                "geo:%s,%s",
                latitudeEdit.getText().toString().replaceAll(",", "."),
                longitudeEdit.getText().toString().replaceAll(",", ".")
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.form_position_fragment, container, false);
        latitudeEdit = root.findViewById(R.id.editTextLatitude);
        longitudeEdit = root.findViewById(R.id.editTextLongitude);

        ImageButton buttonLatitude = root.findViewById(R.id.buttonLatVar);
        buttonLatitude.setOnClickListener(this);
        bindButton(buttonLatitude, latitudeEdit);

        ImageButton buttonLongitude = root.findViewById(R.id.buttonLonVar);
        buttonLongitude.setOnClickListener(this);
        bindButton(buttonLongitude, longitudeEdit);

        return root;
    }

    @Override
    public void onClick(View v) {
        showVariableDialog(v.getId());
    }
}
