/*
 * Lets the user change their password. The button handler checks that all three fields are filled
 * and that the two new entries match, and then changePassword posts the old and new password as
 * JSON in one request. httpResponseReceiver dismisses the progress dialog. On success it clears
 * the stored tokens and restarts at LoginActivity in a fresh task; any other status that reaches
 * it shows a failure toast.
 */
package help.tdh.com.tdh.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import help.tdh.com.tdh.R;
import help.tdh.com.tdh.api.GenericHttpResponse;
import help.tdh.com.tdh.api.HttpRequestPostAsyncTask;
import help.tdh.com.tdh.api.HttpResponseListener;
import help.tdh.com.tdh.model.team.ChangePasswordRequest;
import help.tdh.com.tdh.util.Constants;
import help.tdh.com.tdh.util.SharedPreferenceManager;

@SuppressWarnings("ALL")
public class ChangePasswordActivity extends AppCompatActivity implements HttpResponseListener {

    private EditText oldPasswordEditText;
    private EditText newPasswordEditText;
    private EditText confirmNewPasswordEditText;
    private Button changePasswordBtn;

    private ProgressDialog mProgressDialog;
    /**
     * Non-null while a request runs. changePassword returns early in that case, so repeated taps
     * send only one request.
     */
    private HttpRequestPostAsyncTask postChangePasswordTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initializeViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeViews() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.changing_password_please_wait));
        mProgressDialog.setCancelable(false);

        oldPasswordEditText = findViewById(R.id.old_password);
        newPasswordEditText = findViewById(R.id.new_password);
        confirmNewPasswordEditText = findViewById(R.id.confirm_new_password);

        changePasswordBtn = findViewById(R.id.btn_change_password);
        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed first, so " abc" and "abc" count as matching and a field of
                // only spaces counts as empty.
                String newPassword = newPasswordEditText.getText().toString().trim();
                String confirmNewPassword = confirmNewPasswordEditText.getText().toString().trim();
                String oldPassword = oldPasswordEditText.getText().toString().trim();

                if(newPassword.length() == 0 || confirmNewPassword.length() == 0 || oldPassword.length() == 0){
                    Toast.makeText(ChangePasswordActivity.this, getString(R.string.please_fill_up_all_info), Toast.LENGTH_LONG).show();
                }else if(!newPassword.equals(confirmNewPassword)){
                    Toast.makeText(ChangePasswordActivity.this, getString(R.string.new_passwords_did_not_match), Toast.LENGTH_LONG).show();
                }else{
                    // Both new entries are equal at this point, so passing the confirmation gives
                    // the same value as the new password.
                    changePassword(oldPassword, confirmNewPassword);
                }
            }
        });

    }

    private void changePassword(String oldPassword, String newPassword) {
        if (postChangePasswordTask != null) {
            return;
        }

        mProgressDialog.show();


        ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest();
        // The same value fills both confirmPassword and newPassword, since the handler has already
        // checked that they match.
        changePasswordRequest.confirmPassword = newPassword;
        changePasswordRequest.oldPassword = oldPassword;
        changePasswordRequest.newPassword = newPassword;


        // With this policy, a field named oldPassword is written to the JSON as old_password.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();

        postChangePasswordTask = new HttpRequestPostAsyncTask(
                Constants.COMMAND_CHANGE_PASSWORD,
                "https://cms.blogservice.example/api/v1/user/change_password",
                gson.toJson(changePasswordRequest),
                this,
                false);

        postChangePasswordTask.mHttpResponseListener = this;

        postChangePasswordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void httpResponseReceiver(GenericHttpResponse result, boolean exitOnFailure) {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // On null, internal error or not found the field is cleared and the method returns with no
        // message. The dialog is already gone, so the user can tap again.
        if (result == null || result.getStatus() == Constants.HTTP_RESPONSE_STATUS_INTERNAL_ERROR
                || result.getStatus() == Constants.HTTP_RESPONSE_STATUS_NOT_FOUND) {
            postChangePasswordTask = null;
            return;
        }

        if (result.getApiCommand().equals(Constants.COMMAND_CHANGE_PASSWORD)) {

            if (result.getStatus() == Constants.HTTP_RESPONSE_STATUS_OK) {
                try {
                    Toast.makeText(this, getString(R.string.password_changed_sucessfully), Toast.LENGTH_LONG).show();
                    // Tokens are cleared before LoginActivity starts, so the login screen begins
                    // without the old tokens.
                    SharedPreferenceManager.clearTokens(this);

                    Intent intent = new Intent(this, LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK removes this activity and everything below it, so
                    // Back cannot return to the screens behind it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                // Any other status that reaches this point gets this toast.
                Toast.makeText(this, getString(R.string.change_password_not_successful), Toast.LENGTH_LONG).show();
            }
            // Cleared after both outcomes, so a later attempt can post again.
            postChangePasswordTask = null;
        }
    }
}
