/*
 * Merchant screen with buttons to go back, open NewShopActivity, open ShopApplicationListActivity
 * and download a client APK through the system DownloadManager. Layout, view wiring and startup
 * state come from BaseActivity.onCreate, which calls getLayoutId, initViews and initState in that
 * order. The last download id is kept in the downloadId field and also written to the "app_dat"
 * preferences under "download_id_acw", which initState resets to 0 each time the screen is
 * created.
 */
package net.meltavio.aroundcitywizard.UI;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.dmoral.toasty.Toasty;

import java.io.File;

import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.core.AppUtils;

public class ShopsActivity extends BaseActivity {
	RelativeLayout downloadButton;
	RelativeLayout shopListButton;
	Button newShopButton;
	DownloadManager downloadManager;
	/**
	 * -1 means no download has been started from this screen; the click handler queries the
	 * manager only when the id is positive.
	 */
	long downloadId=-1;
	private ImageView backButton;
	private TextView hintText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



	}


	/**
	 * Queues the APK download into the app's "apk" files directory, with a notification during the
	 * download and after it completes, and records the returned id. downloadManager is assigned
	 * here, so it is non-null whenever downloadId is positive.
	 */
	private void startDownload(){
		DownloadManager.Request request;

			request = new DownloadManager.Request(
					Uri.parse("https://downloads.example/data/download/apk/ACWClient.apk"))
				.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
				.setTitle("下载:周边优荐-商户端")
				.setDescription("周边优荐-商户端正在下载.....")
				.setAllowedOverRoaming(false)
				.setVisibleInDownloadsUi(true)
				.setMimeType("application/vnd.android.package-archive")
				.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
				.setDestinationUri(Uri.fromFile(new File(
						AppUtils.getFilesDirPath(this,"apk"), "ACWClient.apk")));
		downloadManager=(DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		// enqueue returns at once, and the download runs in the system service.
		downloadId = downloadManager.enqueue(request);
		SharedPreferences prefs = getSharedPreferences("app_dat", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("download_id_acw",downloadId);
		editor.apply();

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_shops;
	}

	@Override
	protected void initState(boolean isRestored) {
		SharedPreferences prefs = getSharedPreferences("app_dat", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("download_id_acw",0);
		editor.apply();
	}

	@Override
	protected void initViews() {
		backButton=(ImageView)findViewById(R.id.iv_imgLeft);
		backButton.setOnClickListener(v -> goBack());
		hintText=(TextView)findViewById(R.id.tv_tvCenterDesc);
		hintText.setText(getString(R.string.shops_hint));
		newShopButton=findViewById(R.id.shop_add);
		newShopButton.setOnClickListener(v -> startActivity(new Intent(ShopsActivity.this,NewShopActivity.class)));
		downloadButton=findViewById(R.id.shop_download);
		downloadButton.setOnClickListener(v -> {
			// skip a new download while the previous one is still pending, running or paused
			if (downloadId > 0) {
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadId);
				Cursor cursor = downloadManager.query(query);
				// If the manager no longer knows the id, the cursor is empty and a new download
				// starts; finished or failed downloads also fall through to a new one.
				if (cursor.moveToFirst()) {
					int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
					if(status==DownloadManager.STATUS_RUNNING||status==DownloadManager.STATUS_PAUSED||status==DownloadManager.STATUS_PENDING){
						cursor.close();
						Toasty.info(ShopsActivity.this,"下载正在进行...").show();
						return;
					}
				}
				cursor.close();
			}
			startDownload();
			Toasty.info(ShopsActivity.this,"正在下载,完成后会自动安装").show();
		});
		shopListButton=findViewById(R.id.shop_list);
		shopListButton.setOnClickListener(v -> startActivity(new Intent(ShopsActivity.this,ShopApplicationListActivity.class)));
	}

	@Override
	protected void saveState(Bundle bundle) {

	}

	@Override
	protected void restoreState(Bundle bundle) {

	}

	@Override
	protected void releaseResources() {

	}
}
