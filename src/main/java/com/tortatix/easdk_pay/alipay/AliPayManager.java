/*
 * Singleton that starts AliPayActivity with the order details as intent extras and keeps the pay
 * callback and channel for it to read. startPay stores both before launching, and a later call
 * replaces them. When the Alipay PayTask class is absent, startPay returns without launching
 * anything or calling the callback.
 */
package com.tortatix.easdk_pay.alipay;

import android.content.Context;
import android.content.Intent;

import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.util.PreconditionCheck;

public class AliPayManager {

	private static AliPayManager instance;
	private IEASdkAPICallback.ISdkPayCallback payCallback;
	private String channel;

	protected AliPayManager() {
	}

	/**
	 * Synchronized, so concurrent first calls still share one instance.
	 */
	public static synchronized AliPayManager getInstance() {
		if (null == instance) {
			instance = new AliPayManager();
		}
		return instance;
	}

	public String getChannel() {
		return this.channel;
	}

	public void startPay(Context context, String playerId, String productId, String productTitle, double productPrice, String gameOrderId,
						 String gameServerId, String gameRoleId,String channel, IEASdkAPICallback.ISdkPayCallback payCallback) {

		if (!PreconditionCheck.checkClassExists("com.alipay.sdk.app.PayTask")) {
			return;
		}

		this.payCallback = payCallback;
		this.channel=channel;
		// The extra keys must match the ones AliPayActivity.onCreate reads.
		Intent intent = new Intent(context, AliPayActivity.class);
		intent.putExtra("player_id", playerId);
		intent.putExtra("product_id", productId);
		intent.putExtra("product_title", productTitle);
		intent.putExtra("product_price", productPrice);
		intent.putExtra("game_order_id", gameOrderId);
		intent.putExtra("game_server_id", gameServerId);
		intent.putExtra("game_role_id", gameRoleId);
		context.startActivity(intent);
	}

	public IEASdkAPICallback.ISdkPayCallback getPayCallback() {
		return this.payCallback;
	}
}
