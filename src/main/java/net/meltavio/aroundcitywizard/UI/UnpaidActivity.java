/*
 * Shows an order waiting for payment, read from AppSession, and lets the user pay again with the
 * stored payInfo, cancel the order or leave. payType 1 sends a PayReq through IWXAPI built from
 * JSON; payType 2 runs PayTask on a worker thread and passes the result back to payHandler on the
 * main thread. A success result from that PayTask path starts pollPaymentStatus, which queries the
 * order through WebApi up to four times. On an "ok" reply it opens PayResultActivity and finishes,
 * and onDestroy disposes the poll subscription.
 */
package net.meltavio.aroundcitywizard.UI;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.meltavio.aroundcitywizard.Bean.OrderUpdate;
import net.meltavio.aroundcitywizard.Bean.PostBody;
import net.meltavio.aroundcitywizard.Bean.WebResult;
import net.meltavio.aroundcitywizard.Bean.WxResponse;
import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.core.AlipayResult;
import net.meltavio.aroundcitywizard.core.AppSession;
import net.meltavio.aroundcitywizard.network.ApiClient;
import net.meltavio.aroundcitywizard.network.WebApi;

public class UnpaidActivity extends AppCompatActivity {
	private int payType = 0;
	private String tradeNo;
	private String description;
	private String payInfo;
	private TextView titleView;
	private TextView descriptionView;
	private TextView payTypeView;
	private IWXAPI wxApi;
	/**
	 * Number of non-"ok" poll replies in the current round; values above 3 end polling, and 10
	 * marks success.
	 */
	private int pollCount = 0;
	private Disposable pollDisposable;

