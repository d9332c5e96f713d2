/*
 * Builder collects a title, a message, items or a custom view, and two buttons with listeners;
 * create maps them onto a platform AlertDialog. Items become a ListView whose click reports the
 * tapped index and then dismisses the dialog. Items take precedence over a custom view, and each
 * button is added only when its text is set.
 */
package com.welrivia.ui.ActionBar;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The messenger's alert dialog: a title, a message, a list of items or a custom view, and up to
 * two buttons.
 */
public class AlertDialog extends android.app.AlertDialog {

    /**
     * The progress style only picks the look; the message set on the dialog is still shown.
     */
    public AlertDialog(Context context, int progressStyle) {
        // progressStyle is neither stored nor passed on; only the context reaches the platform
        // dialog.
        super(context);
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence[] items;
        private DialogInterface.OnClickListener itemsListener;
        private View view;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemsListener = listener;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(context, 0);
            // The title is set even when it is null.
            dialog.setTitle(title);
            if (message != null) {
                dialog.setMessage(message);
            }
            // When items are set, a view given through setView is dropped.
            if (items != null) {
                ListView listView = new ListView(context);
                listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
                listView.setOnItemClickListener((parent, itemView, position, id) -> {
                    if (itemsListener != null) {
                        // The dialog is passed as the DialogInterface and the index as which;
                        // tapping the third item passes 2.
                        itemsListener.onClick(dialog, position);
                    }
                    // Dismisses even when no items listener was given.
                    dialog.dismiss();
                });
                dialog.setView(listView);
            } else if (view != null) {
                dialog.setView(view);
            }
            if (positiveText != null) {
                // A null listener still adds the button, which then only closes the dialog.
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            return dialog;
        }

        /**
         * Builds through create and shows the result before returning it.
         */
        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
