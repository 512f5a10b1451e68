/*
 * Shows the dialog first, then finds a dialog view id in the window's decor view and uses that
 * resource's entry name, the page key, the title and the dialog key to build a NativeDialog for
 * FireworkManager to check. If the manager rejects it, the dialog dismisses itself, and dismiss
 * always clears the manager's flag. If it is accepted, the flag is set, the last popup time may be
 * updated, and the show time is saved under the page key and entry name. Any exception during the
 * check is swallowed, so the dialog simply stays on screen.
 */
package com.ximalaya.ting.android.firework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ximalaya.ting.android.firework.FireworkManager;
import com.ximalaya.ting.android.firework.FireworkUtil;
import com.ximalaya.ting.android.firework.model.NativeDialog;
import com.ximalaya.ting.android.timeutil.ServerTime;

public class BaseDialog extends Dialog {
    private Context context;
    private String pageKey;
    private String dialogKey;
    private CharSequence title;
    private boolean suppressed;
    private boolean ignored;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;

        String tmp = getClass().getSimpleName();
        // The key is the simple class name unless that name is empty (as for an anonymous
        // subclass) or three characters or shorter, in which case the fully qualified name is
        // used.
        setDialogKey(TextUtils.isEmpty(tmp) || tmp.length() <= 3 ? getClass().getName() : tmp);
    }

    public String getTitle() {
        if (title != null) {
            return title.toString();
        }
        return null;
    }

    /**
     * A null or empty key is ignored and the earlier key is kept; the dialog is returned so calls
     * can be chained.
     */
    public Dialog setDialogKey(String dialogKey) {
        if (!TextUtils.isEmpty(dialogKey)) {
            this.dialogKey = dialogKey;
        }
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        FireworkManager.getInstance().setFlag(false);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title is kept here because the framework title has no getter used by this class, and
        // show passes getTitle() into the NativeDialog.
        this.title = title;
        super.setTitle(title);
    }


    @Override
    public void show() {
        // The dialog is shown before the check so the decor view holds the inflated content that
        // findDialogViewId searches.
        super.show();

        if (ignored) {
            return;
        }

        try {
            Window w = getWindow();
            if (w == null) {
                return;
            }
            int id = FireworkUtil.findDialogViewId(w.getDecorView());
            // Zero is never a valid resource id, so it means no dialog view was found; the dialog
            // then stays shown and nothing is checked or recorded.
            if (id == 0) {
                return;
            }
            String shortName = getContext().getResources().getResourceEntryName(id);
            if (TextUtils.isEmpty(shortName)) {
                return;
            }
            // A suppressed dialog sets the flag but skips the frequency check and the saved show
            // time.
            if(suppressed) {
                FireworkManager.getInstance().setFlag(true);
                return;
            }
            if (pageKey == null) {
                // The page name is resolved once from the constructor's context and then cached
                // for later shows.
                pageKey = FireworkManager.getInstance().getPageName(context);
            }
            NativeDialog nativeDialog = new NativeDialog(FireworkUtil.getDialogId(shortName), pageKey, shortName, getTitle(), dialogKey);
            if(!FireworkManager.getInstance().checkNativeDialog(nativeDialog)) {
                // dismiss also resets the manager's flag to false.
                dismiss();
                return;
            }
            FireworkManager.getInstance().setFlag(true);
            // Only dialogs inside the frequency rule move the shared last popup time forward.
            if(nativeDialog.isInFrequency()) {
                FireworkManager.getInstance().setLastPopupTime(ServerTime.getServerTimeMillis());
            }
            if (!ignored && !suppressed) {
                FireworkUtil.saveShowTime(pageKey, shortName, ServerTime.getServerTimeMillis());
            }
        } catch (Exception e) {
        }
    }
}
