/*
 * Registers a new account instead of logging in. It reuses LoginWithEmailFragment's submit flow
 * and answer handling, and replaces only the layout, the title and the request. The request sends
 * the company alias, first name, email and password to service.register.
 */
package ch.clientcard.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import ch.clientcard.android.R;
import ch.clientcard.android.service.robospice.data.RegisterRequestData;
import ch.clientcard.android.service.robospice.request.RestRequest;
import ch.clientcard.android.service.robospice.result.LoginResponse;

/**
 * Creates an account with first name, email and password; the new user is then logged in as by
 * LoginWithEmailFragment.
 */
public class CreateAccountFragment extends LoginWithEmailFragment {

    private EditText mFirstName;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_create_account;
    }

    @Override
    protected void mapViews(View view) {
        // super maps mEmail and mPassword, which createRequest reads along with mFirstName.
        super.mapViews(view);
        mFirstName = view.findViewById(R.id.firstName);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Replaces the parent's login title with the create-account title.
        setTitle(getString(R.string.create_account));
    }

    @Override
    protected RestRequest<LoginResponse> createRequest() {
        // The field texts are read when submit builds the request, so each tap sends what is typed
        // at that moment.
        final RegisterRequestData data = new RegisterRequestData(getString(R.string.CompanyAlias),
                mFirstName.getText().toString(), mEmail.getText().toString(), mPassword.getText().toString());
        return new RestRequest<>(LoginResponse.class, service -> service.register(data));
    }
}
