package ch.clientcard.android.base;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ch.clientcard.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's activity base: shows one screen (fragment) at a time in R.id.container and asks for
 * runtime permissions.
 */
public abstract class BaseActivity extends org.soldalio.base.activity.BaseActivity {

    /**
     * Replaces the shown screen with a new fragment of that class. A screen opened without the
     * back stack becomes the root: the back stack is emptied first.
     */
    public void openFragment(Class<? extends Fragment> fragmentClass, boolean addToBackStack, Bundle args) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.getFragmentFactory().instantiate(getClassLoader(), fragmentClass.getName());
        fragment.setArguments(args);
        String tag = fragmentClass.getName();
        String backStackTag = tag;
        if (fragment instanceof BaseFragment) {
            tag = ((BaseFragment) fragment).getFragmentName();
            backStackTag = ((BaseFragment) fragment).getPopBackStackTag();
        }
        if (!addToBackStack) {
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction().replace(R.id.container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(backStackTag);
        }
        transaction.commit();
    }

    /**
     * Nothing to prepare: on this platform level the runtime permissions are asked through
     * checkPermission and requestPermissions alone.
     */
    public void initPermission() {
    }

    /**
     * The permissions of the list that are not granted yet.
     */
    public List<String> checkPermission(List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public void requestPermissions(List<String> permissions, int requestCode) {
        ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), requestCode);
    }
}
