/*
 * Lets the user change the account's nickname. createView inflates the layout, injects the
 * annotated fields and then wires the header and the confirm button in initViews. On confirm, the
 * input must be 1 to 7 characters before UpdateProfileTask is sent with the session's login id. A
 * successful update closes the fragment, and a failure only logs.
 */
package com.tortatix.easdk_lib.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.ToastUtil;
import com.tortatix.easdk_base.util.ViewInjector;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_lib.SdkSession;
import com.tortatix.easdk_lib.task.UpdateProfileTask;

public class FragmentUpdateNickName extends BaseFragment {

    @ViewMapping(str_ID = "ea_account_management_header", type = "id")
    private SdkHeadTitleView headTitleView;

    @ViewMapping(str_ID = "ea_edit_name", type = "id")
    private EditText nickNameEdit;

    @ViewMapping(str_ID = "ea_btn_confirm", type = "id")
    private Button confirmButton;

    /**
     * The header's close action is left empty, so only back leaves the screen.
     */
    private void initViews() {
        headTitleView.setLeftVisibility(View.VISIBLE);
        headTitleView.setTitleText(Prefs.getString(context, "ea_lib_update_name"));
        headTitleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                closeFragment();
            }

            @Override
            public void clickNavClose() {
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /*检测用户输入是否合法*/
                String nickName = nickNameEdit.getText().toString();
                // The length is counted in UTF-16 chars, so an emoji can use two of the 7 allowed.
                // The too-long check comes first: "abcdefgh" (8 chars) shows the length hint, and
                // an empty field shows the zero-length hint. Neither one sends a request.
                int nameLen = nickName.length();
                if (nameLen > 7) {
                    ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_update_name_len_hint"));
                    return;
                }
                if (nameLen == 0) {
                    ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_update_name_zero_hint"));
                    return;
                }

                /*输入合法*/

                UpdateProfileTask task = new UpdateProfileTask(context, SdkSession.getInstance().getCommonLoginBean().getLogin_id(),
                        null, nickName, new UpdateProfileTask.SetInfoListener() {
                    @Override
                    public void onSuccess() {
                        closeFragment();
                    }

                    @Override
                    public void onFailure() {
                        Logger.logError("onError");
                    }
                });
                task.execute();

            }
        });
    }

    @Override
    protected View createView(View contentView) {
        ConstraintLayout rootView = (ConstraintLayout) context.getLayoutInflater()
                .inflate(Prefs.getLayoutId(context, "ea_fragment_update_name"), null);
        ViewInjector.inject(this, rootView);

        initViews();

        //阻止点击到一塌糊涂的界面
        rootView.setOnClickListener(null);
        return rootView;
    }


    @Override
    protected void initData() {

    }
}
