/*
 * Shows the profile and sharing screen: the logged-in user's name and round avatar, links to other
 * screens, and a share sheet. The avatar flow runs in this order: showAvatarDialog picks the
 * gallery (request 1000) or the camera (1001), then onActivityResult calls cropImage (1002), then
 * handleCropResult, which shows, stores and uploads the picture. Fields such as cameraFile,
 * cameraUri and cropFile carry state from starting an activity to handling its result. The share
 * sheet sends a fixed title, URL and summary to the clipboard, Weibo, QQ, Qzone, WeChat chat or
 * moments, or the system chooser, using SDK objects set up in onCreate.
 */
package net.meltavio.aroundcitywizard.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tbruyelle.rxpermissions2.RxPermissions;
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
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import net.meltavio.aroundcitywizard.Bean.HeaderImageUpdate;
import net.meltavio.aroundcitywizard.Bean.WebResult;
import net.meltavio.aroundcitywizard.MainActivity;
import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.UI.AboutActivity;
import net.meltavio.aroundcitywizard.UI.AppSettingActivity;
import net.meltavio.aroundcitywizard.UI.ContactActivity;
import net.meltavio.aroundcitywizard.UI.LogonActivity;
import net.meltavio.aroundcitywizard.UI.MyOrderListActivity;
import net.meltavio.aroundcitywizard.UI.ShopsActivity;
import net.meltavio.aroundcitywizard.UI.menu.ActionSheet;
import net.meltavio.aroundcitywizard.UI.menu.MenuItemData;
import net.meltavio.aroundcitywizard.UI.menu.OnItemClickListener;
import net.meltavio.aroundcitywizard.core.AppSession;
import net.meltavio.aroundcitywizard.core.AppUtils;
import net.meltavio.aroundcitywizard.core.MainThread;
import net.meltavio.aroundcitywizard.network.ApiClient;
import net.meltavio.aroundcitywizard.network.WebApi;

/**
 * 分享和设置界面Fragment
 */
