/*
 * Tests the team screens opened from the home drawer: the member list with call and SMS buttons,
 * member details with absent fields hidden, stored details shown when an offline refresh fails,
 * and the list of other teams. fromDrawer signs in and checks the class of the opened screen. list
 * waits for the expected row count and a bound row 1, and memberDetails taps a row and waits for
 * the mobile number. Row buttons are pressed through tapInRow, which clicks inside the bound row
 * and idles so the resulting intent is recorded.
 */
package help.tdh.com.tdh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import help.tdh.com.tdh.activity.MemberDetailsActivity;
import help.tdh.com.tdh.activity.OtherTeamsActivity;
import help.tdh.com.tdh.activity.TeamMembersActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamTest extends AppTest {

    private Activity fromDrawer(int item, Class<? extends Activity> expected) throws Exception {
        Activity home = signIn("01711000001", "secret1");
        drawer(home, item);
        Activity screen = next(home);
        assertEquals(expected, screen.getClass());
        return screen;
    }

    /**
     * Waits for a view holder at position 1 as well as the count, because the tests read rows 0
     * and 1 directly.
     */
    private static RecyclerView list(Activity activity, int id, int rows) throws InterruptedException {
        RecyclerView list = activity.findViewById(id);
        waitFor(() -> list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(1) != null);
        return list;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
     * position must already be bound.
     */
    private static void tapInRow(RecyclerView list, int position, int id) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        idle();
    }

    /** Opens row position of the team list and waits until its details are shown. */
    private Activity memberDetails(Activity screen, RecyclerView members, int position) throws Exception {
        tapRow(members, position);
        Activity details = next(screen);
        waitFor(() -> view(details, R.id.team_member_mobile).length() > 0);
        return details;
    }

    private static TextView view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void teamMembersListWithCallAndSmsButtons() throws Exception {
        Activity screen = fromDrawer(R.id.nav_team_members, TeamMembersActivity.class);
        RecyclerView members = list(screen, R.id.list_team_members, 4);
        assertEquals("Shahin Alam", rowText(members, 1, R.id.member_name));
        assertEquals("01711000002", rowText(members, 1, R.id.member_mobile));
        // Row 0 is expected to show the team lead's picture colour once it has loaded.
        waitForPicture(members.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.profile_picture), TEAM_LEAD_TEAL);

        tapInRow(members, 1, R.id.call_button);
        // The row's call button asks for the call permission first. The helper grants it and
        // returns the dial intent.
        assertEquals("tel:01711000002", callAfterGrantingThePermission(screen).getDataString());

        tapInRow(members, 1, R.id.sms_button);
        // SMS needs no permission, so its intent is started directly.
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:01711000002", sms.getDataString());
    }

    @Test
    public void memberDetailsShowTheMemberAndHideMissingFields() throws Exception {
        Activity screen = fromDrawer(R.id.nav_team_members, TeamMembersActivity.class);
        RecyclerView members = list(screen, R.id.list_team_members, 4);

        Activity details = memberDetails(screen, members, 1);
        assertEquals(MemberDetailsActivity.class, details.getClass());
        assertEquals("Shahin Alam", details.getTitle().toString());
        assertEquals("01711000002", view(details, R.id.team_member_mobile).getText().toString());
        assertEquals("shahin@example.org", view(details, R.id.team_member_email).getText().toString());
        assertEquals("Kalshi", view(details, R.id.team_member_address1).getText().toString());
        assertEquals("Mirpur Section 12", view(details, R.id.team_member_address2).getText().toString());

        // Row 2 has no email and no first address line. Both views are hidden, while the second
        // line still shows.
        Activity noEmail = memberDetails(screen, members, 2);
        assertEquals(View.GONE, view(noEmail, R.id.team_member_email).getVisibility());
        assertEquals(View.GONE, view(noEmail, R.id.team_member_address1).getVisibility());
        assertEquals("Mirpur Section 11", view(noEmail, R.id.team_member_address2).getText().toString());
    }

    @Test
    public void storedMemberDetailsShowWhenTheyCannotBeRefreshed() throws Exception {
        Activity screen = fromDrawer(R.id.nav_team_members, TeamMembersActivity.class);
        RecyclerView members = list(screen, R.id.list_team_members, 4);
        // Opening the details once while online stores them. The second opening below has only
        // that stored copy.
        memberDetails(screen, members, 1);

        // The returned Runnable is ignored, so the connection stays off for the rest of this test.
        goOffline();
        tapRow(members, 1);
        Activity again = next(screen);
        // The failed refresh shows a toast, yet the fields keep the stored values.
        awaitToast(R.string.no_internet_connection);
        assertEquals("01711000002", view(again, R.id.team_member_mobile).getText().toString());
        assertEquals("Mirpur Section 12", view(again, R.id.team_member_address2).getText().toString());
    }

    @Test
    public void otherTeamsShowLeadAndMentorAndReachTheLead() throws Exception {
        // Granted up front, so the lead's call button starts the call with no permission request
        // in between.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity screen = fromDrawer(R.id.nav_teams, OtherTeamsActivity.class);
        RecyclerView teams = list(screen, R.id.list_teams, 2);
        assertEquals("Uttara Team", rowText(teams, 0, R.id.team_name));
        assertEquals("Nasrin Sultana", rowText(teams, 0, R.id.team_lead_name));
        assertEquals("01911000006", rowText(teams, 0, R.id.team_lead_mobile));
        // The mentor is shown with a label prefix. Team 1 has no mentor, and its mentor view is
        // hidden.
        assertEquals("Mentor: Farida Yasmin", rowText(teams, 0, R.id.mentor_name));
        assertEquals("Gazipur Team", rowText(teams, 1, R.id.team_name));
        assertEquals(View.GONE, teams.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.mentor_name).getVisibility());

        tapInRow(teams, 1, R.id.call_button);
        Intent call = shadowOf(screen).getNextStartedActivity();
        // With the permission granted, the action is ACTION_CALL, which places the call instead of
        // opening the dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01611000008", call.getDataString());
        tapInRow(teams, 1, R.id.sms_button);
        assertEquals("smsto:01611000008", shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
