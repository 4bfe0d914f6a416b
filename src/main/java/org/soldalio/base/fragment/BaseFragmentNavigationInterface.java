package org.soldalio.base.fragment;

/**
 * A fragment's place in the activity's back stack.
 */
public interface BaseFragmentNavigationInterface {

    void onClose();

    String getPopBackStackTag(String tag);

    void onResumeFromBackStack();
}
