/*
 * Shows a course purchase prompt with a title, subtitle, message, confirm text and an image loaded
 * from a URL. The values are set through chained setters and kept in plain fields on this instance
 * rather than in the arguments Bundle. getCallback copies the fields into the views; it returns at
 * once until onViewCreated has bound the views, and onViewCreated calls it again. Clicks on the
 * confirm view and on the view matching the negative id report a button code through
 * dispatchDialogClick and then dismiss, while the close view cancels.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;

public class CoursePurchaseDialog extends BaseDialogFragment {

    private Button confirmButton;
    private TextView titleText;
    private TextView subtitleText;
    private TextView messageText;
    private ImageView imageView;

    private CharSequence confirmText;
    private CharSequence message;

    private String imageUrl;
    private String title;
    private String subtitle;

    /**
     * A button code is dispatched before dismiss, so the receiver learns the choice. The close
     * view goes through cancel and dispatches no button code.
     */
    private View.OnClickListener clickListener = view -> {
        int viewId = view.getId();
        if (viewId == 2131296462) {
            dispatchDialogClick(DialogInterface.BUTTON_POSITIVE);
            dismiss();
        } else if (viewId == 2131296459) {
            dispatchDialogClick(DialogInterface.BUTTON_NEGATIVE);
            dismiss();
        } else if (viewId == 2131296387) {
            getDialog().cancel();
        }
    };

    /**
     * Each setter only stores its value and returns this; a value set after the views exist
     * appears only once getCallback runs again.
     */
    public CoursePurchaseDialog setConfirmText(CharSequence confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public CoursePurchaseDialog setMessage(CharSequence msg) {
        message = msg;
        return this;
    }

    public CoursePurchaseDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CoursePurchaseDialog setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public CoursePurchaseDialog setImageUrl(String url) {
        this.imageUrl = url;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(2131492925, container);
    }

    @Override
    public void onResume() {
        super.onResume();

        Resources res = getResources();
        int leftMargin = res.getDimensionPixelSize(2131165332);
        // The width is the screen width minus one margin dimension. For example, a 1080 px screen
        // with a 48 px margin gives 1032 px, and the height wraps the content.
        int windowWidth = res.getDisplayMetrics().widthPixels - leftMargin;
        getDialog().getWindow().setLayout(windowWidth, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(2131296387).setOnClickListener(clickListener);

        confirmButton = (Button) view.findViewById(2131296462);
        confirmButton.setOnClickListener(clickListener);

        titleText = (TextView) view.findViewById(2131297280);
        messageText = (TextView) view.findViewById(2131297269);
        subtitleText = (TextView) view.findViewById(2131297306);
        imageView = (ImageView) view.findViewById(2131296697);

        getCallback();
    }

    /**
     * titleText stays null until onViewCreated binds the views, so an early call does nothing
     * instead of touching views that are not there yet.
     */
    public void getCallback() {
        if (titleText == null) {
            return;
        }

        // Null or empty values are skipped, so the layout's default text stays in place.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        if (!TextUtils.isEmpty(subtitle)) {
            subtitleText.setText(subtitle);
        }

        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        }

        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            // The placeholder shows until the image loads, and fit scales the image to the
            // ImageView's measured size, which makes Picasso wait until the view has been laid
            // out.
            RequestCreator requestCreator = Picasso.get().load(imageUrl);
            requestCreator.placeholder(2131230897);
            requestCreator.fit();
            requestCreator.into(imageView);
        }
    }
}
