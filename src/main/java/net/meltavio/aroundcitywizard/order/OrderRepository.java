/*
 * Wraps the app's web API and local post cache as RxJava observables that do their work on the IO
 * scheduler and deliver results on the Android main thread. Each post-list method builds a
 * token-carrying WebApi service through ApiClient and returns that call directly. The order lookup
 * chains two requests. First a time update returns an encrypted session value. Then a query_order
 * call sends a body encrypted with a key built from that value and the device id. The same key
 * decrypts the returned order list, so both steps share it through a one-element array captured by
 * their functions.
 */
package net.meltavio.aroundcitywizard.order;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.meltavio.aroundcitywizard.Bean.OrderInfo;
import net.meltavio.aroundcitywizard.Bean.PostBody;
import net.meltavio.aroundcitywizard.Bean.PostJson;
import net.meltavio.aroundcitywizard.Bean.WebResult;
import net.meltavio.aroundcitywizard.Bean.WebTag;
import net.meltavio.aroundcitywizard.network.ApiClient;
import net.meltavio.aroundcitywizard.network.WebApi;
import net.meltavio.aroundcitywizard.database.PostConverter;
import net.meltavio.aroundcitywizard.core.AppSession;
import net.meltavio.aroundcitywizard.core.AppUtils;
import net.meltavio.aroundcitywizard.core.AesUtils;

import retrofit2.Response;

public class OrderRepository {

    //根据类型获取推文列表
    public static Observable<Response<ArrayList<PostJson>>> fetchPostsBefore(int categoryId, String time) {
        // An empty or null time is replaced by the current ISO time, so paging backwards starts
        // from now.
        if(TextUtils.isEmpty(time)) time = AppUtils.currentIsoTime();
        return ApiClient
                .createServiceWithToken(WebApi.class, null, true)
                .getPostsBefore(categoryId, time)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Mirrors fetchPostsBefore but requests posts after the given time; an empty time also
     * defaults to now.
     */
    public static Observable<Response<ArrayList<PostJson>>> fetchPostsAfter(int categoryId, String time) {
        if(TextUtils.isEmpty(time)) time = AppUtils.currentIsoTime();
        return ApiClient
                .createServiceWithToken(WebApi.class, null, true)
                .getPostsAfter(categoryId, time)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The offset argument is not used, so each call yields whatever PostConverter.loadPosts
     * returns for the category.
     */
    public static Observable<ArrayList<PostJson>> loadCachedPosts(final int categoryId, int offset) {
        return Observable.create(new ObservableOnSubscribe<ArrayList<PostJson>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<PostJson>> e) throws Exception {
                // Emits a single cached list; an exception thrown by loadPosts reaches subscribers
                // as onError through Observable.create.
                e.onNext(PostConverter.loadPosts(categoryId));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ArrayList<PostJson>> fetchTopPosts(int categoryId) {
        Observable<ArrayList<PostJson>> observable;
        // A positive category asks for tag 29 posts within that category; zero or a negative id
        // asks for tag 29 across all categories.
        if(categoryId > 0)
            observable = ApiClient.createServiceWithToken(WebApi.class, null, true)
                    .getPostsByTagAndCategory(29, categoryId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        else
            observable = ApiClient.createServiceWithToken(WebApi.class, null, true)
                    .getPostsByTag(29)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }

    public static Observable<ArrayList<WebTag>> fetchWebTags() {
        return ApiClient.createServiceWithToken(WebApi.class, null, true)
                .getTags()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the user's decrypted orders, or an empty list when the order query does not answer
     * OK.
     */
    public static Observable<List<OrderInfo>> fetchOrders(final String mobile) {
        Map<String, String> header = AppSession.getInstance().buildRequestParams();
        // This first request's header carries the logged-in user's mobile, while the query body
        // later uses the mobile argument.
        header.put("mobile", AppSession.currentUser.getMobile());
        AMapLocation location = AppSession.currentLocation;
        // Key used to decrypt the order list of this call's query_order request
        final String[] orderKey = {""};
        // Sends the current address, or an empty string before any location fix exists.
        return ApiClient.createServiceWithHeaders(WebApi.class, header, true)
                .updateTime(location!=null?location.getAddress():"")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .flatMap(new Function<WebResult, Observable<WebResult>>() {
                    @Override
                    public Observable<WebResult> apply(WebResult webResult) throws Exception {
                        PostBody postBody = new PostBody();
                        Map<String, String> headers = AppSession.getInstance().buildRequestParams();
                        // A non-OK reply becomes an error, and so does a value that decrypts to
                        // nothing, so that retry(3) below resubscribes.
                        if(!webResult.getResult().equalsIgnoreCase("ok")){
                            return Observable.error(new Throwable("retry"));
                        }
                        webResult.getTime();
                        String sessionKey = AesUtils.decryptVerifyCode(webResult.getValue().trim(), AppSession.currentUser.getMobile());
                        if(TextUtils.isEmpty(sessionKey)) {
                            return Observable.error(new Throwable("retry"));
                        }
                        Map<String, String> param = new HashMap<>();
                        param.put("mobile", mobile);
                        param.put("token", AppSession.currentUser.getToken());
                        param.put("location", AppSession.currentLocation==null?"":AppSession.currentLocation.getAddress());
                        // The key is the decrypted value plus the 8 characters at indices 2 to 9
                        // of the device id. It is kept in orderKey because the map step below
                        // reads it, not this local. A device id shorter than 10 characters throws
                        // here.
                        orderKey[0] = sessionKey + AppSession.getInstance().getDeviceId().substring(2, 10);
                        // setData encrypts the parameter map with the derived key before the body
                        // is posted.
                        postBody.setData(param, orderKey[0]);
                        headers.put("req", "query_order");
                        headers.put("mobile", AppSession.currentUser.getMobile());
                        return ApiClient.createServiceWithHeaders(WebApi.class, headers, true)
                                .queryOrder(postBody);
                    }
                })
                .retry(3)
                .map(new Function<WebResult, List<OrderInfo>>() {
                    @Override
                    public List<OrderInfo> apply(WebResult webResult) throws Exception {
                        List<OrderInfo> orders = new ArrayList<>();
                        // A query reply that is not OK yields an empty list instead of an error.
                        // Errors thrown in this map come after retry, so they are not retried.
                        if(!webResult.getResult().equalsIgnoreCase("OK")) return orders;
                        String encryptedOrders = webResult.getValue();
                        if(TextUtils.isEmpty(encryptedOrders))
                            throw new Exception("返回数据错误");
                        // This must use the same key that encrypted the request body, which is the
                        // one set above.
                        String json = AesUtils.aesDecrypt(orderKey[0], encryptedOrders);
                        // Gson parses the decrypted JSON array into OrderInfo objects; malformed
                        // JSON throws and reaches the subscriber as onError.
                        List<OrderInfo> list = new Gson().fromJson(json, new TypeToken<List<OrderInfo>>(){}.getType());
                        orders.addAll(list);
                        return orders;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }
}
