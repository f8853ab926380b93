/*
 * Inflates the toast layout without a parent and keeps its root and its single content TextView,
 * so callers can set the text without looking the view up.
 */
package com.dalvatra.lib.voyage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvatra.lib.voyage.R;

/**
 * View binding of layout toast_cutom_default.
 */
public final class ToastCutomDefaultBinding {
    private final View rootView;

    public final TextView tvToastContent;

    private ToastCutomDefaultBinding(View rootView, TextView tvToastContent) {
        this.rootView = rootView;
        this.tvToastContent = tvToastContent;
    }

    public View getRoot() {
        return rootView;
    }

    public static ToastCutomDefaultBinding inflate(LayoutInflater inflater) {
        // A null parent with attach false returns the root detached; without a parent, the XML
        // root's layout params are not applied.
        View root = inflater.inflate(R.layout.toast_cutom_default, null, false);
        return new ToastCutomDefaultBinding(root, root.findViewById(R.id.tv_toast_content));
    }
}
