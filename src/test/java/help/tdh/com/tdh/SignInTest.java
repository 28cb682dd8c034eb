/*
 * Exercises the login screen: field checks that block sending, a good sign-in that stores the
 * token, its type and the member's role, a refused sign-in, and a stored token that skips straight
 * to home. Each test reads SharedPreferenceManager to see what was kept and the shadow activity to
 * see which screen was started.
 */
package help.tdh.com.tdh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import help.tdh.com.tdh.activity.HomeActivity;
import help.tdh.com.tdh.activity.LoginActivity;
import help.tdh.com.tdh.util.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

    /**
     * Returns the EditText's error text, or null when the field has none.
     */
    private static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    @Test
    public void fieldErrorsSendNothing() throws Exception {
        Activity login = launch();
        assertEquals(LoginActivity.class, login.getClass());

        // Clicking with both fields empty sets an error on each one.
        click(login, R.id.login_button);
        assertEquals(app.getString(R.string.wrong_mobile_number), error(login, R.id.login_mobile_number));
        assertEquals(app.getString(R.string.enter_password), error(login, R.id.login_password));

        // Ten digits are still a wrong mobile number, while an 11-digit one passes elsewhere. Any
        // non-empty password clears its error.
        type(login, R.id.login_mobile_number, "0171100000");
        type(login, R.id.login_password, "secret1");
        click(login, R.id.login_button);
        assertEquals(app.getString(R.string.wrong_mobile_number), error(login, R.id.login_mobile_number));
        assertNull(error(login, R.id.login_password));

        // The sleep and idle give any request the click might have sent time to return. None may
        // have been sent, so no screen opens and no token is stored.
        Thread.sleep(300);
        idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(SharedPreferenceManager.getTokenFromPreference(app));
    }

    @Test
    public void goodCredentialsStoreTokensAndOpenHome() throws Exception {
        Activity home = signIn("01711000001", "secret1");
        assertEquals(HomeActivity.class, home.getClass());
        assertNotNull(SharedPreferenceManager.getTokenFromPreference(app));
        // The token type and the role are stored next to the token.
        assertEquals("Bearer", SharedPreferenceManager.getTokenTypeFromPreference(app));
        assertEquals("team_lead", SharedPreferenceManager.getMemberRoleFromPreference(app));
    }

    @Test
    public void wrongCredentialsToastAndStoreNothing() throws Exception {
        Activity login = launch();
        type(login, R.id.login_mobile_number, "01711000001");
        type(login, R.id.login_password, "not-the-password");
        click(login, R.id.login_button);
        // The refusal arrives asynchronously, so the test first waits for any toast and then
        // checks its text.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.wrong_credentials), ShadowToast.getTextOfLatestToast());
        assertNull(SharedPreferenceManager.getTokenFromPreference(app));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void storedTokenSkipsToHome() throws Exception {
        // With a token already stored, launch starts home at once without signing in.
        SharedPreferenceManager.setTokenInPreference(app, "stored");
        Activity login = launch();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
