/*
 * Shows a bottom navigation screen with no action bar, using a _BottomNavigationView as the whole
 * fragment view. That view gets a callback that opens ContactsActivity on top of this fragment.
 */
package com.welrivia.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.welrivia.ui.ActionBar.BaseFragment;
import com.welrivia.ui.views._BottomNavigationView;

public class _BottomNavigationFragment extends BaseFragment {


    private _BottomNavigationView bottomNavigationView;

    public _BottomNavigationFragment(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();

        return true;
    }

    @Override
    public View createView(Context context) {
        actionBar.setVisibility(View.GONE);
        bottomNavigationView = new _BottomNavigationView(context, () -> {
            Bundle args = new Bundle();
            // The flag only travels in the arguments handed to ContactsActivity; what it does is
            // decided there.
            args.putBoolean("destroyAfterSelect", true);
            presentFragment(new ContactsActivity(args));
        });

        fragmentView = bottomNavigationView;

        return fragmentView;
    }
}
