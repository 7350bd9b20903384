/*
 * Shows a panel with account, order, social, help and activity tabs above a content area, and a
 * bar image that slides under the selected tab. For each tab that uses a list, parallel lists of
 * label strings and drawable ids are built from resources and from the SdkSession login state.
 * These lists are handed in a Bundle to FragmentFunctionRecycle; the order tab shows FragmentOrder
 * instead. After GetUserInfoTask succeeds, the lists are rebuilt and the tab clicks are bound
 * again, so the account items match the current login type. Closing the panel or pressing back
 * refreshes the float window when the session option is enabled.
 */
package com.tortatix.easdk_lib.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.bean.CommonLoginBean;
import com.tortatix.easdk_base.storage.AppInfo;
import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.ui.BaseActivity;
import com.tortatix.easdk_base.ui.view.FloatWindow;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.ViewInjector;
import com.tortatix.easdk_lib.SdkSession;
import com.tortatix.easdk_lib.task.GetUserInfoTask;

import java.util.ArrayList;
import java.util.List;

public class ActivityFunctionTab extends BaseActivity
{
    private static final String TAG = ActivityFunctionTab.class.getSimpleName();

    @ViewMapping(str_ID = "tv_account", type = "id")
    private TextView tvAccount;
    @ViewMapping(str_ID = "tv_order", type = "id")
    private TextView tvOrder;
    @ViewMapping(str_ID = "tv_social", type = "id")
    private TextView tvSocial;
    @ViewMapping(str_ID = "tv_help", type = "id")
    private TextView tvHelp;
    @ViewMapping(str_ID = "tv_activity", type = "id")
    private TextView tvActivity;
    @ViewMapping(str_ID = "img_tab_bar", type = "id")
    private ImageView imgTabBar;
    @ViewMapping(str_ID = "imgbtn_close", type = "id")
    private ImageButton btnClose;

    /**
     * Each tab keeps a texts list and an images list that are read as pairs by index, so both
     * lists must be filled in the same order and to the same length.
     */
    private List<String> accountTexts = new ArrayList<>();
    private List<Integer> accountImages = new ArrayList<>();

    private List<String> helpTexts = new ArrayList<>();
    private List<Integer> helpImages = new ArrayList<>();

    private List<String> socialTexts = new ArrayList<>();
    private List<Integer> socialImages = new ArrayList<>();

    private void openRecycleTab(List<String> texts, List<Integer> images)
    {
        Bundle bundle = new Bundle();
        // The casts work only because the fields are ArrayLists; passing any other List
        // implementation would throw ClassCastException.
        bundle.putStringArrayList("bundle_texts", (ArrayList<String>) texts);
        bundle.putIntegerArrayList("bundle_images", (ArrayList<Integer>) images);
        switchFragment(FragmentFunctionRecycle.class, bundle, 1);
    }

    private void updateTabStyle(int viewId)
    {
        // The selected tab is drawn at 16 (setTextSize(float) uses sp) and every other tab at 14.
        tvAccount.setTextSize(viewId == tvAccount.getId() ? 16f : 14f);
        tvOrder.setTextSize(viewId == tvOrder.getId() ? 16f : 14f);
        tvSocial.setTextSize(viewId == tvSocial.getId() ? 16f : 14f);
        tvHelp.setTextSize(viewId == tvHelp.getId() ? 16f : 14f);
        tvActivity.setTextSize(viewId == tvActivity.getId() ? 16f : 14f);
    }

    /**
     * load Social items
     */
    private void loadSocialItems()
    {
        // The social tab always has the same three entries, whatever the session state.
        socialTexts.add(Prefs.getString(this, "ea_lib_social_invite"));
        socialTexts.add(Prefs.getString(this, "ea_lib_social_invite_rank"));
        socialTexts.add(Prefs.getString(this, "ea_lib_social_award_rank"));
        socialImages.add(Prefs.getDrawableId(this, "ea_social_invite"));
        socialImages.add(Prefs.getDrawableId(this, "ea_social_invite_rank"));
        socialImages.add(Prefs.getDrawableId(this, "ea_social_award_rank"));
    }

    private void loadHelpItems()
    {
        // Before the SDK is initialized, the help tab holds a single report entry, which is paired
        // with the robot icon.
        if (SdkSession.getInstance().isSdkInitialized()) {
            helpTexts.add(Prefs.getString(this, "ea_lib_help_faq"));
            helpTexts.add(Prefs.getString(this, "ea_lib_help_robot"));
            helpTexts.add(Prefs.getString(this, "ea_lib_help_person"));
            helpImages.add(Prefs.getDrawableId(this, "ea_help_faq"));
            helpImages.add(Prefs.getDrawableId(this, "ea_help_robot"));
            helpImages.add(Prefs.getDrawableId(this, "ea_help_person"));
        } else {
            helpTexts.add(Prefs.getString(this, "ea_lib_help_report"));
            helpImages.add(Prefs.getDrawableId(this, "ea_help_robot"));
        }
    }

