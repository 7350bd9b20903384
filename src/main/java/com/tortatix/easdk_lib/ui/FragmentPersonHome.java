/*
 * Shows the signed-in account's profile from the SdkSession login bean: avatar, login-type icon,
 * player id, username, linked Google and Facebook names, and a four-column grid of the account's
 * players. createView inflates and injects the views, then initHeader runs the first
 * refreshAccountInfo, and onResume runs it again. For "au" logins only, tapping the avatar asks
 * for storage and camera permissions, then a dialog starts the camera (10012) or gallery (10013).
 * onActivityResult crops either image into cropFile (10014), uploads it, and updateAvatar saves
 * the returned image id to the profile. photoFile, cropFile, photoUri and cropUri are fields set
 * before each activity round trip and read back when its result arrives, so these steps must run
 * in that order.
 */
package com.tortatix.easdk_lib.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.bean.CommonLoginBean;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.bean.ThirdBean;
import com.tortatix.easdk_base.bean.UpLoadAvatarBean;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.PhotoIntentHelper;
import com.tortatix.easdk_base.util.NetworkUtils;
import com.tortatix.easdk_base.util.ToastUtil;
import com.tortatix.easdk_base.util.ViewInjector;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_lib.SdkSession;
import com.tortatix.easdk_lib.adapter.AccountCareerAdapter;
import com.tortatix.easdk_lib.task.UploadAvatarTask;
import com.tortatix.easdk_lib.task.UpdateProfileTask;
import com.tortatix.permission.PermissionManager;
import com.tortatix.permission.PermissionUtil;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class FragmentPersonHome extends BaseFragment {
    private final int requestBaseCode = 1000;
    @ViewMapping(str_ID = "ea_account_management_header", type = "id")
    private SdkHeadTitleView headerView;
    @ViewMapping(str_ID = "ea_account_avatar", type = "id")
    private ImageView avatarView;
    @ViewMapping(str_ID = "ea_account_type", type = "id")
    private ImageView accountTypeView;
    @ViewMapping(str_ID = "ea_account_player_id", type = "id")
    private TextView playerIdView;
    @ViewMapping(str_ID = "ea_account_player_name", type = "id")
    private TextView playerNameView;
    @ViewMapping(str_ID = "ea_account_fb_name", type = "id")
    private TextView fbNameView;
    @ViewMapping(str_ID = "ea_account_google_name", type = "id")
    private TextView googleNameView;
    @ViewMapping(str_ID = "ea_account_line_google", type = "id")
    private ImageView googleLineView;
    @ViewMapping(str_ID = "ea_account_line_fb", type = "id")
    private ImageView fbLineView;
    @ViewMapping(str_ID = "ea_career_recycle", type = "id")
    private RecyclerView careerList;
    @ViewMapping(str_ID = "ea_name_edit", type = "id")
    private ImageView nameEditView;
    private CommonLoginBean loginInfo;
    private Uri photoUri;
    private Uri cropUri;//用于保存裁剪的头像图片 后上传至服务器
    private File photoFile, cacheDir, cropFile; //cacheDir为存放头像缓存的文件夹



    /**
     * Below API 24 this returns a plain file Uri. From N on it goes through FileProvider with the
     * authority packageName + ".fileprovider", because exposing a file Uri to another app's intent
     * throws there. That authority must match the provider declared in the manifest.
     */
    private Uri toFileUri(File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        return FileProvider.getUriForFile(context,
                context.getPackageName() + ".fileprovider", file);
    }
    /**
     * Takes the image id from the upload result and sends it as the new avatar of the current
     * login id through UpdateProfileTask. Only on success is avatarView reloaded from that id. A
     * failure only logs, so the old picture stays.
     */
    private void updateAvatar(final UpLoadAvatarBean bean) {
        new UpdateProfileTask(context, SdkSession.getInstance().getCommonLoginBean().getLogin_id(), bean.getImgId(),
                null, new UpdateProfileTask.SetInfoListener() {
            @Override
            public void onSuccess() {
                // Uses the same placeholder, error image and circle crop as refreshAccountInfo, so
                // a newly set avatar looks like one loaded from the session.
                Glide.with((Activity) context).load(bean.getImgId())
                        .apply(RequestOptions.errorOf(Prefs.getDrawableId(context, "ea_account_career")))
                        .apply(RequestOptions.placeholderOf(Prefs.getDrawableId(context, "ea_account_career")))
                        .apply(RequestOptions.circleCropTransform())
                        .into(avatarView);//立即刷新头像
            }

            @Override
            public void onFailure() {
                Logger.logDebug("onError:上传个人信息失败");

            }

        }).execute();
    }
    /**
     * Redraws every view from the current session state. It runs from initHeader and again on
     * every onResume, so changes made while this fragment was in the background show once it is in
     * front again.
     */
    private void refreshAccountInfo() {
        Glide.with(context)
                .load(SdkSession.getInstance().getCommonLoginBean().getAvatar())
                .apply(RequestOptions.errorOf(Prefs.getDrawableId(context, "ea_account_career")))
                .apply(RequestOptions.placeholderOf(Prefs.getDrawableId(context, "ea_account_career")))
                .apply(RequestOptions.circleCropTransform())
                .into(avatarView);
        // Without a player bean the id falls back to "ge". With player id "123" the label reads as
        // the game-id prefix text followed by "123".
        String playerId = "ge";
        if (SdkSession.getInstance().getPlayerBean() == null) {
            playerId = "ge";
        } else {
            playerId = SdkSession.getInstance().getPlayerBean().getPlayer_id();
        }
        playerNameView.setText(SdkSession.getInstance().getCommonLoginBean().getUsername());
        playerIdView.setText(String.format(Locale.getDefault(), "%s%s",
                Prefs.getString(context, "ea_lib_account_game_id_text"), playerId));
        loginInfo = SdkSession.getInstance().getCommonLoginBean();
        // A new layout manager and adapter are set on every refresh, so the grid always shows the
        // session's current player list.
        careerList.setLayoutManager(new GridLayoutManager(context, 4));
        careerList.setAdapter(new AccountCareerAdapter(context, loginInfo.getPlayer_list()));
        // The login type picks the large icon. Only "au" makes the avatar and the name-edit icon
        // clickable, so other logins cannot change the avatar or nickname here. A type matching
        // none of the four leaves the icon as it was.
        if (loginInfo.getLogin_type().equals("ge")) {
            accountTypeView.setImageResource(Prefs.getDrawableId(context, "ea_account_big_guest"));
        } else if (loginInfo.getLogin_type().equals("au")) {
            accountTypeView.setImageResource(Prefs.getDrawableId(context, "ea_account_camera"));
            bindClickListeners();
            nameEditView.setVisibility(View.VISIBLE);
        } else if (loginInfo.getLogin_type().equals("google")) {
            accountTypeView.setImageResource(Prefs.getDrawableId(context, "ea_account_big_google"));
        } else if (loginInfo.getLogin_type().equals("fb")) {
            accountTypeView.setImageResource(Prefs.getDrawableId(context, "ea_account_big_fb"));
        }
        if (loginInfo != null && loginInfo.getThirds() != null) {
            // Each linked entry of type "google" or "fb" fills its own row with the nickname
            // prefix plus the third-party username, recolours the text and switches the row's line
            // icon to the online image. Other types are skipped, and a later entry of the same
            // type overwrites an earlier one.
            for (ThirdBean bean : loginInfo.getThirds()) {
                if (bean.getThird_type().equals("google")) {
                    googleNameView.setText(String.format(Locale.getDefault(), "%s%s",
                            Prefs.getString(context, "ea_lib_account_nickname"), bean.getThird_username()));
                    googleNameView.setTextColor(getResources().getColor(Prefs.getColorId(context, "ea_lib_recover_info_view_background")));
                    googleLineView.setImageResource(Prefs.getDrawableId(context, "ea_account_small_online"));
                } else if (bean.getThird_type().equals("fb")) {
                    fbNameView.setText(String.format(Locale.getDefault(), "%s%s",
                            Prefs.getString(context, "ea_lib_account_nickname"), bean.getThird_username()));
                    fbNameView.setTextColor(getResources().getColor(Prefs.getColorId(context, "ea_lib_recover_info_view_background")));
                    fbLineView.setImageResource(Prefs.getDrawableId(context, "ea_account_small_online"));
                }
            }
        }
    }
    /**
     * Runs on every refresh of an "au" account. setOnClickListener replaces the previous listener,
     * so repeated calls do not stack handlers.
     */
    private void bindClickListeners() {
        nameEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragment(FragmentUpdateNickName.class, null);
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A LinkedHashMap keeps storage ahead of camera, in the order the permissions are
                // passed in. The three des strings give the reason, retry and warning texts, in
                // that order.
                LinkedHashMap<String, String> permissions = new LinkedHashMap<>();
                permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Prefs.getString(context, "perm_sdcard_name"));
                permissions.put(Manifest.permission.CAMERA,
                        Prefs.getString(context, "perm_camera_name"));
                String[] des = new String[]{
                        Prefs.getString(context, "perm_sdcard_camera_why"),
                        Prefs.getString(context, "perm_sdcard_camera_retry"),
                        Prefs.getString(context, "perm_sdcard_camera_warn")
                };
                PermissionUtil.requestPermission(context, false, des, permissions, new PermissionManager.PermissionCallbacks() {
                    @Override
                    public void onPermissionResult(List<String> grantedList,
                                                   List<String> pendingList, List<String> permanentlyDeniedList) {
                        // The dialog opens whatever the outcome lists hold. Each option checks its
                        // own permission only when it is picked.
                        showPhotoSourceDialog();
                    }
                });
            }
        });
    }
    private void showPhotoSourceDialog() {
        // Both directories come from the same cached ensureCacheDir result. They are created here
        // because ensureCacheDir only builds the path.
        File photoDir = ensureCacheDir();
        File cropDir = ensureCacheDir();
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        if (!cropDir.exists()) {
            cropDir.mkdirs();
        }
        // The names are fixed, so each new pick overwrites the previous photo and crop.
        photoFile = new File(photoDir, "photo.jpg");
        cropFile = new File(cropDir, "crop_photo.jpg");
        new AlertDialog.Builder(context)
                .setItems(new String[]{
                        Prefs.getString(context, "perm_camera_name"),
                        Prefs.getString(context, "ea_lib_avatar_gallery")
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the camera entry and 1 the gallery entry, matching the order
                        // of the items array above.
                        switch (which) {
                            case 0: //相机
                                int cameraPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
                                if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                                    startCamera();
                                } else {
                                    ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_not_granted_perm_camera_name"));
                                }
                                break;
                            case 1: //图库
                                int storagePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                if (storagePermission == PackageManager.PERMISSION_GRANTED) {
                                    // Request code 10013 is picked up in onActivityResult, which
                                    // crops the returned image.
                                    PhotoIntentHelper.openGallery(context, 10013);
                                } else {
                                    ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_not_granted_hint_text"));

                                }
                                break;
                        }
                    }
                }).show();
    }
    private void startCamera() {
        // The Uri is kept in a field because onActivityResult reads it back as the crop source for
        // 10012.
        photoUri = toFileUri(photoFile);
        PhotoIntentHelper.openCamera(context, photoUri, 10012);
    }
    /**
     * Back closes this fragment, while the close button does nothing. The first refresh happens
     * here, after the injected views exist.
     */
    private void initHeader() {
        headerView.setLeftVisibility(View.VISIBLE);
        headerView.setTitleText(Prefs.getString(context, "ea_lib_account_info"));
        headerView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                closeFragment();
            }

            @Override
            public void clickNavClose() {
            }
        });
        refreshAccountInfo();
    }
    /**
     * The path is computed once and cached in cacheDir. It is the external cache when
     * NetworkUtils.isAvailable is true and getExternalCacheDir is non-null, otherwise the internal
     * cache, with a subfolder named after the package. For package com.example, that gives
     * <externalCache>/com.example.
     */
    private File ensureCacheDir() {
        if (cacheDir == null) {
            if (NetworkUtils.isAvailable(context)) {
                final File file = context.getExternalCacheDir();
                if (file != null) {
                    cacheDir = new File(file.getAbsolutePath() + File.separator
                            + context.getPackageName());
                }
            }
            if (cacheDir == null) {
                cacheDir = new File(context.getCacheDir().getAbsolutePath() + File.separator
                        + context.getPackageName());
            }
        }
        return cacheDir;
    }
    @Override
    protected View createView(View inflatedView) {
        // The inflatedView argument is ignored and a fresh layout is inflated with no parent.
        // ViewInjector must fill the @ViewMapping fields before initHeader touches them.
        ConstraintLayout view = (ConstraintLayout) context.getLayoutInflater().inflate(Prefs.getLayoutId(context, "ea_fragment_account_info"), null);
        ViewInjector.inject(FragmentPersonHome.this, view);
        initHeader();
        // Setting even a null listener makes the root clickable, so taps on empty space are
        // consumed instead of reaching views behind the fragment.
        view.setOnClickListener(null);
        return view;
    }
    @Override
    protected void initData() {
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only successful results are handled. Cancellations and failures are just logged, leaving
        // the avatar unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10012://拍照成功 跳到裁剪界面
                    // The photo is cropped from photoUri to a 1:1 ratio and 180x180 output,
                    // written to cropUri, and its result comes back as 10014.
                    cropUri = toFileUri(cropFile);
                    PhotoIntentHelper.cropImage(context, photoUri, cropUri,
                            1, 1, 180, 180, 10014);
                    break;
                case 10013://选取相册
                    if (intent.getData() != null) {
                        cropUri = toFileUri(cropFile);//保存剪切的文件
                        // The gallery image's content Uri is the crop source, with the same ratio,
                        // size, target and follow-up code as the camera path.
                        PhotoIntentHelper.cropImage(context, intent.getData(),
                                cropUri, 1, 1, 180, 180, 10014);
                    } else {
                        Logger.logDebug("intent.getData() == null");
                    }
                    break;
                // cropFile was set by the preceding camera or gallery step; cropUri shares it.
                case 10014://裁剪完毕 上传头像
                    {
                        // The cropped file is sent under the form key "avatar". On success the
                        // returned bean goes to updateAvatar, a second request that sets the
                        // profile avatar. On error this only logs.
                        HashMap<String, File> files = new HashMap<>();
                        files.put("avatar", cropFile);
                        new UploadAvatarTask(context, files, new UploadAvatarTask.UploadAvatarListener() {
                            @Override
                            public void onError() {
                                Logger.logDebug("onFailed:上传头像失败");

                            }

                            @Override
                            public void onSuccess(StandardBaseResult<UpLoadAvatarBean> result) {
                                updateAvatar(result.getResult());
                            }
                        }).execute();
                    }
                    break;
                default:
                    break;
            }
        } else {
            Logger.logDebug("取消resultCode:" + resultCode);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here also picks up a nickname changed in FragmentUpdateNickName once this
        // fragment returns.
        refreshAccountInfo();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the superclass state is saved. photoFile, cropFile, photoUri and cropUri are not
        // put in the bundle, so they live only as long as this instance.
        super.onSaveInstanceState(outState);
    }
}
