/*
 * Covers sign-out from the home drawer. A successful sign-out clears the stored tokens, revokes
 * the token on the server and restarts at login in a fresh task. An offline attempt keeps the
 * member signed in until a later try succeeds, and a refused sign-out shows a toast and keeps the
 * token. profileStatus asks the server's profile endpoint directly, so a 200 before sign-out and a
 * 401 after it prove the revocation.
 */
package help.tdh.com.tdh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import help.tdh.com.tdh.activity.LoginActivity;
import help.tdh.com.tdh.util.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

public class SignOutTest extends AppTest {

    /**
     * Returns the HTTP status of a profile request that carries the token as a bearer credential.
     * No body is read.
     */
    private static int profileStatus(String token) throws Exception {
        HttpURLConnection connection =
                (HttpURLConnection) new URL("https://backend.example/api/v1/user/profile").openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + token);
        return connection.getResponseCode();
    }

    @Test
    public void signOutClearsTokensAndRevokesThem() throws Exception {
        Activity home = signIn("01711000001", "secret1");
        String token = SharedPreferenceManager.getTokenFromPreference(app);
        assertEquals(200, profileStatus(token));

        drawer(home, R.id.logout);
        // Holds until some activity has been started and that activity is the login screen.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null
                && shadowOf(home).peekNextStartedActivity().getComponent().getClassName()
                        .equals(LoginActivity.class.getName()));
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Masking with both flags checks that both are set and ignores any other flags. Together
        // they clear the existing task, so home is no longer on the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertNull(SharedPreferenceManager.getTokenFromPreference(app));
        assertNull(SharedPreferenceManager.getTokenTypeFromPreference(app));
        assertNull(SharedPreferenceManager.getRefreshTokenFromPreference(app));
        assertEquals(401, profileStatus(token));
    }

    @Test
    public void signOutThatFailedOfflineGoesThroughBackOnline() throws Exception {
        Activity home = dashboardWithBothProfiles();
        // goOffline returns the Runnable that restores the connection, which is run after the
        // first attempt.
        Runnable backOnline = goOffline();
        drawer(home, R.id.logout);
        awaitToast(R.string.no_internet_connection);
        // The token stays while the server cannot be reached.
        assertNotNull(SharedPreferenceManager.getTokenFromPreference(app));

        backOnline.run();
        // The same drawer item works again once online, so the failed try left home usable.
        drawer(home, R.id.logout);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(SharedPreferenceManager.getTokenFromPreference(app));
    }

    @Test
    public void refusedSignOutKeepsTheMemberSignedIn() throws Exception {
        SharedPreferenceManager.setTokenInPreference(app, "revoked-token");
        SharedPreferenceManager.setTokenTypeInPreference(app, "Bearer");
        // A stored token sends launch straight to home, and the server refuses this token's
        // sign-out.
        Activity home = next(launch());

        drawer(home, R.id.logout);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals(app.getString(R.string.logout_failed)));
        assertNotNull(SharedPreferenceManager.getTokenFromPreference(app));
        // A refused sign-out starts no screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
