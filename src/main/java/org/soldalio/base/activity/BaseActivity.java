package org.soldalio.base.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the library's fragments.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Closes the fragment on top: pops the back stack, or finishes the activity when it is empty.
     */
    public void closeFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
