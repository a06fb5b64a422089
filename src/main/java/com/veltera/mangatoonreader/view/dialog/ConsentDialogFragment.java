/*
 * Builds a dialog from the dialog_consent layout whose two buttons report a personalized or a
 * non-personalized ads choice to the ConsentDialogListener given through setConsentDialogListener.
 * With no listener set, taps do nothing, and nothing here dismisses the dialog on a tap. show adds
 * the fragment in a transaction committed with commitAllowingStateLoss, so it may be called after
 * the host's state was saved.
 */
package com.veltera.mangatoonreader.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;

import com.veltera.mangatoonreader.R;

public class ConsentDialogFragment extends DialogFragment {
    /**
     * Package-private and may be null; each click handler checks it before calling.
     */
    ConsentDialogListener consentDialogListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        try {
            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_consent, null);
            builder
                    .setView(view);
            View button = view.findViewById(R.id.btnPersonalizeAds);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (consentDialogListener != null) {
                        consentDialogListener.onSelectPersonalizedAds();
                    }
                }
            });
            button = view.findViewById(R.id.btnNonPersonalizeAds);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (consentDialogListener != null) {
                        consentDialogListener.onSelectNonPersonalizedAds();
                    }
                }
            });
        } catch (NullPointerException e) {}
        return builder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds this fragment by tag directly instead of the default show; with
        // commitAllowingStateLoss, a commit made after state was saved does not throw, but the
        // addition can be lost if that state is restored.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public ConsentDialogListener getConsentDialogListener() {
        return consentDialogListener;
    }

    public void setConsentDialogListener(ConsentDialogListener consentDialogListener) {
        this.consentDialogListener = consentDialogListener;
    }

    public interface ConsentDialogListener {
        void onSelectPersonalizedAds();
        void onSelectNonPersonalizedAds();
    }
}
