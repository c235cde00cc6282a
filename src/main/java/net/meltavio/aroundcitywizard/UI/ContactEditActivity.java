/*
 * Edits a contact's name and mobile number, and also a region plus detail address when the
 * SHOW_ADDRESS extra is set, then returns them to the caller as RESULT_OK extras. initState
 * prefills the fields from the launching intent's "name", "mobile" and "address" extras, splitting
 * the address on "-" into region parts and a detail. The region tree is parsed from the
 * region.json asset on an IO thread; the region parts are then matched against it to preselect
 * picker positions in selectedIndexes. onGetCity opens a picker dialog that writes selectedIndexes
 * and selectedRegion back, and saveUserOrder validates the input and joins region and detail with
 * "-" into the same format initState splits.
 */
package net.meltavio.aroundcitywizard.UI;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.meltavio.aroundcitywizard.Bean.AddressBean;
import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.core.AppSession;
import net.meltavio.aroundcitywizard.core.StatusBarUtil;
import net.meltavio.aroundcitywizard.core.AppUtils;
import net.meltavio.aroundcitywizard.widget.dialog.AddressPickerDialog;

public class ContactEditActivity extends BaseActivity {

    private EditText nameEdit;
    private EditText mobileEdit;
    private EditText addressEdit;
    private TextView addressHintView;

    LinearLayout detailLayout;
    LinearLayout regionLayout;
    ImageView backButton;

    /**
     * Three-level region tree parsed from region.json, whose third-level items are
     * AddressBean.CityBean.AreaBean. It stays empty until a parse finishes, and each parse
     * replaces it rather than adding to it.
     */
    List<AddressBean> addressList = new ArrayList<>();
    /**
     * Parts of the incoming "address" extra split on "-". The last part is the detail, and the
     * others are region labels matched case-insensitively against addressList.
     */
    String[] addressParts;
    /**
     * Picker position for each region level: length 3 for a three-level region and 2 for a
     * two-level one. It is null until the loader or the picker sets it, and it is handed to the
     * dialog each time the dialog opens.
     */
    int[] selectedIndexes;
    /**
     * Copied from the SHOW_ADDRESS extra. It controls whether the region and detail rows are
     * visible and whether saveUserOrder requires and returns an address.
     */
    private boolean showAddress = false;
    /**
     * Region labels joined by "-", for example "P-C-A". An empty value means no region has been
     * chosen.
     */
    private String selectedRegion = "";
    /**
     * Value returned as the "address" extra: region and detail joined by "-", or empty when
     * addresses are hidden.
     */
    String fullAddress = "";
    /**
     * Subscription of the background region load, disposed in onDestroy.
     */
    private Disposable loadDisposable;

