/*
 * Shows one post in detail and lets the user act on it or share it. The post comes from one of
 * three places: AppSession.currentPost handed over by the calling list, a DBFlow row read by
 * loadPostFromDb, or a Retrofit request in loadPostFromNetwork. After a cached copy is shown,
 * refreshPost fetches the server copy through RxJava, rebinds the views, reports the change back
 * to the caller and writes it to the database. cacheFirstImage and the ImageCompressor thread
 * produce thumbData, a JPEG of at most 64 KB that the WeChat and Weibo shares use, with a bundled
 * drawable as the fallback. The post, thumbData and the refresh subscription are shared fields,
 * and releasePostResources clears them on leaving.
 */
package net.meltavio.aroundcitywizard.UI;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.lujun.androidtagview.TagContainerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.meltavio.aroundcitywizard.Bean.MTime;
import net.meltavio.aroundcitywizard.Bean.PostJson;
import net.meltavio.aroundcitywizard.Bean.RelatedJson;
import net.meltavio.aroundcitywizard.MainActivity;
import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.adapter.PostListAdapter;
import net.meltavio.aroundcitywizard.amap.AmapActivity;
import net.meltavio.aroundcitywizard.core.AppSession;
import net.meltavio.aroundcitywizard.core.AppUtils;
import net.meltavio.aroundcitywizard.core.MainThread;
import net.meltavio.aroundcitywizard.core.StatusBarUtil;
import net.meltavio.aroundcitywizard.database.PostConverter;
import net.meltavio.aroundcitywizard.database.PostEntity;
import net.meltavio.aroundcitywizard.database.PostTableAdapter;
import net.meltavio.aroundcitywizard.network.ApiClient;
import net.meltavio.aroundcitywizard.network.WebApi;
import net.meltavio.aroundcitywizard.UI.menu.ActionSheet;
import net.meltavio.aroundcitywizard.UI.menu.MenuItemData;
import net.meltavio.aroundcitywizard.UI.menu.OnItemClickListener;
import net.meltavio.aroundcitywizard.widget.LoadingDialog;
import net.meltavio.aroundcitywizard.widget.htmltextview.HtmlImageGetter;
import net.meltavio.aroundcitywizard.widget.htmltextview.HtmlTextView;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements WbShareCallback so that the Weibo handler, fed from onNewIntent, reports success,
 * cancel or failure through the onWbShare methods below.
 */
public class PostActivity extends BaseActivity implements WbShareCallback {

    /**
     * Intent extra key for the flag telling whether the caller already placed the full post in
     * AppSession.currentPost.
     */
    public String isLoadedKey = "IS_LOADED";
    /**
     * Intent extra key for the post id, read only when the post was not passed in already loaded.
     */
    public String postIdKey = "POST_ID";

    /**
     * data source
     */
    private boolean isLoaded = true;
    /**
     * The post currently shown. It starts as an empty PostJson, is replaced by each load or
     * refresh, and is set to null by releasePostResources; bindPost returns early on null.
     */
    private PostJson post = new PostJson();
    /**
     * whether to cache or not
     */
    boolean cacheWebData = false;
    /**
     * index of the post in the calling list
     */
    int postIndex = -1;

    /**
     * activity vars
     */
    private int catId;
    /**
     * Set from the intent or from restoreState; it stays 0 when the post arrived through
     * AppSession, and loadPostFromNetwork sends no request for values below 1.
     */
    private int postId;
    /**
     * Display date passed by the caller; when this or postStatus is null or empty, the network
     * load derives both from the post's start and end fields.
     */
    private String postDate = "";
    /**
     * Status text shown next to the date; bindPost hides the status view when it is null or empty.
     */
    private String postStatus = "";
    private ImageView backButton;
    private TextView titleView;
    private TextView mobileView;
    private HtmlTextView contentView;
    private TextView addressView;
    private TextView startDateView;
    private TextView statusView;
    private TextView carRouteView;
    private TextView busRouteView;
    private TextView extraView;
    private TextView tipsView;
    private RelativeLayout addressLayout;
    private TextView relatedButton;
    private LinearLayout actionLayout;
    private TextView actionTypeView, actionPriceView;
    private TextView priceView;
    private FrameLayout dateLayout;
    private LinearLayout infoLayout;
    private LinearLayout relatedLayout;
    private View actionDivider;
    /**
     * Image addresses offered to the QQ share; when the list is empty, the post's first image is
     * sent instead.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private RecyclerView relatedRecycler = null;
    Typeface titleTypeface;
    Typeface bodyTypeface;
    boolean useSysFont;
    ImageView mapButton;
    CardView mobileCard;
    CardView addressCard;

    TagContainerLayout tagLayout;

    /**
     * Rest API access
     */
    private WebApi postApi;
    /**
     * JPEG bytes of the post thumbnail, at most 64 KB, written by ImageCompressor on its own
     * thread; while null, the shares build their image from R.drawable.post_thumb.
     */
    private byte[] thumbData = null;
    /**
     * Subscription of the refreshPost chain, stored in onSubscribe and disposed in saveState and
     * releasePostResources so no refresh lands after leaving.
     */
    Disposable disposable;
    /**
     * Non-cancelable dialog shown while a network load runs; it is dismissed on both success and
     * failure of that load.
     */
    private LoadingDialog loadingDialog;

    /**
     * 微信分享
     */
    private IWXAPI wxApi;

