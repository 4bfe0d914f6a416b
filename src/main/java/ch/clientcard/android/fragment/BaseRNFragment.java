package ch.clientcard.android.fragment;

import android.view.View;

import ch.clientcard.android.MainActivity;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.events.OpenPhoneEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * A main-screen page with buttons and pull-to-refresh: pulling fetches the user's data again
 * (MainActivity.startUpdate). mLastClickTime is shared by the page's debounced buttons.
 */
public abstract class BaseRNFragment extends BaseFragment implements View.OnClickListener {

    protected long mLastClickTime = 0;

    @Override
    protected void initActions() {
        if (mRefresh != null) {
            mRefresh.setOnRefreshListener(() -> ((MainActivity) getActivity()).startUpdate());
        }
    }

    /**
     * The page's own buttons are handled by the subclass.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * The event is handled once: a sticky copy of it is dropped.
     */
    public void onEvent(OpenPhoneEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
    }
}
