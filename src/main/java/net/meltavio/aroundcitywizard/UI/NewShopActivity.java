/*
 * Drives a form for applying to open a new shop: the user picks a two- or three-level region from
 * a bundled region JSON, fills in shop and contact fields, requests an SMS verification code and
 * then submits. Both network flows first call updateTime with the current location address. They
 * then decrypt the returned value with the mobile number, add eight characters of the device id to
 * build a key, and send the real request, resubscribing the whole chain on failure. mRegion
 * (dash-joined region labels) links initState, the picker and valid(). selectedIndexes carries
 * picker positions between the background index lookup and the picker. expectedCode links the code
 * request to submission, and disposable holds the latest subscription so onDestroy can dispose it.
 */
package net.meltavio.aroundcitywizard.UI;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.meltavio.aroundcitywizard.Bean.AddressBean;
import net.meltavio.aroundcitywizard.Bean.PostBody;
import net.meltavio.aroundcitywizard.Bean.WebResult;
import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.core.AesUtils;
import net.meltavio.aroundcitywizard.core.AppSession;
import net.meltavio.aroundcitywizard.core.AppUtils;
import net.meltavio.aroundcitywizard.core.LogUtils;
import net.meltavio.aroundcitywizard.network.ApiClient;
import net.meltavio.aroundcitywizard.network.WebApi;
import net.meltavio.aroundcitywizard.widget.LoadingDialog;
import net.meltavio.aroundcitywizard.widget.TimerButton;
import net.meltavio.aroundcitywizard.widget.dialog.AddressPickerDialog;

public class NewShopActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleView;
    TextView addressView, regionButton;
    private TimerButton codeButton;
    Button submitButton;
    /**
     * Filled by valid() from the trimmed form fields and read later by the background request in
     * submitApplication, so valid() must run before that request is built.
     */
    String address, contact, mobile, content, shopName;
    EditText nameEditText, natureEditText, staffEditText, contactEditText, mobileEditText, detailEditText, codeEditText;
    /**
     * Picker positions for province, city and optional district, either two or three entries; null
     * until loadAddressData resolves mRegion or the user picks a region.
     */
    int[] selectedIndexes;
    AddressPickerDialog picker;
    /**
     * Parsed region tree whose nodes carry a label and children; replaced wholesale by each parse,
     * so the empty initial list means not loaded yet.
     */
    List<AddressBean> mAddresses = new ArrayList<>();
    /**
     * Holds only the most recent subscription; each new load or request overwrites it, and
     * onDestroy disposes just this one.
     */
    Disposable disposable;
    /**
     * Result of splitting mRegion on "-"; its length decides whether two or three picker indexes
     * are resolved.
     */
    String[] addr;
    /**
     * mRegion starts empty, so it splits into a single element until a region is known;
     * expectedCode is the code the server returned and is blanked at the start of each code
     * request.
     */
    private String mRegion = "", expectedCode, signature;
    /**
     * Epoch time in seconds, the unit the code button's countdown receives.
     */
    long lastSendTime = 0;

/**
 * Checks the form in a fixed order: region, phone, shop name, code presence. As a side effect it
 * copies trimmed field values into the fields that submitApplication sends. Only the region and
 * phone failures show a toast; an empty name or code returns false silently.
 */
private boolean valid() {
        if (TextUtils.isEmpty(addressView.getText().toString())) {
            Toasty.error(NewShopActivity.this, "请选择所在地区").show();
            // Opens the picker straight away so the user can fix the missing region without
            // another tap.
            showRegionPicker();
            return false;
        }

        shopName = nameEditText.getText().toString().trim();
        // Uses the located street address only when the detail field is empty. Example: region
        // "A-B-C" with detail "12 Main St" gives "A-B-C-12 Main St"; empty detail with a known
        // location gives the location address; empty detail and no location gives "A-B-C-".
        String tempAddress = AppSession.currentLocation != null ? AppSession.currentLocation.getAddress() : "";
        if (TextUtils.isEmpty(detailEditText.getText().toString().trim()) && !TextUtils.isEmpty(tempAddress)) {
            address = tempAddress;
        } else {
            address = mRegion + "-" + detailEditText.getText().toString().trim();
        }
        contact = contactEditText.getText().toString().trim();
        content = natureEditText.getText().toString().trim();
        mobile = mobileEditText.getText().toString().trim();
        if (!AppUtils.isValidPhone(mobile)) {
            Toasty.warning(NewShopActivity.this, "请检查手机号码是否正确").show();
            return false;
        }
        if (TextUtils.isEmpty(shopName)) {
            return false;
        }
        // Only presence is checked here; submitApplication compares the text with expectedCode.
        if (TextUtils.isEmpty(codeEditText.getText().toString())) {
            return false;
        }
        return true;
    }

