package com.tortatix.easdk_lib.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.tortatix.easdk_base.ui.BaseActivity;

/**
 * Hosts a settings fragment named by the intent. It uses the same createIntent, initData and
 * handleIntent pattern as the login activity, but it inflates no layout of its own and calls
 * showFragment straight away. Request codes 10001 and 10009 are passed to the current fragment.
 * Other codes reach FragmentUserBind's Facebook login handler only when that fragment is current.
 */
public class ActivitySetting extends BaseActivity
{
    public static Intent createIntent(Context context, Class<? extends Fragment> clazz)
    {
        final Intent i = new Intent(context, ActivitySetting.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("fragmentClazz", clazz);
        return i;
    }

    protected void handleIntent(Intent intent)
    {
    }

    @Override
    protected void initData(Intent intent)
    {
        fragmentClass = (Class) intent.getSerializableExtra("fragmentClazz");
        handleIntent(intent);
    }

    @Override
    protected void initView()
    {
        // No setContentView or contentView assignment happens here, so showFragment uses whatever
        // container BaseActivity already has.
        showFragment(fragmentClass, fragmentBundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            case 10001:
            case 10009:
                getCurrentFragment().onActivityResult(requestCode, resultCode, data);
                break;
            default:
                // Results with other request codes are ignored unless the current fragment is
                // FragmentUserBind.
                if (getCurrentFragment() instanceof FragmentUserBind) {
                    ((FragmentUserBind) getCurrentFragment()).getFacebookLogin().onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }
}
