/*
 * Shows a dialog that asks for an email address and hands the trimmed text to the fragment that
 * opened it. onAttach takes that fragment, set as the target fragment, as the listener. Confirm
 * passes non-empty input to the listener and closes the dialog, while cancel closes it without
 * calling the listener.
 */
package com.cyrito.dexter.cyrito.dialogs;

import android.content.Context;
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

public class AddEmailDialog extends DialogFragment
{
    public interface OnAddEmailListener{
        void onAddEmail(String email);
    }
    private static final String TAG = "AddEmailDialog";
    OnAddEmailListener mOnAddEmailListener;
    EditText mEmailInput;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_add_email, container, false);
        Log.d(TAG, "onCreateView: started.");

        mEmailInput = view.findViewById(R.id.add_email);
        TextView cancelDialog = view.findViewById(R.id.dialog_cancel);
        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Log.d(TAG, "onClick: Dialog canceled");
                getDialog().dismiss();
            }
        });

        TextView confimrDialog = view.findViewById(R.id.dialog_confirm);
        confimrDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Log.d(TAG, "onClick: Dialog confirmed and get password");

                // Because the text is trimmed, input made only of spaces counts as empty.
                String input = mEmailInput.getText().toString().trim();

                if(!input.equals("")){

                    //pass the input to the target fragment's listener
                    mOnAddEmailListener.onAddEmail(input);
                    getDialog().dismiss();
                }else {
                    // On empty input a toast is shown, and the dialog stays open for another try.
                    Toast.makeText(getActivity(), "You must enter email and password", Toast.LENGTH_SHORT).show();
                }

            }
        });


        return view;
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try{
            // The caller must set this dialog's target fragment to one that implements
            // OnAddEmailListener. A failed cast is only logged and leaves the listener unset.
            mOnAddEmailListener = (AddEmailDialog.OnAddEmailListener) getTargetFragment();
        }catch (ClassCastException e){
            Log.d(TAG, "onAttach: ClassCastException " + e.getMessage());
        }

    }


}
