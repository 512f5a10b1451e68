/*
 * Shows a new-user guide picture in a dialog fragment with no title bar and a transparent
 * background. The picture URL and the jump link both come from the shared NewUserConfigHolder
 * instance. Tapping the close icon only dismisses the dialog. Tapping the picture dismisses it,
 * follows the jump link and records a click event. Calling show clears the holder's new-user flag
 * and records a view event. Android calls onCreateView to inflate the layout, then onViewCreated
 * to wire it up through initView, then onStart to size the window.
 */
package com.ximalaya.ting.kid.widget.dialog.guide;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ximalaya.ting.kid.baseutils.ContextUtils;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.trace.HomeDialogTracker;
import com.ximalaya.ting.kid.util.DialogUtil;
import com.miroria.pad.tingkid.R;

public class NewUserGuideDialog extends BaseDialogFragment {

    /**
     * A single listener serves both images; onClick tells them apart by view id.
     */
    private final View.OnClickListener clickListener = v -> {
        onClick(v);
    };

    private void initView(View contentView) {
        ImageView ivClose = contentView.findViewById(R.id.iv_close);
        ImageView ivGuideBg = contentView.findViewById(R.id.iv_guide_bg);
        ivClose.setOnClickListener(clickListener);
        ivGuideBg.setOnClickListener(clickListener);

        // Taps outside the dialog do not close it, but setCancelable(true) still lets the back key
        // cancel it.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
        setCancelable(true);
        //加载图片
        GlideImageLoader.GlideBuild builder = GlideImageLoader.forContext(ContextUtils.resolveContext(getContext()));
        builder.setUrl(NewUserConfigHolder.Companion.getInstance().getPicUrl());
        builder.into(ivGuideBg);
    }

    private void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_close) {
            dismiss();
        } else if (viewId == R.id.iv_guide_bg) {
            dismiss();
            SchemaController.jump((BaseActivity) requireActivity(), NewUserConfigHolder.Companion.getInstance().getJumpUrl());
            HomeDialogTracker.INSTANCE.trackDialogClick();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removing the title bar has to happen before the view is returned, because the window
        // feature must be requested before content is added.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = getDialog().getWindow();
            if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return inflater.inflate(R.layout.activity_dialog_new_user_guide, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing is done in onStart, after super.onStart() has brought up the dialog window that
        // setDialogSize works on.
        DialogUtil.setDialogSize(getDialog(), 380, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initView(view);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // The new-user flag is cleared on every show, whether or not the user then taps the
        // picture.
        super.show(manager, tag);
        NewUserConfigHolder.Companion.getInstance().clearNewUserFlag();
        HomeDialogTracker.INSTANCE.trackDialogView();
    }
}
