/*
 * Shows and edits one child's profile: name, sex, birthday and avatar. The stored Child is copied
 * into the views and into the fields sex, birthday and avatarUrl, edited there, and sent together
 * by saveChild through modifyChild. A new avatar goes through system activities told apart by
 * request code (0 gallery pick, 1 camera capture, 2 crop), then compression, a token request, a
 * picture upload and a createFile call whose returned URL becomes avatarUrl. Deleting needs the
 * delete dialog, then parent verification, then a confirm dialog, in that order. Back navigation
 * compares the fields with the stored child and asks before leaving when they differ.
 */
package com.ximalaya.ting.kid.fragment.childinfo;

import android.Manifest.permission;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.exception.network.ResponseException;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.upload.Upload;
import com.ximalaya.ting.kid.domain.model.upload.UploadToken;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback;
import com.ximalaya.ting.kid.guide.GuideTextBuilder;
import com.ximalaya.ting.kid.listener.GuardedClickListener;
import com.ximalaya.ting.kid.permission.PermissionManager;
import com.ximalaya.ting.kid.permission.core.IXPermission;
import com.ximalaya.ting.kid.util.AvatarPicker;
import com.ximalaya.ting.kid.util.BitmapUtils;
import com.ximalaya.ting.kid.widget.dialog.AlertDialog2;
import com.ximalaya.ting.kid.widget.dialog.ParentVerityDialog;
import com.ximalaya.ting.kid.widget.dialog.PhotoChooseDialog;
import com.ximalaya.ting.kid.widget.dialog.baby.BabyDeleteDialog;
import com.ximalaya.ting.kid.widget.dialog.baby.BabyModifyConfirmDialog;
import com.ximalaya.ting.kid.widget.popup.BirthdayPickerPopupWindow;
import com.ximalaya.ting.kid.widget.popup.StagePickerPopupWindow;
import com.miroria.pad.tingkid.R;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

/**
 * 小宝贝信息页面
 */
public class ChildInfoFragment extends BaseChildFragment implements BaseDialogFragmentCallback {

    /**
     * Request code passed to showDialog2 for the photo chooser, not to startActivityForResult.
     */
    private final static int REQUEST_CODE_PHOTO_CHOOSE = 126;
    /**
     * Dialog request code for the exit confirmation; showExitDialog's buttons also pass it to
     * dismissDialog.
     */
    private final static int REQUEST_DIALOG_EXIT = 3;

    private ImageView avatarView;
    private TextView nameView;
    private TextView femaleView, maleView, birthdayView, recommendView;
    private String birthday;//保存的生日
    /**
     * Sex currently chosen on screen; saveChild sends it and hasUnsavedChanges compares it with
     * the stored value.
     */
    private Child.Sex sex;
    private StagePickerPopupWindow stagePicker;//阶段选择器
    private BirthdayPickerPopupWindow birthdayPicker;//生日选择器
    private AlertDialog2 deleteDialog;
    private BabyModifyConfirmDialog exitDialog;//退出提醒
    private ParentVerityDialog parentVerifyDialog;
    /**
     * 上传的图片地址
     **/
    private String avatarUrl;


