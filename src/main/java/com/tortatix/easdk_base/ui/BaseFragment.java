package com.tortatix.easdk_base.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the SDK's screens shown inside a BaseActivity. initData runs before createView, and the
 * view that createView returns is placed in a full-size frame that takes the taps meant for the
 * screens underneath.
 */
public abstract class BaseFragment extends Fragment {

    protected Activity activity;
    protected Activity context;
    private FrameLayout frameView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
        this.context = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frameView = new FrameLayout(activity);
        frameView.setClickable(true);
        initData();
        View content = createView(frameView);
        if (content != null) {
            frameView.addView(content);
        }
        return frameView;
    }

    protected void initData() {
    }

    protected abstract View createView(View container);

    /**
     * Dims the screens underneath, for screens that open over another one.
     */
    protected void initBase() {
        setBackgroundColor(Color.argb(150, 0, 0, 0));
    }

    protected void setBackgroundColor(int color) {
        frameView.setBackgroundColor(color);
    }

    private BaseActivity host() {
        return (BaseActivity) activity;
    }

    protected void startFragment(Class<? extends Fragment> clazz, Bundle bundle) {
        host().startFragment(clazz, bundle);
    }

    protected void startFragmentWithMode(Class<? extends Fragment> clazz, Bundle bundle, int mode) {
        host().switchFragment(clazz, bundle, mode);
    }

    /**
     * Removes this screen; the first screen of the host closes the host.
     */
    protected void closeFragment() {
        if (!host().popFragment()) {
            finishActivity();
        }
    }

    /**
     * Closes this screen and hands the bundle to the screen below it, or closes the host when
     * there is none.
     */
    protected void finishWithResult(Bundle bundle) {
        if (!host().popFragment()) {
            finishActivity();
            return;
        }
        Fragment below = host().getCurrentFragment();
        if (below instanceof BaseFragment) {
            ((BaseFragment) below).onFragmentResult(bundle);
        }
    }

    protected void onFragmentResult(Bundle bundle) {
    }

    protected void finishActivity() {
        activity.finish();
    }

    /**
     * Back closes this screen; on the first screen it cancels the login and closes the host.
     */
    public void onBackPressed() {
        if (!host().popFragment()) {
            onCancelLogin();
            finishActivity();
        }
    }

    public void onCancelLogin() {
    }
}
