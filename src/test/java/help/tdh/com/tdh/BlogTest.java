/*
 * Tests the blog screens reached through the dashboard drawer. The list loads three blogs, the
 * first row shows the newest blog's title and picture, and tapping it opens the details with the
 * content as plain text. A blog opened again while offline still shows its stored copy, with a
 * no-connection toast.
 */
package help.tdh.com.tdh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import help.tdh.com.tdh.activity.BlogDetailsActivity;
import help.tdh.com.tdh.activity.BlogListActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics are needed because waitForPicture samples real bitmap pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlogTest extends AppTest {

    /** The colour of the picture stubs/data.json gives blog 3. */
    private static final int BLOG_3_GREEN = 0x2e7d32;

    private Activity blogList() throws Exception {
        Activity home = signIn("01711000001", "secret1");
        drawer(home, R.id.nav_blog);
        Activity list = next(home);
        assertEquals(BlogListActivity.class, list.getClass());
        RecyclerView blogs = list.findViewById(R.id.list_blog);
        // Waiting for the holder at position 2 makes sure all three rows are laid out before
        // rowText reads them.
        waitFor(() -> blogs.getAdapter().getItemCount() == 3 && blogs.findViewHolderForAdapterPosition(2) != null);
        return list;
    }

    @Test
    public void blogsListNewestFirstAndOpenWithTheirContentAsText() throws Exception {
        Activity list = blogList();
        RecyclerView blogs = list.findViewById(R.id.list_blog);
        assertEquals("Opening a mobile banking account", rowText(blogs, 0, R.id.blog_title));
        assertEquals("Staying safe during the monsoon", rowText(blogs, 2, R.id.blog_title));
        // Row 0 carries blog 3's picture, which fits the list showing the newest blog first.
        waitForPicture(blogs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.blog_image), BLOG_3_GREEN);

        tapRow(blogs, 0);
        Activity details = next(list);
        assertEquals(BlogDetailsActivity.class, details.getClass());
        assertEquals("Opening a mobile banking account", details.getTitle().toString());
        TextView content = details.findViewById(R.id.blog_details_content);
        waitFor(() -> content.length() > 0);
        assertEquals("Opening a mobile banking account",
                ((TextView) details.findViewById(R.id.blog_details_title)).getText().toString());
        String text = content.getText().toString();
        assertTrue(text, text.contains("Three steps") && text.contains("Bring your ID card"));
        // A text with no angle bracket left shows that the HTML markup was rendered to text rather
        // than shown raw.
        assertFalse(text, text.contains("<"));

        waitForPicture(details.findViewById(R.id.blog_details_image), BLOG_3_GREEN);
    }

    @Test
    public void storedBlogShowsWhenItCannotBeRefreshed() throws Exception {
        Activity list = blogList();
        RecyclerView blogs = list.findViewById(R.id.list_blog);
        tapRow(blogs, 0);
        TextView first = next(list).findViewById(R.id.blog_details_content);
        waitFor(() -> first.length() > 0);

        // The first opening stored the blog, so the second opening, made offline, must fall back
        // to that stored copy.
        goOffline();
        tapRow(blogs, 0);
        Activity again = next(list);
        awaitToast(R.string.no_internet_connection);
        assertEquals("Opening a mobile banking account",
                ((TextView) again.findViewById(R.id.blog_details_title)).getText().toString());
        assertTrue(((TextView) again.findViewById(R.id.blog_details_content)).getText().toString().contains("Three steps"));
    }
}
