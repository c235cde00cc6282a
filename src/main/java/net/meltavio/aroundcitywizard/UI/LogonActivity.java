/*
 * Runs a phone login in two steps, each a chain of network calls run on io threads and delivered
 * on the main thread. Both steps check the typed mobile through checkedMobile and read the device
 * id. Each then calls updateTime for an encrypted value and a server time, decrypts that value
 * with the mobile into a signature, and builds an AES key from the signature plus eight device id
 * characters. The code request sends the encrypted mobile and time to verifyUser; the login sends
 * code and password to login.
 */
package net.meltavio.aroundcitywizard.UI;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import net.meltavio.aroundcitywizard.Bean.EnWebUser;
import net.meltavio.aroundcitywizard.Bean.PostBody;
import net.meltavio.aroundcitywizard.Bean.WebResult;
import net.meltavio.aroundcitywizard.Bean.WebUser;
import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.core.AesUtils;
import net.meltavio.aroundcitywizard.core.AppSession;
import net.meltavio.aroundcitywizard.core.AppUtils;
import net.meltavio.aroundcitywizard.core.LogUtils;
import net.meltavio.aroundcitywizard.network.ApiClient;
import net.meltavio.aroundcitywizard.network.WebApi;
import net.meltavio.aroundcitywizard.widget.LoadingDialog;
import net.meltavio.aroundcitywizard.widget.TimerButton;

/**
 * Login with mobile, SMS code and password. On success AppSession.currentUser holds the user, it
 * is saved to the user file and the result is RESULT_OK (OrderActivity asks with 10001).
 */
public class LogonActivity extends BaseActivity {
    private EditText mobileEditText, codeEditText, passwordEditText;
    private TimerButton codeButton;
    private Button loginButton;
    /**
     * Holds only the subscription of the most recent request; starting another replaces it, so
     * releaseResources cancels just that one.
     */
    Disposable disposable;
    /**
     * Epoch seconds of the last successful code request, 0 until then; also handed to the
     * countdown as its start.
     */
    long lastSendTime = 0;

    /**
     * Hides the soft keyboard through the decor view's window token, so no particular field needs
     * focus; a null manager is skipped.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Returns the trimmed mobile with the China country code stripped by AppUtils. On an empty or
     * invalid number it shows an error, focuses the field and returns null, and callers stop on
     * null.
     */
    private String checkedMobile() {
        String mobile = AppUtils.stripChinaCountryCode(mobileEditText.getText().toString().trim());
        if (TextUtils.isEmpty(mobile)) {
            Toasty.error(getApplicationContext(), "请输入手机号码").show();
            mobileEditText.requestFocus();
            return null;
        } else if (!AppUtils.isValidPhone(mobile)) {
            Toasty.error(getApplicationContext(), "请输入正确的手机号码").show();
            mobileEditText.requestFocus();
            return null;
        }
        return mobile;
    }

