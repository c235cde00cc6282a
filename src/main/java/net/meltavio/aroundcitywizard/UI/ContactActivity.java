/*
 * Contact screen that fetches two contact values from the server and offers an SMS shortcut.
 * onCreate builds the toolbar and views, shows the current msg and value strings, which start
 * empty, then calls loadContactInfo. Its result arrives on the main thread, replaces those fields
 * and redraws the two text views. The floating button opens an SMS composer addressed to msg with
 * a preset body. onDestroy disposes the network subscription, and the toolbar up arrow finishes
 * the activity.
 */
package net.meltavio.aroundcitywizard.UI;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import net.meltavio.aroundcitywizard.Bean.WebResult;
import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.core.AppSession;
import net.meltavio.aroundcitywizard.core.StatusBarUtil;
import net.meltavio.aroundcitywizard.network.ApiClient;
import net.meltavio.aroundcitywizard.network.WebApi;

public class ContactActivity extends AppCompatActivity {
    private TextView contentView,msgView,valueView;
    private String contentHtml = "";
    private String msg = "";
    private String value = "";
    private Disposable disposable;

    /**
     * Resolves the device id and sends it to the contact endpoint. The Disposable is stored so
     * onDestroy can cancel the request.
     */
    private void loadContactInfo() {
        String deviceId = AppSession.getInstance().resolveDeviceId(this);
        ApiClient.createServiceWithToken(WebApi.class, null, true)
                .getContact(deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WebResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(WebResult webResult) {
                        // When the result check passes, each field is replaced only if the server
                        // sent a non-empty value, so a blank reply keeps what is shown. A failing
                        // result changes nothing and shows no message.
                        if(webResult.getResult().equalsIgnoreCase("")) {
                            if (!TextUtils.isEmpty(webResult.getMsg()))
                            msg = webResult.getMsg();
                            if (!TextUtils.isEmpty(webResult.getValue()))
                            value = webResult.getValue();
                            updateViews();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network errors only show a warning toast; the views keep their previous
                        // text.
                        Toasty.warning(ContactActivity.this, getString(R.string.network_problem)).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void sendSms(String defaultMsg) {
        // msg is used as the SMS recipient, the same string shown in the mobile text view.
        // defaultMsg fills the message body through the sms_body extra.
        Uri smsToUri = Uri.parse("smsto:" + msg);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", defaultMsg);
        startActivity(intent);
    }
    private void updateViews() {
        msgView.setText(msg);
        valueView.setText(value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("");
        contentView = findViewById(R.id.mTvContent);
        contentView.setText(Html.fromHtml(contentHtml));
        msgView = findViewById(R.id.mTvMobile);
        valueView = findViewById(R.id.mTvEmail);



        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSms("给周边优荐的反馈:");
            }
        });

        // Draws the empty defaults first so the views have text before the request returns.
        updateViews();
        loadContactInfo();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 改变系统字体颜色为黑色
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            //改变状态栏背景颜色
            StatusBarUtil.setStatusBarColor(this, R.color.white);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a late network reply from updating the views of a destroyed activity.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow arrives as android.R.id.home. It closes the screen with a
        // transition on API 21 and above, or with a plain finish before that.
        if (id == android.R.id.home) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
