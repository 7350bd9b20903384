/*
 * Runs one Alipay payment. onCreate reads the product and game details from the launching intent,
 * then OrderCreateTask asks the server to create an order. A new thread passes the returned order
 * string to the Alipay PayTask and posts the result map and the order id to the handler. A success
 * status starts OrderConfirmTask to confirm the order with the server. Any other status, an empty
 * order string, and any error or server message from either task go through notifyPayFailure. The
 * pay callback is read from AliPayManager in onCreate, so AliPayManager.startPay must store it
 * before launching this activity.
 */
package com.tortatix.easdk_pay.alipay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tortatix.ad_statistics.AdStatistics;
import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.bean.ConfirmOrderBean;
import com.tortatix.easdk_base.bean.CreateOrderBean;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.net.ApiRequests;
import com.tortatix.easdk_base.net.BaseResultAsyncTask;
import com.tortatix.easdk_base.ui.BaseActivity;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.StringUtils;
import com.tortatix.easdk_base.util.ToastUtil;
import com.tortatix.easdk_interface.InterfaceManager;

import java.util.Map;

public class AliPayActivity extends BaseActivity {
	private IEASdkAPICallback.ISdkPayCallback payCallback;
	private String productId; // 平台支付产品id
	private String playerId;

	private final String orderIdKey = "order_id";
	private final String successCode = "9000";
	private String productTitle;
	private double productPrice;
	private String gameOrderId;
	private String gameServerId;
	private String gameRoleId;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
	 * the main thread, so the result is handled there. Only message 1 is handled: obj holds the
	 * Alipay result map and the data bundle holds the order id.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				Logger.logDebug("AliPayActivity---AliPay Result: " + payResult.getMemo());

