/*
 * Loads the shop application list through a two-step request chain. The first call returns an
 * encrypted code, which is decrypted with the user's mobile and joined with part of the device id
 * into a signing key for the second call's body. Decryption and signing run on a new thread; the
 * reply is parsed from JSON on the main thread and handed to the view. Any error in either step,
 * including a non-ok first result or an empty decrypted code, resubscribes the whole chain before
 * onError is reached.
 */
package net.meltavio.aroundcitywizard.order;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.meltavio.aroundcitywizard.Bean.PostBody;
import net.meltavio.aroundcitywizard.Bean.ShopItem;
import net.meltavio.aroundcitywizard.Bean.WebResult;
import net.meltavio.aroundcitywizard.network.ApiClient;
import net.meltavio.aroundcitywizard.network.WebApi;
import net.meltavio.aroundcitywizard.core.AesUtils;
import net.meltavio.aroundcitywizard.core.AppSession;

public class ShopPresenter {
    io.reactivex.disposables.Disposable disposable;
    /**
     * Rewritten on the flatMap thread by each attempt that gets a code; after retries it holds the
     * key of the last such attempt.
     */
    String signKey;
    ShopView view;
    public ShopPresenter(ShopView view){
        this.view = view;
        view.attach(this);
    }
    public void loadShopApplications(final String loginMobile){
        Map params = AppSession.getInstance().buildRequestParams();
        // Dereferences AppSession.currentUser, which must be set; the flatMap below also reads its
        // token, expiry and mobile.
        params.put("mobile", AppSession.currentUser.getMobile());
        // The first response carries the encrypted code that signs the shop list request.
        ApiClient.createServiceWithHeaders(WebApi.class, params, true)
                .updateTime(AppSession.currentLocation != null ? AppSession.currentLocation.getAddress() : "")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .flatMap(new Function<WebResult, Observable<WebResult>>() {
                    @Override
                    public Observable<WebResult> apply(WebResult webResult) throws Exception {
                        PostBody body = new PostBody();
                        Map headers = AppSession.getInstance().buildRequestParams();
                        if(webResult.getResult().equalsIgnoreCase("ok")){
                            webResult.getTime();
                            Map<String, String> data = new HashMap<String, String>();
                            data.put("login_mobile",loginMobile);
                            data.put("start", "");
                            data.put("end", "");
                            data.put("token", AppSession.currentUser.getToken());
                            data.put("expire", AppSession.currentUser.getToken_expire_time());
                            String value = AesUtils.decryptVerifyCode(webResult.getValue().trim(), AppSession.currentUser.getMobile());
                            // An empty decrypted code becomes an error so that retry re-runs the
                            // chain from the first request.
                            if(TextUtils.isEmpty(value)) return Observable.error(new Throwable("retry"));
                            // substring(2,10) takes eight characters, at indices 2 through 9, and
                            // throws if the device id is shorter than 10 characters.
                            signKey = value + AppSession.getInstance().getDeviceId().substring(2,10);
                            body.setData(data, signKey);
                            headers.put("req","get_new_shop_application_list");
                            headers.put("mobile", AppSession.currentUser.getMobile());
                            headers.put("token", AppSession.currentUser.getToken());
                            return ApiClient.createServiceWithHeaders(WebApi.class, headers, true)
                                    .getShopApplicationList(body);
                        }else{
                            return Observable.error(new Throwable("retry"));
                        }

                    }
                })
                .retry(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WebResult>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(WebResult webResult) {
                // A result other than OK still calls showShops, with an empty list, rather than
                // showError.
                ArrayList<ShopItem> items = new ArrayList<>();
                if (webResult.getResult().
                        equalsIgnoreCase("OK")) {
                    items = new Gson().fromJson(webResult.getValue(), new TypeToken<ArrayList<ShopItem>>() {}.getType());
                }
                view.showShops(items);
            }

            @Override
            public void onError(Throwable e) {
                // Reached only after the retries are used up, or by an error raised after them;
                // the view gets the error as its toString text.
                view.showError(e.toString());
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
