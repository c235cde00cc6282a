/*
 * Declares the Retrofit endpoints the app calls, relative to the base URL set in ApiClient: JSON
 * POSTs for shop, user and order actions, and GETs for categories, tags, posts, nearby posts and
 * update checks. Methods returning Observable need a service built with the RxJava call adapter,
 * which ApiClient adds when isRxJava is true. Retrofit serializes each @Body with the Gson
 * converter and sends the listed headers.
 */
package net.meltavio.aroundcitywizard.network;

import io.reactivex.Observable;

import java.util.ArrayList;

import net.meltavio.aroundcitywizard.Bean.EnWebUser;
import net.meltavio.aroundcitywizard.Bean.HeaderImageUpdate;
import net.meltavio.aroundcitywizard.Bean.MTime;
import net.meltavio.aroundcitywizard.Bean.NearbyPost;
import net.meltavio.aroundcitywizard.Bean.OrderUpdate;
import net.meltavio.aroundcitywizard.Bean.PostBody;
import net.meltavio.aroundcitywizard.Bean.PostJson;
import net.meltavio.aroundcitywizard.Bean.UpdateInfo;
import net.meltavio.aroundcitywizard.Bean.WebCategory;
import net.meltavio.aroundcitywizard.Bean.WebResult;
import net.meltavio.aroundcitywizard.Bean.WebTag;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface WebApi {

	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("acme-extension/shop/api_sxsfdssss23x_xs2YUGH")
	Observable<WebResult> postShopRequest(@Body PostBody postBody);
   
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("acme-extension/shop/api_sxsMJNCSX3x_xs2YUGH")
	Observable<WebResult> getShopApplicationList(@Body PostBody postBody);

	/**
	 * The login reply is parsed into EnWebUser rather than the WebResult the other user POSTs
	 * return.
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("acme-extension/user/login")
	Observable<EnWebUser> login(@Body PostBody postBody);
	
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("acme-extension/user/update_header")
	Observable<WebResult> updateHeaderImage(@Body HeaderImageUpdate request);

	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("acme-extension/user/logout")
	Observable<WebResult> logout(@Body PostBody postBody);

	/**
	 * Asks for one page of at most 100 categories, sorted ascending by slug, with empty ones
	 * hidden; any beyond that page are not fetched.
	 */
	@GET("669e40b854e5ed89bc374e62800f507d/categories?fields=id,name,parent,slug&per_page=100&order=asc&orderby=slug&hide_empty=true")
	Observable<ArrayList<WebCategory>> getCategories();

	/**
	 * The same single page of at most 100 tags, with empty ones hidden.
	 */
	@GET("669e40b854e5ed89bc374e62800f507d/tags?hide_empty=true&per_page=100")
	Observable<ArrayList<WebTag>> getTags();
	
	/**
	 * Retrofit leaves a null query argument out of the URL.
	 */
	@GET("acme-extension/tools/v_n_s_jlsjkk25689123dfs")
	Observable<WebResult> queryTools(@Query("query")String query);

	/**
	 * Every posts request here repeats the same fields list, so a change to the wanted fields must
	 * be made in each annotation.
	 */
	@GET("669e40b854e5ed89bc374e62800f507d/posts?fields=id,slug,date,modified,link,categories,title.rendered,content.rendered,excerpt.rendered,extras_post_info")
	Observable<ArrayList<PostJson>> getPostsByInclude(@Query("include")String include);
	
	/**
	 * Wraps the list in Retrofit's Response so the caller can read status and headers as well as
	 * the posts, as getPostsBefore does too.
	 */
	@GET("669e40b854e5ed89bc374e62800f507d/posts?fields=id,slug,date,modified,link,categories,title.rendered,content.rendered,excerpt.rendered,extras_post_info")
	Observable<Response<ArrayList<PostJson>>> getPostsAfter(@Query("categories")int categoryId, @Query("after")String afterReq);

	@GET("669e40b854e5ed89bc374e62800f507d/posts?fields=id,slug,date,modified,link,categories,title.rendered,content.rendered,excerpt.rendered,extras_post_info")
	Observable<Response<ArrayList<PostJson>>> getPostsBefore(@Query("categories")int categoryId, @Query("before")String beforeReq);

	@GET("669e40b854e5ed89bc374e62800f507d/posts?fields=id,slug,date,modified,link,categories,title.rendered,content.rendered,excerpt.rendered,extras_post_info")
	Observable<ArrayList<PostJson>> getPostsByTag(@Query("tags")int tagId);

	/**
	 * Sends tags and categories together; unlike the category and tag lists, no per_page value is
	 * sent.
	 */
	@GET("669e40b854e5ed89bc374e62800f507d/posts?fields=id,slug,date,modified,link,categories,title.rendered,content.rendered,excerpt.rendered,extras_post_info")
	Observable<ArrayList<PostJson>> getPostsByTagAndCategory(@Query("tags")int tagId, @Query("categories")int categoryId);

	@GET("669e40b854e5ed89bc374e62800f507d/posts/{id}?fields=id,slug,date,modified,link,categories,title.rendered,content.rendered,excerpt.rendered,extras_post_info")
	Observable<PostJson> getPostById(@Path("id")int postId);

	/**
	 * Returns Call instead of Observable, so it can run without the call adapter factory.
	 */
	@GET("669e40b854e5ed89bc374e62800f507d/posts/{id}?fields=id,slug,date,modified,link,categories,title.rendered,content.rendered,excerpt.rendered,extras_post_info")
	Call<PostJson> getPostCall(@Path("id")int postId);
	
	@GET("669e40b854e5ed89bc374e62800f507d/posts?fields=id,slug,date,modified,link,categories,title.rendered,content.rendered,excerpt.rendered,extras_post_info")
	Observable<ArrayList<PostJson>> searchPosts(@Query("search")String searchString);

	@GET("acme-extension/user/verification")
	Observable<WebResult> verifyUser(@Query("query")String query);
	
	/**
	 * Sent form-encoded as a single extra field, unlike the JSON POSTs.
	 */
	@FormUrlEncoded
	@POST("acme-extension/user/time")
	Observable<WebResult> updateTime(@Field("extra")String extra);
	
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("acme-extension/order/create")
	Observable<WebResult> createOrder(@Body PostBody postBody);

	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("acme-extension/order/query")
	Observable<WebResult> queryOrder(@Body PostBody postBody);

	/**
	 * Takes an OrderUpdate body, where create and query take PostBody.
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("acme-extension/order/update")
	Observable<WebResult> updateOrder(@Body OrderUpdate postBody);
	
	@GET("acme-extension/user/contact")
	Observable<WebResult> getContact(@Query("did")String did);

	/**
	 * Sits under a different path prefix from the other endpoints; latitude and longitude go out
	 * as strings, distance as an int.
	 */
	@GET("acme_plugin/v1/post")
	Observable<ArrayList<NearbyPost>> getNearbyPosts(@Query("dis")int distance, @Query("lat")String lat, @Query("lng")String lng);

	/**
	 * All three values go out as query parameters of a GET, and Retrofit omits any that are null.
	 */
	@GET("acme-extension/user/update")
	Observable<UpdateInfo> checkUpdate(
			@Query("did")String did, 
			@Query("splash_url")String splashUrl, 
			@Query("version")String version);
	
	/**
	 * Requests only the modified field of one post, parsed into MTime.
	 */
	@GET("669e40b854e5ed89bc374e62800f507d/posts/{id}?fields=modified")
	Observable<MTime> getPostModifiedTime(@Path("id")int postId);
}
