/*
 * Shows an HmsPicker inside a dialog fragment and reports the picked time to a handler.
 * newInstance stores a reference key and a theme resource id in the arguments. onCreate reads them
 * and resolves colors and drawables, starting from dark defaults and overriding them from the
 * theme when one is given. onCreateView inflates the layout, passes b, c and d to the picker, and
 * applies the resolved styling. It also wires the set button to send the picker's time in
 * milliseconds to the handler found in onAttach before dismissing.
 */
package com.doomonafireball.betterpickers.hmspicker;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dralerex.android.R;
import com.dralerex.android.Styleables;

public final class HmsPickerDialogFragment extends DialogFragment {

    HmsPicker a;

    private Button e;
    private Button f;
    private int h = -1;
    /**
     * Theme resource id, or -1 when none was supplied; onCreate reads styled attributes only when
     * it differs from -1, and it is also handed to the picker.
     */
    private int i = -1;

    int b;
    int c;
    int d;

    HmsPickerDialogHandler g;

    private View j;
    private int k;
    private ColorStateList l;
    private int m;
    private int n;

    public static HmsPickerDialogFragment newInstance(int refKey, int themeResId) {
        final HmsPickerDialogFragment frag = new HmsPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("HmsPickerDialogFragment_ReferenceKey", refKey);
        args.putInt("HmsPickerDialogFragment_ThemeResIdKey", themeResId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity is not a HmsPickerDialogHandler, the ClassCastException is caught and
        // the parent fragment is tried; a null parent leaves g null.
        try {
            g = (HmsPickerDialogHandler) activity;
        } catch (Exception e) {
            g = (HmsPickerDialogHandler) getParentFragment();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Both keys are optional; a missing key leaves the field at -1.
        if (args != null && args.containsKey("HmsPickerDialogFragment_ReferenceKey")) {
            h = args.getInt("HmsPickerDialogFragment_ReferenceKey");
        }
        if (args != null && args.containsKey("HmsPickerDialogFragment_ThemeResIdKey")) {
            i = args.getInt("HmsPickerDialogFragment_ThemeResIdKey");
        }

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        l = getResources().getColorStateList(R.color.dialog_text_color_holo_dark);
        m = R.drawable.button_background_dark;
        k = getResources().getColor(R.color.default_divider_color_dark);
        n = R.drawable.dialog_full_holo_dark;

        // Theme attributes override the dark defaults; the getResourceId and getColor reads fall
        // back to those defaults, while the color state list at index 0 is read without a default.
        if (i != -1) {
            TypedArray array = getActivity().getApplicationContext()
                    .obtainStyledAttributes(i, Styleables.BetterPickersDialogFragment);
            l = array.getColorStateList(0);
            m = array.getResourceId(4, m);
            k = array.getColor(5, k);
            n = array.getResourceId(7, n);
            // recycle hands the TypedArray back to the framework, so no read may follow it.
            array.recycle();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.hms_picker_dialog, null);
        e = (Button) view.findViewById(R.id.set_button);
        f = (Button) view.findViewById(R.id.cancel_button);
        f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        a = (HmsPicker) view.findViewById(R.id.hms_picker);
        a.setSetButton(e);
        a.a(b, c, d);
        e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long totalTimeInMillis =  a.getTime();
                // The handler is null when neither the activity nor the parent fragment
                // implemented it, so the time is delivered only when one exists; the dialog is
                // dismissed either way.
                if (g != null) {
                    g.onDialogHmsSet(totalTimeInMillis);
                }
                dismiss();
            }
        });

        // Theme customization options
        j = view.findViewById(R.id.divider_2);
        j.setBackgroundColor(k);
        e.setTextColor(l);
        e.setBackgroundResource(m);
        f.setTextColor(l);
        f.setBackgroundResource(m);

        a.setTheme(i);
        getDialog().getWindow().setBackgroundDrawableResource(n);

        return view;

    }

}
