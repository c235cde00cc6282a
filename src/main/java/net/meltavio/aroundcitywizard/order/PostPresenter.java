/*
 * Loads posts, tags and recommendations for a PostView and forwards each result or error to it.
 * Each load stores its own Disposable; detach disposes all six and nulls the view, and every
 * callback checks the view before use, so results arriving after detach are dropped. Post pages
 * from loadPosts and loadNewerPosts are delivered on the main thread. When the view enables
 * caching, each such response is also written through PostConverter on its own thread. loadTags
 * and loadPage add no observeOn, so they deliver on whatever thread their repository observable
 * uses.
 */
package net.meltavio.aroundcitywizard.order;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import net.meltavio.aroundcitywizard.Bean.PostJson;
import net.meltavio.aroundcitywizard.Bean.WebTag;
import net.meltavio.aroundcitywizard.network.ApiClient;
import net.meltavio.aroundcitywizard.network.WebApi;
import net.meltavio.aroundcitywizard.database.PostConverter;

import retrofit2.Response;

public class PostPresenter{

    PostView view;
    /**
     * Each Disposable field holds only the latest call of its load method. Calling a load again
     * overwrites the field, so detach cancels only the most recent subscription of each kind.
     */
    Disposable fetchDisposable;
    Disposable pageDisposable;
    Disposable tagsDisposable;
    Disposable tagPostsDisposable;
    Disposable newerPostsDisposable;
    Disposable recommendationsDisposable;

    public PostPresenter(PostView view){
        this.view = view;
        view.attach(this);
    }

    /**
     * Cancels only the loadTagPosts request; the view and the other subscriptions stay in place.
     */
    public void disposeTagPosts(){
        if(tagPostsDisposable != null && !tagPostsDisposable.isDisposed()) tagPostsDisposable.dispose();
    }

    /**
     * Calling this a second time does nothing more, since each dispose is skipped once isDisposed
     * is true and the view is already null.
     */
    public void detach(){
        if(tagsDisposable!=null && !tagsDisposable.isDisposed()){
            tagsDisposable.dispose();
        }

        if(tagPostsDisposable != null && !tagPostsDisposable.isDisposed()){
            tagPostsDisposable.dispose();
        }

        if(fetchDisposable != null && !fetchDisposable.isDisposed()){
            fetchDisposable.dispose();
        }
        if(pageDisposable != null && !pageDisposable.isDisposed()){
            pageDisposable.dispose();
        }
        if(newerPostsDisposable != null && !newerPostsDisposable.isDisposed()){
            newerPostsDisposable.dispose();
        }
        if(recommendationsDisposable != null && !recommendationsDisposable.isDisposed()){
            recommendationsDisposable.dispose();
        }
        if(view !=null){
            view = null;
        }
    }

    public void loadTags(){
        // Tag, page, post and recommendation failures all share showError, so from the call alone
        // the view can't tell which request failed. Tag-post failures go to showTagPostsError
        // instead.
        tagsDisposable = OrderRepository.fetchWebTags().subscribe(new Consumer<ArrayList<WebTag>>() {
            @Override
            public void accept(ArrayList<WebTag> webTags) throws Exception {
                if(view!=null){
                    view.showTags(webTags);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if(view!=null){
                    view.showError(throwable);
                }
            }
        });
    }

    /**
     * Category 1 is sent as 0 and every other value unchanged, e.g. 1 -> 0, 2 -> 2, 3 -> 3, so
     * categories 0 and 1 fetch the same result.
     */
    public void loadPage(int categoryId){
        pageDisposable = OrderRepository.fetchTopPosts(categoryId == 1 ? 0 : categoryId).subscribe(new Consumer<ArrayList<PostJson>>() {
            @Override
            public void accept(ArrayList<PostJson> posts) throws Exception {
                if(view!=null){
                    view.showPostList(posts);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if(view!=null){
                    view.showError(throwable);
                }
            }
        });
    }

    /**
     * A failure reaches showError once, from the error consumer on the main thread.
     */
    public void loadPosts(final int categoryId, String time){
        fetchDisposable = OrderRepository.fetchPostsBefore(categoryId, time)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<ArrayList<PostJson>>>() {
                    @Override
                    public void accept(Response<ArrayList<PostJson>> response) throws Exception {
                        if(view == null) return;
                        // Passes the whole Response, so the view itself handles the HTTP status
                        // and a possibly null body.
                        view.onPostsFetched(response);
                        // If onPostsFetched leads to detach, view is null by now. This second
                        // check keeps isCacheEnabled from being called on null.
                        if(view != null && view.isCacheEnabled()){
                            // Posts are cached on a new thread keyed by category. A null body is
                            // skipped by the thread itself.
                            new SavePostsThread(response.body(), categoryId).start();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if(view!=null){
                            view.showError(throwable);
                        }
                    }
                });
    }


    /**
     * Has its own subscription, as loadTags and loadRecommendations do, so detach disposes all
     * three.
     */
    public void loadNewerPosts(final int categoryId, String time){

        newerPostsDisposable = OrderRepository.fetchPostsAfter(categoryId, time)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<ArrayList<PostJson>>>() {
                    @Override
                    public void accept(Response<ArrayList<PostJson>> response) throws Exception {
                        if(view == null) return;
                        // Newer and older pages go to separate view callbacks but share the same
                        // caching step and category key.
                        view.onNewerPostsFetched(response);
                        if(view != null && view.isCacheEnabled()){
                            // Newer posts are cached under the category id alone, the same key
                            // scheme as loadPosts.
                            new SavePostsThread(response.body(), categoryId).start();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if(view!=null){
                            view.showError(throwable);
                        }
                    }
                });
    }

    /**
     * No observeOn is applied here, so callbacks run on the thread loadCachedPosts emits on.
     */
    public void loadRecommendations(int categoryId, int limit){
        recommendationsDisposable = OrderRepository.loadCachedPosts(categoryId, limit).subscribe(new Consumer<ArrayList<PostJson>>() {
            @Override
            public void accept(ArrayList<PostJson> posts) throws Exception {
                if(view!=null){
                    view.showRecommendations(posts);
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if(view!=null){
                    view.showError(throwable);
                }
            }
        });
    }

    /**
     * Sent with a null second argument and delivered on the main thread; disposeTagPosts cancels
     * it.
     */
    public void loadTagPosts(int tagId){
        tagPostsDisposable = ApiClient.createServiceWithToken(WebApi.class, null, true)
                .getPostsByTag(tagId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<PostJson>>() {
                    @Override
                    public void accept(ArrayList<PostJson> posts) throws Exception {
                        if(view!=null){
                            view.showTagPosts(posts);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if(view==null) return;
                        view.showTagPostsError(throwable);
                    }
                });
    }

    /**
     * Saves one response on its own thread, calling savePost once per item in list order, each
     * with the same category key. A new thread starts for each cached response, so two responses
     * for one category can be saving at the same time.
     */
    private class SavePostsThread extends Thread{

        /**
         * The empty-list initializer is always replaced by the constructor argument, so posts can
         * still be null when run starts.
         */
        private ArrayList<PostJson> posts = new ArrayList<>();
        private int cacheKey = 0;
        public SavePostsThread(ArrayList<PostJson> posts, int key){
            this.posts = posts;
            cacheKey = key;
        }

        @Override
        public void run() {
            if(posts==null) return;
            for (PostJson item : posts){
                PostConverter.savePost(item, cacheKey);
            }
        }
    }


}
