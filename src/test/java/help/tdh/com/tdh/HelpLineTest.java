/*
 * Tests the dashboard's call and SMS buttons, which both reach the help-line number saved from the
 * mobilizer profile. The call goes out only after CALL_PHONE is granted, and the SMS opens with
 * the help message filled in.
 */
package help.tdh.com.tdh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import help.tdh.com.tdh.util.Constants;

import org.junit.Test;

public class HelpLineTest extends AppTest {

    @Test
    public void callAsksForThePermissionThenCallsTheHelpLine() throws Exception {
        Activity home = dashboardWithBothProfiles();
        click(home, R.id.fab_call);
        assertEquals("tel:01811000005", callAfterGrantingThePermission(home).getDataString());

        // With the permission now granted, a second tap calls straight away without asking again.
        click(home, R.id.fab_call);
        assertEquals("tel:01811000005", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void smsOpensTheMessageScreenToTheHelpLine() throws Exception {
        Activity home = dashboardWithBothProfiles();
        click(home, R.id.fab_sms);
        Intent sms = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:01811000005", sms.getDataString());
        assertEquals(Constants.HELP_MSG_CONTENT, sms.getStringExtra("sms_body"));
    }
}