public class ShareProfileFragment extends Fragment implements WbShareCallback {
    private RelativeLayout shareLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout contactLayout;
    private RelativeLayout marketLayout;
    /**
     * Holds the subscription of the latest avatar upload so that onDestroy can dispose it.
     */
    Disposable disposable;
    private IWXAPI wxApi;
    private WbShareHandler weiboShareHandler;
    private CardView orderCard;
    private ImageView headerImage;
    private TextView nameText;
    private ImageView settingsImage;
    /**
     * Created in showAvatarDialog before the dialog opens; openCamera reads it and so needs that
     * call first.
     */
    private File cameraFile = null;
    private RxPermissions permissions;
    /**
     * Set when the camera is launched and read back when result 1001 arrives. The photo is written
     * to this URI, and the result intent's data is not used.
     */
    public Uri cameraUri;
    public Uri cropUri;
    /**
     * Output file of the latest crop; handleCropResult decodes it when result 1002 arrives.
     */
    private File cropFile = null;
    /**
     * Newest cropped avatar. refreshUserInfo prefers it over the session's stored bitmap, so the
     * new picture stays shown after onResume.
     */
    private Bitmap headerBitmap = null;
    private CardView shopCard;
    /**
     * Shared by shareToQQ, shareToQzone and the 10103 branch of onActivityResult. Completion shows
     * a success toast, an error shows its message, and cancel is ignored.
     */
    IUiListener tencentListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            Toast.makeText(getContext(), "分享 成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError error) {
            Toast.makeText(getContext(), "Error: " + error.errorMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * With type = "webpage" and a clock of 1234 ms this gives "webpage1234". With null it gives just
     * "1234".
     */
    private String buildTransactionId(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /** Create a File for saving an image or video */
    private File createImageFile() {
        // The folder sits under the app's external cache directory; mkdir creates only that last
        // level.
        String storagePath = getActivity().getExternalCacheDir()+ "/周边优荐/";
        File destDir = new File(storagePath);
        if (!destDir.exists()) {
            destDir.mkdir();
        }
        // Named by the current time in milliseconds, for example 1234.jpg at a clock of 1234.
        File mediaFile = new File(storagePath, System.currentTimeMillis()+ ".jpg");
        try {
            // Deleting any file with that name first means the caller always gets a newly created,
            // empty file.
            if (mediaFile.exists()){
                mediaFile.delete();
            }
            mediaFile.createNewFile();
        } catch (IOException ex) {
            ex.printStackTrace();
            Toast.makeText(getContext(),"出错啦",Toast.LENGTH_SHORT).show();
        }
        return mediaFile;
    }
    /**
     * The caller's sampleSize is applied to both dimensions. With 2, a 320x320 crop decodes to
     * 160x160.
     */
    private BitmapFactory.Options createSampleOptions(int sampleSize) {
        // 调用系统的GC自动回收内存
        System.gc();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 养成好习惯，时刻要小心内存溢出的问题
        opts.inPurgeable = true;
        /**
         * 当inSampleSize >= 2 时， 采样width = 原图宽 / inSampleSize ,
         * 采样height = 原图高 / inSampleSize
         */
        opts.inSampleSize = sampleSize;

        return opts;
    }

    /**
     * Runs from onCreateView and onResume, so coming back from the login or settings screens
     * updates the header. The displayed name is the user's name if it is not empty, otherwise the
     * mobile number, otherwise the login prompt. When logged out, the order card is hidden and the
     * placeholder icon is loaded with Glide.
     */
    private void refreshUserInfo() {
        RequestOptions options = new RequestOptions().centerCrop();
        boolean isLoggedIn = AppSession.getInstance().isLoggedIn(); // 判断是否登录
        if (isLoggedIn) {
            String name = AppSession.currentUser.getName();
            String mobile = AppSession.currentUser.getMobile();
                if(!name.isEmpty()){
                nameText.setText(name);
            }else if(!mobile.isEmpty()) {
                nameText.setText(mobile);
            }else{
                nameText.setText("请登录");
            }
            Bitmap avatar = AppSession.currentUser.getImageHeaderBitmap();
            // A crop made in this fragment wins over the bitmap kept in the session user.
            if(headerBitmap != null)
                avatar = headerBitmap;
            if (avatar != null) {
                Bitmap round = AppUtils.toCircleBitmap(avatar);
                headerImage.setImageBitmap(round);

            } else {
                Glide.with(this).load(R.drawable.ic_group_white_48px).apply(options).into(headerImage);
            }
            orderCard.setVisibility(View.VISIBLE);
        } else {
            orderCard.setVisibility(View.GONE);
            nameText.setText("请登录");
            Glide.with(this).load(R.drawable.ic_group_white_48px).apply(options).into(headerImage);
        }
    }

    /**
     * Asks for the CAMERA permission through RxPermissions and, if it is granted, starts the
     * capture activity with request code 1001. The photo goes to cameraFile.
     */
    private void openCamera() {

        // If the file was removed since showAvatarDialog, a new empty one is made in its place.
        if (!cameraFile.exists())
            cameraFile = createImageFile();
        permissions = new RxPermissions(ShareProfileFragment.this);
        permissions.request(android.Manifest.permission.CAMERA).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean granted) {
                if (granted) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        cameraUri = FileProvider.getUriForFile(getActivity(), "net.meltavio.aroundcitywizard.fileprovider", cameraFile);
                    } else {
                        cameraUri = Uri.fromFile(cameraFile);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    startActivityForResult(intent, 1001);
                } else {
                    Toasty.error(getContext(), "没有拍照权限，取法启动相机！").show();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Sends the avatar as a Base64 string together with the user's mobile number and device id.
     * The session's request parameters, with req set to user_update_header and the user's token
     * added, go as headers. The call runs on the io scheduler and its reply is handled on the main
     * thread.
     */
    private void uploadHeader(Bitmap bitmap) {
        String b64 = AppUtils.bitmapToBase64(bitmap);
        HeaderImageUpdate param = new HeaderImageUpdate();
        param.mobile = AppSession.currentUser.getMobile();
        param.did = AppSession.getInstance().getDeviceId();
        param.image = b64;
        Map<String, String> parameters = AppSession.getInstance().buildRequestParams();
        parameters.put("req", "user_update_header");
        parameters.put("token", AppSession.currentUser.getToken());
        ApiClient.createServiceWithHeaders(WebApi.class, parameters, true)
                .updateHeaderImage(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WebResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // onDestroy disposes it, so no reply reaches a fragment that has gone.
                        disposable = d;
                    }

                    @Override
                    public void onNext(WebResult webResult) {
                        // Success is a result string equal to "ok" in any letter case; any other
                        // value shows the failure toast.
                        if (webResult.getResult().equalsIgnoreCase("ok")) {

                            Toast.makeText(getContext(), "头像上传成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), "头像上传失败", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getContext(), "头像更新错误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Builds the Qzone share Bundle with req_type 1, the shared title, summary and target URL, and
     * a one-item list with the image URL. The share call is posted to the main-thread handler and
     * skipped without notice when MainActivity.tencentAuth is null.
     */
    private void shareToQzone() {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", getString(R.string.share_title));
        params.putString("summary", getString(R.string.share_content));
        params.putString("targetUrl", getString(R.string.share_url));
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(getString(R.string.share_image_url));
        params.putStringArrayList("imageUrl", imageUrls);
        Bundle extMap = new Bundle();
        extMap.putString("hulian_extra_scene", "");
        extMap.putString("hulian_call_back", "");
        params.putBundle("extMap", extMap);

        MainThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.tencentAuth != null) {
                    MainActivity.tencentAuth.shareToQzone(getActivity(), params, tencentListener);
                }
            }
        });
    }

    /**
     * 打开android market，进入本应用程序的页面
     */
    public void openAppMarket() {
        Uri uri = Uri.parse("market://details?id=" + getActivity().getApplication().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }


    /**
     * 保存照片，显示到页面
     */
    protected void handleCropResult(File croppedFile) {
        // Decodes the crop at half size, shows it as a circle and stores it as Base64 in the
        // session user, which is saved to the user file. It then uploads the same bitmap. A failed
        // save is only printed and does not stop the upload.
        if (croppedFile != null) {
            headerBitmap = BitmapFactory.decodeFile(croppedFile.getPath(), createSampleOptions(2));
            Bitmap round = AppUtils.toCircleBitmap(headerBitmap);
            headerImage.setImageBitmap(round);
            AppSession.currentUser.setImgHeader(AppUtils.bitmapToBase64(headerBitmap));
            try {
                AppSession.getInstance().saveUser(AppSession.currentUser, AppSession.userFileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            uploadHeader(headerBitmap);
        }
    }

    /**
     * 显示设置头像对话框
     */
    public void showAvatarDialog() {

        // Made once and reused by later camera shots, since openCamera only replaces it when the
        // file is gone.
        if (cameraFile == null)
            cameraFile = createImageFile();

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle("设置头像");

        String[] items = new String[]{"选择本地照片", "拍照"};
        builder.setNegativeButton("取消", null);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 picks from the gallery with request 1000; item 1 goes through openCamera.
                switch (which) {
                    case 0:
                        Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
                        intentFromGallery.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

                        startActivityForResult(intentFromGallery, 1000);

                        break;
                    case 1:
                        openCamera();
                        break;
                }
            }
        });

        builder.create().show();

    }

    /**
     * 裁切图片
     */
    protected void cropImage(Uri uri) {
        // Each crop writes to a new file, so cropFile always points at the latest output.
        cropFile = createImageFile();
        final Intent intent = new Intent("com.android.camera.action.CROP");
        // From Android 7 the crop app gets a content URI for cropFile, with the right to read the
        // picture and to write the output (granted through the clip data that carries it).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cropUri = FileProvider.getUriForFile(getActivity(), "net.meltavio.aroundcitywizard.fileprovider", cropFile);
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, cropUri));
        } else {
            cropUri = Uri.fromFile(cropFile);
        }
        // The input is either cameraUri or the gallery URI returned for request 1000.
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 aspect and 320x320 output make a square avatar; handleCropResult then halves it.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        startActivityForResult(intent, 1002);
    }
    /**
     * Same route as shareToQzone: the Bundle is built here and the call is posted to the main
     * thread, but the QQ request carries a single imageUrl string, an app name and cflag 0.
     */
    public void shareToQQ() {
        final Bundle params = new Bundle();
        params.putString("title", getString(R.string.share_title));
        params.putString("targetUrl", getString(R.string.share_url));
        params.putString("summary", getString(R.string.share_content));
        params.putString("imageUrl", getString(R.string.share_image_url));
        params.putString("appName", "周边优荐App");
        params.putInt("req_type", 1);
        params.putInt("cflag", 0);
        MainThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.tencentAuth != null) {
                    MainActivity.tencentAuth.shareToQQ(getActivity(), params, tencentListener);
                }
            }
        });
    }



    /**
     * Only RESULT_OK is handled, so a cancelled pick, shot or crop ends the avatar flow without a
     * message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 10103:
                    Tencent.onActivityResultData(requestCode, resultCode, data, tencentListener);
                    break;

                // The camera result is found through the saved cameraUri and is cropped next.
                case 1001:
                    if (cameraUri != null) {
                        cropImage(cameraUri);
                    }
                    break;
                case 1000:
                    // The gallery returns the chosen picture's URI in the result data.
                    cropImage(data.getData());
                    break;
                case 1002:
                    if (cropFile != null)
                        handleCropResult(cropFile);
                    break;
                // Request code 0 is treated as a finished share and only shows the success toast.
                case 0:
                    Toast.makeText(getContext(), "分享 成功", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Installs the Weibo SDK with its app key and redirect URL, creates and registers the WeChat
     * API, and registers the Weibo share handler with a progress colour. This has to run before
     * the share sheet is used, since shareToWeibo and the WeChat cases use wxApi and
     * weiboShareHandler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WbSdk.install(getContext(),new AuthInfo(getContext(), "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", ""));
        wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        weiboShareHandler = new WbShareHandler(getActivity());
        weiboShareHandler.registerApp();
        weiboShareHandler.setProgressColor(0xff33b5e5);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
     View fragmentView = inflater.inflate(R.layout.fragment_share_profile, container ,false);
        aboutLayout = (RelativeLayout) fragmentView.findViewById(R.id.about_layout);
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent aboutIntent = new Intent(getContext(), AboutActivity.class);
                startActivity(aboutIntent);
            }
        });

        contactLayout = (RelativeLayout) fragmentView.findViewById(R.id.contact_layout);
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent contactIntent = new Intent(getContext(), ContactActivity.class);
                startActivity(contactIntent);
            }
        });

        marketLayout = (RelativeLayout) fragmentView.findViewById(R.id.market_layout);
        marketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openAppMarket throws when no market app is installed; any Throwable ends in the
                // warning toast.
                try {
                    openAppMarket();
                } catch (Throwable e) {
                    Toasty.warning(getActivity(), "在手机没找到应用市场").show();
                }
            }
        });
        orderCard = (CardView)fragmentView.findViewById(R.id.my_order_lay);
        orderCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent orderIntent = new Intent(getContext(), MyOrderListActivity.class);
                startActivity(orderIntent);

            }
        });
        shopCard = (CardView)fragmentView.findViewById(R.id.shop_card_lay);
        shopCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shop screen opens only for a logged-in user; otherwise a warning asks them
                // to log in.
                if(AppSession.getInstance().isLoggedIn()) {
                    Intent shopIntent = new Intent(getContext(), ShopsActivity.class);
                    startActivity(shopIntent);
                }else{
                    Toasty.warning(getContext(), "请先登录").show();
                }
            }
        });
        shareLayout = (RelativeLayout) fragmentView.findViewById(R.id.share_layout);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ActionSheet actionSheet = new ActionSheet(getActivity());
                actionSheet.setTitle(R.string.dialog_title_share_to);
                actionSheet.setLayoutType(1);
                actionSheet.setOrientation(1);

                actionSheet.addMenu(R.menu.menu_dialog_share_menu, new OnItemClickListener() {
                    @Override
                    public void onItemClick(MenuItemData item) {
                        SendMessageToWX.Req req;
                        WXMediaMessage msg;
                        Bitmap thumb;
                        WXWebpageObject webpage = new WXWebpageObject();
                        // Each case dismisses the sheet itself; an item id that matches no case
                        // leaves it open.
                        switch (item.getId()) {
                            case R.id.menu_copy_url:
                                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setPrimaryClip(ClipData.newPlainText(getContext().getPackageName(), getString(R.string.share_url)));
                                Toast.makeText(getContext(), R.string.copy_success, Toast.LENGTH_LONG).show();
                                actionSheet.dismiss();
                                break;
                            case R.id.menu_sina:
                                shareToWeibo();
                                actionSheet.dismiss();
                                break;
                            case R.id.menu_tencent:
                                shareToQQ();
                                actionSheet.dismiss();
                                break;
                            case R.id.menu_qzone:
                                shareToQzone();
                                actionSheet.dismiss();
                                break;
                            case R.id.menu_wechat:
                                // Without WeChat installed, only a warning is shown and no request
                                // is sent.
                                if (!wxApi.isWXAppInstalled()) {
                                    Toasty.warning(getContext(), "没装微信，分享不了啊").show();
                                    actionSheet.dismiss();
                                    break;
                                }
                                webpage.webpageUrl = getString(R.string.share_url);
                                msg = new WXMediaMessage(webpage);
                                msg.title = getString(R.string.share_title);
                                msg.description = getString(R.string.share_content);
                                // The launcher icon is scaled to a 150x150 thumbnail. The
                                // full-size source is recycled once the copy exists, and the
                                // thumbnail is sent as JPEG bytes.
                                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                                thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                                bmp.recycle();
                                msg.thumbData = AppUtils.bitmapToJpegBytes(thumb,true);
                                req = new SendMessageToWX.Req();
                                req.transaction = buildTransactionId("webpage");
                                req.message = msg;
                                // WXSceneSession sends to a chat; the moments case below differs
                                // only in WXSceneTimeline and its toast.
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                wxApi.sendReq(req);
                                actionSheet.dismiss();
                                break;
                            case R.id.menu_wechat_moments:
                                if (!wxApi.isWXAppInstalled()) {
                                    Toast.makeText(getContext(), "没装微信，分享不了啊!", Toast.LENGTH_SHORT).show();
                                    actionSheet.dismiss();
                                    break;
                                }
                                webpage = new WXWebpageObject();
                                webpage.webpageUrl = getString(R.string.share_url);
                                msg = new WXMediaMessage(webpage);
                                msg.title = getString(R.string.share_title);
                                msg.description = getString(R.string.share_content);
                                 bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                                 thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                                bmp.recycle();
                                msg.thumbData = AppUtils.bitmapToJpegBytes(thumb,true);
                                req = new SendMessageToWX.Req();
                                req.transaction = buildTransactionId("webpage");
                                req.message = msg;
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                wxApi.sendReq(req);
                                actionSheet.dismiss();
                                break;
                            // A plain-text intent through the system chooser lets any installed
                            // app receive the share message.
                            case R.id.menu_system:
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.action_share));
                                String shareBody = getString(R.string.share_msg_contents);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                startActivity(Intent.createChooser(sendIntent, getString(R.string.action_share)));
                                actionSheet.dismiss();
                                break;
                        }
                    }
                });
                actionSheet.show();

            }
        });
        headerImage = (ImageView) fragmentView.findViewById(R.id.headerImage);
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The avatar flow needs currentUser; handleCropResult and uploadHeader read it
                // without a null check.
                if (AppSession.currentUser != null && AppSession.getInstance().isLoggedIn()) {
                    showAvatarDialog();
                } else {
                    Intent logonIntent = new Intent(getActivity(), LogonActivity.class);
                    startActivity(logonIntent);
                }
            }
        });
        nameText = (TextView) fragmentView.findViewById(R.id.name);
        // Must run after orderCard, headerImage and nameText are found, since refreshUserInfo
        // writes to all three.
        refreshUserInfo();
        settingsImage = (ImageView) fragmentView.findViewById(R.id.settings);
        settingsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingsIntent = new Intent(getContext(), AppSettingActivity.class);
                startActivity(settingsIntent);
            }
        });

        return fragmentView;
    }

    /**
     * Releases the shared Tencent instance's resources and cancels an upload still in flight.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (MainActivity.tencentAuth != null) {
            MainActivity.tencentAuth.releaseResource();
        }
        if(disposable != null && !disposable.isDisposed())
        {
            disposable.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    /**
     * WbShareCallback outcomes for shareToWeibo; each one only shows a toast.
     */
    @Override
    public void onWbShareCancel() {
        Toast.makeText(getContext(),getString(R.string.weibosdk_demo_toast_share_canceled), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWbShareFail() {
        Toast.makeText(getContext(),getString(R.string.weibosdk_demo_toast_share_failed) + "错误", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWbShareSuccess() {
        Toast.makeText(getContext(),getString(R.string.weibosdk_demo_toast_share_success), Toast.LENGTH_SHORT).show();
    }

    public void shareToWeibo() {
        String shareContent = "@周边优荐 " + "#推荐了：" + "《";
        shareContent += getString(R.string.share_title) + "》 " + getString(R.string.share_url) +  "  \n\n\n";
        shareContent += getString(R.string.share_content);

        TextObject textObject = new TextObject();
        textObject.text = shareContent;
        textObject.title = getString(R.string.share_title);
        textObject.actionUrl = getString(R.string.share_url);
        ImageObject imageObject = new ImageObject();
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        imageObject.setImageObject(bm);
        // 初始化从第三方到微博的消息请求
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        weiboMultiMessage.textObject = textObject;
        weiboMultiMessage.imageObject = imageObject;
        // 发送请求消息到微博，唤起微博分享界面
        weiboShareHandler.shareMessage(weiboMultiMessage, false);
    }
}