/**
 * Parses the region JSON on an IO thread and emits whether any regions came back. On the main
 * thread it then turns the labels stored in mRegion into picker indexes, so an opened picker
 * starts on the current region.
 */
private void loadAddressData() {
        disposable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                Gson gson = new Gson();
                // mAddresses is reassigned from the background thread; the main-thread consumer
                // and showRegionPicker read this new list.
                mAddresses = gson.fromJson(AppUtils.readRegionJson(getApplicationContext()), new TypeToken<List<AddressBean>>() {
                }.getType());
                if (mAddresses != null && !mAddresses.isEmpty()) {
                    emitter.onNext(true);
                } else {
                    emitter.onNext(false);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (!aBoolean) {
                            return;
                        }
                        // An empty or single-label mRegion splits to one element, so there is
                        // nothing to resolve and selectedIndexes stays as it was.
                        addr = mRegion.split("-");
                        if (addr.length <= 1) {
                            return;
                        }
                        // Resolve the picker indexes of the stored region names
                        if (addr.length == 3) {
                            // Labels are compared case-insensitively and the first match at each
                            // level wins because of the breaks; a label that matches nothing
                            // leaves its slot at the int default of 0.
                            selectedIndexes = new int[3];
                            for (int i = 0; i < mAddresses.size(); i++) {
                                if (mAddresses.get(i).getLabel().equalsIgnoreCase(addr[0])) {
                                    selectedIndexes[0] = i;
                                    for (int j = 0; j < mAddresses.get(i).getChildren().size(); j++) {
                                        if ((mAddresses.get(i).getChildren().get(j)).getLabel().equalsIgnoreCase(addr[1])) {
                                            selectedIndexes[1] = j;
                                            for (int k = 0; k < mAddresses.get(i).getChildren().get(j).getChildren().size(); k++) {
                                                if ((mAddresses.get(i).getChildren().get(j).getChildren().get(k)).getLabel().equalsIgnoreCase(addr[2])) {
                                                    selectedIndexes[2] = k;
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        } else if (addr.length == 2) {
                            selectedIndexes = new int[2];
                            for (int i = 0; i < mAddresses.size(); i++) {
                                if (mAddresses.get(i).getLabel().equalsIgnoreCase(addr[0])) {
                                    selectedIndexes[0] = i;
                                    for (int j = 0; j < mAddresses.get(i).getChildren().size(); j++) {
                                        if ((mAddresses.get(i).getChildren().get(j)).getLabel().equalsIgnoreCase(addr[1])) {
                                            selectedIndexes[1] = j;
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A parse failure is only logged; the picker later retries the parse
                        // itself when the list is still empty.
                        LogUtils.logError("region", throwable.getMessage() + ":" + "Error");
                    }
                });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initState(boolean isRestored) {
        // Skips the parse when the tree is already in memory, so the JSON is read once per
        // instance.
        if (mAddresses.isEmpty()) {
            loadAddressData();
        }
        if (AppSession.currentLocation != null) {
            // Builds the region from the located province, city and district, e.g. "P-C-D". The
            // loader's main-thread consumer reads mRegion when it runs, which follows this
            // assignment if initState runs on the main thread.
            mRegion = AppSession.currentLocation.getProvince() + "-" + AppSession.currentLocation.getCity() + "-" + AppSession.currentLocation.getDistrict();
            // Writes into views bound by initViews, so this relies on the views being looked up
            // first.
            addressView.setVisibility(View.VISIBLE);
            addressView.setText(mRegion);
        }
        // Prefills the contact phone with the logged-in user's number; an empty number leaves the
        // field for the user.
        String mobile = AppSession.currentUser.getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            mobileEditText.setText(mobile);
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void saveState(Bundle outState) {

    }

    /**
     * Binds every form view and wires the back, region, submit and code buttons to their handlers.
     */
    @Override
    protected void initViews() {
        backButton = findViewById(R.id.imageView_back);
        backButton.setOnClickListener(v -> goBack());
        titleView = findViewById(R.id.textVie_title);
        titleView.setText(getString(R.string.signup_vendor));
        addressView = findViewById(R.id.textView_region);
        regionButton = findViewById(R.id.textView_select_region);
        regionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegionPicker();
            }
        });
        submitButton = findViewById(R.id.button_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitApplication();
            }
        });
        nameEditText = findViewById(R.id.editText_shop_name);
        natureEditText = findViewById(R.id.editText_shop_nature);
        staffEditText = findViewById(R.id.editText_shop_staff);
        contactEditText = findViewById(R.id.editText_manager_name);
        mobileEditText = findViewById(R.id.editText_mobile);
        detailEditText = findViewById(R.id.editText_detail);
        codeEditText = findViewById(R.id.editText_code);
        codeButton = findViewById(R.id.btn_request_code);
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerificationCode();
            }
        });
    }

/**
 * Validates the phone and device id, shows a non-cancelable wait dialog, then chains updateTime
 * into the encrypted code request. On success it stores the server's code in expectedCode and
 * starts the resend countdown.
 */
private void requestVerificationCode() {
        // Clearing first means that a submit made during or after a failed request is refused with
        // a "get code first" toast.
        expectedCode = "";
        // The country code is removed before validation, so a prefixed number is judged on its
        // local digits.
        final String mobile = AppUtils.stripChinaCountryCode(mobileEditText.getText().toString().trim());
        final EditText et = mobileEditText;
        et.setError(null);
        if (TextUtils.isEmpty(mobile)) {
            Toasty.error(getApplicationContext(), "请输入手机号码").show();
            et.requestFocus();
            return;
        } else if (!AppUtils.isValidPhone(mobile)) {
            // Runs only when the number is still invalid after stripping, so that a "+86" left at
            // this point gets its own message.
            if (mobile.startsWith("+86")) {
                Toasty.error(getApplicationContext(), "手机号码不需要 +86").show();
            } else {
                Toasty.error(getApplicationContext(), "请输入正确的手机号码").show();
            }
            et.requestFocus();
            return;
        }

        // The device id supplies characters 2 to 9 of the AES key below, so substring(2, 10) needs
        // an id of at least ten characters.
        final String deviceId = AppSession.getInstance().resolveDeviceId(NewShopActivity.this);
        if (TextUtils.isEmpty(deviceId)) {
            Toasty.warning(NewShopActivity.this, "设备错误，请重启App").show();
            return;
        }
        LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(NewShopActivity.this);
        builder.setMessage("等待验证码...");
        builder.setCancelable(false);
        // The dialog cannot be cancelled by the user; it closes only in onError or onComplete.
        final LoadingDialog dialog = builder.create();
        dialog.show();

        final Map<String, String> tempParams = AppSession.getInstance().buildRequestParams();
        tempParams.put("mobile", mobile);
        String tempAddress = "";
        if (AppSession.currentLocation != null) {
            tempAddress = AppSession.currentLocation.getAddress();
        }
        // The mobile number travels in the headers of this first request as well as in the
        // encrypted payload of the second.
        WebApi request = ApiClient.createServiceWithHeaders(WebApi.class, tempParams, true);
        Observable<WebResult> webResultObservable = request.updateTime(tempAddress);
        webResultObservable
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<WebResult, Observable<WebResult>>() {
                    @Override
                    public Observable<WebResult> apply(WebResult webResult) throws Exception {
                        Map<String, String> data = new HashMap<>();
                        Map<String, String> tempParams = AppSession.getInstance().buildRequestParams();
                        // Any result other than "ok" becomes an error, which makes retry
                        // resubscribe and call updateTime again.
                        if (webResult.getResult().equalsIgnoreCase("ok")) {
                            String time = webResult.getTime();
                            data.put("mobile", mobile);
                            data.put("time", time);
                            String dataJ = new Gson().toJson(data);
                            // The server value is decrypted with the mobile number; an empty
                            // result means no key can be formed and the attempt errors.
                            String signature = AesUtils.decryptVerifyCode(webResult.getValue().trim(), mobile);
                            if (!TextUtils.isEmpty(signature)) {
                                // Key is the decrypted signature plus eight device id characters.
                                // Example: an 8-character signature gives 8 + 8 = 16 characters,
                                // which passes the length check; any other signature length errors
                                // with "retry".
                                String key = signature + deviceId.substring(2, 10);
                                String box = "";
                                // AES-128 needs a 16 character key
                                if (key.length() == 16) {
                                    // Encrypts the JSON {"mobile":…, "time":…}, so the server
                                    // receives the phone number tied to its own timestamp.
                                    box = AesUtils.aesEncrypt(key, dataJ);
                                    if (TextUtils.isEmpty(box)) {
                                        return Observable.error(new Throwable("retry"));
                                    }
                                    // The req header selects the shop-application flavour of the
                                    // code request on the shared queryTools endpoint.
                                    tempParams.put("req", "verification_code_by_new_shop_application");
                                    tempParams.put("mobile", mobile);
                                    LogUtils.logInfo("acw-error:start get code.");
                                    WebApi request = ApiClient.createServiceWithHeaders(WebApi.class, tempParams, true);
                                    return request.queryTools(box);
                                } else {
                                    return Observable.error(new Throwable("retry"));
                                }
                            } else {
                                return Observable.error(new Throwable("retry"));
                            }
                        } else {
                            return Observable.error(new Throwable("retry"));
                        }
                    }
                })
                .retry(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WebResult>() {
                    // Called before the first request, so the keyboard hides as soon as the wait
                    // dialog appears; the subscription replaces any earlier one in disposable.
                    @Override
                    public void onSubscribe(Disposable d) {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputManager != null) {
                            inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        }
                        NewShopActivity.this.disposable = d;
                    }

                    @Override

                    public void onNext(WebResult webResult) {

                        // On "OK" the countdown starts from the current epoch second for 60
                        // seconds. The dialog is not closed here; onComplete dismisses it after
                        // this value.
                        if (webResult.getResult().equalsIgnoreCase("OK")) {
                            lastSendTime = System.currentTimeMillis() / 1000;
                            codeButton.startCountdown(lastSendTime, 60);
                            // The server returns the code itself, and submitApplication compares
                            // the user's entry with this value.
                            expectedCode = webResult.getValue();
                            codeEditText.setFocusable(true);
                            codeEditText.setFocusableInTouchMode(true);
                            codeEditText.requestFocus();
                            // The 100 ms delay lets the focus change settle before the keyboard is
                            // forced open on the code field.
                            codeEditText.postDelayed(new Runnable() {
                                public void run() {
                                    InputMethodManager inputManager = (InputMethodManager) codeEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.showSoftInput(codeEditText, InputMethodManager.SHOW_FORCED);
                                }
                            },
                                    100);
                            Toasty.info(getApplicationContext(), getString(R.string.get_verification_code_ok)).show();
                        } else {
                            Toasty.error(NewShopActivity.this, webResult.getMsg()).show();
                        }
                    }

                    @Override

                    public void onError(Throwable e) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        LogUtils.logError("logon", e.getMessage() + ":" + "Error");
                        String errorHend = e.toString();
                        String msg = getString(R.string.fail_to_get_verification_code);
                        // Only very short error texts are appended. Example:
                        // Throwable("retry").toString() is "java.lang.Throwable: retry", 26
                        // characters, so the user sees just the generic failure message.
                        if (errorHend.length() < 10) {
                            msg = msg + ":" + errorHend;
                        }
                        Toasty.error(getApplicationContext(), msg).show();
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
 * Runs valid(), then requires a previously fetched code and a case-insensitive match with it
 * before anything goes to the network. It then repeats the updateTime, decrypt and key steps and
 * posts the application.
 */
private void submitApplication() {
        boolean checkPass = valid();
        if (!checkPass) {
            return;
        }
        if (TextUtils.isEmpty(expectedCode)) {
            Toasty.error(NewShopActivity.this, "请先获取验证码").show();
            return;
        }
        // equalsIgnoreCase lets a code with letters match regardless of case; an empty
        // expectedCode has already been refused above.
        if (!codeEditText.getText().toString().equalsIgnoreCase(expectedCode)) {
            Toasty.error(NewShopActivity.this, "验证码错误").show();
            return;
        }
        final String code = codeEditText.getText().toString();
        LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(NewShopActivity.this);
        builder.setMessage("提交至服务器...");
        builder.setCancelable(false);
        // The dialog is built here but shown in onSubscribe, so it appears only once the chain is
        // actually subscribed.
        final LoadingDialog dialog = builder.create();
        final Map<String, String> tempParams = AppSession.getInstance().buildRequestParams();
        tempParams.put("mobile", mobile);
        String tempAddress = "";
        if (AppSession.currentLocation != null) {
            tempAddress = AppSession.currentLocation.getAddress();
        }
        WebApi request = ApiClient.createServiceWithHeaders(WebApi.class, tempParams, true);
        Observable<WebResult> webResultObservable = request.updateTime(tempAddress);
        webResultObservable
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .flatMap(new Function<WebResult, Observable<WebResult>>() {
                    @Override
                    public Observable<WebResult> apply(WebResult webResult) throws Exception {
                        PostBody postBody = new PostBody();
                        // Fresh header params are built for each attempt, so a retry does not
                        // reuse the map from a failed try.
                        Map<String, String> tempParams = AppSession.getInstance().buildRequestParams();
                        if (webResult.getResult().equalsIgnoreCase("ok")) {
                            webResult.getTime();
                            Map<String, String> data = new HashMap<>();
                            // These values come from the fields valid() filled moments earlier;
                            // login is the logged-in user's number, while mobile is the number
                            // typed in the form.
                            data.put("name", shopName);
                            data.put("address", address);
                            data.put("contact", contact);
                            data.put("content", content);
                            data.put("mobile", mobile);
                            data.put("login", AppSession.currentUser.getMobile());
                            data.put("imgs", "");
                            data.put("code", code);
                            // Coordinates are sent only when a location fix exists; without one
                            // the keys are absent from the payload.
                            if (AppSession.currentLocation != null) {
                                data.put("latitude", String.valueOf(AppSession.currentLocation.getLatitude()));
                                data.put("longitude", String.valueOf(AppSession.currentLocation.getLongitude()));
                            }
                            String signature = AesUtils.decryptVerifyCode(webResult.getValue().trim(), mobile);
                            if (!TextUtils.isEmpty(signature)) {
                                // The key is formed as in the code request, signature plus device
                                // id characters 2 to 9, and is kept in the signature field before
                                // the payload and key are passed to postBody.
                                NewShopActivity.this.signature = signature + AppSession.getInstance().getDeviceId().substring(2, 10);
                                postBody.setData(data, NewShopActivity.this.signature);
                                tempParams.put("req", "save_new_shop_application");
                                tempParams.put("mobile", mobile);
                                WebApi request = ApiClient.createServiceWithHeaders(WebApi.class, tempParams, true);

                                return request.postShopRequest(postBody);
                            } else {
                                return Observable.error(new Throwable("retry"));
                            }
                        } else {
                            return Observable.error(new Throwable("retry"));
                        }
                    }
                })
                .retry(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WebResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputManager != null) {
                            inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        }
                        dialog.show();
                        NewShopActivity.this.disposable = d;
                    }

                    @Override

                    public void onNext(WebResult webResult) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Only an "OK" result closes the screen; any other result just dismisses
                        // the dialog and leaves the form filled in.
                        if (webResult.getResult().equalsIgnoreCase("OK")) {
                            NewShopActivity.this.finish();
                            Toasty.success(getApplicationContext(), "提交成功").show();
                        }
                    }

                    @Override

                    public void onError(Throwable e) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        String errorHend = e.toString();
                        String msg = getString(R.string.fail_to_get_verification_code);
                        // Same length rule as the code request: an error text under ten characters
                        // is appended after a colon.
                        if (errorHend.length() < 10) {
                            msg = msg + ":" + errorHend;
                        }
                        Toasty.error(getApplicationContext(), msg).show();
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
 * Disposes only the subscription last stored in disposable; earlier ones were overwritten when
 * newer work started.
 */
@Override
    public void onDestroy() {
        super.onDestroy();
        if(disposable!=null && !disposable.isDisposed()){
            disposable.dispose();
        }
    }

/**
 * Opens the region picker. When the tree is missing it parses the JSON synchronously and builds a
 * new picker; otherwise it builds one picker and reuses it. Each pick rewrites mRegion and the
 * region label, and the keyboard is hidden afterwards.
 */
public void showRegionPicker() {
        if (mAddresses == null || mAddresses.isEmpty()) {
            Gson gson = new Gson();
            mAddresses = gson.fromJson(AppUtils.readRegionJson(getApplicationContext()), new TypeToken<List<AddressBean>>() {
            }.getType());
            picker = new AddressPickerDialog(NewShopActivity.this, R.style.AlertDialogStyle, mAddresses);
            picker.setOnAddressSelectedListener(new AddressPickerDialog.OnAddressSelectedListener() {
                @Override

                public void onAddressSelected(int... indexes) {
                    // A three-index pick joins three labels with "-", anything else joins two; for
                    // example indexes {1, 0, 2} yield province 1, its city 0 and that city's
                    // district 2.
                    selectedIndexes = indexes;
                    if (indexes.length == 3) {
                        mRegion = mAddresses.get(indexes[0]).getLabel()
                                + "-" + mAddresses.get(indexes[0]).getChildren().get(indexes[1]).getLabel()
                                + "-" + mAddresses.get(indexes[0]).getChildren().get(indexes[1]).getChildren().get(indexes[2]).getLabel();
                        addressView.setVisibility(View.VISIBLE);
                        addressView.setText(mRegion);
                    } else {
                        mRegion = mAddresses.get(indexes[0]).getLabel()
                                + "-" + mAddresses.get(indexes[0]).getChildren().get(indexes[1]).getLabel();
                        addressView.setVisibility(View.VISIBLE);
                        addressView.setText(mRegion);
                    }
                }
            });
            // Preselects the last resolved or picked position so reopening the dialog starts where
            // the user left off.
            picker.setSelectedIndexes(selectedIndexes);
            picker.show();
        } else {
            // Created once and kept in picker, so later calls only refresh the selection before
            // showing.
            if (picker == null) {
                picker = new AddressPickerDialog(NewShopActivity.this, R.style.AlertDialogStyle, mAddresses);
                picker.setOnAddressSelectedListener(new AddressPickerDialog.OnAddressSelectedListener() {
                    @Override

                    public void onAddressSelected(int... indexes) {
                        selectedIndexes = indexes;
                        if (indexes.length == 3) {
                            mRegion = mAddresses.get(indexes[0]).getLabel()
                                    + "-" + mAddresses.get(indexes[0]).getChildren().get(indexes[1]).getLabel()
                                    + "-" + mAddresses.get(indexes[0]).getChildren().get(indexes[1]).getChildren().get(indexes[2]).getLabel();
                            addressView.setVisibility(View.VISIBLE);
                            addressView.setText(mRegion);
                        } else {
                            mRegion = mAddresses.get(indexes[0]).getLabel()
                                    + "-" + mAddresses.get(indexes[0]).getChildren().get(indexes[1]).getLabel();
                            addressView.setVisibility(View.VISIBLE);
                            addressView.setText(mRegion);
                        }
                    }
                });
            }
            picker.setSelectedIndexes(selectedIndexes);
            picker.show();
        }
        // Hides the keyboard that may still be open from a form field when the picker appears.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected int getLayoutId() {
        // Supplies the form layout whose view ids initViews looks up.
        return R.layout.activity_new_shop;
    }
}
