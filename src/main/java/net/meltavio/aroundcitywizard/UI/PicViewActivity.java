/*
 * Shows one image, whose URL comes in the launch intent, in a zoomable photo view, and lets the
 * user save it to the pictures folder or share it. onCreate starts an asynchronous Glide load, and
 * its callback stores the decoded bitmap in a field. Save and share both return early until that
 * field is set. Both menu actions ask for the storage permission through RxPermissions. When it is
 * granted, they call saveBitmapToFile and keep the returned path in savedPath, so a second save or
 * a later share reuses the same file instead of writing it again.
 */
package net.meltavio.aroundcitywizard.UI;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;

import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.core.AppConstants;
import net.meltavio.aroundcitywizard.core.StatusBarUtil;
import net.meltavio.aroundcitywizard.widget.photoview.PhotoView;

public class PicViewActivity extends android.support.v7.app.AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Key of the intent extra that onCreate reads the image URL from.
     */
    public String imageUrlKey = "first_img_url";
    PhotoView photoView;
    private String imageUrl;
    /**
     * Null until Glide delivers the image; saveImage and shareImage do nothing while it is null.
     */
    private Bitmap bitmap;
    /**
     * Path of the last successful save, or empty. The first granted save or share fills it, and a
     * permission denial clears it, so the next granted request writes the file again.
     */
    String savedPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // The same URL later decides the file name chosen in saveBitmapToFile.
        imageUrl = getIntent().getExtras().getString(imageUrlKey);

        photoView = (PhotoView) findViewById(R.id.photoView_image);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Only URLs longer than ten characters are loaded. A shorter one leaves the view empty and
        // bitmap null, which keeps the save and share actions inert.
        if (imageUrl.length() > 10) {
            Glide.with(PicViewActivity.this)
                    .asBitmap()
                    .load(imageUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            bitmap = resource;
                            photoView.setImageBitmap(bitmap);
                        }
                    });
        }

        // light status bar icons, layout under the status bar and make it fully transparent
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(this, R.color.fully_transparent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_img_view, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the viewer, and the two entries from menu_img_view start the save
        // and share flows. Each of these consumes the event by returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_save_img:
                saveImage();
                return true;
            case R.id.action_share_img:
                shareImage();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void saveImage() {
        if (bitmap == null)
            return;
        // The permission request is asynchronous, so the result arrives in onNext, possibly after
        // the user answers a system dialog.
        com.tbruyelle.rxpermissions2.RxPermissions rxPermissions = new com.tbruyelle.rxpermissions2.RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean granted) {
                        if (granted) {
                            // Writes only when no earlier save is recorded, so tapping save twice
                            // shows the same path without a second write.
                            if (TextUtils.isEmpty(savedPath))
                                savedPath = saveBitmapToFile();

                            // An empty result from saveBitmapToFile means the folder could not be
                            // created or the file could not be written.
                            if (TextUtils.isEmpty(savedPath))
                                es.dmoral.toasty.Toasty.error(PicViewActivity.this, "保存失败", Toast.LENGTH_SHORT, true).show();
                            else {
                                String msg = "已保存" + ":" + savedPath;
                                es.dmoral.toasty.Toasty.success(PicViewActivity.this, msg, Toast.LENGTH_SHORT, true).show();
                            }
                        } else {
                            savedPath = "";
                            es.dmoral.toasty.Toasty.error(PicViewActivity.this, "此功能，需要文件存储权限！", Toast.LENGTH_SHORT, true).show();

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
     * Shares through a system chooser, using the same file that saveImage produces and writing it
     * first if needed.
     */
    private void shareImage() {
        if (bitmap == null)
            return;
        com.tbruyelle.rxpermissions2.RxPermissions rxPermissions = new com.tbruyelle.rxpermissions2.RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean granted) {
                        if (granted) {
                            if (TextUtils.isEmpty(savedPath))
                                savedPath = saveBitmapToFile();

                            // When the file could not be written, nothing is shared and no message
                            // is shown.
                            if (TextUtils.isEmpty(savedPath))
                                return;

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);

                            File picFile = new File(savedPath);
                            Uri imageUri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                imageUri = FileProvider.getUriForFile(PicViewActivity.this, getPackageName() + ".fileprovider", picFile);
                            else
                                imageUri = Uri.fromFile(picFile);

                            if (imageUri != null) {
                                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                intent.setType("image/*");
                                // The sms_body extra carries the caption for messaging apps.
                                // EXTRA_TEXT below carries the same caption for other apps and is
                                // set even when no stream was attached.
                                intent.putExtra("sms_body", "来自\"周边优荐(nearby-picks.example)\"的分享");
                            }
                            intent.putExtra(Intent.EXTRA_TEXT, "来自\"周边优荐(nearby-picks.example)\"的分享");
                            startActivity(Intent.createChooser(intent, "来自\"周边优荐-App\"的分享"));
                        } else {
                            savedPath = "";
                            es.dmoral.toasty.Toasty.error(PicViewActivity.this, "此功能，需要文件存储权限！", Toast.LENGTH_SHORT, true).show();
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
     * Writes bitmap as a JPEG into a subfolder of AppConstants.picturesDir and returns the full
     * path. It returns an empty string when the folder can't be created or the write throws.
     */
    private String saveBitmapToFile() {
        String savedDir = AppConstants.picturesDir + "/周边优荐/";
        File savedPathDir = new File(savedDir);
        // mkdir creates only the last level, so AppConstants.picturesDir itself has to exist
        // already.
        if (!savedPathDir.exists())
            if (!savedPathDir.mkdir())
                return "";

        // The name comes from the URL's last path segment and the hex hash of the whole URL. For
        // example, ".../a/photo.png" becomes "photo-<hash>.jpg"; a URL with no '/' becomes
        // "<current millis>.jpg". The output is always JPEG whatever the source extension.
        int lastIndex = imageUrl.lastIndexOf('/');
        String imageFilename = "";
        if (lastIndex != -1) {
            String fn = imageUrl.substring(lastIndex + 1);
            int lastIndex2 = fn.lastIndexOf('.');
            if (lastIndex2 != -1)
                imageFilename = fn.substring(0, lastIndex2) + "-" + Integer.toHexString(imageUrl.hashCode()) + ".jpg";
            else
                imageFilename = fn + "-" + Integer.toHexString(imageUrl.hashCode()) + ".jpg";
        } else
            imageFilename = System.currentTimeMillis() + ".jpg";

        String filePath = savedDir + imageFilename;

        File file = new File(filePath);
        // An existing file with the same name, saved earlier from the same URL, is not overwritten;
        // its path is returned as if it had just been saved.
        if (!file.exists()) {
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                // Quality 100 is the highest JPEG setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();

                // Asks the media scanner to index the new file so gallery apps list it. This
                // happens only for a newly written file, not for one found already on disk.
                getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(new File(file.getPath()))));
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception yields "", which callers treat as a failed save; the partial file
                // goes, so a later save writes it again instead of reporting it as saved.
                file.delete();
                return "";
            }
        }

        return filePath;
    }
}
