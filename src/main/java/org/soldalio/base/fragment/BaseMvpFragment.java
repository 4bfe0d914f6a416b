/*
 * Base fragment for Mosby MVP screens. It hands view inflation, binding and setup to a lazily
 * created FragmentHelper, so subclasses supply layout and setup hooks rather than overriding
 * onCreateView. onCreateView inflates through the helper and stores the root view. onViewCreated
 * then runs the helper's restore and init hooks after the superclass's handling. Keyboard, focus
 * and network queries go to the same helper instance. Exceptions appear as a Toast, while text and
 * resource errors appear as a Snackbar on the stored root view.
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
import com.hannesdorfmann.mosby3.mvp.MvpFragment;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;

import org.soldalio.base.R;
import org.soldalio.base.activity.BaseActivity;
import org.soldalio.base.fragment.view.BaseView;

public abstract class BaseMvpFragment<V extends MvpView, P extends MvpPresenter<V>> extends MvpFragment<V, P> implements BaseFragmentInterface, BaseFragmentNavigationInterface, BaseView {

    /**
     * Created on first use by getFragmentHelper, so every forwarding method shares one instance
     * and its recorded focused view.
     */
    protected FragmentHelper mFragmentHelper;

    /**
     * Root view returned by the helper; showError(String) anchors its Snackbar on it, so
     * onCreateView must have run before that call.
     */
    protected View mContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        // The superclass runs first, so the helper's restore, init and initData hooks run only
        // after Mosby's own view handling.
        super.onViewCreated(view, savedInstanceState);
        getFragmentHelper().onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClose() {
        ((BaseActivity)getActivity()).closeFragment();
    }

    @Override
    public String getPopBackStackTag(String tag) {
        // Prefixes the tag with the runtime class name. For example, tag "list" in a subclass
        // com.x.Foo gives "com.x.Foolist", so equal tags from different fragment classes stay
        // distinct.
        String className = getClass().getName();
        return className + tag;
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

    @Override
    public void showError(Exception e) {
        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(int resId) {
        // Resolves the resource to text and routes it to the Snackbar path, not the Toast used for
        // exceptions.
        showError(getResources().getString(resId));
    }

    @Override
    public void showError(String e) {
        // The Snackbar finds its parent by walking up from mContentView; its message text is then
        // recolored through the Material library's snackbar_text view id.
        Snackbar snackbar = Snackbar.make(mContentView, e, Snackbar.LENGTH_SHORT);
        snackbar.setActionTextColor(Color.RED);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    @Override
    public void initViews() {}

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {}

    @Override
    public void onResumeFromBackStack() {}

}
