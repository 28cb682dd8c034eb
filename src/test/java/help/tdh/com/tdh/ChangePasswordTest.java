/*
 * Tests the change-password screen reached from the drawer. A successful change shows a toast,
 * clears the stored token and returns to login, after which only the new password signs in. Empty
 * fields, mismatched new passwords and a wrong old password are each refused with their own toast.
 * Each test uses a different account, so a change made in one does not affect the other.
 */
package help.tdh.com.tdh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import help.tdh.com.tdh.activity.ChangePasswordActivity;
import help.tdh.com.tdh.activity.HomeActivity;
import help.tdh.com.tdh.activity.LoginActivity;
import help.tdh.com.tdh.util.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChangePasswordTest extends AppTest {

    private Activity openChangePassword(String mobile, String password) throws Exception {
        Activity home = signIn(mobile, password);
        drawer(home, R.id.change_password);
        Activity screen = next(home);
        assertEquals(ChangePasswordActivity.class, screen.getClass());
        return screen;
    }

    private static void fill(Activity screen, String old, String newPassword, String confirm) {
        type(screen, R.id.old_password, old);
        type(screen, R.id.new_password, newPassword);
        type(screen, R.id.confirm_new_password, confirm);
        // Resetting the toasts first keeps a stale toast from an earlier attempt from satisfying
        // the check that follows.
        ShadowToast.reset();
        click(screen, R.id.btn_change_password);
    }

    @Test
    public void changedPasswordSignsOutAndOnlyTheNewOneSignsIn() throws Exception {
        Activity screen = openChangePassword("01711000004", "secret4");
        fill(screen, "secret4", "changed4", "changed4");
        awaitToast(R.string.password_changed_sucessfully);
        // The screen starts the login screen only after the change succeeds, so the test waits for
        // that intent before reading it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(SharedPreferenceManager.getTokenFromPreference(app));

        Activity login = launch();
        type(login, R.id.login_mobile_number, "01711000004");
        type(login, R.id.login_password, "secret4");
        click(login, R.id.login_button);
        awaitToast(R.string.wrong_credentials);

        assertEquals(HomeActivity.class, signIn("01711000004", "changed4").getClass());
    }

    @Test
    public void emptyFieldsMismatchAndWrongOldPasswordAreRefused() throws Exception {
        Activity screen = openChangePassword("01711000002", "secret2");
        fill(screen, "secret2", "", "");
        assertEquals(app.getString(R.string.please_fill_up_all_info), ShadowToast.getTextOfLatestToast());
        fill(screen, "secret2", "newer2", "other2");
        assertEquals(app.getString(R.string.new_passwords_did_not_match), ShadowToast.getTextOfLatestToast());
        // The pause gives any late answer time to arrive. The toast still reading mismatch shows
        // the mismatch was caught before any request and that no later answer replaced it.
        Thread.sleep(300);
        idle();
        assertEquals(app.getString(R.string.new_passwords_did_not_match), ShadowToast.getTextOfLatestToast());

        fill(screen, "wrong-old", "newer2", "newer2");
        awaitToast(R.string.change_password_not_successful);
        // A refused change must leave the old password working.
        assertEquals("secret2 still signs in", HomeActivity.class, signIn("01711000002", "secret2").getClass());
    }
}