    /**
     * Created on the first opening after the tree has loaded and reused afterwards, so its
     * listener is attached once.
     */
    AddressPickerDialog addressPicker;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_edit;
    }

    @Override
    protected void saveState(Bundle outState) {

    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void releaseResources() {

    }

    /**
     * Parses the region tree off the main thread, then preselects picker positions for the
     * prefilled address on the main thread. initState sets addressParts before calling this, so
     * the consumer can read it. Errors from reading or parsing reach the error consumer, which
     * does nothing, so no positions are preselected.
     */
    private void loadAddressData() {

        loadDisposable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter
            ) throws Exception {

                Gson gson = new Gson();
                addressList = gson.fromJson(readRegionJson(), new TypeToken<List<AddressBean>>() {
                }.getType());
                // Emits true only when the parse gave a non-null, non-empty list; on false the
                // consumer does nothing.
                if (addressList != null && !addressList.isEmpty()) {

                    emitter.onNext(true);
                } else {

                    emitter.onNext(false);
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                               @Override
                               public void accept(Boolean aBoolean
                               ) throws Exception {
                                   // Preselect the picker positions matching the region parts of the given address
                                   if (aBoolean && addressParts != null) {

                                       // The length counts every part of the split address,
                                       // including the final detail part: "P-C-A-D" has four
                                       // parts and "P-C-D" three.
                                       if (addressParts.length > 1 &&
                                               addressParts.length == 4) {

                                           // Java zero-fills the new array, so a level with no
                                           // matching label keeps index 0, and so do all deeper
                                           // levels. Example: for parts {"P","C","A","Room 5"},
                                           // where "P" is the fourth top-level entry and "C" its
                                           // second child, the result is {3, 1, k}, with k the
                                           // position of "A".
                                           selectedIndexes = new int[3];
                                           for (int i = 0; i < addressList.size(); i++) {

                                               if (addressList.get(i).getLabel().equalsIgnoreCase(addressParts[0])) {

                                                   selectedIndexes[0] = i;
                                                   for (int j = 0; j < addressList.get(i).getChildren().size();
                                                        j++) {

                                                       if (addressList.get(i).
                                                               getChildren().get(j).getLabel().
                                                               equalsIgnoreCase(addressParts[1])) {

                                                           selectedIndexes[1] = j;
                                                           for (int k = 0;
                                                                k < addressList.get(i).getChildren().get(j).getChildren().size();
                                                                k++) {

                                                               AddressBean
                                                                       .CityBean
                                                                       .AreaBean areaBean = addressList.get(i).getChildren().get(j).getChildren().get(k);
                                                               if (areaBean.getLabel().equalsIgnoreCase(addressParts[2])) {

                                                                   selectedIndexes[2] = k;
                                                                   break;
                                                               }

                                                           }
                                                           // Stops after the first city whose label matches,
                                                           // whether or not an area matched under it.
                                                           break;
                                                       }

                                                   }
                                                   // Stops after the first matching top-level entry, so
                                                   // later entries with the same label are never
                                                   // considered.
                                                   break;
                                               }


                                           }
                                       } else if (addressParts.length > 1 && addressParts.length
                                               == 3) {

                                           // Three parts mean a two-level region plus a detail, so
                                           // only two indexes are kept and no third level is
                                           // searched.
                                           selectedIndexes = new int[2];
                                           for (int i = 0; i < addressList.size(); i++) {

                                               if (addressList.get(i).getLabel().equalsIgnoreCase(addressParts[0])) {

                                                   selectedIndexes[0] = i;
                                                   for (int j = 0; j < addressList.get(i).getChildren().size();
                                                        j++) {

                                                       if (addressList.get(i).
                                                               getChildren().get(j).getLabel().
                                                               equalsIgnoreCase(addressParts[1])) {

                                                           selectedIndexes[1] = j;
                                                           break;
                                                       }
                                                   }
                                                   break;
                                               }

                                           }
                                       }

                                   }
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable
                               ) throws Exception {

                               }
                           }
                );
    }


    /**
     * Fills the form from the launching intent's extras and shows or hides the address rows. It
     * then focuses the name field with the keyboard and starts the region load if the tree is
     * still empty.
     */
    @Override
    protected void initState(boolean isRestored) {

        // A missing extra falls back to an empty string, and an empty value leaves its field
        // untouched.
        String name = getIntent().getExtras().getString("name", "");
        if (!TextUtils.isEmpty(name)) {

            nameEdit.setText(name);
        }
        String mobile = getIntent().getExtras().getString("mobile", "");
        if (!TextUtils.isEmpty(mobile)) {

            mobileEdit.setText(mobile);
        }
        String address = getIntent().getExtras().getString("address", "");

        if (!TextUtils.isEmpty(address)) {

            // An address without "-" yields a single part, so it is shown whole as the detail and
            // no region is set. addressParts still holds it, but the loader only acts on three or
            // four parts.
            addressParts = address.split("-");

            if (addressParts != null && addressParts.length > 1) {

                // The last part is the detail address, the rest form the region
                address = addressParts[addressParts.length - 1];
                // Joins every part except the last, with "-" between them, appending to
                // selectedRegion, which starts empty. Example: "P-C-A-Room 5" gives the detail
                // "Room 5" and selectedRegion "P-C-A".
                for (int i = 0; i < addressParts.length - 1; i++) {

                    selectedRegion += addressParts[i];
                    if (i != addressParts.length - 2) {
                        selectedRegion += "-";
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(address)) {

            addressEdit.setText(address);
        }
        if (!TextUtils.isEmpty(selectedRegion)) {

            String hint = "选择地区: " + selectedRegion;
            addressHintView.setText(hint);
        }

        // Without the flag both address rows are GONE, and saveUserOrder later skips the address
        // checks.
        showAddress = getIntent().getExtras().getBoolean("SHOW_ADDRESS", false);
        if (showAddress) {

            regionLayout.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.VISIBLE);
        } else {

            detailLayout.setVisibility(View.GONE);
            regionLayout.setVisibility(View.GONE);
        }

        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.requestFocus();
        // The keyboard request is delayed 100 ms so it runs after the focus request above. It is
        // made on the UI thread.
        nameEdit.postDelayed(new Runnable() {

            @Override
            public void run() {

                InputMethodManager inputMethodManager = (InputMethodManager) nameEdit.getContext().getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(nameEdit, InputMethodManager.SHOW_FORCED);
            }
        }, 100);


        // addressList starts as an empty list, so the first call always loads; once it is filled,
        // the load is not repeated.
        if (addressList.isEmpty()) {

            loadAddressData();
        }
    }

    /**
     * Binds the views. The back button finishes the screen without calling setResult.
     */
    @Override
    protected void initViews() {

        nameEdit = (EditText) findViewById(R.id.name);
        mobileEdit = (EditText) findViewById(R.id.moble);
        addressEdit = (EditText) findViewById(R.id.address);
        addressHintView = (TextView) findViewById(R.id.region_hint);

        detailLayout = (LinearLayout) findViewById(R.id.region_detail_layout);
        regionLayout = (LinearLayout) findViewById(R.id.region_hint_layout);
        backButton = (ImageView) findViewById(R.id.back_button);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // finishAfterTransition exists from API 21, so older versions fall back to
                // finish().
                if (Build.VERSION.SDK_INT >= Build
                        .VERSION_CODES.LOLLIPOP) {

                    finishAfterTransition();
                } else {

                    finish();
                }
            }
        });
    }

    /**
     * Enables the up arrow in the action bar, which onOptionsItemSelected handles.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState
    ) {

        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23. Below that the status bar keeps its
        // default look, and the layout is not extended under it.
        if (Build.VERSION.SDK_INT >= Build
                .VERSION_CODES.M) {

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View
                    .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            StatusBarUtil.setStatusBarColor(this, R.color.light_color);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Disposing stops a pending load from delivering its result to the consumer after the
        // activity is destroyed.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {

            loadDisposable.dispose();
        }
    }


    /**
     * Opens the region picker. If the tree is loaded, it reuses the dialog; otherwise it parses
     * region.json synchronously on the calling thread and builds a new dialog. Either way, it
     * hides the keyboard afterwards.
     */
    public void onGetCity(View view) {

        if (addressList != null && !addressList.isEmpty()) {

            if (addressPicker == null) {

                addressPicker = new AddressPickerDialog(ContactEditActivity.this, R.style
                        .BottomDialog, addressList);
                addressPicker.setOnAddressSelectedListener(new AddressPickerDialog.OnAddressSelectedListener() {

                    @Override
                    public void onAddressSelected(int... indexes) {

                        // Stores the chosen positions so the next opening starts from them. Three
                        // indexes build a three-level label; any other count uses only the first
                        // two. Example: {2, 0, 5} joins the labels of entry 2, its child 0 and
                        // that child's child 5 into "P-C-A".
                        selectedIndexes = indexes;
                        if (indexes.length == 3) {

                            selectedRegion = addressList.get(indexes[0]).getLabel() + "-" +
                                    addressList.get(indexes[0])
                                            .getChildren().get(indexes[1]).getLabel() + "-" + addressList.get(indexes[0]).getChildren().get
                                    (indexes[1]).getChildren().get(indexes[2]).getLabel();

                            String hint = "选择地区: " + selectedRegion;
                            addressHintView.setText(hint);
                        } else {

                            selectedRegion = addressList.get(indexes[0]).getLabel() + "-" +
                                    addressList.get(indexes[0])
                                            .getChildren().get(indexes[1]).getLabel();

                            String hint = "选择地区: " + selectedRegion;
                            addressHintView.setText(hint);
                        }


                    }
                });
            }
            // selectedIndexes can still be null here when nothing has been preselected or picked.
            addressPicker.setSelectedIndexes(selectedIndexes);
            addressPicker.show();
        } else {

            // Reached when the background load has not finished or produced nothing. The parse
            // runs here on the main thread and replaces addressList, and the dialog built here is
            // the one reused on later openings.
            Gson gson = new Gson();
            addressList = gson.fromJson(readRegionJson(), new TypeToken<List<AddressBean>>() {
            }.getType());
            addressPicker = new AddressPickerDialog(ContactEditActivity.this, R.style.BottomDialog, addressList);
            // The same listener logic as in the first branch, writing selectedIndexes,
            // selectedRegion and the hint.
            addressPicker.setOnAddressSelectedListener(new AddressPickerDialog.OnAddressSelectedListener() {

                @Override
                public void onAddressSelected(int... indexes) {

                    selectedIndexes = indexes;
                    if (indexes.length == 3) {

                        selectedRegion = addressList.get(indexes[0]).getLabel() + "-" +
                                addressList.get(indexes[0])
                                        .getChildren().get(indexes[1]).getLabel() + "-" + addressList.get(indexes[0]).getChildren().get
                                (indexes[1]).getChildren().get(indexes[2]).getLabel();

                        String hint = "选择地区: " + selectedRegion;
                        addressHintView.setText(hint);
                    } else {

                        selectedRegion = addressList.get(indexes[0]).getLabel() + "-" +
                                addressList.get(indexes[0])
                                        .getChildren().get(indexes[1]).getLabel();

                        String hint = "选择地区: " + selectedRegion;
                        addressHintView.setText(hint);
                    }


                }
            });
            addressPicker.setSelectedIndexes(selectedIndexes);
            addressPicker.show();

        }

        // Hides the keyboard that initState opened for the name field, so it does not sit over the
        // dialog.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {

            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                    0);
        }

    }

    /**
     * The up arrow finishes the screen the same way as the back button, without a result. Other
     * items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {

            if (Build.VERSION.SDK_INT >= Build
                    .VERSION_CODES.LOLLIPOP) {

                finishAfterTransition();
            } else {

                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates the form and returns the contact to the caller. Checks stop at the first failure
     * with an error toast, in this order: name and mobile present, mobile accepted by
     * AppUtils.isValidPhone, then, only when addresses are shown, a detail and a region.
     */
    public void saveUserOrder(View view) {

        String name = nameEdit.getText().toString();
        String mobile = mobileEdit.getText().toString();
        // The name is checked trimmed, as the returned extras are.
        if (TextUtils.isEmpty(name.trim()) || TextUtils.isEmpty(mobile)) {

            Toasty.error(this, "请填写名字和电话号码").show();
            return;
        }

        if (!AppUtils.isValidPhone(mobile)) {

            Toasty.error(this, "手机号码不合法").show();
            return;
        }

        String addressDetail = addressEdit.getText().toString();
        if (showAddress && TextUtils.isEmpty(addressDetail)) {

            Toasty.error(this, " 请填写收货地址").show();
            return;
        }

        if (showAddress) {

            if (TextUtils.isEmpty(selectedRegion)) {

                Toasty.error(this, "请选择地区").show();
                return;
            }
        } else {

            // With addresses hidden, any region chosen earlier is cleared.
            selectedRegion = "";
        }

        if (showAddress) {

            // Uses the same "-" format that initState splits, so a returned value can be passed
            // back in. Example: region "P-C-A" and detail "Room 5" give "P-C-A-Room 5", which
            // splits into four parts again.
            fullAddress = selectedRegion + "-" + addressDetail;
        } else {

            fullAddress = "";
        }

        // Ask for confirmation when the entered number differs from the logged-in one
        if (!mobile.equalsIgnoreCase(AppSession.currentUser.getMobile())) {

            // The positive button returns the differing number as entered. The negative button
            // only dismisses the dialog and leaves the screen open for editing. The comparison
            // uses the untrimmed field text, while the returned value is trimmed.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示").setMessage("输入的手机号码和登录手机号码，不一致，确定吗？").setIcon(R.mipmap.ic_send_order_48dp)
                    .setCancelable(true).setPositiveButton("是的,就用不一样的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which
                        ) {

                            dialog.dismiss();
                            Intent intent = new Intent();
                            // The extra keys match those initState reads, and the name and mobile
                            // are read again from the fields at click time.
                            intent.putExtra("name", nameEdit.getText().toString().trim());
                            intent.putExtra("mobile", mobileEdit.getText().toString().trim());
                            intent.putExtra("address", fullAddress);
                            setResult(RESULT_OK, intent);
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context
                                    .INPUT_METHOD_SERVICE);
                            if (inputMethodManager != null) {

                                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                                        0);
                            }

                            if (Build.VERSION.SDK_INT >= Build
                                    .VERSION_CODES.LOLLIPOP) {

                                finishAfterTransition();
                            } else {

                                finish();
                            }

                        }
                    })
                    .setNegativeButton("返回修改", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which
                        ) {

                            Toasty.info(ContactEditActivity.this,
                                    "使用登陆手机号码").show();
                            dialog.dismiss();
                        }
                    }).create().show();

        } else {

            // The same result path as the confirmation button, taken directly when the entered
            // number matches the logged-in one.
            Intent intent = new Intent();
            intent.putExtra("name", nameEdit.getText().toString().trim());
            intent.putExtra("mobile", mobileEdit.getText().toString().trim());
            intent.putExtra("address", fullAddress);
            setResult(RESULT_OK, intent);
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {

                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                        0);
            }

            if (Build.VERSION.SDK_INT >= Build
                    .VERSION_CODES.LOLLIPOP) {

                finishAfterTransition();
            } else {

                finish();
            }
        }


    }

    /**
     * Reads region.json from the app assets line by line into one string without line separators,
     * which the JSON parse does not need. On an IOException it prints the stack trace and returns
     * whatever was read so far, possibly nothing; try-with-resources closes the reader in both
     * cases.
     */
    private String readRegionJson() {

        StringBuilder stringBuilder = new StringBuilder();

        AssetManager assetManager = this.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open("region.json")))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (
                IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
