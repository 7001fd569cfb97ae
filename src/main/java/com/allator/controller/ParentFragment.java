package com.allator.controller;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;

import com.allator.MainActivity;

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
     * Shows the action bar and unlocks the drawer; screens that hide or lock them do it after
     * this call.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.getSupportActionBar().show();
        activity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
}
