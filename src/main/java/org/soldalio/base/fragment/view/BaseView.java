package org.soldalio.base.fragment.view;

import com.hannesdorfmann.mosby3.mvp.MvpView;

/**
 * A view that shows its presenter's errors.
 */
public interface BaseView extends MvpView {

    void showError(Exception e);

    void showError(int resId);

    void showError(String e);
}
