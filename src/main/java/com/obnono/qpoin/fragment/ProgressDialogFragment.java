/*
 * show stores the title and message in the fragment's arguments, where onCreateDialog reads them,
 * and adds the fragment under one fixed tag. hide finds the fragment by that tag and dismisses it,
 * and does nothing when none is found. Arguments are used instead of fields so the text survives
 * the framework recreating the fragment.
 */
package com.obnono.qpoin.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * A non-cancellable indeterminate progress dialog, shown and hidden by tag in the given fragment
 * manager. hide must be given the same manager as show.
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String TAG = ProgressDialogFragment.class.getSimpleName();

    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";

    public static void show(FragmentManager fragmentManager, @Nullable String title, @Nullable String message) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);

        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(args);
        // Set on the fragment rather than on the dialog, so DialogFragment applies it to the
        // dialog it builds; back presses and outside taps then leave the dialog open.
        fragment.setCancelable(false);
        // This only commits a transaction, so the fragment is attached a little later on the main
        // thread.
        fragment.show(fragmentManager, TAG);
    }

    public static void hide(FragmentManager fragmentManager) {
        // findFragmentByTag returns a single fragment, so after two show calls one hide dismisses
        // only one of them.
        ProgressDialogFragment fragment = (ProgressDialogFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // A null title or message passed to show is read back here as null.
        dialog.setTitle(getArguments().getString(KEY_TITLE));
        dialog.setMessage(getArguments().getString(KEY_MESSAGE));
        dialog.setIndeterminate(true);
        return dialog;
    }
}
