package app.wifi.form;

import android.app.Fragment;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.EditText;
import android.widget.ImageButton;

import app.variables.Variable;
import app.variables.VariableSelectDialog;

import java.util.ArrayList;

/**
 * Base fragment for the record forms.
 */
public abstract class FormFragment extends Fragment implements VariableSelectDialog.OnVariableSelectedListener {

    /**
     * Maps a variable button's view id to the view id of the field it fills.
     */
    private SparseIntArray buttonToField = new SparseIntArray();
    /**
     * Maps a field's view id to its EditText, so the selection result can be written back.
     */
    private SparseArray<EditText> fieldViews = new SparseArray<>();
    private ArrayList<Variable> variables;

    /**
     * Creates a new FormFragment with Variables
     * @param variables List of variables
     * @return FormFragment, or null if it could not be instantiated
     */
    public static <T extends FormFragment> FormFragment createWithVariables(ArrayList<Variable> variables, Class<T> tclass) {
        FormFragment form = null;
        try {
            // Needs an accessible no-argument constructor. Any failure here makes this method
            // return null.
            form = tclass.newInstance();
        }catch (Exception e){
            return null;
        }
        Bundle bundle = new Bundle();
        // Stored under "vars", which showVariableDialog reads back lazily.
        bundle.putParcelableArrayList("vars", variables);
        form.setArguments(bundle);
        return form;
    }

    /**
     * This method will receive the result of the variable selection
     * @param fieldId The ID of the field where variable should be added
     * @param variableName Name of the variable selected
     */
    @Override
    public void onVariableSelected(int fieldId, String variableName) {
        EditText editText = fieldViews.get(fieldId);
        if(editText != null) {
            // Replaces the whole field text with the variable name. Ids never passed to bindButton
            // are ignored.
            editText.setText(variableName);
        }
    }

    /**
     * Links a variable button to the field that receives the variable name
     * @param varButton The button that starts a variable selection
     * @param field The field that should receive the variable name
     */
    protected void bindButton(ImageButton varButton, EditText field){
        // Both maps are keyed by view id, so each button and field needs a distinct id.
        buttonToField.put(varButton.getId(), field.getId());
        fieldViews.put(field.getId(), field);
    }

    /**
     * Tells whether the form has enough input to build a value
     * @return True if the fields are valid
     */
    public abstract boolean hasValue();

    /**
     * Builds the Uri text for the content of this form
     * @return An String containing a Uri
     */
    public abstract String toUri();

    /**
     * Display the list of variables assigned to this fragment to fill the
     * field bound to the button that started this interaction.
     * @param typeId Id of the clicked variable button
     */
    protected void showVariableDialog(int typeId){
        // 0 is the default for a button never passed to bindButton, so such clicks do nothing.
        int fieldId = buttonToField.get(typeId, 0);

        if(fieldId == 0){
            return;
        }

        // Loaded once from the arguments and kept afterwards.
        if(variables == null) {
            variables = getArguments().getParcelableArrayList("vars");
        }
        if(variables == null){
            return;
        }
        // The dialog is given the field id, which comes back through onVariableSelected.
        final VariableSelectDialog newDialog = VariableSelectDialog.newInstance(fieldId, variables);
        // The target fragment is what lets the dialog deliver its result back to this fragment.
        newDialog.setTargetFragment(this, 0);
        newDialog.show(getFragmentManager(), VariableSelectDialog.TAG);
    }
}
