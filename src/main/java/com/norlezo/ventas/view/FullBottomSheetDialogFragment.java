/*
 * Builds its rows in code from a fixed table of code/label pairs, tags each row with its code and
 * sends every tap to one onClick. The listener is taken from the host in onAttach and dropped in
 * onDetach. A tap dismisses the sheet and then passes the tapped row's code on.
 */
package com.norlezo.ventas.view;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.norlezo.ventas.R;

/**
 * Bottom sheet offering what to do with a phone number: WhatsApp, call or SMS. The choice goes to
 * the hosting activity, which must implement ItemClickListener, as the code "WSP", "TEL" or
 * "SMS".
 */
public class FullBottomSheetDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    public interface ItemClickListener {
        void onItemClick(String item);
    }

    /**
     * Each pair is the code handed to the listener, then the label shown; a pair added here
     * becomes one more row with no other change.
     */
    private static final String[][] OPTIONS = {
            {"WSP", "WhatsApp"},
            {"TEL", "Llamar"},
            {"SMS", "Enviar SMS"}
    };

    private ItemClickListener mListener;

    public static FullBottomSheetDialogFragment newInstance() {
        return new FullBottomSheetDialogFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails fast when attached to a host that cannot receive the choice.
        if (context instanceof ItemClickListener) {
            mListener = (ItemClickListener) context;
        } else {
            throw new IllegalStateException(context + " must implement ItemClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a host it has left.
        mListener = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // 16dp converted to pixels for the screen's density; rows use it on every side and the
        // whole list gets half of it at top and bottom.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(0, padding / 2, 0, padding / 2);

        for (String[] option : OPTIONS) {
            TextView row = new TextView(context);
            // The tag carries the code that onClick reads back, so the label text can change
            // without changing what the listener receives.
            row.setTag(option[0]);
            row.setText(option[1]);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTextColor(context.getResources().getColor(R.color.black));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(this);
            layout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return layout;
    }

    @Override
    public void onClick(View view) {
        // Dismissed before notifying; the null check covers a tap that arrives after detach.
        dismiss();
        if (mListener != null) {
            // The cast holds because only these rows use this click listener and each one is
            // tagged with a String.
            mListener.onItemClick((String) view.getTag());
        }
    }
}