    /**
     * One handler for every tappable view, chosen by view id; onViewCreated gives each view its
     * own GuardedClickListener wrapper around it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_avatar:
                    // When DeviceUtils.isAvailable() returns false, the avatar tap does nothing:
                    // no dialog and no click event.
                    if (!DeviceUtils.isAvailable()) {
                        break;
                    }
                    // The chooser is built once and reused; its two buttons lead to the permission
                    // requests below.
                    if (photoChooseDialog == null) {
                        photoChooseDialog = new PhotoChooseDialog();
                        photoChooseDialog.setOnBtnClickListener(photoChooseListener);
                    }
                    showDialog2(photoChooseDialog, REQUEST_CODE_PHOTO_CHOOSE);
                    sendClickEvent(new Event.Item().setItem("profile"));
                    break;
                case R.id.maleTv:
                    setSex(Child.Sex.Male);
                    break;
                case R.id.femaleTv:
                    setSex(Child.Sex.Female);
                    break;
                case R.id.birthdayBGView:
                    sendClickEvent(new Event.Item().setItem("birthday"));
                    openBirthdayPicker();
                    break;
                case R.id.commitTv:
                    saveChild();
                    break;
                case R.id.ivBack:
                    popBack2();
                    break;
                case R.id.btn_delete:
                    sendClickEvent(new Event.Item().setItem("delete"));
                    // Deletion is a chain: this dialog's callback opens parent verification, a
                    // successful verification opens the confirm dialog, and that dialog's button
                    // value -1 calls removeChild in onDialogClick.
                    BabyDeleteDialog.Companion.show(
                            activity,
                            this::verifyBeforeDelete
                    );
                    break;
            }
        }

        private void verifyBeforeDelete(View view) {
            showParentVerify();
        }
    };
    private PhotoChooseDialog photoChooseDialog;
    private PhotoChooseDialog.OnBtnClickListener photoChooseListener = new PhotoChooseDialog.OnBtnClickListener() {
        @Override
        public void openAlbum() {
            requestGalleryPermission();
        }

        @Override
        public void openCamera() {
            requestCameraPermission();
        }
    };

    private void requestGalleryPermission() {
        IXPermission manager = PermissionManager.withFragmentActivity(activity);
        // Gallery access asks for both storage permissions; the lambda forwards the result to
        // handleGalleryPermission, which opens the picker only when granted is true.
        manager.permissions(permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE).request(
                (granted, grantedPermissions, deniedPermissions) -> { handleGalleryPermission(granted, grantedPermissions, deniedPermissions); });
    }

    private void handleGalleryPermission(boolean granted, List<String> grantedPermissions, List<String> deniedPermissions) {
        if (granted) {
            openGallery();
        } else {
            showToastFromRes(R.string.permission_deny_perm_read_sdcard);
        }
    }

    private void requestCameraPermission() {
        IXPermission manager = PermissionManager.withFragmentActivity(activity);
        // Camera capture asks for both storage permissions alongside the camera; the photo is
        // written to temp.jpg in the directory returned by getTempFile.
        manager.permissions(permission.CAMERA, permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE).request(
                (granted, grantedPermissions, deniedPermissions) -> { handleCameraPermission(granted, grantedPermissions, deniedPermissions); });
    }

    /**
     * Results go through postTask, which drops them while the fragment is not visible. On success
     * the page closes, because the child it showed has been removed.
     */
    private TingService.CallbackAdapter<Void> deleteCallback = new TingService.CallbackAdapter<Void>() {

        @Override
        protected void handleError(Throwable ignored) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    showToastFromRes(R.string.t_delete_failure);

                }
            });
        }

        @Override
        protected void handleSuccess(Void aLong) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    showToastFromRes(R.string.t_delete_success);
                    popBack2();
                }
            });
        }
    };

    /**
     * Shared by saveChild and the stage picker's selection, so both paths end in the same toasts
     * and, on success, close the page.
     */
    private TingService.CallbackAdapter<Void> modifyCallback = new TingService.CallbackAdapter<Void>() {
        @Override
        protected void handleCancel() {
            postTask(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                }
            });
        }

        @Override
        protected void handleError(final Throwable throwable) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    // A ResponseException with code 108 gets its own message, and any other error
                    // shows the generic failure. In both cases bindChild then resets the form to
                    // the stored child's values.
                    if (throwable instanceof ResponseException && ((ResponseException) throwable).getCode() == 108) {
                        showToastFromRes(R.string.t_modify_review_tips);
                    } else {
                        showToastFromRes(R.string.t_modify_failure);
                    }
                    bindChild();
                }
            });
        }

        @Override
        protected void handleSuccess(final Void aVoid) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    showToastFromRes(R.string.t_modify_success);
                    popBack2();
                }
            });
        }
    };

    /**
     * Called from the base class's children listener, so any change to the account's children list
     * rebinds the form and discards unsaved edits.
     */
    @Override
    protected void refreshChild() {
        bindChild();
    }

    @Override
    protected boolean shouldShowLoading() {
        return false;
    }

    /**
     * Skips the task when the fragment is not visible, so callbacks that arrive after the page is
     * left never touch its views. Visible tasks are queued with zero delay rather than run inline.
     */
    @Override
    protected void postTask(Runnable runnable) {
        if (!isVisible()) {
            return;
        }
        postTaskDelayed(runnable, 0L);
    }

    /**
     * The page id in the analytics event is the child being edited.
     */
    @Override
    public Event.Page getCurPage2() {
        return new Event.Page()
                .setPage("me-kid-information-setting")
                .setPageId(childId);
    }

    private void handleCameraPermission(boolean granted, List<String> grantedPerms, List<String> deniedPerms) {
        // The analytics event is sent before the branch, so it records denials as well as grants.
        createEvent("premissionChange").setCameraPermission(granted).send();
        if (granted) {
            openCameraIntent();
        } else {
            showToastFromRes(R.string.permission_deny_perm_camera_storage);
        }
    }


    private void saveChild() {
        // The name is read from the view at save time rather than kept in a field.
        String baby_name = nameView.getText().toString();

        // The only validation is on name length: "A" (length 1) shows the rule toast and nothing
        // is sent, while "Al" passes.
        if (baby_name.length() < 2) {
            showToastFromRes(R.string.name_rule_toast);
            return;
        }
        // The edits are applied to the object returned by clone() and sent with modifyChild. The
        // avatar is overwritten only when avatarUrl is non-empty, so an empty value keeps the
        // stored avatar.
        Child child = getChild(this.childId).clone();
        if (!TextUtils.isEmpty(avatarUrl)) {
            child.setAvatar(avatarUrl);
        }
        child.setSex(sex);
        child.setName(baby_name);
        child.setBirthday(birthday);
        showLoadingDialog();
        getAccountService().modifyChild(child, modifyCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as the user backing out of the picker, camera or
        // crop screen, is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:
                // Gallery pick: a file URI is rewrapped through getFileUri (a FileProvider content
                // URI on Android N and later) before cropping, and any other scheme goes to the
                // crop activity unchanged. A URI with no scheme or an empty path resets the avatar
                // and shows the upload failure toast.
                Uri sourceUri = data.getData();
                if (sourceUri != null && sourceUri.getScheme() != null && !TextUtils.isEmpty(sourceUri.getPath())) {
                    if (sourceUri.getScheme().equals("file")) {
                        cropImage(getFileUri(new File(sourceUri.getPath())));
                    } else {
                        cropImage(sourceUri);
                    }
                } else {
                    showDefaultAvatar();
                    showToastFromRes(R.string.upload_fail);
                }
                break;
            //拍照部分在这里实现
            case 1:
                // Camera result: the photo is not in the intent but in temp.jpg, the EXTRA_OUTPUT
                // file set in openCameraIntent, so the same path is rebuilt here.
                cropImage(getFileUri(getTempFile("temp.jpg")));
                break;
            case 2:
                // Crop result: the cropped image was written to small_head.jpg. It is compressed
                // asynchronously, and the compressed URI starts the upload chain in uploadFace.
                BitmapUtils.compressImageAsync(Uri.fromFile(getTempFile("small_head.jpg")), new BitmapUtils.CompressCallback() {
                    @Override
                    public void onSuccess(Uri uri) {
                        uploadFace(uri);
                    }

                    @Override
                    public void onError() {
                        showDefaultAvatar();
                        showToastFromRes(R.string.upload_fail);
                    }
                });
                break;
        }
    }

    private void openCameraIntent() {
        try {
            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The output file goes through getFileUri because on Android N and later a file URI
            // cannot be handed to the camera app.
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(getTempFile("temp.jpg")));
            // Request code 1 matches case 1 in onActivityResult; any failure to start shows the
            // no-camera toast.
            startActivityForResult(intentFromCapture, 1);
        } catch (Exception e) {
            showToastFromRes(R.string.no_camera);
            e.printStackTrace();
        }
    }

    private void openGallery() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setType("image/*");
            // Request code 0 matches case 0 in onActivityResult. A failure to start is only
            // logged, with no toast.
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cropImage(Uri uri) {
        // Asks the system crop activity for a 1:1 crop scaled to 640x640 JPEG. Because return-data
        // is false, the image is written to small_head.jpg rather than returned in the intent.
        // Both URI grant flags let the crop app read the source and write the output.
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        File cacheDir = getTempFile("small_head.jpg");
        Uri outUri = Uri.fromFile(cacheDir);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            // When no activity handles this action, the catch shows the upload failure toast.
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showToastFromRes(R.string.upload_fail);
        }
    }

    private void showAvatar(Child child) {
        // The placeholder comes from AvatarPicker.pickAvatar() whatever child is passed. It is
        // shown directly when the avatar is empty, and otherwise as both the loading and the error
        // image.
        int placeholder = getAvatarPlaceholder(child);
        if (TextUtils.isEmpty(child.getAvatar())) {
            avatarView.setImageResource(placeholder);
        } else {
            GlideImageLoader.GlideBuild builder = GlideImageLoader.forFragment(this);
            builder.setUrl(child.getAvatar());
            builder.placeholder(placeholder);
            builder.error(placeholder);
            builder.into(avatarView);
        }
    }

    private int getAvatarPlaceholder(Child child) {
        return AvatarPicker.pickAvatar();
    }

    private void showDefaultAvatar() {
        // Restores the stored child's avatar after a failed pick or upload. It runs through
        // postTask, so it is skipped while the page is not visible, and it is also skipped when
        // the child is no longer in the list.
        postTask(new Runnable() {
            @Override
            public void run() {
                Child child = getChild(childId);
                if (child == null) {
                    return;
                }
                showAvatar(child);
            }
        });
    }

    /**
     * Keeps the field and both toggles in sync: exactly one view is selected for Male or Female,
     * and neither for any other value, including null.
     */
    private void setSex(Child.Sex sex) {
        this.sex = sex;
        maleView.setSelected(sex == Child.Sex.Male);
        femaleView.setSelected(sex == Child.Sex.Female);
    }

    //显示提示框文案
    private void setBirthdayText(String date) {
        recommendView.setText(GuideTextBuilder.buildAgeHint(date));
    }

    private void showExitDialog() {
        // Built once. The confirm button only closes the dialog and keeps the user on the page,
        // while the cancel button closes it and leaves without saving.
        if (exitDialog == null) {
            exitDialog = new BabyModifyConfirmDialog();
            exitDialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog(REQUEST_DIALOG_EXIT);
                }
            });
            exitDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog(REQUEST_DIALOG_EXIT);
                    popBack2();
                }
            });
        }
        showDialog2(exitDialog, REQUEST_DIALOG_EXIT);
    }

    private void openBirthdayPicker() {
        // The picker is created and seeded before it is shown, so it opens on the birthday being
        // edited.
        prepareBirthdayPicker();
        notifyActivityFragmentPaused();
        birthdayPicker.showAtBottom();
    }

    private void prepareBirthdayPicker() {
        // The picker and its listeners are created once and reused on later opens.
        if (birthdayPicker == null) {
            birthdayPicker = new BirthdayPickerPopupWindow(activity);
            birthdayPicker.setOnBirthSelectListener(birthSelectListener);
            birthdayPicker.setOnDismissListener(birthDismissListener);
        }
        try {
            Child child = getChild(childId);
            // When nothing has been picked yet, the stored child's birthday is used.
            if (TextUtils.isEmpty(birthday)) {
                // 存储选择的生日
                birthday = child.getBirthday();
            }
            if (!TextUtils.isEmpty(birthday)) {
                // The string is split on "-": for "2018-05-20" the year is 2018, the month is 5
                // and the day is always 1. A non-numeric part is caught as a
                // NumberFormatException, and the picker keeps its previous date.
                String[] splitArrayText = birthday.split("-");
                int year = Integer.parseInt(splitArrayText[0]);
                int month = Integer.parseInt(splitArrayText[1]);
                int date = 1;
                birthdayPicker.setDate(year, month, date);//写死1号
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void showDeleteDialog() {
        // Built once and not cancelable. Its button presses come back through onDialogClick, which
        // recognises it by identity with deleteDialog.
        if (deleteDialog == null) {
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder();
            builder.setMessage(R.string.tips_delete_child);
            builder.setPositiveButton(R.string.delete);
            builder.setNegativeButton(R.string.cancel);
            builder.setCancelable(false);
            deleteDialog = builder.build();
        }
        showDialog2(deleteDialog, 1);
    }

    private void showParentVerify() {
        // Built once with this fragment as host. Only a successful verification moves on to the
        // delete confirmation; cancel does nothing.
        if (parentVerifyDialog == null) {
            parentVerifyDialog = new ParentVerityDialog();
            parentVerifyDialog.setHostFragment(this);
            parentVerifyDialog.setVerifyListener(new ParentVerityDialog.OnParentVerifyListener() {
                @Override
                public void onVerifySuccess() {
                    showDeleteDialog();
                }

                @Override
                public void onVerifyCancel() {

                }
            });
        }
        showDialog2(parentVerifyDialog, 2);
    }

    private void loadStagePicker() {
        // Age groups are fetched only the first time. The flag blocks repeat requests while one is
        // in flight. The success callback builds stagePicker and calls this method again, and that
        // call, finding the picker built, shows it. Later calls show the cached picker at once.
        if (loadingAgeGroups) {
            return;
        }
        if (stagePicker == null) {
            loadingAgeGroups = true;
            getContentService().getAgeGroups(ageGroupsCallback);
        } else {
            stagePicker.showAtBottom();
        }
    }

    private TingService.CallbackAdapter<List<AgeGroup>> ageGroupsCallback = new TingService.CallbackAdapter<List<AgeGroup>>() {

        @Override
        protected void handleError(Throwable throwable) {
            // Every outcome clears the flag, so a later call can retry the request.
            loadingAgeGroups = false;
        }

        @Override
        protected void handleSuccess(final List<AgeGroup> groups) {
            loadingAgeGroups = false;
            postTask(new Runnable() {
                @Override
                public void run() {
                    // Built inside postTask, so a response that arrives while the page is hidden
                    // builds no picker.
                    stagePicker = new StagePickerPopupWindow(activity);
                    stagePicker.setOnDismissListener(stageDismissListener);
                    stagePicker.setAgeGroups(groups);
                    // Preselects the stored child's age group.
                    stagePicker.setSelectedAgeGroup(getChild(childId).getAgeGroup());
                    stagePicker.setStageSelectListener(stageSelectListener);
                    loadStagePicker();
                }
            });
        }

        @Override
        protected void handleCancel() {
            loadingAgeGroups = false;
        }
    };

    private boolean loadingAgeGroups = false;

    private StagePickerPopupWindow.OnStageSelectListener stageSelectListener = new StagePickerPopupWindow.OnStageSelectListener() {
        @Override
        public void onStageSelect(AgeGroup group) {
            // A stage change is saved at once on a clone of the stored child with only the age
            // group changed. It does not go through saveChild, so name, sex and birthday edits on
            // screen are not sent.
            sendClickEvent(new Event.Item().setModule("stage").setItem("save"));
            showLoadingDialog();
            getAccountService().modifyChild(
                    getChild(childId).clone().setAgeGroup(group),
                    modifyCallback
            );
        }
    };

    private PopupWindow.OnDismissListener stageDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Sent on every dismissal of the stage picker, whatever closed it.
            sendClickEvent(new Event.Item().setModule("stage").setItem("cancel"));
        }
    };

    // 生日选择回调
    private BirthdayPickerPopupWindow.OnBirthSelectListener birthSelectListener = new BirthdayPickerPopupWindow.OnBirthSelectListener() {
        @Override
        public void onBirthSelect(String yyyyMMdd) {
            sendClickEvent(new Event.Item().setModule("birthday").setItem("save"));
            // Only the local field and the labels change; the new birthday reaches the server when
            // saveChild runs.
            birthday = yyyyMMdd;
            birthdayView.setText(yyyyMMdd);
            setBirthdayText(birthday);
        }
    };

    private PopupWindow.OnDismissListener birthDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Sent on every dismissal of the birthday picker, including after a selection.
            sendClickEvent(new Event.Item().setModule("birthday").setItem("cancel"));
        }
    };

    private void bindChild() {

        // Copies the stored child into both the views and the fields avatarUrl, birthday and sex,
        // so hasUnsavedChanges reports no difference afterwards. Does nothing when the child is
        // missing. Runs on view creation, on each children-list change and after a failed modify.
        Child child = getChild(childId);
        if (child == null) {
            return;
        }
        avatarUrl = child.getAvatar();
        showAvatar(child);
        birthday = child.getBirthday();
        // An empty stored birthday shows the unset label, while the birthday field keeps the empty
        // value.
        birthdayView.setText(TextUtils.isEmpty(child.getBirthday()) ? getText(R.string.lbl_unset) : child.getBirthday());
        setSex(child.getSex());
        nameView.setText(child.getName());
        setBirthdayText(child.getBirthday());
    }

    private void uploadFace(Uri uri) {

        File file;
        try {
            // The compressed image URI becomes a File through java.net.URI, which accepts only
            // file URIs. A malformed URI is only logged, and the upload does not start.
            file = new File(new URI(uri.toString()));
            // Step one of three fetches an upload token for this file. Errors and cancellation at
            // this step show nothing.
            getAccountService().getUploadFaceToken(file, new TingService.Callback<UploadToken>() {
                @Override
                public void onSuccess(UploadToken uploadToken) {
                    uploadPhoto(uploadToken, file);
                }

                @Override
                public void onError(Throwable throwable) {
                }

                @Override
                public void onCancel() {
                }
            });

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private void uploadPhoto(final UploadToken uploadToken, final File file) {
        // Step two uploads the file with the token; failure or cancellation restores the stored
        // avatar.
        getAccountService().uploadPic(uploadToken.token, file, new TingService.Callback<Upload>() {

            @Override
            public void onSuccess(Upload upload) {
                uploadAvatar(upload, file, uploadToken);
            }

            @Override
            public void onCancel() {
                showDefaultAvatar();
            }

            @Override
            public void onError(Throwable throwable) {
                showDefaultAvatar();
            }
        });
    }

    private void uploadAvatar(Upload upload, File file, UploadToken uploadToken) {
        String filename = file.getName();
        // Takes the extension after the last dot: "small_head.jpg" gives "jpg". With no dot,
        // lastIndexOf returns -1 and the whole name is used.
        String type = filename.substring(filename.lastIndexOf(".") + 1);
        // Step three registers the upload using the context and server address from step two and
        // the file's byte size as a string. The returned URL becomes the new avatar.
        getAccountService().createFile(
                upload.ctx,
                upload.serverIp,
                uploadToken.token,
                String.valueOf(file.length()),
                type,
                new TingService.Callback<String>() {
                    @Override
                    public void onSuccess(final String url) {
                        postTask(new Runnable() {
                            @Override
                            public void run() {
                                showUploadedAvatar(url);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showDefaultAvatar();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void showUploadedAvatar(String url) {
        // Storing the URL in avatarUrl is what makes saveChild send it and hasUnsavedChanges
        // report a change. Nothing is saved to the server until saveChild runs.
        avatarUrl = url;
        GlideImageLoader.GlideBuild builder = GlideImageLoader.forFragment(this);
        builder.setUrl(url);
        builder.placeholder(R.drawable.bg_place_holder_circle);
        builder.into(avatarView);
    }

    private Uri getFileUri(File file) {
        if (file == null) {
            return null;
        }
        // From Android N, a content URI from the FileProvider with authority package name plus
        // ".fileprovider" is used. Without an attached activity, a file URI is returned instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity() != null) {
            return FileProvider.getUriForFile(getActivity(),
                    getActivity().getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    private File getTempFile(String fileName) {
        // Returns a file in kid/images on external storage when it is mounted, or else in the
        // activity's cache directory. Returns null for an empty name or when no directory is
        // available.
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        File directory = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            directory = new File(Environment.getExternalStorageDirectory() + File.separator
                    + "kid/images");
        } else {
            if (this.activity != null) {
                directory = this.activity.getCacheDir();
            }
        }

        if (directory == null) {
            return null;
        }

        if (!directory.exists()) {
            directory.mkdirs();
        } else if (directory.isFile()) {
            directory.delete();
            directory.mkdirs();
        }

        return new File(directory, fileName);
    }

    /**
     * 判断信息有没有被修改过
     */
    private boolean hasUnsavedChanges() {
        // Compares each editing field with the stored child in turn. A null birthday field counts
        // as unchanged: null against a stored "2018-05-20" gives no change, while "2019-01-01"
        // against the same stored value gives a change.
        Child child = getChild(childId);
        // 判断头像
        if (!TextUtils.equals(avatarUrl, child.getAvatar())) {
            return true;
        }
        // 判断性别
        if (sex != child.getSex()) {
            return true;
        }
        // 判断姓名
        if (!nameView.getText().toString().equals(child.getName())) {
            return true;
        }
        // 判断年龄
        if (birthday == null || birthday.equals(child.getBirthday())) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected boolean isDividerVisible() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_child_info;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true in both branches, so the back press is always consumed here.
        if (hasUnsavedChanges()) {
            // 有变化，提示保存
            showExitDialog();
        } else {
            // 无变化，直接返回
            popBack2();
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        // The pickers are destroyed before super, which also unregisters the children listener.
        if (stagePicker != null) {
            stagePicker.destroy();
        }
        if (birthdayPicker != null) {
            birthdayPicker.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDialogDismiss(BaseDialogFragment dialog) {
    }

    @Override
    public void onDialogShow(BaseDialogFragment dialog) {
    }

    @Override
    public void onDialogClick(BaseDialogFragment dialog, int which) {
        // Only the delete confirmation is acted on, and only for button value -1; every other
        // dialog and button is ignored.
        if (dialog == deleteDialog) {
            if (which == -1) {
                showLoadingDialog();
                getAccountService().removeChild(childId, deleteCallback);
            }
        }
    }

    @Override
    public void onDialogCancel(BaseDialogFragment dialog) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Super runs first so that childId is read from the arguments before bindChild looks the
        // child up.
        super.onViewCreated(view, savedInstanceState);
        avatarView = findChild(R.id.img_avatar);
        nameView = findChild(R.id.nameValueEt);
        maleView = (TextView) findChild(R.id.maleTv);
        femaleView = (TextView) findChild(R.id.femaleTv);
        birthdayView = (TextView) findChild(R.id.selectBirthdayTv);
        recommendView = (TextView) findChild(R.id.tvRecommendContents);

        // Every clickable view shares clickListener through its own GuardedClickListener wrapper.
        avatarView.setOnClickListener(new GuardedClickListener(clickListener));
        maleView.setOnClickListener(new GuardedClickListener(clickListener));
        femaleView.setOnClickListener(new GuardedClickListener(clickListener));
        findChild(R.id.birthdayBGView).setOnClickListener(new GuardedClickListener(clickListener));
        findChild(R.id.commitTv).setOnClickListener(new GuardedClickListener(clickListener));
        findChild(R.id.ivBack).setOnClickListener(new GuardedClickListener(clickListener));
        View deleteView = findChild(R.id.btn_delete);
        deleteView.setOnClickListener(new GuardedClickListener(clickListener));

        // With a single child, the delete button is made INVISIBLE, which keeps its space in the
        // layout, so the last child cannot be removed from this page.
        if (getAccountService().getChildren().size() == 1) {
            deleteView.setVisibility(View.INVISIBLE);
        }
        //显示当前子视图
        bindChild();
    }

}
