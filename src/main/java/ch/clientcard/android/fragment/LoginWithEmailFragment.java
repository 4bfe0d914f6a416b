/*
 * Sends the email and password, with the company alias, to the login service. On an accepted
 * answer it stores the user's data, token and welcome reward, then replaces the screen with
 * MainFragment. createRequest is the hook that CreateAccountFragment overrides, so both screens
 * share mapViews, the submit button and the answer handling below.
 */
package ch.clientcard.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import ch.clientcard.android.MainActivity;
import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.service.robospice.data.LoginRequestData;
import ch.clientcard.android.service.robospice.request.RestRequest;
import ch.clientcard.android.service.robospice.result.LoginResponse;
import ch.clientcard.android.utils.DialogUtil;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * Logs in with email and password. On success the token, the welcome reward and the user's data
 * set are stored and the main screen opens; a refusal shows the server's message.
 */
public class LoginWithEmailFragment extends BaseFragment {

    protected EditText mEmail;
    protected EditText mPassword;
    private View mSubmitBtn;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_login_email;
    }

    @Override
    protected void mapViews(View view) {
        mEmail = view.findViewById(R.id.email);
        mPassword = view.findViewById(R.id.password);
        mSubmitBtn = view.findViewById(R.id.submitBtn);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(getString(R.string.login));
    }

    @Override
    protected void initActions() {
        mSubmitBtn.setOnClickListener(v -> submit());
    }

    /**
     * Builds a new request on each tap from the current field texts.
     */
    protected RestRequest<LoginResponse> createRequest() {
        final LoginRequestData data = new LoginRequestData(getString(R.string.CompanyAlias),
                mEmail.getText().toString(), mPassword.getText().toString());
        return new RestRequest<>(LoginResponse.class, service -> service.login(data));
    }

    private void submit() {
        // The progress dialog opened here is closed first in both callbacks, before any error or
        // navigation.
        DialogUtil.showProgressDialog(getFragmentManager());
        spiceManager.execute(createRequest(), new RequestListener<LoginResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DialogUtil.cancelProgressDialog(getFragmentManager());
                // A failed request, such as a network or parsing error, shows the exception
                // message.
                showError(spiceException.getMessage());
            }

            @Override
            public void onRequestSuccess(LoginResponse response) {
                DialogUtil.cancelProgressDialog(getFragmentManager());
                // A response can arrive and still be a refusal. Any status other than 200, for
                // example 401, shows the server's message and stores nothing.
                if (response.getStatus() != 200) {
                    showError(response.getMessage());
                    return;
                }
                // The response data is saved first. Then the token and welcome reward are set and
                // written with a single save, and only after that does the main screen open.
                MainActivity.saveUserData(response.getData());
                mSettings.setUserToken(response.getData().getToken());
                mSettings.setWelcomeReward(response.getData().getWelcomeReward());
                mSettings.save();
                ((MainActivity) getActivity()).openFragment(MainFragment.class, false, null);
            }
        });
    }
}
