/*
 * Shows one child's avatar, name, sex and birthday, and lets the user edit them, change the avatar
 * from the gallery or camera, or delete the child. An avatar change runs as a chain of activity
 * results. A gallery pick (request 0) or a camera shot (request 1) is sent to the system crop
 * activity (request 2), and its output file is loaded through BitmapUtils. The upload is made of
 * three account-service calls, for a token, for the picture and for a remote file record, and each
 * call gets its own callback object. Gallery and camera access check runtime permissions first and
 * continue in onRequestPermissionsResult. Separate listener and callback objects that hold this
 * fragment handle most events, and refreshChildInfo redraws the views.
 */
package com.ximalaya.ting.kid.fragment.account;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.upload.Upload;
import com.ximalaya.ting.kid.domain.model.upload.UploadToken;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback;
import com.ximalaya.ting.kid.fragmentui.ProgressDialogFragment;
import com.ximalaya.ting.kid.listener.ThrottledClickListener;
import com.ximalaya.ting.kid.util.BitmapUtils;
import com.ximalaya.ting.kid.widget.dialog.BaseDialog;
import com.ximalaya.ting.kid.widget.dialog.PhotoChooseDialog;
import com.ximalaya.ting.kid.widget.popup.BirthdayPickerPopupWindow;
import com.ximalaya.ting.kid.widget.popup.StagePickerPopupWindow;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ChildInfoFragment extends EditChildFragment
        implements BaseDialogFragmentCallback {

    ImageView avatarView;
    private TextView nameText;
    private TextView sexText;
    private TextView birthdayText;

    /**
     * While this is null, showStagePicker fetches the age groups instead of showing a picker.
     */
    StagePickerPopupWindow stagePicker;
    private BirthdayPickerPopupWindow birthdayPicker;

    private BaseDialog confirmDialog;

    TingService.Callback<Void> updateCallback = new ChildUpdateCallback(this);

    PhotoChooseDialog photoChooseDialog;
    private ProgressDialogFragment progressDialog;
    PhotoChooseDialog.OnBtnClickListener photoChooseListener = new PhotoChooseClickListener(this);

    private BirthdayPickerPopupWindow.OnBirthSelectListener birthSelectListener = new BirthSelectListener(this);

    StagePickerPopupWindow.OnStageSelectListener stageSelectListener = new StageSelectListener(this);

    PopupWindow.OnDismissListener stageDismissListener = new StageDismissListener(this);
    private PopupWindow.OnDismissListener birthDismissListener = new BirthDismissListener(this);

    private TingService.Callback<List<AgeGroup>> ageGroupsCallback = new AgeGroupsCallback(this);

    /**
     * True once an age-group fetch has started; while it is set, showStagePicker does nothing, so
     * repeated taps start no second request.
     */
    boolean loadingAgeGroups = false;

    private View.OnClickListener clickListener = new ChildInfoClickListener(this);

    /**
     * The dialog is built once, cannot be cancelled, and is reused; its positive click is handled
     * in onDialogClick.
     */
    final void showDeleteConfirm() {
        if (confirmDialog == null) {
            BaseDialog.BaseDialogBuilder builder = new BaseDialog.BaseDialogBuilder();
            builder.setMessage(R.string.module_account_dialog_message_delete_child);
            builder.setPositiveButton(R.string.text_confirm);
            builder.setNegativeButton(R.string.text_cancel);
            builder.setCancelable(false);
            confirmDialog = builder.build();
        }
        showDialog(confirmDialog, 1);
    }

    final void showStagePicker() {
        if (loadingAgeGroups) {
            return;
        }
        if (stagePicker == null) {
            loadingAgeGroups = true;
            getContentService().getAgeGroups(ageGroupsCallback);
        } else {
            stagePicker.show();
        }
    }

    /**
     * Does nothing if the id no longer matches any child, for example after the child was removed.
     */
    final void refreshChildInfo() {
        Child findeChild = findChildById(childId);
        if (findeChild == null) {
            return;
        }
        // With no avatar URL a bundled drawable is chosen by sex; Unknown gets the male drawable,
        // the same as Male.
        if (TextUtils.isEmpty(findeChild.getAvatar())) {
            avatarView.setImageResource(getDefaultAvatarRes(findeChild));
        } else {
            // The network image uses the same sex-based default drawable as the no-avatar case.
            int defaultAvatar = findeChild.getSex() == Child.Sex.Female ? R.drawable.baby_fimale_avatar : R.drawable.baby_male_avatar;
            RequestCreator requestCreator = Picasso.get()
                    .load(findeChild.getAvatar());
            requestCreator.b(defaultAvatar);
            requestCreator.a(defaultAvatar);
            requestCreator.e();
            requestCreator.into(avatarView);
        }
        // An empty birthday shows the not-set text; otherwise formatBirthday turns it into the
        // long form.
        birthdayText.setText(TextUtils.isEmpty(findeChild.getBirthday()) ? getText(R.string.module_account_not_setting) : formatBirthday(findeChild.getBirthday()));
        sexText.setText((findeChild.getSex() == Child.Sex.Unknown
                ? getText(R.string.module_account_not_setting)
                : (findeChild.getSex() == Child.Sex.Male ? getText(R.string.module_account_male)
                : getText(R.string.module_account_female))));
        nameText.setText(findeChild.getName());
    }

    final void pickImageFromGallery() {
        // 0 is PackageManager.PERMISSION_GRANTED; both storage permissions must be granted,
        // otherwise request code 0 asks for them and onRequestPermissionsResult opens the gallery
        // once they are granted.
        if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == 0) &&
                (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0)) {
            openGalleryPicker();
        } else {
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    final void requestCameraPermissionsAndCapture() {
        // The camera and both storage permissions are required because the photo is written to a
        // file; request code 1 routes the answer back to openCamera.
        if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == 0) &&
                (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == 0) &&
                (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0)) {
            openCamera();
        } else {
            requestPermissions(new String[]{
                            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    private void showBirthdayPicker() {
        // The picker is built only once; while it exists this returns without touching it, so a
        // reopened picker keeps its last state.
        if (birthdayPicker != null) {
            return;
        }
        birthdayPicker = new BirthdayPickerPopupWindow(activity);
        birthdayPicker.setOnBirthSelectListener(birthSelectListener);
        birthdayPicker.setOnDismissListener(birthDismissListener);
        try {
            Child findchild = findChildById(childId);
            if (!TextUtils.isEmpty(findchild.getBirthday())) {
                // The birthday is split as year-month-day, so 2015-03-08 gives setBirthday(2015,
                // 3, 8); a non-numeric part is caught and no date is applied.
                String[] spArr = findchild.getBirthday().split("-");
                birthdayPicker.setBirthday(Integer.parseInt(spArr[0]), Integer.parseInt(spArr[1]), Integer.parseInt(spArr[2]));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void openGalleryPicker() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setType("image/*");
            // Request code 0 brings the picked image back to onActivityResult.
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes its image to temp.jpg, which request code 1 reads back. On Android
            // N and later, toUri wraps the file in a FileProvider URI. Any failure here, such as
            // no camera app, shows a toast.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, toUri(getImageFile("temp.jpg")));
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            showToast(R.string.module_account_camera_cant_use);
            e.printStackTrace();
        }
    }

    final void retryAfterPermission() {
        // Goes through postTask, so the task is dropped while the fragment is not visible.
        postTask(new ChildInfoRetryTask(this));
    }

    /**
     * Creates the picker on first use and shows it on every call.
     */
    final void showBirthdayPickerNow() {
        showBirthdayPicker();
        birthdayPicker.show();
    }

    @Override
    public Event.Page scheduleStateUpdate() {
        return new Event.Page().setPage("me-kid-information-setting").setPageId(childId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; cancelled or failed results are ignored.
        if (resultCode == -1) {
            switch (requestCode) {
                case 0:
                    // Gallery result: a URI with no scheme or no path cannot be cropped, so a
                    // retry is posted and a toast shown.
                    Uri uri = data.getData();
                    if (uri == null || uri.getScheme() == null || TextUtils.isEmpty(uri.getPath())) {
                        retryAfterPermission();
                        showToast(R.string.module_account_photo_album_cant_got);
                        return;
                    } else if (uri.getScheme().equals("file")) {
                        File file = new File(uri.getPath());
                        cropImage(toUri(file));
                        return;
                    } else {
                        cropImage(uri);
                        return;
                    }
                case 1:
                    // Camera result: the image is in temp.jpg rather than in data, so the file is
                    // opened again by name.
                    File file2 = getImageFile("temp.jpg");
                    cropImage(toUri(file2));
                    return;
                case 2:
                    // Crop result: the cropped image was written to small_head.jpg, the output URI
                    // that cropImage set.
                    Uri fromFile = Uri.fromFile(getImageFile("small_head.jpg"));
                    BitmapUtils.loadBitmap(fromFile, new CroppedAvatarCallback(this));
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The popups and the progress dialog are closed before the view is destroyed so their
        // windows do not outlive it.
        if (stagePicker != null) {
            stagePicker.hide();
        }
        if (birthdayPicker != null) {
            birthdayPicker.hide();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDialogShow(BaseDialogFragment fragment) {

    }

    @Override
    public void onDialogDismiss(BaseDialogFragment fragment) {

    }

    @Override
    public void onDialogCancel(BaseDialogFragment fragment) {

    }

    @Override
    public void onDialogClick(BaseDialogFragment dialogFragment, int which) {
        // Only which == -1 on the delete dialog removes the child; every other dialog event is
        // ignored.
        if (dialogFragment == confirmDialog && which == -1) {
            showProgressDialog();
            getAccountService().removeChild(childId, removeChildCallback);
        }
    }

    /**
     * Declared after its use in onDialogClick, but field initializers run at construction, so it
     * is set before any click.
     */
    private TingService.Callback<Void> removeChildCallback = new RemoveChildCallback(this);


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Granted only if every result is 0. An empty grantResults array counts as denied.
        boolean granted = grantResults.length > 0;
        for (int i : grantResults) {
            if (i != 0) {
                granted = false;
                break;
            }
        }
        switch (requestCode) {
            case 0:
                if (granted) {
                    openGalleryPicker();
                    return;
                } else {
                    showToast(R.string.module_account_album_premission_need);
                    return;
                }
            case 1:
                // Camera requests also log the permission outcome, whether granted or not, before
                // opening the camera or showing a toast.
                createEvent("premissionChange")
                        .setCameraPermission(granted)
                        .send();
                if (granted) {
                    openCamera();
                    return;
                } else {
                    showToast(R.string.module_account_camera_premission_need);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = (ImageView) findViewById(R.id.image_avatar);
        nameText = (TextView) findViewById(R.id.text_name);
        sexText = (TextView) findViewById(R.id.text_sex);
        birthdayText = (TextView) findViewById(R.id.text_birthday);
        // Each button gets its own ThrottledClickListener wrapped around the shared clickListener.
        findViewById(R.id.btn_modify_nick_name).setOnClickListener(new ThrottledClickListener(clickListener));
        findViewById(R.id.btn_modify_birthday).setOnClickListener(new ThrottledClickListener(clickListener));
        findViewById(R.id.btn_modify_sex).setOnClickListener(new ThrottledClickListener(clickListener));
        findViewById(R.id.btn_modify_avatar).setOnClickListener(new ThrottledClickListener(clickListener));
        View deleteView = findViewById(R.id.btn_delete);
        deleteView.setOnClickListener(new ThrottledClickListener(clickListener));
        // With only one child the delete button is made invisible, which keeps its space in the
        // layout, so a sole child cannot be deleted from here.
        if (getAccountService().getChildren().size() == 1) {
            deleteView.setVisibility(View.INVISIBLE);
        }
        refreshChildInfo();
    }

    @Override
    protected void onChildUpdated() {
        // Redraws from the account service's current child list.
        refreshChildInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_child_info;
    }

    @Override
    protected int getTitleId() {
        return R.string.module_account_baby_info;
    }

    @Override
    protected boolean isDefaultEnabled() {
        return false;
    }

    private File getImageFile(String imgName) {
        // Returns null for an empty name; the callers here pass fixed file names.
        if (TextUtils.isEmpty(imgName)) {
            return null;
        }
        File smallIcon = null;
        // Mounted external storage gives <external>/kid/images. Otherwise the activity's cache
        // directory is used, and with neither the result is null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            smallIcon = new File(Environment.getExternalStorageDirectory() + "/kid/images");
        } else if (this.activity != null) {
            smallIcon = this.activity.getCacheDir();
        }
        if (smallIcon == null) {
            return null;
        }
        if (!smallIcon.exists()) {
            smallIcon.mkdirs();
        } else if (smallIcon.isFile()) {
            smallIcon.delete();
            smallIcon.mkdirs();
        }
        return new File(smallIcon, imgName);
    }

    private String formatBirthday(String birthday) {
        // Example: 2015-03-08 is parsed to a timestamp and printed again as 2015年03月08日;
        // unparseable input shows the not-set text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String retStr;
        try {
            long mills = dateFormat.parse(birthday).getTime();
            retStr = new SimpleDateFormat("yyyy年MM月dd日").format(Long.valueOf(mills));
        } catch (ParseException e) {
            e.printStackTrace();
            retStr = getText(R.string.module_account_not_setting).toString();
        }
        return retStr;
    }

    private int getDefaultAvatarRes(Child child) {
        return child.getSex() == Child.Sex.Female ? R.drawable.baby_fimale_avatar : R.drawable.baby_male_avatar;
    }

    private void cropImage(Uri uri) {
        // Asks the system crop activity for a square 1:1 crop scaled to a 640x640 JPEG, written to
        // small_head.jpg instead of being returned in the intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("output", Uri.fromFile(getImageFile("small_head.jpg")));
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // 1 and 2 are Intent.FLAG_GRANT_READ_URI_PERMISSION and FLAG_GRANT_WRITE_URI_PERMISSION,
        // which let the crop activity use a content URI passed to it.
        intent.addFlags(1);
        intent.addFlags(2);
        try {
            // Request code 2 returns to onActivityResult; if no crop activity can start, a toast
            // is shown.
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            showToast(R.string.module_account_photo_album_cant_got);
            e.printStackTrace();
        }
    }

    @Override
    protected void postTask(Runnable runnable) {
        // Tasks posted while the fragment is hidden are dropped, not queued.
        if (!isVisible()) return;
        postTaskDelayed(runnable, 0L);
    }

    private void uploadFaceFromUri(Uri avatarUri) {
        try {
            // java.io.File(URI) needs an absolute file: URI, such as one made by Uri.fromFile; a
            // malformed string is caught and the upload is skipped.
            File imgFile = new File(new URI(avatarUri.toString()));
            getAccountService().getUploadFaceToken(imgFile, new UploadTokenCallback(this, imgFile));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private void uploadFile(UploadToken uploadToken, File file) {
        // The token string from the upload token authorizes the picture upload; the callback keeps
        // the file and the token for the next step.
        getAccountService().uploadPic(uploadToken.token, file, new UploadPicCallback(this, file, uploadToken));
    }

    final void createRemoteFile(Upload res, File file, UploadToken token) {
        String fileName = file.getName();
        // The type is the text after the last dot, so small_head.jpg gives jpg, and a name with no
        // dot gives the whole name because lastIndexOf returns -1. The size is sent as the decimal
        // string of file.length().
        String fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
        getAccountService().createFile(res.ctx, res.serverIp, token.token, file.length() + "", fileType, new CreateFileCallback(this));
    }

    private Uri toUri(File file) {
        if (file == null) return null;
        // From Android N, file URIs cannot be shared with other apps, so a FileProvider URI under
        // <package>.fileprovider is used; when getActivity() is null, Uri.fromFile is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity() != null) {
            return FileProvider.getUriForFile(getActivity(),getActivity().getPackageName() + ".fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

}
