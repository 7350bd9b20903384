/*
 * Hosts a single fragment that the caller chooses. createIntent stores the fragment class and its
 * argument Bundle as extras. initData reads them back into the inherited fragmentClass and
 * fragmentBundle, and initView inflates the layout and shows that fragment in the item_content
 * container. Activity results with request codes 10001 and 10012 to 10014 go to the current
 * fragment. Other codes reach only the Facebook login handler of FragmentUserBind, when that
 * fragment is the current one.
 */
package com.tortatix.easdk_lib.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.ui.BaseActivity;

public class ActivityFunctionTabItem extends BaseActivity
{
    /**
     * get intent
     */
    public static Intent createIntent(Context context, Class<? extends Fragment> clazz, Bundle fragmentBundle)
    {
        // The intent has no FLAG_ACTIVITY_NEW_TASK, so the context passed in must be able to start
        // activities directly, which an Activity context can.
        final Intent i = new Intent(context, ActivityFunctionTabItem.class);
        // The Class object goes in as a Serializable extra, and initData reads it back with
        // getSerializableExtra.
        i.putExtra("fragmentClazz", clazz);
        i.putExtra("fragmentBundle", fragmentBundle);
        return i;
    }

    @Override
    protected void initData(Intent intent)
    {
        fragmentClass = (Class) intent.getSerializableExtra("fragmentClazz");
        fragmentBundle = intent.getBundleExtra("fragmentBundle");
    }

    @Override
    protected void initView()
    {
        ConstraintLayout rootView = (ConstraintLayout) getLayoutInflater().inflate(Prefs.getLayoutId(activity, "ea_activity_function_tab_item"), null);
        setContentView(rootView);
        contentView = Prefs.getViewId(activity, "item_content");
        showFragment(fragmentClass, fragmentBundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            case 10001:
            case 10012:
            case 10013:
            case 10014:
                getCurrentFragment().onActivityResult(requestCode, resultCode, data);
                break;
            default:
                // Any other request code is dropped unless the current fragment is
                // FragmentUserBind.
                if (getCurrentFragment() instanceof  FragmentUserBind) {
                    ((FragmentUserBind) getCurrentFragment()).getFacebookLogin().onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }
}
