/*
 * Shows a static about screen. onCreate inflates the layout, sets the toolbar as the action bar
 * with an up arrow, and fills the name, description and version views, taking the version from
 * getVersionName. A back icon in the layout closes the screen. On API 23 and above the status bar
 * is made white with dark icons.
 */
package net.meltavio.aroundcitywizard.UI;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.core.AppUtils;
import net.meltavio.aroundcitywizard.core.StatusBarUtil;

public class AboutActivity extends AppCompatActivity {
    private ImageView logoView;
    private TextView appNameView, descriptionView, versionView;
    ImageView backView;

    /**
     * Reads the installed package's version name from PackageManager. Any exception, such as the
     * package lookup failing, is printed and the localized unknown string is returned instead.
     */
    public String getVersionName() {
        String versionName = null;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // Concatenating with an empty string turns a null version name into the text null, so
            // the view never gets null.
            versionName = "" + packageInfo.versionName;
            return versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return getString(R.string.unknown);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        AppUtils.getCacheDirPath(this, "imgCache");
        getResources().getString(R.string.aliyunFileDomain);

        logoView = findViewById(R.id.mIvLogo);
        appNameView = findViewById(R.id.mTvAppName);
        descriptionView = findViewById(R.id.mTvDescription);
        versionView = findViewById(R.id.mTvVersion);
        versionView.setText(getVersionName());
        descriptionView.setText(R.string.app_share_description);
        appNameView.setText(getString(R.string.app_name));

       backView = findViewById(R.id.mIvLeftIcon);
       backView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // finishAfterTransition exists only from API 21, so older devices fall back to a
               // plain finish.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                   finishAfterTransition();
               } else {
                   finish();
               }
           }
       });

        // The light status bar flag needs API 23; LAYOUT_FULLSCREEN lets the content draw under
        // the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 改变系统字体颜色为黑色
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            //改变状态栏背景颜色
            StatusBarUtil.setStatusBarColor(this, R.color.white);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows an options menu, but no items are inflated into it.
        return true;
    }

}