    /**
     * 微博分享
     */
    private WbShareHandler weiboHandler;
    /**
     * Receives Tencent share results for both QQ share paths and for onActivityResult; success and
     * error show a toast, while cancel shows nothing.
     */
    IUiListener shareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            Toasty.info(PostActivity.this, "已分享！").show();
        }

        @Override
        public void onError(UiError e) {
            Toasty.error(PostActivity.this, "Error: " + e.errorMessage).show();
        }

        @Override
        public void onCancel() {
        }
    };


    /**
     * Layout inflated for this screen; all view ids looked up in initViews belong to it.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.article_page;
    }

    /**
     * When restored, a post already held in the field is bound again, and a null one is
     * reloaded by postId from the database or the network. Otherwise everything comes from the
     * launching intent's extras.
     */
    @Override
    protected void initState(boolean isRestored) {
        // The dialog is built non-cancelable, so a load cannot be dismissed by the back key and
        // only the network callbacks close it.
        LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(this);
        builder.setMessage("加载中...");
        builder.setCancelable(false);
        loadingDialog = builder.create();

        // The Weibo SDK is installed first, and the share handler is created and registered
        // further down in this method.
        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "");
        WbSdk.install(this, authInfo);

        // Plain service used only by loadPostFromNetwork; refreshPost builds its own services with
        // createServiceWithToken.
        postApi = ApiClient.createService(WebApi.class);

        // The same app id is used both to create the WeChat API object and to register it, and
        // both share menu entries use this object.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        weiboHandler = new WbShareHandler(this);
        weiboHandler.registerApp();
        weiboHandler.setProgressColor(0xff33b5e5);

        // Both options default to true, so without a saved choice posts are cached in the database
        // and the system font is kept.
        cacheWebData = getSharedPreferences("app_options", Context.MODE_PRIVATE)
                .getBoolean("cache_web_data", true);
        useSysFont = getSharedPreferences("app_options", Context.MODE_PRIVATE)
                .getBoolean("use_sys_font", true);

        // Restored branch: post was filled by restoreState, so it is null only when no restore
        // file could be read.
        if (isRestored) {
            if (post == null) {
                post = new PostJson();

                // With caching on, a database copy is bound at once and then checked against the
                // server by refreshPost; a missing or empty row falls back to the network.
                if (cacheWebData) {
                    post = loadPostFromDb(postId);

                    if (this.post != null) {
                        bindPost(post);
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        refreshPost(post);
                    } else {
                        loadPostFromNetwork(postId);
                    }
                } else {
                    loadPostFromNetwork(postId);
                }
            } else {
                // The restored post is bound without a refresh.
                bindPost(post);
            }
        } else {
            // Fresh start: the calling screen supplies date, status, category and list index along
            // with either a loaded post or a post id.
            Bundle bundle = this.getIntent().getExtras();
            this.isLoaded = bundle.getBoolean(isLoadedKey, false);
            this.postDate = bundle.getString("POST_DATE");
            this.postStatus = bundle.getString("POST_STATUS");
            this.catId = bundle.getInt("CAT_ID", 0);
            this.postIndex = bundle.getInt("POST_INDEX", -1);

            // The post object was put into AppSession.currentPost by the caller, so it is bound
            // immediately and then refreshed from the server.
            if (isLoaded) {
                post = AppSession.currentPost;
                bindPost(post);
                refreshPost(post);
            } else {
                // Only this path reads the post id from the intent; without the extra, getInt
                // gives 0 and the network load sends no request.
                postId = bundle.getInt(postIdKey);

                if (cacheWebData) {
                    post = loadPostFromDb(this.postId);

                    if (post != null) {
                        bindPost(post);

                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        refreshPost(post);
                    } else {
                        loadPostFromNetwork(postId);
                    }
                } else {
                    loadPostFromNetwork(postId);
                }
            }
        }

        // Starts thumbnail preparation for whatever post is held now; the network load calls
        // cacheFirstImage again once its reply arrives.
        if (post != null) {
            cacheFirstImage();
        }
    }

    @Override
    protected void initViews() {
        // Looks up every view and wires the back, share and map buttons; the related list is given
        // a horizontal layout manager here, before bindPost sets its adapter.
        backButton = (ImageView) this.findViewById(R.id.page_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress(v);
            }
        });
        this.findViewById(R.id.page_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
        titleView = (TextView) this.findViewById(R.id.page_title_view);

        contentView = (HtmlTextView) this.findViewById(R.id.page_content_view);

        // Custom fonts load only when the use_sys_font option is off; the title face is applied
        // here and the body face later, inside bindPost's content runnable.
        if (!useSysFont) {
            titleTypeface = Typeface.createFromAsset(getAssets(), "fonts/heiti.TTF");
            bodyTypeface = Typeface.createFromAsset(getAssets(), "fonts/Lobster.otf");
            titleView.setTypeface(titleTypeface);
        }

        addressView = (TextView) this.findViewById(R.id.page_address_view);
        mobileView = (TextView) this.findViewById(R.id.page_mobile_view);
        startDateView = (TextView) this.findViewById(R.id.page_date_start_view);
        statusView = (TextView) this.findViewById(R.id.page_date_status_view);
        carRouteView = (TextView) this.findViewById(R.id.page_route_car_view);
        busRouteView = (TextView) this.findViewById(R.id.page_route_bus_view);
        extraView = (TextView) this.findViewById(R.id.page_extra_view);
        tipsView = (TextView) this.findViewById(R.id.page_tips_view);
        dateLayout = this.findViewById(R.id.page_date_layout);
        relatedButton = (TextView) this.findViewById(R.id.page_related_button);
        addressLayout = (RelativeLayout) this.findViewById(R.id.page_address_layout);
        actionLayout = (LinearLayout) this.findViewById(R.id.page_action_layout);
        actionDivider = this.findViewById(R.id.page_action_divider);
        actionTypeView = (TextView) this.findViewById(R.id.page_action_type_view);
        actionPriceView = (TextView) this.findViewById(R.id.page_action_price_view);
        priceView = (TextView) this.findViewById(R.id.page_price_view);
        tagLayout = (TagContainerLayout) this.findViewById(R.id.page_tag_layout);
        infoLayout = (LinearLayout) this.findViewById(R.id.page_info_layout);
        relatedLayout = (LinearLayout) this.findViewById(R.id.page_related_layout);
        relatedRecycler = (RecyclerView) this.findViewById(R.id.page_related_list);
        // Related posts scroll sideways in one row.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        relatedRecycler.setLayoutManager(manager);
        mapButton = this.findViewById(R.id.page_map_button);
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenMap(v);
            }
        });
        mobileCard = this.findViewById(R.id.page_mobile_card);
        addressCard = this.findViewById(R.id.page_address_card);
    }

    /**
     * Left empty; cleanup happens in releasePostResources, called from onDestroy and from the home
     * menu item.
     */
    @Override
    protected void releaseResources() {

    }



    /**
     * Restores the loaded flag, the post ID, the category ID and the cached post.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // Reads the same keys saveState writes; catId and postId must be restored before the cache
        // file name below is built from them.
        this.isLoaded = savedInstanceState.getBoolean("IS_LOADED");
        this.postId = savedInstanceState.getInt("POST_ID");
        this.catId = savedInstanceState.getInt("CAT_ID");
        // Must use the same file path as saveState. The file is keyed by category id and post id,
        // so each screen of one category restores its own post.
        post = (PostJson) AppUtils.loadObject(AppUtils.getCacheDirPath(this, "cache_posts") +
                File.separator + "fn_a_post_restore_" + String.valueOf(this.catId) + "_" + this.postId);
    }

    @Override
    protected void saveState(Bundle outState) {
        // Saves the flag and ids in the bundle and the whole post as a file in the cache_posts
        // directory. For catId 3 and postId 42 the file is fn_a_post_restore_3_42, the name
        // restoreState rebuilds.
        outState.putBoolean("IS_LOADED", isLoaded);
        outState.putInt("POST_ID", postId);
        outState.putInt("CAT_ID", catId);
        AppUtils.saveObject(AppUtils.getCacheDirPath(this, "cache_posts") +
                File.separator + "fn_a_post_restore_" + String.valueOf(this.catId) + "_" + this.postId, this.post);

        // Stops a pending refresh, so its onNext cannot rebind views or write to the database
        // after the state was saved.
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }


    /**
     * Shows the complete bus route text from busRouteView in a dialog with one dismiss button.
     */
    public void clickBusRoute(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setTitle("公交路线");
        builder.setMessage(busRouteView.getText());
        builder.setPositiveButton("知道了", null);
        builder.show();
    }

    /**
     * Same as clickBusRoute, for the driving route text.
     */
    public void clickCarRoute(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setTitle("自驾路线");
        builder.setMessage(carRouteView.getText());
        builder.setPositiveButton("知道了", null);
        builder.show();
    }

    /**
     * Runs the post's action, chosen by its numeric type: 100 opens the map, 300 dials the mobile
     * number, 200, 201, 202 and 205 open the order page, and 400 opens the action link; any other
     * number does nothing.
     */
    public void doPostAction(View view) {
        int actionType = 100;
        try {
            // A type that is not a number, such as an empty string, is logged and the method
            // returns without acting.
            actionType = Integer.valueOf(post.getExtras_post_info().getType());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        String actionLink = post.getExtras_post_info().getActionlink();

        switch (actionType) {
            case 100:
                OpenMap(view);
                break;
            case 300:
                // The number is trimmed before the check, so " 12345 " dials 12345, while "+12345"
                // fails isDigitsOnly and shows the warning toast.
                String mobile = post.getExtras_post_info().getMobile().trim();

                if (!mobile.isEmpty() && TextUtils.isDigitsOnly(mobile)) {
                    Intent i = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + mobile));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } else {
                    Toasty.warning(PostActivity.this, getString(R.string.mobile_is_null)).show();
                }
                break;
            case 200:
            case 201:
            case 202:
            case 205:
                // Add order page
                Intent i = new Intent(PostActivity.this, OrderActivity.class);
                // The order screen receives the post through AppSession.currentPost instead of the
                // intent.
                AppSession.currentPost = post;
                startActivity(i);
                break;
            case 400:
                // web url
                if (!TextUtils.isEmpty(actionLink)) {
                    Uri webPage = Uri.parse(actionLink);
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, webPage);
                    if (myIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(myIntent);
                    } else {
                        Toasty.warning(PostActivity.this, getString(R.string.invalid_url)).show();
                    }
                }
                break;
        }
    }


    /**
     * Dials the trimmed mobile number under the same digit check as action type 300, but an
     * invalid number is ignored without a toast.
     */
    public void OnMobileClick(View view) {
        String mobile = post.getExtras_post_info().getMobile().trim();
        if (!mobile.isEmpty() && TextUtils.isDigitsOnly(mobile)) {
            Intent i = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + mobile));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    /**
     * On Lollipop and later finishAfterTransition plays any shared element return transition
     * before closing; older versions just finish.
     */
    public void onBackPress(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * Hands the whole post to the map screen as a Serializable extra under POST_DATA.
     */
    public void OpenMap(View v) {
        Intent i = new Intent(PostActivity.this, AmapActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("POST_DATA", post);
        i.putExtras(data);
        startActivity(i);
    }

    /**
     * Builds an action sheet from R.menu.shares; each entry shares through one service and then
     * closes the sheet. Does nothing while no post is held.
     */
    private void showShareDialog() {
        if (post == null) {
            return;
        }

        // Full share text of title, excerpt, full content and link; only the system share entry
        // sends it, the others build their own payloads.
        final String sharedText = "来自周边优荐App的分享:\n" + post.getTitle().GetRendered() + "\r\n" +
                post.getExcerpt().GetRendered() + "\r\n\r\n" + post.getContent().GetRendered() + "...\n" +
                post.getLink();

        final ActionSheet actionList = new ActionSheet(this);
        actionList.setTitle(R.string.share_title);
        actionList.setLayoutType(1);
        actionList.setOrientation(LinearLayoutManager.VERTICAL);

        actionList.addMenu(R.menu.shares, new OnItemClickListener() {
            // These fields live in the listener, so the bitmaps, web page object and request are
            // reused and overwritten on every click.
            Bitmap sourceBitmap, thumbBitmap;
            WXWebpageObject webpageObject = new WXWebpageObject();
            WXMediaMessage mediaMessage;
            SendMessageToWX.Req req;

            @Override
            public void onItemClick(MenuItemData item) {
                switch (item.getId()) {
                    case R.id.share_to_wechat_session:
                        // Without the WeChat app installed, a toast is shown and the sheet closes
                        // before any message is built.
                        if (!wxApi.isWXAppInstalled()) {
                            Toast.makeText(getApplicationContext(), "没装微信，分享不了啊!", Toast.LENGTH_SHORT).show();
                            actionList.dismiss();
                            return;
                        }

                        // The message links to the post page and carries the title and excerpt as
                        // its title and description.
                        webpageObject.webpageUrl = post.getLink();

                        mediaMessage = new WXMediaMessage(webpageObject);
                        mediaMessage.title = post.getTitle().GetRendered();
                        mediaMessage.description = post.getExcerpt().GetRendered();

                        // Uses the compressed thumbnail when ready; otherwise the bundled drawable
                        // is scaled to 150 by 150 and converted to JPEG bytes, and the full-size
                        // source is recycled after scaling.
                        if (thumbData != null) {
                            mediaMessage.thumbData = thumbData;
                        } else {
                            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.post_thumb);
                            thumbBitmap = Bitmap.createScaledBitmap(sourceBitmap, 150, 150, true);
                            sourceBitmap.recycle();
                            mediaMessage.thumbData = AppUtils.bitmapToJpegBytes(thumbBitmap, true);
                        }

                        req = new SendMessageToWX.Req();
                        // The transaction id is "webpage" followed by the current time in
                        // milliseconds, so each request gets a distinct id.
                        req.transaction = buildTransactionId("webpage");
                        req.message = mediaMessage;
                        // Session scene sends to a chat; the second entry below is identical
                        // except for the timeline scene.
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        wxApi.sendReq(req);
                        actionList.dismiss();
                        break;

                    case R.id.share_to_wechat_zone:
                        if (!wxApi.isWXAppInstalled()) {
                            Toast.makeText(getApplicationContext(), "没装微信，分享不了啊!", Toast.LENGTH_SHORT).show();
                            actionList.dismiss();
                            return;
                        }

                        webpageObject.webpageUrl = post.getLink();
                        mediaMessage = new WXMediaMessage(webpageObject);
                        mediaMessage.title = post.getTitle().GetRendered();
                        mediaMessage.description = post.getExcerpt().GetRendered();

                        if (thumbData != null) {
                            mediaMessage.thumbData = thumbData;
                        } else {
                            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.post_thumb);
                            thumbBitmap = Bitmap.createScaledBitmap(sourceBitmap, 150, 150, true);
                            sourceBitmap.recycle();
                            mediaMessage.thumbData = AppUtils.bitmapToJpegBytes(thumbBitmap, true);
                        }

                        req = new SendMessageToWX.Req();
                        req.transaction = buildTransactionId("webpage");
                        req.message = mediaMessage;
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        wxApi.sendReq(req);
                        actionList.dismiss();
                        break;

                    case R.id.share_via_qzone:
                        shareToQzone();
                        actionList.dismiss();
                        break;

                    case R.id.share_via_weibo:
                        shareToWeibo();
                        actionList.dismiss();
                        break;

                    case R.id.share_via_qq:
                        shareToQq();
                        actionList.dismiss();
                        break;

                    case R.id.share_via_copy_link:
                        ClipboardManager clipboardManager = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies only the post link; the clip label is the app's package name.
                        clipboardManager.setPrimaryClip(ClipData.newPlainText(getApplicationContext().getPackageName(), post.getLink()));
                        Toast.makeText(getApplicationContext(), R.string.link_copied, Toast.LENGTH_LONG).show();
                        actionList.dismiss();
                        break;

                    case R.id.share_via_system:
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, post.getTitle().GetRendered());
                        sendIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
                        // The chooser lets the user pick any app that accepts plain text, with the
                        // title as subject.
                        startActivity(Intent.createChooser(sendIntent, "分享到"));
                        actionList.dismiss();
                        break;
                }
            }
        });
        actionList.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for request code 10103 are handed to the Tencent SDK, which reports through
        // shareListener; request code 0 with RESULT_OK shows the shared toast.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, intent, shareListener);
        } else if (requestCode == 0 && resultCode == RESULT_OK) {
            Toasty.info(this, "已分享！").show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflate = getMenuInflater();
        inflate.inflate(R.menu.menu_share, menu);
        return true;
    }

    /**
     * The item id is read before the superclass call; home releases the post before navigating
     * back, and the method returns true for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        super.onOptionsItemSelected(item);

        switch (id) {
            case android.R.id.home:
                releasePostResources();
                goBack();
                break;

            case R.id.action_share:
                showShareDialog();
                break;
        }

        return true;
    }


    /**
     * Builds a Tencent share bundle with title, link, excerpt, first image and request type 1,
     * then calls tencent.shareToQQ on the main thread. Nothing happens when
     * MainActivity.tencentAuth is null.
     */
    public void shareToQzone() {
        if (post == null) {
            return;
        }

        final Bundle params = new Bundle();

        params.putString("title", post.getTitle().GetRendered());
        params.putString("targetUrl", post.getLink());
        params.putString("summary", post.getExcerpt().GetRendered());
        params.putString("imageUrl", post.getExtras_post_info().getFirst_img());
        params.putString("imageUrl", post.getExtras_post_info().getFirst_img());
        params.putString("appName", "周边优荐");
        params.putInt("req_type", 1);
        params.putInt("cflag", 0);

        MainThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Tencent tencent = MainActivity.tencentAuth;
                if (tencent != null) {
                    tencent.shareToQQ(PostActivity.this, params, shareListener);
                }
            }
        });
    }

    /**
     * Builds a Tencent share bundle whose imageUrl is a list, then calls tencent.shareToQzone on
     * the main thread; the list copies imageUrls or, when that is empty, holds only the post's
     * first image.
     */
    private void shareToQq() {
        if (post == null) {
            return;
        }

        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", post.getTitle().GetRendered());
        params.putString("summary", post.getExcerpt().GetRendered());
        params.putString("targetUrl", post.getLink());

        ArrayList<String> imgs = new ArrayList<>();
        if (imageUrls.size() > 0) {
            for (int i = 0; i < imageUrls.size(); i++) {
                imgs.add(imageUrls.get(i));
            }
        } else {
            imgs.add(post.getExtras_post_info().getFirst_img());
        }

        params.putStringArrayList("imageUrl", imgs);

        // The extra map carries two empty strings under the keys the Tencent SDK reads from
        // extMap.
        Bundle extMap = new Bundle();
        extMap.putString("hulian_extra_scene", "");
        extMap.putString("hulian_call_back", "");
        params.putBundle("extMap", extMap);

        MainThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Tencent tencent = MainActivity.tencentAuth;
                if (tencent != null) {
                    tencent.shareToQzone(PostActivity.this, params, shareListener);
                }
            }
        });
    }

    /**
     * Shares to Weibo as one text object and one image object; the text holds the title between
     * book-title marks, the link, a tagline and the about_text_end string.
     */
    public void shareToWeibo() {
        if (post == null) {
            return;
        }

        String shareText = "@周边优荐 #推荐了：";
        shareText = shareText + "《";
        shareText = shareText + post.getTitle().GetRendered();
        shareText = shareText + "》 ";
        shareText = shareText + post.getLink();
        shareText = shareText + "\n\n\n城市周边优质生态推荐! ";
        shareText = shareText + getString(R.string.about_text_end);

        TextObject textObject = new TextObject();
        textObject.text = shareText;
        textObject.title = "分享自周边优荐App";
        textObject.actionUrl = post.getLink();
        ImageObject imageObject = new ImageObject();

        // The image is decoded from thumbData when compression has finished, otherwise from the
        // bundled drawable.
        if (thumbData != null) {
            imageObject.setImageObject(BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length));
        } else {
            imageObject.setImageObject(BitmapFactory.decodeResource(getResources(), R.drawable.post_thumb));
        }

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = textObject;
        weiboMessage.imageObject = imageObject;
        weiboHandler.shareMessage(weiboMessage, false);
    }

    /**
     * The Weibo client returns its result as a new intent; doResultIntent reads it and calls back
     * the onWbShare methods of this activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        weiboHandler.doResultIntent(intent, this);
    }

    @Override
    public void onWbShareSuccess() {
        Toasty.info(this, "已分享！").show();
    }

    @Override
    public void onWbShareCancel() {
        Toast.makeText(this, getString(R.string.weibosdk_demo_toast_share_canceled), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWbShareFail() {
        // The failure toast appends a fixed suffix to the string resource.
        Toast.makeText(this,
                getString(R.string.weibosdk_demo_toast_share_failed) + "错误",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the type followed by the current time in milliseconds, or the time alone when type
     * is null.
     */
    private String buildTransactionId(String type) {
        return (type == null) ? (String.valueOf(System.currentTimeMillis())) : (type + System.currentTimeMillis());
    }

    /**
     * Makes a cache file name from the first image address and the post id. For ".../pic.png" and
     * id 7 the file is pic-7-thumb.jpg; a name without a dot such as ".../pic" gives pic-7.jpg; an
     * address without '/' gives the current milliseconds plus .jpg. An existing file is decoded
     * and compressed into thumbData.
     */
    private void cacheFirstImage() {
        if (post != null) {
            final String cacheFolder = AppUtils.getCacheDirPath(PostActivity.this, "imgCache");
            String imgRemote = post.getExtras_post_info().getFirst_img();
            String imgFileName = "";
            String fileFullPath;
            int fend = imgRemote.lastIndexOf('/');

            if (fend != -1) {
                String fileName = imgRemote.substring(fend + 1);
                fend = fileName.lastIndexOf('.');
                if (fend != -1) {
                    fileName = fileName.substring(0, fend);
                    imgFileName = fileName + "-" + post.getId() + "-thumb.jpg";
                } else {
                    imgFileName = fileName + "-" + post.getId() + ".jpg";
                }
            } else {
                imgFileName = System.currentTimeMillis() + ".jpg";
            }

            fileFullPath = cacheFolder + File.separator + imgFileName;
            final File fileObj = new File(fileFullPath);

            if (fileObj.exists()) {
                Bitmap bitmapOfImage = BitmapFactory.decodeFile(fileFullPath);
                ImageCompressor imgComp = new ImageCompressor(bitmapOfImage);
                imgComp.start();
            } else {
                // Addresses of nine characters or fewer, including an empty one, are not
                // downloaded, so thumbData stays null and shares fall back to the bundled
                // drawable.
                if (imgRemote.length() > 9) {
                    // The remote image is requested through a resizing service at 150 by 150, so
                    // Glide receives a small bitmap and the placeholder shows until it arrives.
                    imgRemote = "https://thumbs.example/timthumb.php?src=" + imgRemote;
                    imgRemote = imgRemote + "&w=150&h=150&zc=1&q=50";
                    RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.post_thumb);

                    Glide.with(this)
                            .asBitmap()
                            .apply(requestOptions)
                            .load(imgRemote)
                            .into(
                                    new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                            // The downloaded bitmap feeds ImageCompressor for
                                            // thumbData and is also written as a JPEG at quality
                                            // 80 under the same name, so the next visit finds the
                                            // file and skips the download.
                                            ImageCompressor imgComp = new ImageCompressor(bitmap);
                                            imgComp.start();

                                            File cacheFile = new File(fileFullPath);
                                            try {
                                                FileOutputStream out = new FileOutputStream(cacheFile);
                                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                                                out.flush();
                                                out.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                }
            }
        }
    }

    /**
     * Returns 1 without any request when postId is below 1, and returns 0 once the request is
     * queued. The loading dialog is dismissed on both success and failure; a reply after
     * onDestroy is dropped.
     */
    private int loadPostFromNetwork(final int postId) {
        // Covers the default 0 left when no post id was given.
        if (postId < 1) {
            return 1;
        }

        if (loadingDialog != null) {
            loadingDialog.show();
        }

        // Retrofit runs the callbacks of enqueue on the Android main thread, so they may touch
        // views directly.
        postApi.getPostCall(postId)
                .enqueue(new retrofit2.Callback<PostJson>() {
                    @Override
                    public void onResponse(Call<PostJson> call, Response<PostJson> response) {
                        // A reply that arrives after the screen was left finds its views released.
                        if (isDestroyed()) {
                            return;
                        }
                        PostJson selectedPost = response.body();
                        if (selectedPost != null) {
                            PostActivity.this.post = selectedPost;

                            // Date and status are derived only when the caller did not supply
                            // them, using PostListAdapter.buildStatusAndDate on the trimmed start
                            // and end fields.
                            if (postDate == null || postStatus == null ||
                                    postDate.isEmpty() || postStatus.isEmpty()) {

                                if (PostActivity.this.post != null) {
                                    PostListAdapter.StatusAndDate dateAndStatus =
                                            PostListAdapter.buildStatusAndDate(
                                                    post.getExtras_post_info().getStart1().trim(),
                                                    post.getExtras_post_info().getEnd1().trim());

                                    PostActivity.this.postDate = dateAndStatus.getDate();
                                    PostActivity.this.postStatus = dateAndStatus.getStatus();

                                } else {
                                    PostActivity.this.postStatus = "";
                                    PostActivity.this.postDate = "";

                                }
                            }

                            // Thumbnail preparation is started for the new post before its views
                            // are bound.
                            PostActivity.this.cacheFirstImage();

                            bindPost(PostActivity.this.post);
                        }

                        // Runs even when the body is null, so an empty reply still closes the
                        // dialog and leaves the earlier content.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<PostJson> call, Throwable msg) {
                        // After onDestroy the dialog field is null, so the destroyed check is done
                        // first.
                        if (!isDestroyed() && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });

        return 0;
    }


    /**
     * Reads the DBFlow row whose postId column matches. A missing row or one with empty content
     * returns null, which makes callers fall back to the network.
     */
    public static PostJson loadPostFromDb(int postId) {
        Select select = new Select();
        PostEntity selectedPost = select.from(PostEntity.class)
                .where(PostTableAdapter.postId.is(postId))
                .querySingle();

        if (selectedPost != null) {
            if (!selectedPost.content.isEmpty()) {
                return PostConverter.toPostJson(selectedPost);
            } else {
                return null;
            }
        }

        return null;
    }

    /**
     * Fetches the post's modified time on the IO scheduler, then fetches the full post and
     * delivers it on the main thread. The stored disposable lets saveState and
     * releasePostResources cancel the chain.
     */
    private void refreshPost(final PostJson current) {
        WebApi mWebApi = ApiClient.createServiceWithToken(WebApi.class, null, false);
        mWebApi.getPostModifiedTime(current.getId())
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<MTime, Observable<PostJson>>() {
                    @Override
                    public Observable<PostJson> apply(MTime mTime) throws Exception {
                        // A blank server stamp skips the comparison; both stamps are parsed with
                        // the pattern yyyy-MM-dd'T'HH:mm:ss, and a ParseException is logged before
                        // falling through to the fetch below.
                        if (!TextUtils.isEmpty(mTime.getModified().trim())) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            String oldTime = PostActivity.this.post.getModified().trim();
                            String newTime = mTime.getModified().trim();
                            Date oldDateTime, newDateTime;

                            try {
                                newDateTime = sdf.parse(newTime);
                                oldDateTime = sdf.parse(oldTime);
                                Calendar oldCal = Calendar.getInstance();
                                Calendar newCal = Calendar.getInstance();
                                oldCal.setTime(oldDateTime);
                                newCal.setTime(newDateTime);
                                if (newCal.after(oldCal)) {
                                    return ApiClient.createServiceWithToken(WebApi.class, null, true)
                                            .getPostById(current.getId());
                                } else {
                                    disposable.dispose();
                                    return ApiClient.createServiceWithToken(WebApi.class, null, true)
                                            .getPostById(current.getId());
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        return ApiClient.createServiceWithToken(WebApi.class, null, true)
                                .getPostById(current.getId());

                    }})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PostJson>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so the chain can be cancelled from outside.
                        disposable = d;
                    }

                    @Override
                    public void onNext(PostJson lastPost) {
                        // A new post is rebound; when opened from a list (postIndex not -1), it is
                        // published in AppSession.currentPost and result code 2000 carries the
                        // index, so the caller can update that row.
                        if (lastPost != null) {
                            PostActivity.this.post = lastPost;

                            // update view
                            bindPost(PostActivity.this.post);

                            // set new data to activity
                            if (postIndex != -1) {
                                Intent ret = new Intent();
                                ret.putExtra("POST_INDEX", postIndex);
                                AppSession.currentPost = lastPost;
                                setResult(2000, ret);
                            }

                            // save into cache
                            if (cacheWebData && catId > 0) {
                                PostConverter.savePost(PostActivity.this.post, catId);
                            }
                        }
                    }

                    // Errors are dropped and the post already shown stays on screen.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Compresses a bitmap to JPEG bytes of at most 64 KB on its own thread and stores them in
     * thumbData.
     */
    private class ImageCompressor extends Thread {
        private Bitmap bitmap;

        public ImageCompressor(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            // Qualities tried are 100, then 100 again, 90, 80 and so on down to 20; when options
            // reaches 10 the loop stops without compressing, so 20 is the lowest quality used.
            int options = 100;

            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                // lower the JPEG quality until the thumbnail fits into 64 KB
                while (baos.toByteArray().length > 64 * 1024) {
                    if (options != 10) {
                        baos.reset();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                        options -= 10;
                    } else {
                        break;
                    }
                }

                // If even quality 20 exceeds 64 KB, thumbData is left unchanged and shares use the
                // fallback drawable.
                if (baos.toByteArray().length <= 64 * 1024) {
                    thumbData = baos.toByteArray();
                }

                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Hides the view for an empty value; otherwise sets plain text or text parsed from HTML and
     * shows the view.
     */
    private void setTextOrHide(String value, TextView textView, boolean isHtml) {
        if (value.isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            if (isHtml) {
                textView.setText(Html.fromHtml(value));
            } else {
                textView.setText(value);
            }

            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills every section from the post: each section is hidden when its source field is empty.
     * The content is set after layout, and the related button is wired to the post's related list.
     */
    private void bindPost(PostJson post) {
        if (post == null) return;

        // The info block disappears only when all five fields, address, mobile, start date and
        // both routes, are empty.
        if (TextUtils.isEmpty(post.getExtras_post_info().getAddress()) &&
                TextUtils.isEmpty(post.getExtras_post_info().getMobile()) &&
                TextUtils.isEmpty(post.getExtras_post_info().getStart1()) &&
                TextUtils.isEmpty(post.getExtras_post_info().getRoute1()) &&
                TextUtils.isEmpty(post.getExtras_post_info().getRoute2())) {

            infoLayout.setVisibility(View.GONE);

        } else {
            infoLayout.setVisibility(View.VISIBLE);

        }

        setTextOrHide(post.getTitle().GetRendered().trim(), titleView, false); //load post title

        // load address
        String address = post.getExtras_post_info().getAddress().trim();
        if (TextUtils.isEmpty(address)) {
            addressCard.setVisibility(View.GONE);
        } else {
            addressCard.setVisibility(View.VISIBLE);
            addressView.setText(address);
        }
        // The address layout and map button follow the same trimmed address test as the address
        // card.
        if (!TextUtils.isEmpty(post.getExtras_post_info().getAddress().trim())) {
            addressLayout.setVisibility(View.VISIBLE);
            mapButton.setVisibility(View.VISIBLE);
        } else {
            mapButton.setVisibility(View.GONE);
            addressLayout.setVisibility(View.GONE);
        }

        setTextOrHide(post.getExtras_post_info().getRoute1().trim(), busRouteView, false);
        setTextOrHide(post.getExtras_post_info().getRoute2().trim(), carRouteView, false);

        //load tips
        String tips = post.getExtras_post_info().getTips();
        // Tips are shown with a "# " prefix.
        if (tips.isEmpty()) {
            tipsView.setVisibility(View.GONE);
        } else {
            tipsView.setText("# " + tips);
            tipsView.setVisibility(View.VISIBLE);
        }

        // bind price
        String basePrice = post.getExtras_post_info().getPrice1().trim();
        int index;
        index = basePrice.indexOf(";");
        if (index != -1) {
            basePrice = basePrice.substring(0, index);
        }
        if (basePrice.isEmpty()) {
            priceView.setVisibility(View.GONE);
        } else {

            priceView.setVisibility(View.VISIBLE);
            priceView.setText("￥" + basePrice);
        }

        // bind mobile
        String mobile = post.getExtras_post_info().getMobile().trim();
        if (TextUtils.isEmpty(mobile)) {
            mobileCard.setVisibility(View.GONE);
        } else {
            mobileCard.setVisibility(View.VISIBLE);
            mobileView.setText(mobile);
        }

        //fill the tags
        bindTags();

        // load start date
        if (postDate != null && !postDate.isEmpty()) {

            startDateView.setText(postDate);
            startDateView.setVisibility(View.VISIBLE);

            if (postStatus == null || postStatus.isEmpty()) {
                statusView.setVisibility(View.GONE);
            } else {
                statusView.setText(postStatus);
                statusView.setVisibility(View.VISIBLE);
            }
            dateLayout.setVisibility(View.VISIBLE);
        } else {
            dateLayout.setVisibility(View.GONE);
        }

        // load action buttons
        if (post.getExtras_post_info().getType().isEmpty() || post.getExtras_post_info().getType().equals("0")) {
            actionLayout.setVisibility(View.GONE);
            actionDivider.setVisibility(View.GONE);
        } else {
            actionLayout.setVisibility(View.VISIBLE);
            actionDivider.setVisibility(View.VISIBLE);

            // The action price reads as the free label for "" or "0", and a pure number gets the
            // yuan unit, so "80" becomes 80元.
            if (basePrice.isEmpty() || basePrice.equals("0")) {
                basePrice = "免费";
            } else if (TextUtils.isDigitsOnly(basePrice)) {
                if (!basePrice.endsWith("元")) {
                    basePrice = basePrice + "元";
                }
            }

            try {
                int action = Integer.valueOf(post.getExtras_post_info().getType());

                switch (action) {

                    // Type 100 sets only the type label; the price label keeps whatever text it
                    // already had.
                    case 100:
                        actionTypeView.setText("路线");
                        break;

                    case 300:
                        actionTypeView.setText("打电话咨询");
                        actionPriceView.setText(basePrice);
                        break;

                    case 200:
                    case 201:
                        actionTypeView.setText("购买");
                        actionPriceView.setText(basePrice);
                        break;

                    case 202:
                        actionTypeView.setText("预定");
                        actionPriceView.setText(basePrice);
                        break;

                    case 205:
                        actionTypeView.setText("我要参加");
                        actionPriceView.setText(basePrice);
                        break;

                    case 400:
                        actionTypeView.setText("购买");
                        actionPriceView.setText(basePrice);
                        break;

                    // Unknown numeric types hide the action bar, matching doPostAction, which does
                    // nothing for them.
                    default:
                        actionLayout.setVisibility(View.GONE);
                        actionDivider.setVisibility(View.GONE);
                        break;
                }
            } catch (NumberFormatException exception) {
                exception.printStackTrace();
            }
        }

        // load related post
        if (post.getExtras_post_info().getPost_related().size() > 0) {
            relatedLayout.setVisibility(View.VISIBLE);
            RelatedAdapter relatedAdapter = new RelatedAdapter(
                    PostActivity.this.post.getExtras_post_info().getPost_related(),
                    PostActivity.this);
            relatedRecycler.setAdapter(relatedAdapter);
        } else {
            relatedLayout.setVisibility(View.GONE);
        }

        // load content
        if (!post.getContent().GetRendered().isEmpty()) {
            // Posted to the view so it runs after layout, when getWidth returns the measured
            // width. With a width of 1080 and paddings of 32 each, images are scaled to 1016
            // pixels.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    contentView.setTextSize(16);

                    if (!useSysFont) {
                        contentView.setTypeface(bodyTypeface);
                    }

                    int specWidth = contentView.getWidth() -
                            contentView.getPaddingRight() - contentView.getPaddingLeft();
                    HtmlImageGetter imgGetter = new HtmlImageGetter(contentView, specWidth);
                    contentView.setHtml(PostActivity.this.post.getContent().GetRendered().trim(), imgGetter, PostActivity.this);
                }
            });
        }


        // The related list is captured when the listener is created, so a click sends the list of
        // the post bound at that time.
        relatedButton.setOnClickListener(new View.OnClickListener() {
            ArrayList<RelatedJson> relatedList = post.getExtras_post_info().getPost_related();

            @Override
            public void onClick(View v) {
                if (PostActivity.this.post == null) {
                    return;
                }

                // PostAboutListActivity receives the list as the related_json extra; a click after
                // releasePostResources does nothing.
                Intent i = new Intent(getApplicationContext(), PostAboutListActivity.class);
                i.putExtra("related_json", relatedList);
                startActivity(i);
            }
        });
    }

    /**
     * Reads the post field, not the post passed to bindPost. "a;b" gives two tags; a string of
     * separators such as ";" splits into an empty array, and the tags are hidden.
     */
    public void bindTags() {
        String tags = post.getExtras_post_info().getFeature().trim();

        if (tags.isEmpty()) {
            tagLayout.setVisibility(View.GONE);
        } else {
            String[] tagsArray = tags.split(";");
            if (tagsArray.length > 0) {
                tagLayout.setTags(tagsArray);
                tagLayout.setVisibility(View.VISIBLE);
            } else {
                tagLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lists up to five price rows in a dialog; a row appears only when its price is non-empty.
     * Price "80", unit "person" and content "adult" give the row 80元/person, then adult, each on
     * its own line.
     */
    public void showPrice(View v) {
        String price1 = "";
        //// 1
        String unit1 = post.getExtras_post_info().getUnit1();

        if (!TextUtils.isEmpty(unit1)) {
            unit1 = "元/" + unit1 + "\n";
        }

        if (!TextUtils.isEmpty(post.getExtras_post_info().getPrice1())) {
            price1 = post.getExtras_post_info().getPrice1() +
                    unit1 + post.getExtras_post_info().getContent1() + "\n";
        }

        //// 2
        String unit2 = post.getExtras_post_info().getUnit2();
        if (!TextUtils.isEmpty(unit2)) {
            unit2 = "元/" + unit2 + "\n";
        }

        if (!TextUtils.isEmpty(post.getExtras_post_info().getPrice2())) {
            price1 = price1 +
                    post.getExtras_post_info().getPrice2() +
                    unit2 + post.getExtras_post_info().getContent2() + "\n";
        }

        //// 3
        String unit3 = post.getExtras_post_info().getUnit3();
        if (!TextUtils.isEmpty(unit3)) {
            unit3 = "元/" + unit3 + "\n";
        }

        if (!TextUtils.isEmpty(post.getExtras_post_info().getPrice3())) {
            price1 = price1 +
                    post.getExtras_post_info().getPrice3() +
                    unit3 + post.getExtras_post_info().getContent3() + "\n";
        }

        //// 4
        String unit4 = post.getExtras_post_info().getUnit4();
        if (!TextUtils.isEmpty(unit4)) {
            unit4 = "元/" + unit4 + "\n";
        }

        if (!TextUtils.isEmpty(post.getExtras_post_info().getPrice4())) {
            price1 = price1 +
                    post.getExtras_post_info().getPrice4() +
                    unit4 + post.getExtras_post_info().getContent4() + "\n";
        }

        //// 5
        String unit5 = post.getExtras_post_info().getUnit5();
        if (!TextUtils.isEmpty(unit5)) {
            unit5 = "元/" + unit5 + "\n";
        }

        if (!TextUtils.isEmpty(post.getExtras_post_info().getPrice5())) {
            price1 = price1 +
                    post.getExtras_post_info().getPrice5() +
                    unit5 + post.getExtras_post_info().getContent5() + "\n";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setTitle("价格");
        builder.setMessage(price1);
        builder.setPositiveButton("知道了", null);
        builder.show();
    }

    /**
     * Cancels the refresh, clears AppSession.currentPost, thumbData, the image list and the held
     * views and services. The null checks let it run again from onDestroy after the home item
     * already called it.
     */
    protected void releasePostResources() {
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }

        // clean activity
        AppSession.currentPost = null;
        if (this.thumbData != null) {
            thumbData = null;
        }

        //clean picture cache
        if (imageUrls != null) {
            imageUrls.clear();
            imageUrls = null;
        }

        post = null;
        contentView = null;
        postApi = null;
        weiboHandler = null;
        loadingDialog = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * On Android M and later the layout draws behind the status bar with dark status icons, and
     * StatusBarUtil sets the bar color.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // deal with status bar color changing
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(this, R.color.statusBarView);
        }
    }

    /**
     * Releases the post state and then the shared Tencent instance, when MainActivity created one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePostResources();

        Tencent tencent = MainActivity.tencentAuth;
        if (tencent != null) {
            tencent.releaseResource();
        }
    }
}
