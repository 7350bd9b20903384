/*
 * Hosts a login screen fragment. createIntent records the fragment class and sets
 * FLAG_ACTIVITY_NEW_TASK, so the screen can be started from a non-Activity context. initData
 * restores the class and then calls the handleIntent hook. initView inflates the login layout and
 * shows the fragment. Every activity result is forwarded to the current fragment.
 */
package com.tortatix.easdk_lib.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.ui.BaseActivity;

public class ActivityLogin extends BaseActivity
{
    public static Intent createIntent(Context context, Class<? extends Fragment> clazz)
    {
        final Intent i = new Intent(context, ActivityLogin.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("fragmentClazz", clazz);
        return i;
    }

    /**
     * This hook is empty here; a subclass can override it to read extra intent data after the
     * fragment class is set.
     */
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
        ConstraintLayout rootView = (ConstraintLayout) getLayoutInflater().inflate(Prefs.getLayoutId(activity, "ea_activity_start_login"), null);
        setContentView(rootView);
        contentView = Prefs.getViewId(activity, "item_content");
        showFragment(fragmentClass, fragmentBundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results are forwarded without checking the request code, so the current fragment must be
        // non-null when any result arrives.
        getCurrentFragment().onActivityResult(requestCode, resultCode, data);
    }
}
