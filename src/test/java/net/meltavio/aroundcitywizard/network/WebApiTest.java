/*
 * Robolectric tests that call WebApi through ApiClient against the stub server and check both the
 * decoded replies and the headers each service sends. The first test covers categories, a paged
 * post query with its total headers, a search and a nearby query. The second shows that a token or
 * header map goes only with the service it was created with, so a later service created without
 * one sends none. All calls run synchronously through blockingFirst.
 */
package net.meltavio.aroundcitywizard.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.meltavio.aroundcitywizard.Bean.NearbyPost;
import net.meltavio.aroundcitywizard.Bean.PostJson;
import net.meltavio.aroundcitywizard.Bean.WebCategory;
import net.meltavio.aroundcitywizard.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebApiTest {

    @Test
    public void appCallsGetTheServersDataComputedFromTheRequest() throws Exception {
        TestSupport.server();
        WebApi api = ApiClient.createServiceWithToken(WebApi.class, null, true);

        // hide_empty drops the category without posts; orderby=slug
        List<String> slugs = new ArrayList<>();
        for (WebCategory category : api.getCategories().blockingFirst()) {
            slugs.add(category.GetSlug());
        }
        assertEquals("[a-featured, food, shops, sights, snacks, stay, x-internal]", slugs.toString());

        // Asks for page 1 of posts before the given time. The WordPress-style headers report two
        // matching posts on one page, and the first post, id 103, comes back with its order item
        // and related post decoded.
        Response<ArrayList<PostJson>> page = api.getPostsBefore(1, "2024-03-11T00:00:00").blockingFirst();
        assertEquals("2", page.headers().get("X-WP-Total"));
        assertEquals("1", page.headers().get("X-WP-TotalPages"));
        assertEquals(103, page.body().get(0).getId());
        assertEquals("城墙骑行体验", page.body().get(0).getTitle().GetRendered());
        assertEquals("45", page.body().get(0).getExtras_post_info().getOrderItem().get(0).price);
        assertEquals("钟楼夜景观光", page.body().get(0).getExtras_post_info().getPost_related().get(0).getTitle());

        List<Integer> found = new ArrayList<>();
        for (PostJson post : api.searchPosts("小吃").blockingFirst()) {
            found.add(post.getId());
        }
        // The search returns ids 102 and 107, in the server's order.
        assertEquals("[102, 107]", found.toString());

        List<String> near = new ArrayList<>();
        // The count and the coordinates are passed as 5 and a latitude/longitude string pair, and
        // the post ids come back as strings in the order the server returns them.
        for (NearbyPost post : api.getNearbyPosts(5, "34.26", "108.94").blockingFirst()) {
            near.add(post.getPost_id());
        }
        assertEquals("[101, 102, 105, 103, 107]", near.toString());
    }

    @Test
    public void aServiceSendsOnlyItsOwnTokenAndHeaders() throws Exception {
        StubServer server = TestSupport.server();
        ApiClient.createServiceWithToken(WebApi.class, "token-1", true).getCategories().blockingFirst();
        // The token travels as a header named token.
        assertEquals("token-1", server.lastHeader("token"));
        ApiClient.createServiceWithToken(WebApi.class, null, true).getCategories().blockingFirst();
        // A later service created without a token sends no token header, so the first service's
        // token did not carry over.
        assertNull(server.lastHeader("token"));

        ApiClient.createServiceWithHeaders(WebApi.class, Collections.singletonMap("req", "update_check"), true).getCategories().blockingFirst();
        assertEquals("update_check", server.lastHeader("req"));
        ApiClient.createServiceWithHeaders(WebApi.class, null, true).getCategories().blockingFirst();
        // In the same way, a null header map sends no req header, even after a service that did
        // send one.
        assertNull(server.lastHeader("req"));
    }
}
