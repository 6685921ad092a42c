/*
 * Shows a dialog listing a client's phone numbers. Choosing one opens the dialer with that number
 * filled in, without placing the call. The list travels in the fragment's arguments, so it is
 * restored when the system recreates the dialog.
 */
package com.teltevo.tallermoto.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.model.client.Phone;

import java.util.ArrayList;

/** Lists the client's phones; a tap dials the one chosen. */
public class DialogPhones extends DialogFragment {

    public static DialogPhones newInstance(ArrayList<Phone> phones) {
        DialogPhones dialog = new DialogPhones();
        Bundle args = new Bundle();
        // Phone is Serializable, which putSerializable needs; the unchecked cast in onCreateDialog
        // relies on this key holding that list.
        args.putSerializable("phones", phones);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<Phone> phones = (ArrayList<Phone>) requireArguments().getSerializable("phones");
        // Numbers are copied into an array in list order, so the tapped index "which" maps
        // straight to the same phone; an empty list gives a dialog with no items.
        String[] numbers = new String[phones.size()];
        for (int i = 0; i < numbers.length; i++) numbers[i] = phones.get(i).getNumber();
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.call_client)
                .setItems(numbers, (dialog, which) ->
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numbers[which]))))
                .create();
    }
}
