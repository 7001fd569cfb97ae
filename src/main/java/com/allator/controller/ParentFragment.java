package com.allator.controller;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;

import com.allator.MainActivity;
import com.allator.R;

/**
 * Base of every screen shown by MainActivity.showDynamicFragment.
 */
public class ParentFragment extends Fragment {

    /**
     * The hosting activity, set on attach.
     */
    public MainActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    /**
     * Shows the action bar titled with the app's name and unlocks the drawer; screens that hide
     * or lock them, or set their own title, do it after this call.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.getSupportActionBar().show();
        activity.getSupportActionBar().setTitle(R.string.app_name);
        activity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
}
