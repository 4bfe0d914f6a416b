/*
 * Carries the setup sequence and input utilities shared by the fragment base classes, calling back
 * into the owning fragment through BaseFragmentInterface. onCreateView must run first: it runs
 * injection, inflates the layout without attaching it, binds ButterKnife fields, then calls
 * initViews. onViewCreated then restores state and initializes status bar, toolbar and data in
 * that order. The helper also acts as the focus listener for registered views, remembering the
 * most recent view to gain focus.
 */
package org.soldalio.base.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;

public class FragmentHelper implements View.OnFocusChangeListener {

    BaseFragmentInterface mFragment;
    private View mFocusedView;

    public FragmentHelper(BaseFragmentInterface baseFragmentInterface) {
        mFragment = baseFragmentInterface;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection runs before binding and initViews, so those steps can rely on injected
        // members.
        mFragment.injects();
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View contentView = inflater.inflate(mFragment.getLayoutResourceId(), container, false);
        ButterKnife.bind(mFragment, contentView);
        mFragment.initViews();
        return contentView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Saved state is handed over before the init hooks, so they can use restored values;
        // savedInstanceState is null on a fresh start.
        mFragment.onRestoreInstanceState(savedInstanceState);
        mFragment.initStatusBar();
        mFragment.initToolbar();
        mFragment.initData();
    }

    void addToFocusListener(View... views) {
        for (View view : views) {
            view.setOnFocusChangeListener(this);
        }
    }

    void showSoftKeyboard(final View view) {
        if(mFragment.getActivity() != null) {
            // Posting defers the focus and keyboard request to a later pass of the message loop,
            // after the current work on the main thread.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    view.requestFocus();
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm != null) {
                        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });
        }
    }

    void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) mFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        IBinder windowToken = view != null ? view.getWindowToken() : null;
        // A null view, or one not attached to a window (null token), falls back to the activity's
        // focused view; with neither, nothing is hidden.
        if(windowToken == null && mFragment.getActivity().getCurrentFocus() != null) {
            windowToken = mFragment.getActivity().getCurrentFocus().getWindowToken();
        }
        if(windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    View getFocusedView() {
        return mFocusedView;
    }

    boolean isNetworkConnection() {
        // True when the system reports any active network; false when no activity is attached.
        return mFragment.getActivity() != null && ((ConnectivityManager) mFragment.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Losing focus leaves the stored view unchanged, so getFocusedView returns the last view
        // to gain focus, or null if none has.
        if(hasFocus) {
            mFocusedView = view;
        }
    }
}
