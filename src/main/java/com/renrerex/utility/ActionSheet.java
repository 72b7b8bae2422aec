/*
 * Builder fills a fresh sheet's fields, then show commits it as a dialog fragment. onCreateDialog
 * lays out vertical, full-width buttons in a window anchored to the bottom. Any tap dismisses the
 * sheet. A non-cancel tap also calls onOtherButtonClick with the button's index, and every
 * dismissal calls the listener's onDismiss with whether it counted as a cancel.
 */
package com.renrerex.utility;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A sheet of buttons at the bottom of the screen: the other buttons in order, then the cancel
 * button. Each button's tag is its index; the cancel button's tag is CANCEL_INDEX.
 */
public class ActionSheet extends DialogFragment implements View.OnClickListener {

    /**
     * Being negative, it cannot clash with the other buttons' indexes 0 to n-1.
     */
    public static final int CANCEL_INDEX = -1;

    private String cancelButtonTitle;
    private String[] otherButtonTitles;
    private boolean cancelableOnTouchOutside;
    private ActionSheetListener listener;
    /**
     * Starts true, so a dismissal by Back or by an outside touch reports as a cancel.
     */
    private boolean isCancel = true;

    /**
     * Each call returns a new Builder with its own new sheet.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // otherButtonTitles must be set before the dialog is built. With three titles the buttons
        // get tags 0, 1 and 2, and cancel comes last with -1.
        for (int i = 0; i < otherButtonTitles.length; i++) {
            layout.addView(createButton(otherButtonTitles[i], i));
        }
        layout.addView(createButton(cancelButtonTitle, CANCEL_INDEX));

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Anchored to the bottom, full screen width, and only as tall as the buttons.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An outside touch cancels only if the builder enabled it; the boolean field defaults to
        // false.
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        return dialog;
    }

    private Button createButton(String title, int index) {
        Button button = new Button(getActivity());
        button.setText(title);
        button.setTag(index);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer stored by createButton, unboxed here.
        int index = (Integer) v.getTag();
        // Recorded before dismissing, so onDismiss reports the right value.
        isCancel = index == CANCEL_INDEX;
        dismiss();
        if (!isCancel) {
            listener.onOtherButtonClick(this, index);
        }
    }

    /**
     * Safe when the sheet was never added or is already gone, and after the activity saved its
     * state.
     */
    @Override
    public void dismiss() {
        if (isAdded()) {
            // Allowing state loss means the removal may not survive if the activity's saved state
            // is restored.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener must be set, since this runs on every dismissal.
        listener.onDismiss(this, isCancel);
    }

    public static class Builder {

        private final FragmentManager fragmentManager;
        private final ActionSheet actionSheet = new ActionSheet();

        private Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            actionSheet.cancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            actionSheet.otherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            actionSheet.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            actionSheet.listener = listener;
            return this;
        }

        /**
         * Commits the sheet to the fragment manager; it appears once the main looper runs the
         * transaction.
         */
        public ActionSheet show() {
            // The tag "ActionSheet" lets the fragment manager find the sheet later.
            actionSheet.show(fragmentManager, "ActionSheet");
            return actionSheet;
        }
    }

    /**
     * onDismiss gets the cancel flag; onOtherButtonClick gets the tapped index, counted from 0.
     */
    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);
        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }
}