    /**
     * Asks the server to send a login SMS code. A null mobile or an empty device id stops here
     * with a message, before any dialog or request.
     */
    private void requestVerificationCode() {
        final String mobile = checkedMobile();
        if (mobile == null) {
            return;
        }
        final String deviceId = AppSession.getInstance().resolveDeviceId(LogonActivity.this);
        if (TextUtils.isEmpty(deviceId)) {
            Toasty.warning(LogonActivity.this, "设备错误，请重启App").show();
            return;
        }
        // Non-cancelable, so the user cannot dismiss it while the request runs; onError and
        // onComplete both close it.
        LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(LogonActivity.this);
        builder.setMessage("等待验证码...");
        builder.setCancelable(false);
        final LoadingDialog dialog = builder.create();
        dialog.show();

        // The first call carries the common request params plus mobile; a fresh map is built again
        // inside flatMap for the second call.
        final Map<String, String> headers = AppSession.getInstance().buildRequestParams();
        headers.put("mobile", mobile);
        WebApi request = ApiClient.createServiceWithHeaders(WebApi.class, headers, true);
        // Step one fetches, through updateTime, the result, encrypted value and server time that
        // step two needs.
        request.updateTime("")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<WebResult, Observable<WebResult>>() {
                    @Override
                    public Observable<WebResult> apply(WebResult webResult) throws Exception {
                        Map<String, String> data = new HashMap<>();
                        Map<String, String> headers = AppSession.getInstance().buildRequestParams();
                        // Only an ok reply continues; any other reply falls through to the retry
                        // error below.
                        if (webResult.getResult().equalsIgnoreCase("ok")) {
                            data.put("mobile", mobile);
                            data.put("time", webResult.getTime());
                            // Decrypts the reply's value with the mobile into the signature that
                            // forms the first half of the AES key.
                            String signature = AesUtils.decryptVerifyCode(webResult.getValue().trim(), mobile);
                            // Takes the device id characters at indexes 2 to 9, eight in all, so
                            // the key reaches 16 only when the signature has eight characters. For
                            // example, a 7-character signature gives 15 and ends in the retry
                            // error. A device id under 10 characters makes substring throw, which
                            // flatMap turns into an error that retry also repeats.
                            String key = signature + deviceId.substring(2, 10);
                            // AES-128 needs a 16 character key
                            if (!TextUtils.isEmpty(signature) && key.length() == 16) {
                                // Encrypts the JSON of mobile and server time; an empty result is
                                // treated like a bad reply and retried.
                                String query = AesUtils.aesEncrypt(key, new Gson().toJson(data));
                                if (TextUtils.isEmpty(query)) {
                                    return Observable.error(new Throwable("retry"));
                                }
                                headers.put("req", "verification_code_by_user_login");
                                headers.put("mobile", mobile);
                                WebApi request = ApiClient.createServiceWithHeaders(WebApi.class, headers, true);
                                return request.verifyUser(query);
                            }
                        }
                        // The message "retry" is only a label. retry(3) resubscribes to the whole
                        // chain, so updateTime runs again, for up to four attempts before onError.
                        return Observable.error(new Throwable("retry"));
                    }
                })
                .retry(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WebResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Runs on the thread that subscribed, the click handler's main thread, so
                        // the keyboard can be hidden here; the disposable is stored for
                        // releaseResources.
                        hideKeyboard();
                        LogonActivity.this.disposable = d;
                    }

