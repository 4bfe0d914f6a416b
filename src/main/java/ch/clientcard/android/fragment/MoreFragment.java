/*
 * Shows the user's first name, plus the last name when there is one, for a data version, and logs
 * out from the button. Logout sends the stored token to service.logout. Whether the server answers
 * or the request fails, it then clears the token in the settings and opens LoginFragment.
 */
package ch.clientcard.android.fragment;

import android.view.View;
import android.widget.TextView;

import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.User;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.UserDBService;
import ch.clientcard.android.service.robospice.data.LogoutData;
import ch.clientcard.android.service.robospice.request.RestRequest;
import ch.clientcard.android.service.robospice.result.BaseResult;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

/**
 * The user's name and the Logout entry: the server forgets the token, the app drops it and shows
 * the login screen.
 */
public class MoreFragment extends BaseFragment {

    private TextView mUserName;
    private View mLogoutBtn;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_more;
    }

    @Override
    protected void mapViews(View view) {
        mUserName = view.findViewById(R.id.userName);
        mLogoutBtn = view.findViewById(R.id.logoutBtn);
    }

    @Override
    public boolean refresh(long version) {
        setTitle(getString(R.string.more));
        // With no user in this version, refresh returns false and the name stays as it was.
        List<User> users = DaoServiceFactory.getInstance().getService(UserDBService.class).readAll(version);
        if (users.isEmpty()) {
            return false;
        }
        // A null last name gives the first name alone, so no trailing null text appears.
        mUserName.setText(users.get(0).getFirstName() + (users.get(0).getLastName() != null ? " " + users.get(0).getLastName() : ""));
        return true;
    }

    @Override
    protected void initActions() {
        mLogoutBtn.setOnClickListener(v -> logout());
    }

    /**
     * The token is dropped whatever the server answers: it is of no use once the user left.
     */
    private void logout() {
        // The token is read here, before loggedOut clears it, so the request carries the session
        // being ended.
        final LogoutData data = new LogoutData(mSettings.getUserToken());
        RestRequest<BaseResult> request = new RestRequest<>(BaseResult.class, service -> service.logout(data));
        spiceManager.execute(request, new RequestListener<BaseResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                loggedOut();
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                loggedOut();
            }
        });
    }

    private void loggedOut() {
        // The cleared token is saved before LoginFragment replaces this screen.
        mSettings.setUserToken("");
        mSettings.save();
        ((BaseActivity) getActivity()).openFragment(LoginFragment.class, false, null);
    }
}
