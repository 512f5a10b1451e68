/*
 * Shows the privacy policy prompt. Its body text turns each 《...》 title into a tappable link, and
 * its two buttons report BUTTON_POSITIVE or BUTTON_NEGATIVE through dispatchDialogClick before
 * dismissing. Each link dismisses the dialog and opens a page through Navigator, chosen by the
 * link's position in the text. Instances come from the nested builder, which makes the dialog
 * non-cancelable and supplies arguments through applyArguments, since the public setArguments is
 * overridden to drop its input.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.util.DensityUtil;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.ListenerClickableSpan;
import com.miroria.pad.tingkid.R;

public class PrivacyPolicyDialog2 extends BaseDialogFragment {

    private View.OnClickListener clickListener = v -> onButtonClick(v);

    private void onButtonClick(View view) {
        int id = view.getId();

        if (id == R.id.button_positive) {
            dispatchDialogClick(DialogInterface.BUTTON_POSITIVE);
            dismiss();
        } else if (id == R.id.button_negative) {
            dispatchDialogClick(DialogInterface.BUTTON_NEGATIVE);
            dismiss();
        }
    }

    private void openUserAgreement(View ignore) {
        dismiss();
        // Every link handler casts the host activity to BaseActivity, so the dialog must be shown
        // from one.
        Navigator.openUserProtocol((BaseActivity) getActivity());
    }

    private void openChildPrivacy(View ignore) {
        dismiss();
        Navigator.openPrivacyPolicy((BaseActivity) getActivity());
    }

    private void openPersonalInfo(View ignore) {
        dismiss();
        Navigator.openChildrenPrivacyPolicy((BaseActivity) getActivity());
    }

    private void openThirdPartySdkList(View ignore) {
        dismiss();
        Navigator.openPrivacySummary((BaseActivity) getActivity());
    }

    // Makes each 《...》 title in the text a link, in order of appearance.
    private void setupAgreementText(TextView textView) {
        // A transparent highlight hides the colored box that would appear on a link while it is
        // pressed.
        textView.setHighlightColor(Color.TRANSPARENT);
        // DeviceUtils.isPermissionTipsRequired() picks which of two strings is shown; both go
        // through the same link scan.
        String text = getString(DeviceUtils.isPermissionTipsRequired() ? R.string.tips_privacy_policy_permission : R.string.tips_privacy_policy);
        SpannableString spannableString = new SpannableString(text);
        int clickableTipsIndex = 0;
        int index = 0;
        do {
            index = text.indexOf("《", index);
            // The loop ends when no 《 remains or the last one has no closing 》, and that unmatched
            // bracket stays plain text.
            if (index == -1) {
                break;
            }
            int last = text.indexOf("》", index);
            if (last == -1) {
                break;
            }
            View.OnClickListener clickListener;
            // Links map by order: the first to openUserAgreement, the second to openChildPrivacy,
            // the third to openPersonalInfo, and the fourth and any later ones all to
            // openThirdPartySdkList.
            switch (clickableTipsIndex) {
                case 0:
                    clickListener = v -> openUserAgreement(v);
                    break;
                case 1:
                    clickListener = v -> openChildPrivacy(v);
                    break;
                case 2:
                    clickListener = v -> openPersonalInfo(v);
                    break;
                default:
                    clickListener = v -> openThirdPartySdkList(v);
                    break;
            }
            // The pre-increment makes the exclusive end cover the closing 》. For text "see 《A》 and
            // 《B》", the first match spans 4 to 7, the search resumes at 7, and the second spans 12
            // to 15.
            spannableString.setSpan(new ListenerClickableSpan(clickListener), index, ++last, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            index = last;
            clickableTipsIndex++;
        } while (true);
        textView.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected int getDialogWidth() {
        // Uses 460 dp when isLandscape() is true and 300 dp otherwise, converted by
        // DensityUtil.dp2px.
        return DensityUtil.dp2px(getContext(), isLandscape() ? 460F : 300F);
    }
    @Override
    @Deprecated
    public final void setArguments(Bundle args) {
        // do nothing
    }

    /**
     * This is the only route to the base setArguments; the builder calls it so arguments still
     * reach the fragment.
     */
    protected void applyArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_privacy_policy, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.button_negative).setOnClickListener(clickListener);
        view.findViewById(R.id.button_positive).setOnClickListener(clickListener);
        setupAgreementText(view.findViewById(R.id.txt_agreement));
    }

    public static class PrivacyPolicyDialogBuilder {

        Bundle arguments;

        public PrivacyPolicyDialogBuilder() {
            this.arguments = new Bundle();
        }

        void applyTo(PrivacyPolicyDialog2 dialog) {
            // Non-cancelable, so back press cannot close it; only the buttons or links do.
            dialog.setCancelable(false);
            dialog.applyArguments(arguments);
        }

        public PrivacyPolicyDialog2 build() {
            PrivacyPolicyDialog2 dialog = new PrivacyPolicyDialog2();
            this.applyTo(dialog);
            return dialog;
        }

    }

}
