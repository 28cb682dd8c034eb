/*
 * Signs a user in with a mobile number and password, or goes straight to the home screen when a
 * token is already stored. The button validates both fields and posts them as JSON on a background
 * executor. The reply reaches httpResponseReceiver, which stores the tokens, role and token type
 * and opens the home screen in a cleared task. Only one login request runs at a time, because
 * mLoginTask is set while it is pending and cleared on each reply.
 */
package help.tdh.com.tdh.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import help.tdh.com.tdh.R;
import help.tdh.com.tdh.api.GenericHttpResponse;
import help.tdh.com.tdh.api.HttpRequestPostAsyncTask;
import help.tdh.com.tdh.api.HttpResponseListener;
import help.tdh.com.tdh.model.team.LoginRequest;
import help.tdh.com.tdh.model.team.LoginResponse;
import help.tdh.com.tdh.util.Constants;
import help.tdh.com.tdh.util.SharedPreferenceManager;

public class LoginActivity extends AppCompatActivity implements HttpResponseListener {

    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private Button mButtonLogin;

    private ProgressDialog mProgressDialog;
    /**
     * Non-null while a login request is in flight; attemptLogin returns early while it is set.
     */
    private HttpRequestPostAsyncTask mLoginTask = null;// Authentication Task

    private LoginResponse mLoginResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initializeViews();
        setButtonActions();
        // Runs after the views are built. If a token exists, HomeActivity starts in a new task
        // that removes this activity.
        startHomeActivityIfAlreadyLoggedIn();
    }

    private void initializeViews() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.initializing));
        mProgressDialog.setCancelable(false);
        mUserNameEditText = findViewById(R.id.login_mobile_number);
        mPasswordEditText = findViewById(R.id.login_password);
        mButtonLogin = findViewById(R.id.login_button);
    }

    private void setButtonActions() {
        mButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                attemptLogin();
            }
        });
    }

    private void startHomeActivityIfAlreadyLoggedIn() {
        // Only checks that a token is stored, not whether the server still accepts it.
        if (SharedPreferenceManager.getTokenFromPreference(this) != null) {
            // user has already logged in prev
            Intent intent = new Intent(LoginActivity.this,
                    HomeActivity.class);
            // NEW_TASK with CLEAR_TASK removes the login screen, so Back from the home screen does
            // not return to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK); // finishes other activities
            startActivity(intent);
        }
    }

    private void launchHomeActivityAfterLogin() {
        Intent intent = new Intent(LoginActivity.this,
                HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void saveLoginInformationLocally() {
        // The access token stored here is what startHomeActivityIfAlreadyLoggedIn looks for on
        // later launches.
        SharedPreferenceManager.setTokenInPreference(this, mLoginResponse.accessToken);
        SharedPreferenceManager.setRefreshTokenInPreference(this, mLoginResponse.refreshToken);

        SharedPreferenceManager.setMemberRoleInPreference(this, mLoginResponse.role);
        SharedPreferenceManager.setTokenTypeInPreference(this, mLoginResponse.tokenType);
    }

    /**
     * Attempts to sign in check the error
     */
    private void attemptLogin() {
        // Taps while a login is pending are ignored.
        if (mLoginTask != null) {
            return;
        }

        // Reset errors.
        mPasswordEditText.setError(null);

        // Store values at the time of the login attempt.
        String mobileNumber = mUserNameEditText.getText().toString().trim();
        // Both values are trimmed, so input made only of spaces counts as empty.
        String password = mPasswordEditText.getText().toString().trim();

        // Every check runs so all errors show together. focusView ends as the last failing field,
        // so the mobile field wins when both fail.
        boolean cancel = false;
        View focusView = null;

        // Check for a password.
        if (password.length() == 0) {
            mPasswordEditText.setError(getString(R.string.enter_password));
            focusView = mPasswordEditText;
            cancel = true;
        }

        // Check for a valid mobile number.
        if (mobileNumber.length() == 0) {
            mUserNameEditText.setError(getString(R.string.enter_mobile_number));
            focusView = mUserNameEditText;
            cancel = true;
        }

        // Exactly 11 characters are required after trimming; for example, a 10-character entry is
        // rejected. The characters themselves are not checked.
        if (mobileNumber.length() != 11) {
            mUserNameEditText.setError(getString(R.string.wrong_mobile_number));

            focusView = mUserNameEditText;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            mProgressDialog.setMessage(getString(R.string.logging_in));
            mProgressDialog.show();
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.mobile = mobileNumber;
            loginRequest.password = password;
            // The naming policy writes the request fields as lower-case underscore keys in the
            // JSON body.
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
            String gsonRequest = gson.toJson(loginRequest);

            // exitOnFailure is false, so a failed login never offers to close the app.
            mLoginTask = new HttpRequestPostAsyncTask(Constants.COMMAND_LOGIN,
                    "https://backend.example/api/v1/login", gsonRequest, this, false);
            mLoginTask.mHttpResponseListener = this;
            mLoginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void httpResponseReceiver(GenericHttpResponse response, boolean exitOnFailure) {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // response failed
        if (response == null || response.getStatus() == Constants.HTTP_RESPONSE_STATUS_INTERNAL_ERROR
                || response.getStatus() == Constants.HTTP_RESPONSE_STATUS_NOT_FOUND) {
            // On a null, 500 or 404 reply nothing is shown; clearing the task lets the user tap
            // again.
            mLoginTask = null;
            return;
        }
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        if (response.getApiCommand().equals(Constants.COMMAND_LOGIN)) {
            if (response.getStatus() == Constants.HTTP_RESPONSE_STATUS_OK) {
                try {
                    // If parsing or saving throws, the trace is printed and the user stays here
                    // with the task cleared.
                    mLoginResponse = gson.fromJson(response.getJsonString(), LoginResponse.class);
                    saveLoginInformationLocally();
                    launchHomeActivityAfterLogin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (response.getStatus() == Constants.HTTP_RESPONSE_STATUS_BAD_REQUEST) {
                // Only a 400 reply is reported as wrong credentials; any other status just clears
                // the task.
                Toast.makeText(this, R.string.wrong_credentials, Toast.LENGTH_LONG).show();
            }
            mLoginTask = null;
        }
    }
}
