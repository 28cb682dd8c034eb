/*
 * Checks the profile screen opened from the home drawer after sign-in: the fields shown for a
 * member, rows hidden when data is absent, and picture changes from the gallery or the camera.
 * profileOf waits for the drawer header name before opening the screen, then for the screen's own
 * name, so each assertion runs on loaded data. Picture tests compare the URL that DataHelper
 * stores before and after an upload, and fetch the uploaded file back from the server. A refused
 * upload must leave the stored URL as it was. NATIVE graphics mode gives Bitmap real pixels, which
 * solid, decoding and the colour waits rely on.
 */
package help.tdh.com.tdh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import help.tdh.com.tdh.activity.ProfileActivity;
import help.tdh.com.tdh.database.DataHelper;
import help.tdh.com.tdh.util.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {

    /**
     * The profile is opened only after the header name appears. The second wait holds until the
     * profile's own name is filled.
     */
    private Activity profileOf(String mobile, String password) throws Exception {
        Activity home = signIn(mobile, password);
        NavigationView drawer = home.findViewById(R.id.nav_view);
        TextView name = drawer.getHeaderView(0).findViewById(R.id.member_name);
        waitFor(() -> name.length() > 0);
        drawer(home, R.id.nav_profile);
        Activity profile = next(home);
        assertEquals(ProfileActivity.class, profile.getClass());
        waitFor(() -> text(profile, R.id.member_name).length() > 0);
        return profile;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns member_profile_pic from the first stored profile row. Tests poll it to see when an
     * upload has replaced the picture URL.
     */
    private String storedPicture() {
        Cursor cursor = DataHelper.getInstance(app).getUserProfile();
        cursor.moveToFirst();
        return cursor.getString(cursor.getColumnIndex("member_profile_pic"));
    }

    /**
     * Builds a 120 by 120 bitmap of one colour, passed as the data extra of a camera result.
     */
    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Picks an option of the picture dialog, as a tap on it does. */
    private static void choose(Activity profile, int option) {
        click(profile, R.id.profile_picture);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must offer exactly 2 options. The tests use option 0 for the camera and
        // option 1 for the gallery.
        assertEquals(2, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(option);
        // idle lets the chosen option's handler run, whether it asks for permissions or starts the
        // pick.
        idle();
    }

    @Test
    public void profileShowsTheStoredMember() throws Exception {
        Activity profile = profileOf("01711000001", "secret1");
        assertEquals("Rahima Khatun", text(profile, R.id.member_name));
        assertEquals("01711000001", text(profile, R.id.member_mobile));
        assertEquals("rahima@example.org", text(profile, R.id.member_email));
        assertEquals("1990-04-12", text(profile, R.id.member_age));
        assertEquals("Abdul Karim", text(profile, R.id.member_father_name));
        assertEquals("Salma Begum", text(profile, R.id.member_mother_name));
        // Address parts are joined into six lines here. The shorter address in
        // memberWithoutDateOfBirthHidesItsRow shows that absent parts leave no lines.
        assertEquals("Rupnagar Residential Area\nMirpur Section 2\nHouse no: 12, Road no: Road 5\n"
                + "Block: C, Area: Rupnagar\nThana: Pallabi, Post office: Mirpur\nPostcode: 1216",
                text(profile, R.id.member_present_address));
        assertEquals("Dhaka", text(profile, R.id.member_address_district));
        // The picture is checked by its colour once loaded, and TEAM_LEAD_TEAL is the colour
        // expected for this member.
        waitForPicture(profile.findViewById(R.id.profile_picture), TEAM_LEAD_TEAL);
    }

    @Test
    public void memberWithoutDateOfBirthHidesItsRow() throws Exception {
        Activity profile = profileOf("01711000002", "secret2");
        // With no date of birth the whole age row is gone, and the address keeps only its three
        // filled lines.
        assertEquals(View.GONE, profile.findViewById(R.id.age_layout).getVisibility());
        assertEquals("Kalshi\nMirpur Section 12\nHouse no: 7, Road no: Road 2",
                text(profile, R.id.member_present_address));
    }

    @Test
    public void galleryPictureIsAskedForUploadedAndShownOnReopening() throws Exception {
        Activity profile = profileOf("01611000008", "secret8");
        // Taken before the change so the wait further down can tell when the stored URL has been
        // replaced.
        String before = storedPicture();
        choose(profile, 1);
        // Choosing the gallery asks for the camera and storage-read permissions together, in that
        // order.
        ShadowActivity.PermissionsRequest request = shadowOf(profile).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                request.requestedPermissions);
        // Robolectric records a permission request as a started activity with this action. Taking
        // it removes it from the queue before the pick intent is read.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(profile).getNextStartedActivity().getAction());
        // Granting in the shadow and then calling onRequestPermissionsResult by hand replays what
        // the system does when the member accepts both.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        profile.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // getNextStartedActivityForResult returns the pick intent with its request code, which
        // receiveResult needs to route the answer back to the screen.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/jpeg", pick.getType());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        // The toast confirms the upload. The stored URL is awaited on its own because the check
        // does not assume it has changed by the time the toast shows.
        awaitToast(R.string.image_uploaded);
        waitFor(() -> !Objects.equals(before, storedPicture()));
        String url = storedPicture();
        assertTrue(url, url.startsWith("https://cms.api-host.example/uploads/"));
        // Fetching the file proves the server holds a JPEG of 150 by 150 pixels.
        HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, served.getResponseCode());
        assertEquals("image/jpeg", served.getContentType());
        Bitmap uploaded = BitmapFactory.decodeStream(served.getInputStream());
        assertEquals(150, uploaded.getWidth());
        assertEquals(150, uploaded.getHeight());

        // Robolectric's MediaStore hands back a blank picture for any picked image, so the upload
        // is black where the placeholder is grey.
        Activity reopened = start(new Intent(app, ProfileActivity.class));
        waitForPicture(reopened.findViewById(R.id.profile_picture), 0x000000);
    }

    @Test
    public void cameraThumbnailIsUploadedAndAFailedUploadSaysSo() throws Exception {
        // With both permissions granted before opening, choosing the camera starts the capture at
        // once, with no request to answer.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity profile = profileOf("01911000006", "secret6");
        String before = storedPicture();
        choose(profile, 0);
        Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera result carries its thumbnail in the data extra, here a solid blue bitmap.
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", solid(Color.BLUE)));
        awaitToast(R.string.image_uploaded);
        waitFor(() -> !Objects.equals(before, storedPicture()));
        String uploaded = storedPicture();

        // Replaces the token with one the server refuses, so the next upload fails.
        SharedPreferenceManager.setTokenInPreference(app, "revoked-token");
        // Clearing the toast record keeps the earlier image_uploaded toast from satisfying the
        // next wait.
        ShadowToast.reset();
        choose(profile, 0);
        capture = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", solid(Color.RED)));
        awaitToast(R.string.could_not_upload_image);
        // The failed upload must leave the earlier URL in storage.
        assertEquals(uploaded, storedPicture());
    }
}
