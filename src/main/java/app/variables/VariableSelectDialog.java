/*
 * Shows a list of variables in a dialog and reports the name of the tapped one to a listener, with
 * the request code telling callers apart. newInstance stores the list and the code in the fragment
 * arguments, onCreateDialog reads them back and builds the adapter, and onClick uses that adapter
 * and code to report the choice.
 */
package app.variables;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.zenrotro.nfcfortasker.R;

import java.util.ArrayList;

public class VariableSelectDialog extends DialogFragment implements DialogInterface.OnClickListener
{
    public static final String TAG = VariableSelectDialog.class.getName();

    private ArrayAdapter<Variable> adapter;
    private int requestCode;

    /**
     * Values go into the arguments Bundle rather than fields because the framework recreates
     * fragments through the no-arg constructor and restores only the arguments.
     */
    public static VariableSelectDialog newInstance(int requestCode, ArrayList<Variable> vars)
    {
        VariableSelectDialog instance = new VariableSelectDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("vars", vars);
        args.putInt("req", requestCode);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.relevant_variable_title);
        ArrayList<Variable> variables = getArguments().getParcelableArrayList("vars");
        requestCode = getArguments().getInt("req");

        if (variables == null)
        {
            variables = new ArrayList<>();
        }

        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, variables);
        builder.setAdapter(adapter, this);

        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Variable var = adapter.getItem(which);
        // The target fragment is preferred and the hosting activity is the fallback; whichever is
        // used must implement the listener interface or the cast throws.
        OnVariableSelectedListener listener = (OnVariableSelectedListener) getTargetFragment();
        if (listener == null)
        {
            listener = (OnVariableSelectedListener) getActivity();
        }
        if (var == null || listener == null)
        {
            return;
        }

        // Reports the variable's name, not the label shown in the list.
        listener.onVariableSelected(requestCode, var.getName());
    }

    public interface OnVariableSelectedListener
    {
        void onVariableSelected(int requestCode, String name);
    }
}
