/*
 * Shows a dialog offering four creation options (chat, group chat, secret chat, channel) as
 * single-line rows, each with a tinted icon. Tapping a row calls the matching method on the
 * callback and then dismisses the dialog through the fragment. The callback is read only when a
 * row is tapped, so it must be set (non-null) by then.
 */
package com.welrivia.ui;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrivia.messenger.AndroidUtilities;
import com.welrivia.messenger.ApplicationLoader;
import com.welrivia.messenger.LocaleController;
import com.welrivia.messenger.R;
import com.welrivia.ui.ActionBar.AlertDialog;
import com.welrivia.ui.ActionBar.BaseFragment;
import com.welrivia.ui.ActionBar.Theme;
import com.welrivia.ui.Components.LayoutHelper;

public class _DialogCreate {
    private BaseFragment mFragment;
    private OnDialogCreateCallback mCallback;

    /**
     * Builds and shows in one step; the instance is not returned, so the callback given here is
     * the one used.
     */
    public static void newInstance(BaseFragment mFragment, OnDialogCreateCallback callback) {
        new _DialogCreate(mFragment, callback).show();
    }

    public _DialogCreate(BaseFragment mFragment, OnDialogCreateCallback callback){
        this.mFragment = mFragment;
        setCallback(callback);
    }

    public void show() {
        // Labels and icons are parallel arrays: index a pairs a label with an icon and becomes the
        // row's tag, so both must keep the order used by the click dispatch below.
        String names[] = new String[] {
                LocaleController.getString("_create_dialog_content_chat", R.string._create_dialog_content_chat),
                LocaleController.getString("_create_dialog_content_group_chat", R.string._create_dialog_content_group_chat),
                LocaleController.getString("_create_dialog_content_secret_chat", R.string._create_dialog_content_secret_chat),
                LocaleController.getString("_create_dialog_content_channel", R.string._create_dialog_content_channel)
        };
        int icons[] = new int[]{
                R.drawable._svg_item_chat,
                R.drawable._svg_item_group_chat,
                R.drawable._svg_item_secret_chat,
                R.drawable._svg_item_channel};

        // All views use the fragment's parent activity as their context, and rows stack top to
        // bottom in array order.
        LinearLayout linearLayout = new LinearLayout(mFragment.getParentActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        for (int a = 0; a < names.length; a++) {
            TextView textView = new TextView(mFragment.getParentActivity());
            textView.setTextColor(Theme.getColor("dialogTextBlack"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setLines(1);
            textView.setMaxLines(1);

            // Each icon is tinted by multiplying it with the theme's dialogIcon colour, then
            // placed left of the text at its intrinsic size.
            Drawable drawable = AppCompatResources.getDrawable(ApplicationLoader.applicationContext, icons[a]);
            drawable.setColorFilter(new PorterDuffColorFilter(Theme.getColor("dialogIcon"), PorterDuff.Mode.MULTIPLY));
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            // the tag identifies which option was clicked
            textView.setTag(a);
            textView.setBackgroundDrawable(Theme.getSelectorDrawable(false));
            textView.setPadding(AndroidUtilities.dp(24), 0, AndroidUtilities.dp(24), 0);
            textView.setSingleLine(true);
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            textView.setCompoundDrawablePadding(AndroidUtilities.dp(26));
            textView.setText(names[a]);

            // Each row fills the dialog's width and is 48 dp tall.
            linearLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, Gravity.LEFT | Gravity.TOP));
            textView.setOnClickListener(v -> {

                // The tag holds the boxed row index, e.g. tapping the third row gives i == 2,
                // which calls onSecretChat; any other value calls nothing but still dismisses.
                int i = (Integer) v.getTag();
                if (i == 0) {
                    mCallback.onChat();
                } else if (i == 1) {
                    mCallback.onGroupChat();
                } else if (i == 2) {
                    mCallback.onSecretChat();
                } else if (i == 3) {
                    mCallback.onChannel();
                }

                // Runs after the callback method returns, so the callback executes while the
                // dialog is still open.
                mFragment.dismissCurrentDialig();
            });
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mFragment.getParentActivity());
        builder.setTitle(LocaleController.getString("_create_dialog_header_title", R.string._create_dialog_header_title));
        builder.setView(linearLayout);
        // The dialog is handed to the fragment to show, and rows close it through that same
        // fragment.
        mFragment.showDialog(builder.create());
    }

    public void setCallback(OnDialogCreateCallback mCallback){
        this.mCallback = mCallback;
    }


    /**
     * One method per row, matching tag indexes 0 to 3 in declaration order.
     */
    interface OnDialogCreateCallback{
        void onChat();
        void onGroupChat();
        void onSecretChat();
        void onChannel();
    }
}
