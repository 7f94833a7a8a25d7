/*
 * Shows a password-reset form that checks the name and email fields are filled, then sends them
 * through ApiRepository.forgotPassword. onCreateView binds the views and buttons through the
 * generated binding class, which sends both button clicks to actionClick. resetPassword handles
 * validation and opens a loading dialog before the request. The dialog is kept in progressDialog
 * so that either callback can close it before showing the result.
 */
package com.elveria.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.elveria.app.util.ErrorHandler;
import com.elveria.app.view.LoadingDialog;
import com.elveria.app.view.YesNoDialog;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;

public class ForgotPasswordFragment extends Fragment {


    LoadingDialog progressDialog;

    @BindView(R.id.et_name)
    EditText mEtName;
    @BindView(R.id.et_email)
    EditText mEtEmail;

    @BindView(R.id.iv_logo)
    View mIvLogo;

    Unbinder unbinder;

    @Optional
    @OnClick({R.id.btn_reset, R.id.btn_back})
    public void actionClick(View view) {

        if (view.getId() == R.id.btn_reset) {
            resetPassword();
        } else if (view.getId() == R.id.btn_back) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound view fields and button listeners set up in onCreateView, so they are
        // null until the view is inflated again.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void resetPassword() {


        // Errors from an earlier attempt are cleared first, so only the gaps in this attempt stay
        // flagged.
        mEtName.setError(null);
        mEtEmail.setError(null);

        // Text is not trimmed, so a field holding only a space counts as filled.
        String name = mEtName.getText().toString();
        String email = mEtEmail.getText().toString();


        // If both fields are empty, both are flagged and focus goes to name. If only email is
        // blank, only email is flagged and focused.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(email)) {

            mEtName.setError(getString(R.string.mandatory_field));
            mEtEmail.setError(getString(R.string.mandatory_field));
            mEtName.requestFocus();

        } else if (TextUtils.isEmpty(name)) {
            mEtName.setError(getString(R.string.mandatory_field));
            mEtName.requestFocus();

        } else if (TextUtils.isEmpty(email)) {
            mEtEmail.setError(getString(R.string.mandatory_field));
            mEtEmail.requestFocus();

        } else {

            // The dialog opens before the request is sent, so it is already showing when either
            // callback runs.
            progressDialog = LoadingDialog.openWithMessage(getActivity(), getString(R.string.sending_request), false);

            ApiRepository.getInstance().forgotPassword(name, email, new ApiCallback<CommonResponse>() {
                @Override
                public void onSuccess(ResultWrapper<CommonResponse> result) {
                    // Dismissing only when the dialog exists and is still showing leaves an
                    // already closed dialog alone.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    YesNoDialog dialog = new YesNoDialog(getActivity());
                    dialog.setContent(getString(R.string.success), getString(R.string.check_your_email), null);
                    dialog.show();
                }

                @Override
                public void onError(String[] errors, Throwable throwable) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // The server's error strings and the throwable go to ErrorHandler unchanged,
                    // and it decides how to present them.
                    ErrorHandler.showError(getActivity(), errors, throwable);
                }
            });
        }


    }
}
