/*
 * Callbacks a PostPresenter drives. Post pages arrive as raw Retrofit responses; tags,
 * recommendations and other lists arrive as ArrayLists. Tag-post failures have their own error
 * method. isCacheEnabled is asked after each page to decide whether to save it.
 */
package net.meltavio.aroundcitywizard.order;

import java.util.ArrayList;

import net.meltavio.aroundcitywizard.Bean.PostJson;
import net.meltavio.aroundcitywizard.Bean.WebTag;

import retrofit2.Response;

public interface PostView extends ViewAttacher<PostPresenter> {
    boolean isCacheEnabled();
    void onPostsFetched(Response<ArrayList<PostJson>> response);
    void onNewerPostsFetched(Response<ArrayList<PostJson>> response);
    void showError(Throwable throwable);
    void showTags(ArrayList<WebTag> tagList);
    void showRecommendations(ArrayList<PostJson> posts);
    void showTagPosts(ArrayList<PostJson> posts);
    void showTagPostsError(Throwable error);
    void showPostList(ArrayList<PostJson> posts);
}
