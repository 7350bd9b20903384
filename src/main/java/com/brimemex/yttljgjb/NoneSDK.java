/*
 * Advertising SDK with an empty body for every AdvertisingSdk method, so MainActivity's init call
 * and any later calls do nothing.
 */
package com.brimemex.yttljgjb;

import android.app.Activity;

import shell.thirdpart.AdvertisingSdk;

public class NoneSDK implements AdvertisingSdk
{

	@Override
	public void onResume()
	{
	}

	@Override
	public void onPause()
	{
	}

	@Override
	public void init(Activity context)
	{
	}

	@Override
	public void login(String code)
	{
	}

	@Override
	public void logout()
	{
	}
}