	/**
	 * Created as a field on the main thread, so without a Looper argument it delivers messages
	 * there, which lets the payment result update toasts and start polling safely from the UI
	 * thread.
	 */
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// msg.obj is the map returned by payV2; payWithAlipay is the only sender, always
				// with what 1.
				AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
				payResult.getResult();
				String payStatus = payResult.getResultStatus();

				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(payStatus, "9000")) {
					pollPaymentStatus(tradeNo);
				} else {
					String s = String.format("支付失败,错误码：%s.请检查！", payStatus);
					Toast.makeText(UnpaidActivity.this, s, Toast.LENGTH_SHORT).show();

				}
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_unpaid);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}
		// Registered once here so that later sendReq calls in payWithWechat use the same API
		// object.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		wxApi.registerApp("YOUR_WX_APP_ID");
		// AppSession must already hold the order's fields when this screen starts; they are copied
		// once and not read again.
		tradeNo = AppSession.getInstance().tradeNo;
		description = AppSession.getInstance().orderDescription;
		payType = AppSession.getInstance().payType;
		payInfo = AppSession.getInstance().payInfo;
		titleView = (TextView) findViewById(R.id.order_no);
		descriptionView = (TextView) findViewById(R.id.order_description);
		payTypeView = (TextView) findViewById(R.id.pay_type);

		titleView.setText(tradeNo);
		switch (payType) {
			case 1:
				payTypeView.setText("微信支付");
				break;
			case 2:
				payTypeView.setText("支付宝支付");
				break;
			default:
				payTypeView.setText("");
				break;
		}
		// description is rendered as HTML, so tags in it format the text instead of appearing in
		// it.
		descriptionView.setText(Html.fromHtml(description));
		pollCount = 0;
	}

	/**
	 * payV2 blocks until the user finishes or leaves the payment flow, so it runs on a new thread
	 * and its result is posted to payHandler as what 1.
	 */
	private void payWithAlipay(final String payInfo) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(UnpaidActivity.this);
				// true表示开启一个dialog进行显示
				Map<String, String> result = alipay.payV2(payInfo, true);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				payHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private void payWithWechat(String payInfo) {
		final PayReq req = new PayReq();
		// Gson returns null for empty input, and then no request is sent and no message is shown.
		WxResponse wpr = new Gson().fromJson(payInfo, WxResponse.class);
		if (wpr != null) {
			req.appId = wpr.appid;
			req.prepayId = wpr.prepay_id;
			req.nonceStr = wpr.nonce_str;
			req.timeStamp = wpr.timestamp;
			req.packageValue = wpr.wx_package;
			req.sign = wpr.sign;// 签名
			req.extData = "app data";
			Toasty.info(this, "使用微信支付").show();
			wxApi.sendReq(req);
		}
	}

	// call the webservice to check the payment status.
	private int pollPaymentStatus(String outTradeNo) {
		PostBody body = new PostBody();
		// Each payment gets its own round of polls.
		pollCount = 0;
		// repeatWhen resubscribes after each completed query, waiting 2000 ms in between. Replies
		// and repeat checks both arrive on the main thread, so each check sees the count after the
		// reply before it. Starting from 0, four non-"ok" replies raise pollCount to 4, and the
		// next repeat check ends polling. That is at most four queries with three 2 s waits.
		ApiClient.createServiceWithToken(WebApi.class, null, true).queryOrder(body)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.repeatWhen(new Function<Observable<Object>, ObservableSource<?>>() {
					@Override
					public ObservableSource<?> apply(Observable<Object> objectObservable) throws Exception {
						return objectObservable.flatMap(new Function<Object, ObservableSource<?>>() {
							@Override
							public ObservableSource<?> apply(Object o) throws Exception {
								// Ending by error reaches onError, which shows nothing for this
								// end.
								if (pollCount > 3) {
									return Observable.error(new Throwable("轮询结束"));
								}
								return Observable.just(1).delay(2000, TimeUnit.MILLISECONDS);
							}
						});
					}
				}).subscribe(new Observer<WebResult>() {
					@Override
					public void onSubscribe(Disposable d) {
						pollDisposable = d;
					}

					@Override
					public void onNext(WebResult entity) {
						// getResult must be non-null, since equalsIgnoreCase is called on it.
						if (entity.getResult().equalsIgnoreCase("ok")) {// success.
							Intent orderStatus = new Intent(UnpaidActivity.this, PayResultActivity.class);
							startActivity(orderStatus);
							finish();
							// Setting the count to 10 makes the next repeat check return an error
							// that ends polling, and onError stays silent because 10 is above 3.
							pollCount = 10;
						} else {
							pollCount = pollCount + 1;
						}
					}

					@Override
					public void onError(Throwable e) {
						// A count above 3 is the loop's own end; otherwise a query failed.
						if (pollCount <= 3) {
							Toast.makeText(UnpaidActivity.this, getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onComplete() {

					}
				});

		return -1;
	}

	private void cancelOrder() {
		OrderUpdate ou = new OrderUpdate();
		ou.trade_no =tradeNo;
		ou.status =3;//cancel order==3
		ApiClient.createServiceWithToken(WebApi.class, null,true).updateOrder(ou).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<WebResult>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(WebResult wr) {
						// Only "ok" closes the screen. Other results leave it open without a
						// message; errors show the network toast.
						if(wr.getResult().equalsIgnoreCase("ok")){
							// The application context lets the toast still show after finish
							// closes this screen.
							Toast.makeText(getApplicationContext(),"订单取消完成",Toast.LENGTH_SHORT).show();
							finish();
						}

					}

					@Override
					public void onError(Throwable e) {
						Toast.makeText(getApplicationContext(), getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete() {

					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the status polls, which would otherwise go on for the finished screen.
		if (pollDisposable != null && !pollDisposable.isDisposed()) {
			pollDisposable.dispose();
		}
	}

	/**
	 * Same exit as the home button: on API 21 and above it finishes with the exit transition, and
	 * below that it is a plain finish.
	 */
	public void cancel(View view){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			finishAfterTransition();
		} else {
			finish();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.unpaid, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item){
		int id = item.getItemId();
		if(id==android.R.id.home){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				finishAfterTransition();
			} else {
				finish();
			}
			return true;
		}
		// The cancel item does not return true here; it falls through to the superclass call
		// below.
		if(id==R.id.action_cancel_order){
			cancelOrder();
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Repeats the payment with the payType and payInfo read in onCreate; any payType other than 1
	 * or 2 does nothing.
	 */
	public void reSubmitOrder(View view) {
		switch (payType) {
			case 1:
				payWithWechat(payInfo);
				break;
			case 2:
				payWithAlipay(payInfo);
				break;
			default:
				break;
		}

	}
}
