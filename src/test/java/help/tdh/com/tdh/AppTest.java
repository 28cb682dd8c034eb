package help.tdh.com.tdh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.makeramen.roundedimageview.RoundedDrawable;

import help.tdh.com.tdh.database.DataHelper;
import help.tdh.com.tdh.util.SharedPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Shared steps for the tests: the app started from its launcher intent, signing in against the
 * backend stand-in, following the intents that the screens start, and waiting for answers that
 * arrive on background threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The colour of the picture that stubs/data.json gives the team lead 01711000001. */
    protected static final int TEAM_LEAD_TEAL = 0x00796b;

    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void closeSingletons() {
        // The database helper and Glide are process-wide singletons that would outlive this
        // test's application, or be built again for it by a load the last test left running.
        DataHelper.getInstance(app).closeDbOpenHelper();
        Glide.tearDown();
    }

    /** The screen the manifest names as MAIN/LAUNCHER, started as the launcher starts it. */
    protected Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** Starts the activity that the intent names, with its extras. */
    protected Activity start(Intent intent) throws Exception {
        return controller(intent).get();
    }

    /** Starts the activity that the intent names and returns what drives the rest of its life. */
    @SuppressWarnings("unchecked")
    protected ActivityController<? extends Activity> controller(Intent intent) throws Exception {
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Takes the device off the network; the returned step brings it back. */
    protected Runnable goOffline() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        return () -> shadowOf(connectivity).setActiveNetworkInfo(online);
    }

    /** Runs the main looper until the latest toast says the given text. */
    protected void awaitToast(int text) throws InterruptedException {
        waitFor(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next activity that the given one started, started in turn. */
    protected Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity was started", intent != null);
        return start(intent);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    /** Signs in through the login screen and returns the dashboard it opens. */
    protected Activity signIn(String mobile, String password) throws Exception {
        Activity login = launch();
        type(login, R.id.login_mobile_number, mobile);
        type(login, R.id.login_password, password);
        click(login, R.id.login_button);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    /**
     * Signs in as the team lead 01711000001 and waits until the dashboard has both profiles: the
     * member in the drawer header and the mobilizer's number as the help line.
     */
    protected Activity dashboardWithBothProfiles() throws Exception {
        Activity home = signIn("01711000001", "secret1");
        TextView name = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.member_name);
        waitFor(() -> name.length() > 0 && SharedPreferenceManager.getHelpLineNumberInPreference(app) != null);
        return home;
    }

    /** Picks an item of the dashboard's drawer, as a tap on it does. */
    protected static void drawer(Activity home, int itemId) {
        NavigationView navigationView = home.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** The first view of the given type in the activity's window, the action bar included. */
    protected static <T extends View> T find(Activity activity, Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text that row position of a list shows in the view with the given id. */
    protected static String rowText(RecyclerView list, int position, int id) {
        TextView text = list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
        return text.getText().toString();
    }

    /** Taps row position of a list once its rows are laid out. */
    protected static void tapRow(RecyclerView list, int position) throws InterruptedException {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * Waits until the image view shows a picture whose centre has the given colour; the stand-in's
     * pictures are solid colours. Needs native graphics.
     */
    protected static void waitForPicture(ImageView view, int rgb) throws InterruptedException {
        waitFor(() -> close(centre(view.getDrawable()), rgb));
    }

    private static int centre(Drawable drawable) {
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap()
                : drawable instanceof RoundedDrawable ? ((RoundedDrawable) drawable).getSourceBitmap() : null;
        return bitmap == null ? -1 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Equal colours, give or take what JPEG compression changes. */
    private static boolean close(int argb, int rgb) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((argb >> shift & 0xff) - (rgb >> shift & 0xff)) > 6) {
                return false;
            }
        }
        return true;
    }

    /**
     * After a call button was tapped without CALL_PHONE: checks that only the permission was
     * asked for, grants it as the user does, and returns the call that then goes out.
     */
    protected Intent callAfterGrantingThePermission(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; answers arrive on real threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
