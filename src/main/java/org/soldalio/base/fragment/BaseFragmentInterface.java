package org.soldalio.base.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * The steps FragmentHelper runs, in its order: injects, getLayoutResourceId, initViews when the
 * view is created; onRestoreInstanceState, initStatusBar, initToolbar, initData after that.
 */
public interface BaseFragmentInterface {

    void injects();

    int getLayoutResourceId();

    void initViews();

    void onRestoreInstanceState(Bundle savedInstanceState);

    void initStatusBar();

    void initToolbar();

    void initData();

    FragmentActivity getActivity();
}
