/*
 * Tests the dashboard after sign-in. The organisation tiles, the drawer header and the help-line
 * number must all come from the backend. When the first load fails with no connection, an exit
 * dialog must appear whose button finishes the screen.
 */
package help.tdh.com.tdh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import help.tdh.com.tdh.util.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DashboardTest extends AppTest {

    @Test
    public void tilesDrawerHeaderAndHelpLineComeFromTheBackend() throws Exception {
        Activity home = signIn("01711000001", "secret1");
        RecyclerView tiles = home.findViewById(R.id.list_organization_menu);
        // Requiring more than one child makes sure the adapter has bound rows and not only
        // reported its count.
        waitFor(() -> tiles.getAdapter().getItemCount() == 8 && tiles.getChildCount() > 1);

        // Each row pairs the expected label string with the icon drawable for one of the first two
        // tiles, in adapter order.
        int[][] expected = {
                {R.string.org_type_health, R.drawable.health},
                {R.string.org_type_education, R.drawable.education},
        };
        for (int i = 0; i < expected.length; i++) {
            RecyclerView.ViewHolder tile = tiles.findViewHolderForAdapterPosition(i);
            assertEquals(app.getString(expected[i][0]),
                    ((TextView) tile.itemView.findViewById(R.id.menu_name)).getText().toString());
            ImageView icon = tile.itemView.findViewById(R.id.menu_image);
            // getCreatedFromResId tells which drawable resource the icon was loaded from.
            assertEquals(expected[i][1], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        NavigationView drawer = home.findViewById(R.id.nav_view);
        TextView name = drawer.getHeaderView(0).findViewById(R.id.member_name);
        // The member's name fills the header and the mobilizer's number is saved as the help line,
        // so the test waits for both before checking either.
        waitFor(() -> name.getText().length() > 0
                && SharedPreferenceManager.getHelpLineNumberInPreference(app) != null);
        assertEquals("Rahima Khatun", name.getText().toString());
        assertEquals("01711000001",
                ((TextView) drawer.getHeaderView(0).findViewById(R.id.member_mobile)).getText().toString());
        assertEquals("01811000005", SharedPreferenceManager.getHelpLineNumberInPreference(app));
    }

    @Test
    public void failedFirstLoadWithoutConnectionShowsTheExitDialog() throws Exception {
        // A stored token lets the launcher screen move on to the next screen without a sign-in,
        // which next then starts.
        SharedPreferenceManager.setTokenInPreference(app, "stored");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Utilities.isConnectionAvailable returns false, so the first load
        // cannot succeed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity home = next(launch());

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog's positive button finishes the activity it was built for.
        assertTrue(home.isFinishing());
    }
}