				String resultStatus = payResult.getResultStatus();
				// The order id travels in the message rather than a field, so confirmation uses
				// the id the server returned for this very order.
				final String orderId = msg.getData().getString(orderIdKey);
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, successCode)) {
					// A success status from Alipay alone does not reach the callback; onPaySuccess
					// is only sent after the server confirms in OrderConfirmTask.onSuccess.
					new OrderConfirmTask(AliPayActivity.this, orderId).execute();
				} else {
					notifyPayFailure();
				}
				break;
			}
			}
		}
	};

	/**
	 * Works with a null callback; finishPay runs in either case.
	 */
	private void notifyPayFailure() {
		if (payCallback != null) {
			payCallback.onPayFail();
		}
		finishPay();
	}

	/**
	 * Client-side stat built from the intent values. It is sent only when server confirmation
	 * fails after Alipay reported success. For example, a price of 6 is sent as "6.0".
	 */
	private void reportPayStat() {
		if (AdStatistics.getInstance().getTracker()!=null) {
			AdStatistics.getInstance().getTracker().trackPurchase(String.valueOf(productPrice), "", productId, "", "aliPay", playerId, "client");
		}
	}

	@Override
	protected void handleIntent(Intent intent) {
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InterfaceManager.getInstance().setCurrentActivity(this);
		setBackgroundColor(Color.argb(150, 0, 0, 0));
		this.payCallback = AliPayManager.getInstance().getPayCallback();
		Intent startIntent = this.getIntent();
		// A missing string extra yields null, and a missing price yields 0.
		productId = startIntent.getStringExtra("product_id");
		playerId = startIntent.getStringExtra("player_id");
		productTitle = startIntent.getStringExtra("product_title");
		productPrice = startIntent.getDoubleExtra("product_price",0);
		gameOrderId = startIntent.getStringExtra("game_order_id");
		gameServerId = startIntent.getStringExtra("game_server_id");
		gameRoleId = startIntent.getStringExtra("game_role_id");

		new OrderCreateTask(this).execute();
	}

	private class OrderCreateTask extends BaseResultAsyncTask {
		private Context context;

		public OrderCreateTask(Context context) {
			super(context);
			this.context = context;
		}

		/**
		 * The price is sent as text, so 6.0 becomes "6.0", and "aliPay" is the pay type.
		 */
		protected StandardBaseResult<CreateOrderBean> createOrderInBackground(Object... params) {
			return ApiRequests.createApwOrder(this.context, playerId, gameOrderId, gameRoleId, gameServerId, "aliPay", productPrice+"",
					productTitle, productId);
		}

		@Override
		protected void onFailure() {
			super.onFailure();
			Logger.logError("AliPayActivity---Order onError");
			notifyPayFailure();
		}

		@Override
		protected void onSuccess(StandardBaseResult result) {
			super.onSuccess(result);
			final String orderId = ((CreateOrderBean) result.getResult()).getOrder_id();
			Logger.logDebug("AliPayActivity---Order success,now start to pay! orderid=" + orderId);
			final String resultStr = ((CreateOrderBean) result.getResult()).getResultStr();
			// With no order string there is nothing to hand to Alipay, so the payment fails before
			// PayTask is created.
			if (StringUtils.isEmpty(resultStr)) {
				notifyPayFailure();
				return;
			}
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					// payV2 blocks until the user finishes in the Alipay UI, which is why it runs
					// on its own thread and not the main thread.
					PayTask alipay = new PayTask(AliPayActivity.this);
					// 调起支付sdk
					Map<String, String> paySdkResult = alipay.payV2(resultStr, true);

					Bundle mBundle = new Bundle();
					mBundle.putString(orderIdKey, orderId);
					Message msg = new Message();
					msg.what = 1;
					msg.setData(mBundle);
					msg.obj = paySdkResult;
					// Hands the result back to the main-thread handler, which picks the confirm or
					// failure path.
					handler.sendMessage(msg);
				}
			};
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}

		@Override
		protected void onMessage(StandardBaseResult result) {
			super.onMessage(result);
			Logger.logError("AliPayActivity---Order onFail");
			notifyPayFailure();
		}

		@Override
		protected Object doInBackground(Object... params) {
			return this.createOrderInBackground(params);
		}
	}

	/**
	 * Confirms a payment that Alipay reported as successful. Every outcome ends in finishPay,
	 * either directly or through notifyPayFailure.
	 */
	private class OrderConfirmTask extends BaseResultAsyncTask {
		private Context context;
		private String orderId;

		public OrderConfirmTask(Context context, String orderId) {
			super(context);
			this.context = context;
			this.orderId = orderId;
		}

		protected StandardBaseResult<ConfirmOrderBean> confirmOrderInBackground(Object... params) {
			return ApiRequests.confirmOrder(this.context,gameRoleId,gameServerId, this.orderId, "aliPay",playerId);
		}

		@Override
		protected void onFailure() {
			super.onFailure();
			Logger.logError("AliPayActivity---Order onError");
			reportPayStat();
			notifyPayFailure();
		}

		@Override
		protected void onSuccess(StandardBaseResult result) {
			super.onSuccess(result);
			if (payCallback != null) {
				payCallback.onPaySuccess(this.orderId);
			}
			// Only the "ge" channel shows the hint toast. Its text comes from Prefs under the key
			// "ea_pay_ge_hint_text".
			if("ge".equals(AliPayManager.getInstance().getChannel())){
				ToastUtil.getInstance(AliPayActivity.this).show(Prefs.getString(AliPayActivity.this, "ea_pay_ge_hint_text"));
			}
			// The server-side stat uses the money, product, country and pay type from the confirm
			// response. reportPayStat instead uses the intent values and the "client" label.
			if (AdStatistics.getInstance().getTracker()!=null&&result != null && result.getResult() != null){
				ConfirmOrderBean confirmOrderBean = (ConfirmOrderBean)result.getResult();
				AdStatistics.getInstance().getTracker().trackPurchase(confirmOrderBean.getProduct_money(), "", confirmOrderBean.getProduct_id(), confirmOrderBean.getCountry(),confirmOrderBean
						.getPay_type(), playerId, "server");
			}
			finishPay();
		}

		@Override
		protected void onMessage(StandardBaseResult result) {
			super.onMessage(result);
			Logger.logError("AliPayActivity---Order onFail");
			reportPayStat();
			notifyPayFailure();
		}

		@Override
		protected Object doInBackground(Object... params) {
			return this.confirmOrderInBackground(params);
		}
	}
}
