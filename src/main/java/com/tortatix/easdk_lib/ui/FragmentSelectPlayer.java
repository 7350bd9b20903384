/*
 * Shows one selectable card for each player in the current session's login result and logs in as
 * the player the user taps. initData copies the login bean from SdkSession, and createView
 * inflates the layout, fills the annotated fields through ViewInjector and then builds the header
 * and cards. Injection has to come before refreshPlayerList, which dereferences those fields. A
 * tap on a card runs PlayerLoginTask with the bean's login id and login type plus the chosen
 * PlayerBean.
 */
package com.tortatix.easdk_lib.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.bean.CommonLoginBean;
import com.tortatix.easdk_base.bean.PlayerBean;
import com.tortatix.easdk_base.util.ViewInjector;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.LoginCareerView;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_lib.SdkSession;
import com.tortatix.easdk_lib.task.PlayerLoginTask;

import java.util.List;

public class FragmentSelectPlayer extends BaseFragment {

    @ViewMapping(str_ID = "ea_select_header_view", type = "id")
    private SdkHeadTitleView headTitleView;

    @ViewMapping(str_ID = "ea_select_player_layout", type = "id")
    private LinearLayout playerLayout;


    private RelativeLayout rootView;
    private CommonLoginBean loginBean;

    /**
     * Sets up the header, then rebuilds the card list from loginBean. Every view is removed first,
     * so calling it again replaces the cards instead of appending duplicates.
     */
    private void refreshPlayerList() {
        headTitleView.setTitleText(Prefs.getString(context, "ea_lib_select_player_hint_text"));
        headTitleView.setLeftVisibility(View.VISIBLE);
        headTitleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                closeFragment();
            }

            // Empty on purpose: the close action is ignored here, so the user can only go back.
            @Override
            public void clickNavClose() {
//                can not close
            }
        });

        playerLayout.removeAllViews();
        // With no bean or an empty player list the layout is left empty and no card is added.
        if (loginBean != null && loginBean.getPlayer_list().size() > 0) {
            List<PlayerBean> playerList = loginBean.getPlayer_list();
            for (int i = 0; i < playerList.size(); ++i) {
                LoginCareerView view = new LoginCareerView(context);

                view.setOnClickItemListener(new LoginCareerView.ClickItemListener() {
                    @Override
                    public void onClickItem(int position) {

                        // The player is looked up by the position the view reports, which is why
                        // setData below receives the loop index i along with the bean.
                        PlayerLoginTask task = new PlayerLoginTask(context, null,
                                loginBean.getLogin_id(), loginBean.getLogin_type(), playerList.get(position));
                        task.execute();
                    }
                });
                view.setData(playerList.get(i), i);

                // A newly built view normally has no layout params yet, so WRAP_CONTENT params are
                // created. Every card after the first gets a 140 px left margin, so three cards
                // get margins of 0, 140 and 140.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                if (lp == null) {
                    lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                if (i != 0) {
                    lp.leftMargin = 140;
                }
                view.setLayoutParams(lp);

                playerLayout.addView(view);
            }
        }
    }

    @Override
    protected View createView(View contentView) {
        // Base setup runs before the layout is inflated and injected.
        initBase();
        rootView = (RelativeLayout) context.getLayoutInflater().inflate(Prefs.getLayoutId(context, "ea_select_player_view"), null);
        ViewInjector.inject(this, rootView);
        refreshPlayerList();
        return rootView;
    }

    @Override
    protected void initData() {
        // refreshPlayerList reads this field, so it must be set before createView runs for any
        // cards to appear.
        loginBean = SdkSession.getInstance().getCommonLoginBean();
    }
}
