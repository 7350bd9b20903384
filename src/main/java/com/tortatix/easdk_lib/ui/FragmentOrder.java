/*
 * Shows a two-tab order screen with done and undone lists. initData creates both child fragments
 * and adds them to the same order_content container, so they overlap, and only show and hide
 * decide which one is visible. createView then shows the done list and wires each tab to restyle
 * the tab bar and swap which child is shown.
 */
package com.tortatix.easdk_lib.ui;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.util.ViewInjector;
import com.tortatix.easdk_base.ui.BaseFragment;

public class FragmentOrder extends BaseFragment {


    @ViewMapping(str_ID = "cc_tab_bg", type = "id")
    private ConstraintLayout tabBackground;

    @ViewMapping(str_ID = "tv_order_done", type = "id")
    private TextView doneTab;
    @ViewMapping(str_ID = "tv_order_undone", type = "id")
    private TextView undoneTab;

    /**
     * Created in initData and tagged with their canonical class names when added.
     */
    private FragmentOrderDone doneFragment;
    private FragmentOrderUnDone undoneFragment;

    @Override
    protected View createView(View parentView) {
        ConstraintLayout root = (ConstraintLayout) activity.getLayoutInflater().inflate(Prefs.getLayoutRes(activity, "ea_fragment_tab_order"), null);
        ViewInjector.inject(this, root);
        setupTabs();
        return root;
    }

    private void setupTabs() {
        // The done list shows first. show and hide need both fragments, so initData must have
        // created them before this runs.
        getFragmentManager().beginTransaction().show(doneFragment).hide(undoneFragment).commit();

        doneTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen tab turns white and the other takes the red color, with the tab bar
                // background switched to match.
                tabBackground.setBackgroundResource(Prefs.getResId(activity, "ea_order_done_bg"));
                doneTab.setTextColor(getResources().getColor(Prefs.getColorRes(activity,"ea_lib_sdk_color_white")));
                undoneTab.setTextColor(getResources().getColor(Prefs.getColorRes(activity,"ea_lib_account_red_color")));
                getFragmentManager().beginTransaction().show(doneFragment).hide(undoneFragment).commit();
            }
        });
        undoneTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabBackground.setBackgroundResource(Prefs.getResId(activity, "ea_order_undone_bg"));
                doneTab.setTextColor(getResources().getColor(Prefs.getColorRes(activity,"ea_lib_account_red_color")));
                undoneTab.setTextColor(getResources().getColor(Prefs.getColorRes(activity,"ea_lib_sdk_color_white")));
                // Each click commits a fresh transaction, so repeated taps on the same tab just
                // repeat the same show and hide.
                getFragmentManager().beginTransaction().show(undoneFragment).hide(doneFragment).commit();
            }
        });
    }

    @Override
    protected void initData() {
        doneFragment = new FragmentOrderDone();
        undoneFragment = new FragmentOrderUnDone();
        // Both adds go into one transaction and are committed together.
        getFragmentManager().beginTransaction().add(Prefs.getIdRes(activity, "order_content"), doneFragment, FragmentOrderDone.class.getCanonicalName())
                .add(Prefs.getIdRes(activity, "order_content"), undoneFragment, FragmentOrderUnDone.class.getCanonicalName()).commit();
    }

}
