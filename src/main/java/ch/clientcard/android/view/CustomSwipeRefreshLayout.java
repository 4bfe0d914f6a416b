/*
 * A SwipeRefreshLayout whose refresh spinner uses the app's primary colour, set in its only
 * constructor.
 */
package ch.clientcard.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ch.clientcard.android.R;

/**
 * The app's pull-to-refresh layout, in the app's colour.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.primary);
    }
}