    private void loadAccountItems()
    {
        // The account list is conditional. With login type "au": info, update phone, set password,
        // then agreement if there is an agreement URL, then exit and delete; bind is added only if
        // the login view bean is non-null and isAuShow is true. With "ge" and a non-null login
        // view bean: info, bind, recovery code, agreement if present, exit, delete.
        accountTexts.add(Prefs.getString(this, "ea_lib_account_info"));
        if (SdkSession.getInstance().getLoginViewBean() != null
                && (SdkSession.getInstance().getLoginViewBean().isAuShow()
                || (SdkSession.getInstance().getCommonLoginBean() != null && "ge".equals(SdkSession.getInstance().getCommonLoginBean().getLogin_type())))) {
            accountTexts.add(Prefs.getString(this, "ea_lib_account_bind_text"));
        }

        if (SdkSession.getInstance().getCommonLoginBean() != null && "au".equals(SdkSession.getInstance().getCommonLoginBean().getLogin_type())) {
            accountTexts.add(Prefs.getString(this, "ea_lib_account_update_phone"));
        }

        if (SdkSession.getInstance().getCommonLoginBean() != null && "ge".equals(SdkSession.getInstance().getCommonLoginBean().getLogin_type())) {
            accountTexts.add(Prefs.getString(this, "ea_lib_account_code_text"));
        }

        if (SdkSession.getInstance().getCommonLoginBean() != null && "au".equals(SdkSession.getInstance().getCommonLoginBean().getLogin_type())) {
            accountTexts.add(Prefs.getString(this, "ea_lib_set_password_title"));
        }

        if (!TextUtils.isEmpty(AppInfo.getAgreementUrl(this))) {
            accountTexts.add(Prefs.getString(this, "ea_lib_account_agreement_text"));
        }
        accountTexts.add(Prefs.getString(this, "ea_lib_account_exit_text"));
        accountTexts.add(Prefs.getString(this, "ea_lib_account_delete"));

        // The image conditions repeat the text conditions in the same order. Changing one block
        // without the other would shift every later icon onto the wrong label.
        accountImages.add(Prefs.getDrawableId(this, "ea_account_account_info"));
        if (SdkSession.getInstance().getLoginViewBean() != null
                && (SdkSession.getInstance().getLoginViewBean().isAuShow()
                || (SdkSession.getInstance().getCommonLoginBean() != null && "ge".equals(SdkSession.getInstance().getCommonLoginBean().getLogin_type())))) {
            accountImages.add(Prefs.getDrawableId(this, "ea_account_bind"));
        }
        if (SdkSession.getInstance().getCommonLoginBean() != null && "au".equals(SdkSession.getInstance().getCommonLoginBean().getLogin_type())) {
            accountImages.add(Prefs.getDrawableId(this, "ea_account_update_phone"));
        }
        if (SdkSession.getInstance().getCommonLoginBean() != null && "ge".equals(SdkSession.getInstance().getCommonLoginBean().getLogin_type())) {
            accountImages.add(Prefs.getDrawableId(this, "ea_account_watch_recover"));
        }

        if (SdkSession.getInstance().getCommonLoginBean() != null && "au".equals(SdkSession.getInstance().getCommonLoginBean().getLogin_type())) {
            accountImages.add(Prefs.getDrawableId(this, "ea_account_set_pwd"));
        }

        if (!TextUtils.isEmpty(AppInfo.getAgreementUrl(this))) {
            accountImages.add(Prefs.getDrawableId(this, "ea_account_agreement"));
        }
        accountImages.add(Prefs.getDrawableId(this, "ea_account_sign_out"));
        accountImages.add(Prefs.getDrawableId(this, "ea_account_delete"));
    }

