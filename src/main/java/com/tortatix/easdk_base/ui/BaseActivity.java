package com.tortatix.easdk_base.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

/**
 * Base of the SDK's screens. onCreate runs initData with the start intent, then initView. A host
 * shows its fragments in contentView, which is the window's content until a layout names another
 * container; fragments pushed with startFragment go on the back stack, switchFragment mode 1
 * replaces what the container shows.
 */
public abstract class BaseActivity extends Activity
{
    protected Activity activity;
    protected Class fragmentClass;
    protected Bundle fragmentBundle;
    protected int contentView = android.R.id.content;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = this;
        initData(getIntent());
        initView();
    }

    protected void initData(Intent intent)
    {
        handleIntent(intent);
    }

    protected void handleIntent(Intent intent)
    {
    }

    protected void initView()
    {
        initViews();
    }

    protected void initViews()
    {
    }

    protected void setBackgroundColor(int color)
    {
        getWindow().setBackgroundDrawable(new ColorDrawable(color));
    }

    protected void setBackgroundColorValue(int color)
    {
        setBackgroundColor(color);
    }

    protected void finishPay()
    {
        finish();
    }

    protected void closePage()
    {
        finishPay();
    }

    private Fragment newFragment(Class<? extends Fragment> clazz, Bundle bundle)
    {
        try {
            Fragment fragment = clazz.newInstance();
            fragment.setArguments(bundle);
            return fragment;
        } catch (Exception e) {
            throw new RuntimeException("cannot create " + clazz, e);
        }
    }

    /**
     * Shows the first fragment of this screen; it is not on the back stack.
     */
    protected void showFragment(Class<? extends Fragment> clazz, Bundle bundle)
    {
        if (clazz == null) {
            return;
        }
        getFragmentManager().beginTransaction()
                .add(contentView, newFragment(clazz, bundle), clazz.getName())
                .commitAllowingStateLoss();
    }

    /**
     * Mode 1 replaces what the container shows, without a back stack entry; any other mode pushes
     * the fragment like startFragment.
     */
    public void switchFragment(Class<? extends Fragment> clazz, Bundle bundle, int mode)
    {
        if (mode != 1) {
            startFragment(clazz, bundle);
            return;
        }
        getFragmentManager().beginTransaction()
                .replace(contentView, newFragment(clazz, bundle), clazz.getName())
                .commitAllowingStateLoss();
    }

    /**
     * Puts the fragment on top of the current one; back removes it again.
     */
    public void startFragment(Class<? extends Fragment> clazz, Bundle bundle)
    {
        getFragmentManager().beginTransaction()
                .add(contentView, newFragment(clazz, bundle), clazz.getName())
                .addToBackStack(clazz.getName())
                .commitAllowingStateLoss();
    }

    /**
     * Removes the top fragment. Returns false when it is the first one, which stays.
     */
    public boolean popFragment()
    {
        FragmentManager manager = getFragmentManager();
        manager.executePendingTransactions();
        if (manager.getBackStackEntryCount() == 0) {
            return false;
        }
        manager.popBackStackImmediate();
        return true;
    }

    protected Fragment getCurrentFragment()
    {
        return getFragmentManager().findFragmentById(contentView);
    }

    @Override
    public void onBackPressed()
    {
        Fragment current = getCurrentFragment();
        if (current instanceof BaseFragment) {
            ((BaseFragment) current).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
