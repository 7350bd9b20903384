/*
 * Shows the player's id and stored recover code and lets the user either save the code or request
 * a new one. Both buttons first ask for write-storage permission, and performRecover runs only
 * after that is granted. The save path hands the id and code to PictureUtil and closes the screen.
 * The reset path checks the stored reset time, runs ResetRecoverTask, writes the new code and
 * reset time to AppInfo and saves the new code without closing. The recoverCode and playerId
 * fields are filled in setupViews and reused by every later click.
 */
package com.tortatix.easdk_lib.ui;

import android.Manifest;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.storage.AppInfo;
import com.tortatix.easdk_base.bean.PlayerBean;
import com.tortatix.easdk_base.bean.ResetRecoverBean;
import com.tortatix.easdk_base.util.PictureUtil;
import com.tortatix.easdk_base.util.TimeUtil;
import com.tortatix.easdk_base.util.ToastUtil;
import com.tortatix.easdk_base.util.ViewInjector;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_lib.SdkSession;
import com.tortatix.easdk_lib.task.ResetRecoverTask;
import com.tortatix.permission.PermissionManager;
import com.tortatix.permission.PermissionUtil;

import java.util.LinkedHashMap;
import java.util.List;

public class FragmentWatchRecover extends BaseFragment {

    @ViewMapping(type = "id", str_ID = "view_head_recover")
    private SdkHeadTitleView headTitleView;

    @ViewMapping(type = "id", str_ID = "ea_recover_uid")
    private TextView uidText;

    @ViewMapping(type = "id", str_ID = "ea_recover_code")
    private TextView codeText;

    @ViewMapping(type = "id", str_ID = "ea_recover_save")
    private Button saveButton;

    @ViewMapping(type = "id", str_ID = "ea_recover_reset")
    private Button resetButton;

    /**
     * Root of the inflated layout; the annotated view fields are injected from it in createView.
     */
    private LinearLayout contentView;
    /**
     * Code currently on screen: loaded from AppInfo in setupViews and replaced after a successful
     * reset.
     */
    private String recoverCode;
    private String playerId;
    private PlayerBean playerBean;

    /**
     * autoClose is true for the save button and false after a reset, so a reset keeps the screen
     * open with the new code visible.
     */
    private void saveRecoverCode(String playerId, String recoverCode, boolean autoClose) {
        PictureUtil.drawRecoverImage(context, playerId, recoverCode);
        ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_base_code_saved"));

        if (autoClose) {
            closeFragment();
        }
    }

    /**
     * The toSave flag passes unchanged into performRecover, so one permission path serves both
     * buttons.
     */
    private void requestWritePermission(boolean toSave) {
        String[] tips = new String[]{Prefs.getString(context, "ea_lib_permission_tip_first"),
                Prefs.getString(context, "ea_lib_permission_tip_second"),
                Prefs.getString(context, "ea_lib_permission_tip_third")};
        LinkedHashMap<String, String> permissions = new LinkedHashMap<>();
        permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, Prefs.getString(context, "ea_lib_write_permission_text"));
        PermissionUtil.requestPermission(context, false, tips, permissions, new PermissionManager.PermissionCallbacks() {
            @Override
            public void onPermissionResult(List<String> successList, List<String> failedList, List<String> neverAskAgainList) {

                // Only one permission is requested, so a non-empty success list means write
                // storage was granted; a null list counts as a denial.
                if (successList != null && successList.size() > 0) {
                    performRecover(toSave);

                } else {
                    ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_not_granted_hint_text"));
                }
            }
        });
    }

    private void performRecover(boolean toSave) {
        if (toSave) {
            saveRecoverCode(playerId, recoverCode, true);
        } else {
            // The reset interval is checked only after permission is granted, so a user who denies
            // permission never sees this hint.
            if (!canResetRecover()) {
                ToastUtil.getInstance(getActivity()).show(Prefs.getString(getActivity(), "ea_lib_reset_recover_hint"));
                return;
            }
            new ResetRecoverTask(getActivity(), new ResetRecoverTask.ResetRecoverCallback() {
                @Override
                public void onResetRecover(ResetRecoverBean recoverBean) {
                    // A null bean leaves the old code, the reset time and the screen untouched.
                    if (recoverBean != null) {
                        // The timestamp is stored so that the next canResetRecover call measures
                        // the interval from this reset.
                        AppInfo.saveResetTime(getActivity(), System.currentTimeMillis());
                        recoverCode = recoverBean.getRecover_code();
                        codeText.setText(recoverBean.getRecover_code());
                        AppInfo.saveRecoverCode(getActivity(), recoverBean.getRecover_code());
                        saveRecoverCode(playerId, recoverCode, false);
                    }
                }
            }, playerId).execute();
        }
    }

    private void setupViews() {
        headTitleView.setTitleText(Prefs.getString(context, "ea_lib_recover_title"));
        headTitleView.setLeftVisibility(View.VISIBLE);
        headTitleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                closeFragment();
            }

            @Override
            public void clickNavClose() {

            }
        });

        // The code is read from storage each time the view is built, so a code replaced by a reset
        // appears on the next visit as well.
        recoverCode = AppInfo.getRecoverCode(context);
        // Without a player bean, playerId stays null: the uid text shows nothing and
        // ResetRecoverTask receives a null id.
        if (playerBean != null) {
            playerId = playerBean.getPlayer_id();
        }

        codeText.setText(recoverCode);
        uidText.setText(playerId);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestWritePermission(true);
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestWritePermission(false);
            }
        });
    }

    /**
     * Returns true when no reset was ever stored, or when TimeUtil reports that the interval since
     * the stored reset time has elapsed; otherwise it returns false.
     */
    private boolean canResetRecover() {
        long resetTime = AppInfo.getResetTime(getActivity());
        // -1 means the recover code has never been reset
        if (resetTime == -1L) {
            return true;
        } else if (TimeUtil.isIntervalElapsed(resetTime, System.currentTimeMillis())) {
            return true;
        }

        return false;
    }

    @Override
    protected View createView(View rootView) {
        initBase();
        contentView = (LinearLayout) context.getLayoutInflater().inflate(Prefs.getLayoutId(context, "ea_watch_recover_info_view"), null);
        // Injection must follow inflation and come before setupViews, which dereferences the
        // injected views.
        ViewInjector.inject(this, contentView);
        setupViews();

        // Android marks a view clickable even when it is given a null listener, so taps on the
        // layout background are consumed here and do not reach views beneath.
        contentView.setOnClickListener(null);
        return contentView;
    }

    @Override
    protected void initData() {
        // setupViews reads this field to obtain the player id.
        playerBean = SdkSession.getInstance().getPlayerBean();
    }
}
