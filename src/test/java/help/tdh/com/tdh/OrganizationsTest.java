/*
 * Drives the organization screens under Robolectric: a signed-in member taps a home tile, reaches
 * a category list, searches it, opens an organization's details and acts on them. Most tests start
 * from healthOrganizations, which waits for 8 home tiles and 3 listed organizations, so later
 * steps run against filled adapters. Details are reached through healthOrganizationDetails. One
 * test edits the row DataHelper keeps for an organization to check that the next opening shows the
 * server's data again. Dialog, toast and started-intent checks read Robolectric's shadow records
 * of what the screens did.
 */
package help.tdh.com.tdh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import help.tdh.com.tdh.activity.OrganizationDetailsActivity;
import help.tdh.com.tdh.activity.OrganizationsByCategoryActivity;
import help.tdh.com.tdh.database.DataHelper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrganizationsTest extends AppTest {

    /**
     * Signs in, taps tile 0 and returns the category list once its adapter holds 3 rows. Waiting
     * on item counts instead of fixed delays lets the asynchronous loads finish before any row is
     * read.
     */
    private Activity healthOrganizations() throws Exception {
        Activity home = signIn("01711000001", "secret1");
        RecyclerView tiles = home.findViewById(R.id.list_organization_menu);
        // Tile 0 is tapped only after all 8 tiles are in the adapter.
        waitFor(() -> tiles.getAdapter().getItemCount() == 8);
        tapRow(tiles, 0);
        Activity list = next(home);
        // Fails here if the tap opened another screen, before the list lookups below could fail
        // less clearly.
        assertEquals(OrganizationsByCategoryActivity.class, list.getClass());
        RecyclerView organizations = list.findViewById(R.id.list_organization);
        waitFor(() -> organizations.getAdapter().getItemCount() == 3);
        return list;
    }

    /** Opens row position of the health organizations, as a tap on it does. */
    private Activity healthOrganizationDetails(int position) throws Exception {
        Activity list = healthOrganizations();
        tapRow(list.findViewById(R.id.list_organization), position);
        // next(list) yields the screen the tap started. Position 0 is the organization with full
        // details, and position 2 has no coordinates and no alternate contact.
        return next(list);
    }

    /**
     * Closes the screen the intent opens as soon as its first load, with nothing stored, has shown
     * its dialog. An answer that comes within the same turn of the main looper has already taken it
     * down, and then there is nothing left to close.
     */
    private void closeDuringTheFirstLoad(Intent intent) throws Exception {
        // Counting the dialogs shown before this screen starts lets the wait spot the first new
        // one, even when earlier screens in the same test already showed some.
        int shownBefore = ShadowDialog.getShownDialogs().size();
        ActivityController<? extends Activity> screen = controller(intent);
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shownBefore);
        // The dialog at index shownBefore is the first one this screen showed, and it must be the
        // loading dialog.
        Dialog loading = ShadowDialog.getShownDialogs().get(shownBefore);
        assertTrue(loading instanceof ProgressDialog);
        // Takes the screen through pause, stop and destroy, the order the framework uses. The
        // assertion then requires that teardown to have dismissed the loading dialog.
        screen.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void categoryListsItsOrganizationsAndSearchFiltersThemByName() throws Exception {
        Activity list = healthOrganizations();
        assertEquals("Health", list.getTitle().toString());
        RecyclerView organizations = list.findViewById(R.id.list_organization);
        // Rows are bound lazily. A view holder at position 2 means all three rows can be read by
        // rowText.
        waitFor(() -> organizations.findViewHolderForAdapterPosition(2) != null);
        assertEquals("City Health Clinic", rowText(organizations, 0, R.id.organization_name));
        assertEquals("Mother and Child Hospital", rowText(organizations, 1, R.id.organization_name));
        assertEquals("Community Eye Camp", rowText(organizations, 2, R.id.organization_name));

        SearchView search = find(list, SearchView.class);
        // Matching ignores case: the upper-case query still matches the one name containing
        // Clinic, so 3 rows become 1.
        search.setQuery("CLINIC", false);
        // setQuery with submit false fires only the text-change listener. idle drains the main
        // looper so the filtered list is in place before it is counted.
        idle();
        assertEquals(1, organizations.getAdapter().getItemCount());
        assertEquals("City Health Clinic", rowText(organizations, 0, R.id.organization_name));
        // An empty query brings back all 3 rows, so filtering keeps the unfiltered data.
        search.setQuery("", false);
        idle();
        assertEquals(3, organizations.getAdapter().getItemCount());
    }

    @Test
    public void detailsShowAddressesContactsHoursServicesAndDirections() throws Exception {
        Activity details = healthOrganizationDetails(0);
        assertEquals(OrganizationDetailsActivity.class, details.getClass());
        assertEquals("City Health Clinic", details.getTitle().toString());
        RecyclerView services = details.findViewById(R.id.services_list);
        // The address text and the 2 service rows come with the same loaded details, so one wait
        // covers both before any field is compared.
        waitFor(() -> text(details, R.id.address).length() > 0 && services.getAdapter().getItemCount() == 2);

        // Each block joins labelled parts with line breaks. The head office block below has no
        // Area or Post office labels at all, so parts the organization lacks add no empty lines.
        assertEquals("House no: 45, Road: Lake Road, Block: D\nArea: Mirpur 10, Police station: Mirpur\n"
                + "Post office: Mirpur, District: Dhaka\nPhone: 02-9001001, Phone: 01700100101", text(details, R.id.address));
        assertEquals("House no: 3, Road: Green Road\nPolice station: Dhanmondi\nDistrict: Dhaka\nPhone: 02-9001000",
                text(details, R.id.head_office_address));
        assertEquals("Name: Dr. Anwar Hossain\nDesignation: Medical officer\nPhone: 01700100102",
                text(details, R.id.contact_person_name_number));
        assertEquals("Name: Shirin Akter\nDesignation: Nurse\nPhone: 01700100103",
                text(details, R.id.alternate_contact_person_name_number));
        assertEquals("Office hours: 9am - 5pm\nHoliday: Friday", text(details, R.id.office_hours));
        waitFor(() -> services.findViewHolderForAdapterPosition(1) != null);
        assertEquals("General check-up", rowText(services, 0, R.id.service_name));
        assertEquals("Rate: 200 Taka", rowText(services, 0, R.id.service_rate));
        // A service with no rate shows the Not available wording instead of an empty rate.
        assertEquals("Rate: Not available", rowText(services, 1, R.id.service_rate));

        // clickMenuItem calls the options-menu handler directly. The started intent is then read
        // from the shadow's record and is not launched.
        shadowOf(details).clickMenuItem(R.id.menu_directions);
        Intent directions = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The view intent holds a directions address whose destination is the organization's
        // latitude followed by its longitude.
        assertEquals("http://maps.google.com/maps?f=d&daddr= 23.8103,90.4125", directions.getDataString());
    }

    @Test
    public void callButtonsDialEachContactAfterThePermission() throws Exception {
        Activity details = healthOrganizationDetails(0);
        // Once the alternate contact text is shown, both call buttons have numbers behind them.
        waitFor(() -> text(details, R.id.alternate_contact_person_name_number).length() > 0);

        click(details, R.id.call_alternate_contact_person);
        // The first call goes through callAfterGrantingThePermission, which returns the dial
        // intent after the permission is granted.
        assertEquals("tel:01700100103", callAfterGrantingThePermission(details).getDataString());

        click(details, R.id.call_contact_person);
        // The permission is already granted, so the second button dials at once and its intent is
        // next in the started-activity record.
        assertEquals("tel:01700100102", shadowOf(details).getNextStartedActivity().getDataString());
    }

    @Test
    public void detailsChangedOnTheServerReplaceTheStoredCopy() throws Exception {
        Activity list = healthOrganizations();
        RecyclerView organizations = list.findViewById(R.id.list_organization);
        tapRow(organizations, 0);
        Activity first = next(list);
        // The first opening must have stored the details before the stored row is read below.
        waitFor(() -> text(first, R.id.contact_person_name_number).length() > 0);
        // An older stored copy, as long as the server's but with one digit of the contact's number changed.
        Cursor stored = DataHelper.getInstance(app).getOrganizationDetailsById(101);
        // moveToFirst places the cursor on the row for id 101. Without it, getString would throw.
        stored.moveToFirst();
        // createOrganization gets the altered JSON with the row's own project id, the name and id
        // 101, so the stored copy now differs from what the server returns.
        DataHelper.getInstance(app).createOrganization(
                stored.getString(stored.getColumnIndex("organization_details")).replace("01700100102", "01700100109"),
                stored.getLong(stored.getColumnIndex("project_id")), "City Health Clinic", 101);
        stored.close();

        tapRow(organizations, 0);
        Activity again = next(list);
        // Passes only if the second screen ends with the server's number. If the stored copy were
        // shown, the changed digit would stay and the wait would time out.
        waitFor(() -> text(again, R.id.contact_person_name_number).endsWith("Phone: 01700100102"));
    }

    @Test
    public void closingListOrDetailsDuringTheirFirstLoadTakesTheirDialogDown() throws Exception {
        Activity home = signIn("01711000001", "secret1");
        RecyclerView tiles = home.findViewById(R.id.list_organization_menu);
        waitFor(() -> tiles.getAdapter().getItemCount() == 8);
        tapRow(tiles, 0);
        // The tile's intent is taken without being started, so closeDuringTheFirstLoad can build
        // the screen itself under a controller.
        Intent category = shadowOf(home).getNextStartedActivity();
        closeDuringTheFirstLoad(category);

        // The list is then started normally so its first row can be tapped and the details intent
        // captured the same way.
        Activity list = start(category);
        tapRow(list.findViewById(R.id.list_organization), 0);
        closeDuringTheFirstLoad(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void organizationWithoutCoordinatesOrAlternateContact() throws Exception {
        // Position 2 is the organization with no coordinates, no head office and no alternate
        // contact.
        Activity details = healthOrganizationDetails(2);
        waitFor(() -> text(details, R.id.address).length() > 0);
        // When their data is absent, the whole layouts are hidden, not just left empty.
        assertEquals(View.GONE, visibility(details, R.id.alternate_contact_person_layout));
        assertEquals(View.GONE, visibility(details, R.id.head_office_address_layout));
        assertEquals("Office hours: 10am - 2pm", text(details, R.id.office_hours));

        shadowOf(details).clickMenuItem(R.id.menu_directions);
        // With no coordinates, the directions item only shows the location_not_set toast and
        // starts nothing, so the next started activity is null.
        assertEquals(app.getString(R.string.location_not_set), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(details).getNextStartedActivity());
    }
}