    private void bindTabClicks()
    {
        // Help visibility is set before the index calculation below, so helpIndex sees the current
        // value.
        tvHelp.setVisibility(SdkSession.getInstance().isCustomerServiceVisible() ? View.VISIBLE : View.GONE);

        // Each bind selects the account tab and loads its list into the content area.
        updateTabStyle(tvAccount.getId());
        openRecycleTab(accountTexts, accountImages);

        // The indicator offset is the tab's position multiplied by the account tab's width, which
        // assumes equal tab widths. Account is position 0 and order is position 1. A later tab's
        // position counts the visible tabs before it plus itself. Example: social visible, help
        // gone, activity visible gives socialIndex 2 and activityIndex 3.
        final int socialShown = tvSocial.getVisibility() == View.VISIBLE ? 1 : 0;
        final int helpShown = tvHelp.getVisibility() == View.VISIBLE ? 1 : 0;
        final int activityShown = tvActivity.getVisibility() == View.VISIBLE ? 1 : 0;

        // These positions are captured when the method runs. When bindTabClicks runs again after
        // the user-info load, the listeners are replaced, so the positions are recomputed.
        final int socialIndex = 1 + socialShown;
        final int helpIndex = 1 + socialShown + helpShown;
        final int activityIndex = 1 + socialShown + helpShown + activityShown;

        tvAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                openRecycleTab(accountTexts, accountImages);
                ObjectAnimator.ofFloat(imgTabBar, "translationX", 0f)
                        .setDuration(100).start();
                updateTabStyle(tvAccount.getId());
            }
        });

        tvOrder.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                switchFragment(FragmentOrder.class, null, 1);
                ObjectAnimator.ofFloat(imgTabBar, "translationX", 1 * tvAccount.getWidth())
                        .setDuration(100).start();
                updateTabStyle(tvOrder.getId());
            }
        });

        tvSocial.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                openRecycleTab(socialTexts, socialImages);
                ObjectAnimator.ofFloat(imgTabBar, "translationX", socialIndex * tvAccount.getWidth())
                        .setDuration(100).start();
                updateTabStyle(tvSocial.getId());
            }
        });

        tvHelp.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                openRecycleTab(helpTexts, helpImages);
                ObjectAnimator.ofFloat(imgTabBar, "translationX", helpIndex * tvAccount.getWidth())
                        .setDuration(100).start();
                updateTabStyle(tvHelp.getId());
            }
        });

        tvActivity.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                ObjectAnimator.ofFloat(imgTabBar, "translationX", activityIndex * tvAccount.getWidth())
                        .setDuration(100).start();
                updateTabStyle(tvActivity.getId());
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The float window is refreshed after finish() is called on this panel.
                finish();
                refreshFloatWindow();
            }
        });
    }

    /**
     * The lists are cleared in place before loading, so a repeated reload does not append
     * duplicates. The same list objects stay referenced by the fields.
     */
    private void reloadItems()
    {
        accountTexts.clear();
        accountImages.clear();
        helpTexts.clear();
        helpImages.clear();
        socialTexts.clear();
        socialImages.clear();

        loadAccountItems();
        loadHelpItems();
        loadSocialItems();
    }

    private void refreshFloatWindow()
    {
        // The float window is touched only when the session option is enabled.
        if (SdkSession.getInstance().isOptionEnabled()) {
            FloatWindow.getInstance().setFloatLayoutVisibility();
        }
    }

    private void loadLoginInfo()
    {
        // On error nothing changes, so the lists built earlier stay in use.
        new GetUserInfoTask(this, new GetUserInfoTask.UserInfoCallback() {
            @Override
            public void onError()
            {

            }

            @Override
            public void onSuccess(CommonLoginBean commonLoginBean)
            {
                // reloadItems reads the login state from SdkSession, not from the commonLoginBean
                // argument.
                reloadItems();
                bindTabClicks();
            }
        }).execute();

    }

    @Override
    protected void initData(Intent intent)
    {
        // The lists are first built from the current session state, and the user-info request then
        // refreshes them.
        reloadItems();
        loadLoginInfo();
    }

    @Override
    protected void initView()
    {
        // create view of tabbar.
        activity = ActivityFunctionTab.this;
        ConstraintLayout tabbarRootView = (ConstraintLayout) getLayoutInflater().inflate(Prefs.getLayoutId(activity, "ea_activity_function_tab"), null);
        setContentView(tabbarRootView);
        // The tabs' screens go below the tab strip.
        contentView = Prefs.getId(activity, "ea_tab_content");
        // Injection fills the @ViewMapping fields. It must run before bindTabClicks, which
        // dereferences those views.
        ViewInjector.inject(this, tabbarRootView);
        bindTabClicks();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // This result reloads the user info so the account items are rebuilt; the other matching
        // pair closes the panel.
        if (requestCode == 10011 && resultCode == 10015) {
            // refresh phone text
            Logger.logDebug(TAG + "bind phone refresh function tab account view");
            loadLoginInfo();
        } else if (requestCode == 10015 && resultCode == 10015) {
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        refreshFloatWindow();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The close button is hidden while the activity is paused and shown again in onResume.
        if (btnClose.getVisibility() == View.VISIBLE) {
            btnClose.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (btnClose.getVisibility() == View.GONE) {
            btnClose.setVisibility(View.VISIBLE);
        }
    }

}
