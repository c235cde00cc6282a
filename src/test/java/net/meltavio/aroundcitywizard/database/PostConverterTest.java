/*
 * Robolectric tests that save posts through PostConverter into the app database and load them
 * back, grouped by the number passed to savePost and loadPosts. The first test checks a round trip
 * of title, action link and related posts, and that saving twice keeps one post. It also checks
 * that another group stays empty and that deleting the tables empties the group. The second test
 * checks the load order: newest date first, with an empty date last.
 */
package net.meltavio.aroundcitywizard.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raizlabs.android.dbflow.sql.language.Delete;

import java.util.List;

import net.meltavio.aroundcitywizard.Bean.PostJson;
import net.meltavio.aroundcitywizard.Bean.RelatedJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// APP.onCreate opens the database (FlowManager.init), as on a device.
@RunWith(RobolectricTestRunner.class)
public class PostConverterTest {

    @Test
    public void savedPostLoadsWithItsRelatedPostsUntilTheTablesAreDeleted() {
        PostJson post = new PostJson();
        post.setId(7);
        post.getTitle().SetRendered("Old Town Walk");
        post.getExtras_post_info().setActionlink("https://www.acme.example/go/7");
        RelatedJson related = new RelatedJson();
        related.setId(8);
        related.setTitle("Bell Tower");
        post.getExtras_post_info().getPost_related().add(related);

        PostConverter.savePost(post, 3);
        // The same id saved twice loads as one post, so saving an id that is already stored does
        // not duplicate it.
        PostConverter.savePost(post, 3); // the second save updates the rows

        List<PostJson> posts = PostConverter.loadPosts(3);
        assertEquals(1, posts.size());
        assertEquals("Old Town Walk", posts.get(0).getTitle().GetRendered());
        assertEquals("https://www.acme.example/go/7", posts.get(0).getExtras_post_info().getActionlink());
        assertEquals("Bell Tower", posts.get(0).getExtras_post_info().getPost_related().get(0).getTitle());
        // Group 4 was never saved to.
        assertTrue(PostConverter.loadPosts(4).isEmpty());

        Delete.tables(PostEntity.class, RelatedPostEntity.class, Place.class);
        assertTrue(PostConverter.loadPosts(3).isEmpty());
    }

    @Test
    public void postsOfEqualOrUnparsableDatesLoadNewestFirst() {
        // 32 posts of three dates, in an order whose sort once broke the comparator's contract; one undated
        String days = "12213232222221123113332333231322";
        // The loop runs one step past the string's end, giving 32 dated posts plus a 33rd, id 132,
        // with an empty date.
        for (int i = 0; i <= days.length(); i++) {
            PostJson post = new PostJson();
            post.setId(100 + i);
            // Each digit becomes the day of the month, so there are three distinct dates with many
            // ties.
            post.setDate(i < days.length() ? "2024-03-0" + days.charAt(i) + "T10:00:00" : "");
            PostConverter.savePost(post, 5);
        }
        List<PostJson> posts = PostConverter.loadPosts(5);
        assertEquals(33, posts.size());
        // Index 0 holds the latest day and index 31 the earliest, and the undated post sorts after
        // every dated one at index 32.
        assertEquals("2024-03-03T10:00:00", posts.get(0).getDate());
        assertEquals("2024-03-01T10:00:00", posts.get(31).getDate());
        assertEquals("", posts.get(32).getDate());
    }
}