                    @Override
                    public void onNext(WebResult webResult) {
                        // A non-ok reply still reaches onNext and only shows the server's message;
                        // the countdown starts only on ok.
                        if (webResult.getResult().equalsIgnoreCase("OK")) {
                            lastSendTime = System.currentTimeMillis() / 1000;
                            codeButton.startCountdown(lastSendTime, 60);
                            codeEditText.requestFocus();
                            Toasty.info(getApplicationContext(), getString(R.string.get_verification_code_ok)).show();
                        } else {
                            Toasty.error(LogonActivity.this, webResult.getMsg()).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached after all retries fail or on any other stream error; the dialog
                        // closes here because onComplete will not run.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        LogUtils.logError("logon", e.getMessage() + ":" + "Error");
                        Toasty.error(getApplicationContext(), getString(R.string.fail_to_get_verification_code)).show();
                    }

                    @Override
                    public void onComplete() {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Logs in with mobile, SMS code and password, checked in that order, each failure showing one
     * message and stopping. The password is not trimmed, unlike mobile and code, so surrounding
     * spaces are sent as typed.
     */
    private void login() {
        final String mobile = checkedMobile();
        if (mobile == null) {
            return;
        }
        final String code = codeEditText.getText().toString().trim();
        final String password = passwordEditText.getText().toString();
        if (TextUtils.isEmpty(code)) {
            Toasty.error(LogonActivity.this, "请输入验证码").show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toasty.error(LogonActivity.this, "请输入密码").show();
            return;
        }
        final String deviceId = AppSession.getInstance().resolveDeviceId(LogonActivity.this);
        if (TextUtils.isEmpty(deviceId)) {
            Toasty.warning(LogonActivity.this, "设备错误，请重启App").show();
            return;
        }
        // Built here but shown in onSubscribe, once the request chain starts.
        LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(LogonActivity.this);
        builder.setMessage("登录中...");
        builder.setCancelable(false);
        final LoadingDialog dialog = builder.create();

        final Map<String, String> headers = AppSession.getInstance().buildRequestParams();
        headers.put("mobile", mobile);
        WebApi request = ApiClient.createServiceWithHeaders(WebApi.class, headers, true);
        request.updateTime("")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<WebResult, Observable<EnWebUser>>() {
                    @Override
                    public Observable<EnWebUser> apply(WebResult webResult) throws Exception {
                        // PostBody takes the mobile directly, and the data map together with the
                        // key through setData.
                        PostBody postBody = new PostBody();
                        Map<String, String> headers = AppSession.getInstance().buildRequestParams();
                        if (webResult.getResult().equalsIgnoreCase("ok")) {
                            String signature = AesUtils.decryptVerifyCode(webResult.getValue().trim(), mobile);
                            if (!TextUtils.isEmpty(signature)) {
                                Map<String, String> data = new HashMap<>();
                                data.put("mobile", mobile);
                                data.put("code", code);
                                data.put("user_password", password);
                                postBody.mobile = mobile;
                                // Same key recipe as the code request: the signature followed by
                                // device id characters 2 to 9.
                                postBody.setData(data, signature + deviceId.substring(2, 10));
                                headers.put("req", "user_login");
                                headers.put("mobile", mobile);
                                WebApi request = ApiClient.createServiceWithHeaders(WebApi.class, headers, true);
                                return request.login(postBody);
                            }
                        }
                        // Any failure to build the request becomes an error, so retry(3) starts
                        // over from updateTime.
                        return Observable.error(new Throwable("retry"));
                    }
                })
                .retry(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<EnWebUser>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        hideKeyboard();
                        // The dialog appears only once the chain is subscribed, on the calling
                        // main thread.
                        dialog.show();
                        LogonActivity.this.disposable = d;
                    }

                    @Override
                    public void onNext(EnWebUser enWebUser) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The reply is checked for ok again, since a reply can arrive without a
                        // stream error yet refuse the login; then getError is shown and the
                        // activity stays open.
                        if (enWebUser.getResult().equalsIgnoreCase("ok")) {
                            WebUser user = enWebUser.getUser();
                            // A failed save is only printed; the user is still set in
                            // AppSession.currentUser for this run, so the login completes even
                            // without a stored copy.
                            try {
                                AppSession.getInstance().saveUser(user, AppSession.userFileName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            AppSession.currentUser = user;
                            Toasty.success(getApplicationContext(), "登录成功").show();
                            // RESULT_OK is set before finish so the caller receives it.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toasty.error(LogonActivity.this, enWebUser.getError()).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        LogUtils.logError("logon", e.getMessage() + ":" + "Error");
                        Toasty.error(getApplicationContext(), getString(R.string.network_problem)).show();
                    }

                    @Override
                    public void onComplete() {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_logon;
    }

    @Override
    protected void initViews() {
        mobileEditText = findViewById(R.id.editText_mobile);
        codeEditText = findViewById(R.id.editText_code);
        passwordEditText = findViewById(R.id.editText_password);
        codeButton = findViewById(R.id.btn_request_code);
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerificationCode();
            }
        });
        loginButton = findViewById(R.id.button_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    @Override
    protected void initState(boolean isRestored) {
    }

    @Override
    protected void saveState(Bundle savedInstanceState) {
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
    }

    @Override
    protected void releaseResources() {
        // Cancels the stored request if it is still running, so no callback touches the finished
        // activity's views or dialog.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
