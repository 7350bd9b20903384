/*
 * Activity that wires the shell game library to its platform SDKs and forwards Android lifecycle
 * and system callbacks to them. onCreate must run first, because every later override relies on
 * what it sets up. It creates the OneIntlSDK held in the sdk field and in GameContext.SDK, plus a
 * NoneSDK advertising object in GameContext.ASDK. Most lifecycle methods call the superclass, then
 * sdk, then GameManager. Results for permissions and restored state go straight to the OneSDK API.
 */
package com.brimemex.yttljgjb;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;

import shell.gamelib.GameContext;
import shell.gamelib.GameManager;
import shell.support.PermissionsManager;
import shell.thirdpart.AdvertisingSdk;
import shell.thirdpart.LiveShow173;
import shell.thirdpart.ThirdPartSdk;

public class MainActivity extends Activity {

	/**
	 * Assigned once in onCreate and used by every later lifecycle, key and result callback.
	 */
	private ThirdPartSdk sdk;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameManager.getInstance().onCreate(this);
		AdvertisingSdk asdk = new NoneSDK();
		asdk.init(this);
		GameContext.ASDK = asdk;
		sdk = new OneIntlSDK();
		// initSDK registers the OneSDK init, login and logout callbacks. GameContext.SDK is set
		// only after it returns, so code that reads GameContext.SDK gets an instance whose initSDK
		// has already run.
		sdk.initSDK(this);
		GameContext.SDK = sdk;
	    // On permission success, the loading view's normalprocess is posted to GameContext.HANDLER
	    // rather than called inside the callback.
	    PermissionsManager.initPermission(this, new PermissionsManager.PermissionCallBack() {
	        @Override
	        public void success() {
	            GameContext.HANDLER.post(new Runnable() {
	                @Override
	                public void run() {
	                    GameContext.WELCOM_AND_LOADING_VIEW.normalprocess();
	                }
	            });
	        }
	    });
	    LiveShow173.setInfoListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		sdk.onStart(this);
		GameManager.getInstance().onStart(getApplicationContext());
	}
	@Override
	protected void onPause() {
		super.onPause();
		sdk.onPause(this);
		GameManager.getInstance().onPause(getApplicationContext());
	}
	@Override
	protected void onResume() {
		super.onResume();
		sdk.onResume(this);
		GameManager.getInstance().onResume(getApplicationContext());
		PermissionsManager.onResume(GameContext.CONTEXT);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		sdk.onRestart(this);
		GameManager.getInstance().onRestart(getApplicationContext());
	}
	@Override
	protected void onStop() {
		super.onStop();
		sdk.onStop(this);
		GameManager.getInstance().onStop(getApplicationContext());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		sdk.onDestroy(this);
		GameManager.getInstance().onDestroy(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is offered to the SDK. Any other key, or a back press the SDK does not
		// consume, falls through to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			if(sdk.onKeyDown(this, keyCode, event)){
				//如果事件已经在SDK中处理就直接消费掉(比如去调用SDK的退出窗口)
				return true;
			}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		GameManager.getInstance().onWindowFocusChanged(this, hasFocus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The superclass call runs only when the SDK claims the result, while the SDK's
		// onActivityResult below is called in every case.
		if(sdk.handleActivityResult(requestCode, resultCode, data)){
			super.onActivityResult(requestCode, resultCode, data);
		}
		sdk.onActivityResult(this, requestCode, resultCode, data);
	}

	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		sdk.onNewIntent(this, intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		GameManager.getInstance().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onRestoreInstanceState(savedInstanceState,new IOneSDKAPICallback.ICompleteCallback() {
			@Override
			public void onComplete() {

			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionsManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		// Permission results reach both PermissionsManager and the OneSDK API, which is given a
		// no-op completion callback.
		OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onRequestPermissionsResult(requestCode, permissions, grantResults, () -> { });
	}
}
