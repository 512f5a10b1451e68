/*
 * Popup asking about unbinding the named account, with cancel and unbind buttons. initContentView
 * finds the two text views and wires both buttons to one click listener that dispatches on view
 * id: cancel dismisses, unbind calls the stored OnUnbindClickListener and then dismisses.
 * setAccountName formats the account name into two string resources for the two texts, so it
 * depends on initContentView having found them.
 */
package com.ximalaya.ting.kid.widget.popup;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.miroria.pad.tingkid.R;

public class UnbindThirdPartyPopupWindow extends BasePopupWindow {

    private TextView primaryText;
    private TextView secondaryText;
    private OnUnbindClickListener unbindListener;

    private View.OnClickListener listener;

    public UnbindThirdPartyPopupWindow(@NonNull BaseActivity hostActivity) {
        super(hostActivity);
    }

    private void initClickListener() {
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_cancel:
                        dismiss();
                        break;
                    case R.id.btn_unbind:
                        // Uses whichever listener setUnbindClickListener stored by the time of the
                        // click.
                        unbindListener.onUnbindClick();
                        dismiss();
                        break;
                }
            }
        };
    }

    public void setUnbindClickListener(OnUnbindClickListener unbindListener) {
        this.unbindListener = unbindListener;
    }

    public void setAccountName(String accountName) {
        primaryText.setText(hostActivity.getString(R.string.fmt_unbind, accountName));
        secondaryText.setText(hostActivity.getString(R.string.fmt_tips_unbind, accountName));
    }


    @Override
    protected void initContentView(@NonNull View contentView) {
        super.initContentView(contentView);
        primaryText = contentView.findViewById(R.id.txt_primary);
        secondaryText = contentView.findViewById(R.id.txt_secondary);
        // Has to run before the two setOnClickListener calls below, which would otherwise be given
        // a null listener.
        initClickListener();
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(listener);
        contentView.findViewById(R.id.btn_unbind).setOnClickListener(listener);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.popup_unbind_third_party;
    }

    public interface OnUnbindClickListener {

        void onUnbindClick();
    }
}
