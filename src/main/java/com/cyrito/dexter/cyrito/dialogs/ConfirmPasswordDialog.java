/*
 * Collects a password in a dialog and hands it to the fragment set as this dialog's target, cast
 * to OnConfirmPasswordListener. Cancel only dismisses. Confirm passes a non-empty entry on and
 * then dismisses. An empty field shows a toast and leaves the dialog open, so the user can type
 * again.
 */
package com.cyrito.dexter.cyrito.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrito.dexter.cyrito.R;

/**
 * Dialog that asks for the current password and hands it to the target fragment, which
 * re-authenticates with it.
 */
public class ConfirmPasswordDialog extends DialogFragment
{
    /**
     * The target fragment must be set and must implement this interface, because the confirm
     * handler casts getTargetFragment() to it.
     */
    public interface OnConfirmPasswordListener{
        void onConfirmPassword(String password);
    }
    private static final String TAG = "ConfirmPasswordDialog";
    /**
     * Assigned in onCreateView and read only when confirm is clicked, so it is always bound by the
     * time it is used.
     */
    EditText mPassword;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_confirm_password, container, false);
        Log.d(TAG, "onCreateView: started.");

        mPassword = view.findViewById(R.id.confirm_password);
        TextView cancelDialog = view.findViewById(R.id.dialog_cancel);
        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Log.d(TAG, "onClick: Dialog canceled");
                getDialog().dismiss();
            }
        });

        TextView confirmDialog = view.findViewById(R.id.dialog_confirm);
        confirmDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Log.d(TAG, "onClick: Dialog confirmed and get password");

                String password = mPassword.getText().toString();

                // Only a fully empty field is refused. The text is not trimmed, so a password of
                // spaces is passed on exactly as typed.
                if(!password.equals("")){
                    // The caller sets the target fragment after show(), so it is read here.
                    ((OnConfirmPasswordListener) getTargetFragment()).onConfirmPassword(password);
                    // Dismissing after the callback means the target has the password before the
                    // dialog closes.
                    getDialog().dismiss();
                }else {
                    Toast.makeText(getActivity(), getString(R.string.confirm_password_empty), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }
}
