/*
 * Hosts the profile fragment and runs the avatar change flow: a camera or gallery result is sent
 * to CropImageActivity, the cropped bitmap it returns is uploaded with a FaqQueryTask, and on
 * success it is shown, stored and its path saved in preferences. Results from the edit screen are
 * also received here and passed on to the fragment. takePhoto and startCrop share photoFile, which
 * onCreate sets, so a camera capture and its crop read the same file. As a Callback<String>,
 * onPrepare shows a loading dialog and onSuccess or onError dismisses it with a toast.
 */
package com.obdera.medfy.phone.personal.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.obdera.frame.extra.LoadingDialogHelper;
import com.obdera.frame.impl.Callback;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.ui.BaseTitleActivity;
import com.obdera.medfy.phone.app.util.BitmapManager;
import com.obdera.medfy.phone.personal.mine.ProfileFragment;
import com.obdera.medfy.phone.personal.widget.imagecropper.InternalStorageContentProvider;
import com.obdera.medfy.phone.single.request.FaqQueryTask;

import java.io.File;

/**
 * 个人资料 选择头像
 */
public class PersonalInfoActivity extends BaseTitleActivity implements
        Callback<String> {

    /**
     * Created in onCreate; onActivityResult and the upload callbacks reach its avatarHolder,
     * onModifyResult and showItem, so they assume onCreate has already run.
     */
    ProfileFragment personalPresenter;
    /**
     * Set only by a successful crop result (request 958); the upload success callback displays it
     * and saves it under the returned path.
     */
    private Bitmap avatarBitmap;// 头像文件对应的bitmap

    @Override
    public void onSuccess(String result) {
        onModifySuccess(result);
    }

    /**
     * Dismisses the dialog that onPrepare showed and reports success with a fixed message rather
     * than msg.
     */
    public void onModifySuccess(String msg) {
        LoadingDialogHelper.dismissDialog(this);
        Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * The same name is used for both the external-storage file and the internal-files file chosen
     * in onCreate.
     */
    public static String photoFileName = "temp_photo.jpg";// 头像文件名称

    /**
     * Camera output target when external storage is mounted; startCrop passes its path for camera
     * results.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Being offline only shows a warning; the screen is still built.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(getApplicationContext(), "请连接网络", Toast.LENGTH_SHORT)
                    .show();
        }
        setTitle(PageExtra.getDeviceToken() + "个人资料");
        // Sends the "personalActivity" broadcast before finishing so a listener can refresh after
        // the profile screen closes.
        getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发送广播给个人中心界面
                Intent intent = new Intent("personalActivity");
                sendBroadcast(intent);
                finish();
            }
        });
        personalPresenter = new ProfileFragment();
        replaceFragment(personalPresenter);
        // 初始化图片文件
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            this.photoFile = new File(Environment.getExternalStorageDirectory(),
                    PersonalInfoActivity.photoFileName);
        } else {
            this.photoFile = new File(getFilesDir(), PersonalInfoActivity.photoFileName);
        }
    }

    /**
     * Request codes match the callers: 9528 from takePhoto, 958 from startCrop, 28 for the gallery
     * pick and 9076 for the edit screen, which returns "modify_info".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // Cancelled or failed results skip both the handling below and the call to the parent.
        if (resultCode == RESULT_OK) {// 操作成功
            switch (requestCode) {
                case 9528:// 调用系统照相机
                    // A null intent makes startCrop read the captured image from photoFile instead
                    // of from result data.
                    startCrop((Intent) null); // 空
                    break;
                case 28// 调用系统相册
                        :
                    startCrop(intent);
                    break;
                case 958:// 获取截取的头像Bitmap
                    // The cropped bitmap comes back under "extra-data"; if it is null, nothing is
                    // uploaded.
                    this.avatarBitmap = ((Bitmap) intent.getExtras()
                            .getParcelable("extra-data"));
                    if (this.avatarBitmap != null) {
                        uploadAvatar();
                    }
                    break;
                case 9076: // 修改
                    // PersonalModifyActivity returns the edited EditInfo under this key with
                    // RESULT_OK; the fragment stores it and then redraws the row.
                    ProfileFragment.EditInfo modifyInfo = (ProfileFragment.EditInfo) intent
                            .getSerializableExtra("modify_info");
                    personalPresenter.onModifyResult(modifyInfo);
                    personalPresenter.showItem(modifyInfo);
                    break;
                default:
                    break;
            }

            super.onActivityResult(requestCode, resultCode, intent);// 收到消息后需要抛给父类处理
        }
    }

    /**
     * 上传用户头像
     */
    private void uploadAvatar() {
        // Any exception while building or starting the task hides the avatar progress and shows
        // the upload failure toast.
        try {
            // 上传头像
            if (NetworkUtils.isNetworkAvailable(this)) {
                // The file sent is BitmapManager's cache file for the current uid, passed to
                // execute as a path string.
                final String uploadAvatarFile = BitmapManager.getInstance()
                        .getCacheFile(PageExtra.getUid(), this).toString();
                // The subclass shows the avatar progress in onPreExecute; both onError and
                // onSuccess in the callback hide it again.
                FaqQueryTask upLoadAvatarTask = new FaqQueryTask(context,
                        new Callback<String>() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onError(String errorMsg) {
                                personalPresenter.avatarHolder.hideProgress();
                                Toast.makeText(getApplicationContext(),
                                        R.string.user_upload_thumb_fault,
                                        Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(
                                    final String thumbnailsPath) {
                                String uid = PageExtra.getUid();
                                // Whether a path was stored before is read first, so the check
                                // below passes for the first uploaded avatar.
                                boolean firstAvatar = TextUtils.isEmpty(
                                        MedfyPreferences.getInstance().getImageUrl(uid));
                                MedfyPreferences.getInstance().setImageUrl(uid,
                                        thumbnailsPath);
                                personalPresenter.avatarHolder.hideProgress();
                                Toast.makeText(getApplicationContext(),
                                        R.string.user_upload_thumb_success,
                                        Toast.LENGTH_SHORT).show();
                                // Shows the local cropped bitmap at once instead of fetching the
                                // uploaded thumbnail.
                                personalPresenter.avatarHolder.getAvatar()
                                        .setImageBitmap(
                                                PersonalInfoActivity.this.avatarBitmap);
                                // 个人头像的更新

                                if (firstAvatar) {
                                    // Only the first avatar notifies the fragment, with a null
                                    // EditInfo.
                                    personalPresenter.onModifyResult(null);
                                }
                                // The bitmap is saved under the server's path, and then the uid
                                // cache file that was uploaded is deleted.
                                BitmapManager.getInstance().saveBitmap(
                                        thumbnailsPath,
                                        PersonalInfoActivity.this.avatarBitmap,
                                        PersonalInfoActivity.this.context);
                                BitmapManager.getInstance().deleteCachedBitmap(uid, context);
                            }
                        }) {
                    @Override
                    public void onPreExecute() {
                        personalPresenter.avatarHolder.showProgress();
                    }
                };
                upLoadAvatarTask.execute(uploadAvatarFile);
            } else {
                Toast.makeText(getApplicationContext(),
                        R.string.global_no_internet, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Logger2.error(tag, e.toString());
            personalPresenter.avatarHolder.hideProgress();
            Toast.makeText(getApplicationContext(),
                    R.string.user_upload_thumb_fault, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 开始截图
     */
    private void startCrop(Intent intent) {
        // Builds the crop request: "gallery" with the original intent nested, or "camera" with
        // photoFile's path; the crop result returns as request 958.
        Intent cropIntent = new Intent(this, CropImageActivity.class);
        if (intent != null) {
            cropIntent.putExtra("type", "gallery");
            cropIntent.putExtra("intent", intent);
        } else {
            cropIntent.putExtra("path", photoFile.getPath());
            cropIntent.putExtra("type", "camera");
        }
        startActivityForResult(cropIntent, 958);
    }

    /**
     * 调用系统照相机拍摄头像
     */
    public void takePhoto() {
        String status = Environment.getExternalStorageState();
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        try {
            // The output goes to photoFile when external storage is mounted, otherwise to the
            // internal storage provider's URI.
            intent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    Environment.MEDIA_MOUNTED.equals(status) ? Uri
                            .fromFile(photoFile)
                            : InternalStorageContentProvider.CONTENT_URI);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 9528);
        } catch (Exception e) {
            // A failure to launch the camera is only logged; the user gets no message.
            Log.d(tag, "cannot take picture", e);
        }
    }

    // Callback.onStart is also the activity's own onStart, so the dialog shows from onPrepare.
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Shows the dialog that onModifySuccess and onError hide.
     */
    public void onPrepare() {
        LoadingDialogHelper.showDialog(this, "正在提交...");
    }

    @Override
    public void onError(String errorMsg) {
        // Closes the submit dialog and shows the error text as given.
        LoadingDialogHelper.dismissDialog(this);
        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
    }
}
