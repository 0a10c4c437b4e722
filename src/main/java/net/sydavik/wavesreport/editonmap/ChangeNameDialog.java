package net.sydavik.wavesreport.editonmap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.FrameLayout;

import net.sydavik.wavesreport.R;

/**
 * Asks for a new station name. OK passes the typed text to the callback (an empty text
 * means the custom name is removed); cancel changes nothing.
 *
 * Shown with the activity's framework FragmentManager, so it is a framework DialogFragment.
 */
public class ChangeNameDialog extends DialogFragment {

    private static final String KEY_NAME = "CURRENT_NAME";

    private String currentName = "";
    private ChangeNameCallbacks mCallback;
    private EditText nameEdit;

    public ChangeNameDialog()
    {}

    /**
     * Prefills the edit field; call before show().
     */
    public void setCurrentName(String name) {
        currentName = (name != null) ? name : "";
    }

    /**
     * Not kept when the dialog is recreated (e.g. on rotation); OK then does nothing.
     */
    public void setCallback(ChangeNameCallbacks callback) {
        mCallback = callback;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null)
            currentName = savedInstanceState.getString(KEY_NAME, currentName);

        nameEdit = new EditText(getActivity());
        nameEdit.setSingleLine(true);
        nameEdit.setText(currentName);
        nameEdit.setSelection(nameEdit.getText().length());

        // The frame gives the field the dialog's side margins.
        FrameLayout frame = new FrameLayout(getActivity());
        int pad = (int) (20 * getResources().getDisplayMetrics().density);
        frame.setPadding(pad, pad / 2, pad, 0);
        frame.addView(nameEdit);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_change_name_title)
                .setView(frame)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mCallback != null)
                            mCallback.onNameChanged(nameEdit.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (nameEdit != null)
            outState.putString(KEY_NAME, nameEdit.getText().toString());
    }

}
