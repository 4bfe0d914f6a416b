/*
 * Base fragment for Mosby loading-content-error screens, with the same lazy FragmentHelper setup
 * as the plain MVP base. onCreateView inflates and binds through the helper and keeps the root
 * view. onViewCreated runs the helper's restore and init hooks after the superclass. Toolbar,
 * status bar, views, restore and back-stack hooks are empty defaults for subclasses to override.
 * Errors from Mosby's LCE callback and plain exceptions appear as a Toast of the exception
 * message, while text and resource errors appear as a Snackbar on the root view.
 */
package org.soldalio.base.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.lce.MvpLceFragment;
import com.hannesdorfmann.mosby3.mvp.lce.MvpLceView;

import org.soldalio.base.R;
import org.soldalio.base.activity.BaseActivity;

public abstract class BaseMvpLceFragment<CV extends View, M, V extends MvpLceView<M>, P extends MvpPresenter<V>> extends MvpLceFragment<CV, M, V, P> implements BaseFragmentInterface, BaseFragmentNavigationInterface, MvpLceView<M> {

    /**
     * Lazily created by getFragmentHelper and then reused, so the focus listener state lives in
     * one place for this fragment.
     */
    protected FragmentHelper mFragmentHelper;
    protected View mContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Mosby's LCE superclass looks up its loading, content and error views inside the returned
        // hierarchy in onViewCreated, so the inflated layout has to provide them.
        mContentView = getFragmentHelper().onCreateView(inflater, container, savedInstanceState);
        return mContentView;
    }

    public FragmentHelper getFragmentHelper() {
        if(mFragmentHelper == null) {
            mFragmentHelper = new FragmentHelper(this);
        }
        return mFragmentHelper;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Super runs first so those LCE views are located before the helper's hooks, including
        // initData, run.
        super.onViewCreated(view, savedInstanceState);
        getFragmentHelper().onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initToolbar() {}

    @Override
    public void initStatusBar() {}

    @Override
    public void onClose() {
        ((BaseActivity)getActivity()).closeFragment();
    }

    @Override
    public String getPopBackStackTag(String tag) {
        // Same class-name prefixing as the plain base: tag "edit" becomes the subclass's full name
        // followed by "edit".
        String className = getClass().getName();
        return className + tag;
    }

    @Override
    protected String getErrorMessage(Throwable e, boolean pullToRefresh) {
        return e.getMessage();
    }

    protected void addToFocusListener(View... views) {
        getFragmentHelper().addToFocusListener(views);
    }

    protected void showSoftKeyboard(View view) {
        getFragmentHelper().showSoftKeyboard(view);
    }

    public void hideSoftKeyboard(View view) {
        getFragmentHelper().hideSoftKeyboard(view);
    }

    protected View getFocusedView() {
        return getFragmentHelper().getFocusedView();
    }

    protected boolean isNetworkConnection() {
        return getFragmentHelper().isNetworkConnection();
    }

    public void showError(Exception e) {
        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    public void showError(int resId) {
        showError(getResources().getString(resId));
    }

    public void showError(String e) {
        // Anchored on mContentView, so this needs onCreateView to have stored the root first; the
        // text view is recolored through the Material snackbar_text id.
        Snackbar snackbar = Snackbar.make(mContentView, e, Snackbar.LENGTH_SHORT);
        snackbar.setActionTextColor(Color.RED);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    @Override
    public void showError(Throwable e, boolean pullToRefresh) {
        // This override only shows a Toast of the message; it does not switch to an error view
        // itself, and pullToRefresh does not change the outcome.
        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void initViews() {}

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {}

    @Override
    public void onResumeFromBackStack() {}

}
