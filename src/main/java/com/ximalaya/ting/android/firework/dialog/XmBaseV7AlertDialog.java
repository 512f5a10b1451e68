/*
 * Alert dialog that, like BaseDialog, shows first and then checks itself against FireworkManager
 * using the resource entry name of the dialog view found in its decor view. If rejected, it
 * dismisses itself. Its Builder copies the page key, dialog key, ignored flag, title and context
 * onto the dialog after the parent builds it. During the check a missing page key is resolved from
 * that context, and a missing dialog key falls back to the canonical class name. When accepted,
 * the flag is set, the popup time may be updated and the show time is saved. Exceptions are
 * swallowed and leave the dialog visible.
 */
package com.ximalaya.ting.android.firework.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.ximalaya.ting.kid.widget.dialog.MyAlertDialog;

import com.ximalaya.ting.android.firework.FireworkManager;
import com.ximalaya.ting.android.firework.FireworkUtil;
import com.ximalaya.ting.android.firework.model.NativeDialog;
import com.ximalaya.ting.android.timeutil.ServerTime;

public class XmBaseV7AlertDialog extends MyAlertDialog {
    private String pageKey;
    private String dialogKey;
    private CharSequence title;
    private boolean ignored;
    private boolean suppressed;
    /**
     * Assigned only in Builder.create and used only to resolve the page name in show.
     */
    private Context context;
    protected XmBaseV7AlertDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        FireworkManager.getInstance().setFlag(false);
    }

    public String getTitle() {
        if(title != null) {
            return title.toString();
        }
        return null;
    }

    @Override
    public void show() {
        // Showing first means the decor view searched below already holds the inflated content, so
        // a rejected dialog is briefly visible before dismiss.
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
            if (id == 0) {
                // Zero means no dialog view id was found; the dialog stays shown with no check or
                // record.
                return;
            }
            String shortName = getContext().getResources().getResourceEntryName(id);
            if (TextUtils.isEmpty(shortName)) {
                return;
            }
            // A suppressed dialog only sets the flag; it gets no frequency check and no saved
            // time.
            if(suppressed) {
                FireworkManager.getInstance().setFlag(true);
                return;
            }
            if (pageKey == null) {
                // Resolved once per dialog and cached, so later shows reuse the same page key.
                pageKey = FireworkManager.getInstance().getPageName(context);
            }

            if(dialogKey == null) {
                // getCanonicalName returns null for anonymous and local classes, so for those the
                // dialog key can stay null here.
                dialogKey = getClass().getCanonicalName();
            }
            NativeDialog nativeDialog = new NativeDialog(FireworkUtil.getDialogId(shortName), pageKey, shortName, getTitle(), dialogKey);
            if(!FireworkManager.getInstance().checkNativeDialog(nativeDialog)) {
                // dismiss also resets the manager's flag to false.
                dismiss();
                return;
            }

            FireworkManager.getInstance().setFlag(true);
            // Only dialogs inside the frequency rule update the shared last popup time.
            if(nativeDialog.isInFrequency()) {
                FireworkManager.getInstance().setLastPopupTime(ServerTime.getServerTimeMillis());
            }
            if (!ignored && !suppressed) {
                // The show time is keyed by page key and resource entry name, not by dialog key.
                FireworkUtil.saveShowTime(pageKey, shortName, ServerTime.getServerTimeMillis());
            }
        } catch (Exception e) {
        }

    }

    /**
     * The values set on this builder are copied onto the dialog in create, because the parent
     * builder constructs the dialog.
     */
    public static class Builder extends MyAlertDialog.Builder{
        private Context context;
        private String pageKey;
        private String dialogKey;
        private CharSequence title;
        private boolean ignored;
        public Builder(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public XmBaseV7AlertDialog create() {
            XmBaseV7AlertDialog dialog = (XmBaseV7AlertDialog)super.create();
            dialog.pageKey = pageKey;
            dialog.dialogKey = dialogKey;
            dialog.ignored = ignored;
            dialog.title = title;
            // The context is copied so show can look up the page name when no page key was given.
            dialog.context = context;
            return dialog;
        }

        @Override
        protected XmBaseV7AlertDialog createDialog(Context context, int theme) {
            // Returning this subtype lets the parent's create produce an instance that the cast in
            // create accepts.
            return new XmBaseV7AlertDialog(context, theme);
        }

        @Override
        public Builder setIcon(int iconId) {
            // These setters cast the parent's return value to Builder so chains keep this type;
            // the cast relies on the parent returning this same builder.
            return (Builder)super.setIcon(iconId);
        }

        @Override
        public Builder setIcon(Drawable icon) {
            return (Builder)super.setIcon(icon);
        }

        @Override
        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            return (Builder)super.setItems(itemsId, listener);
        }

        @Override
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            return (Builder)super.setItems(items, listener);
        }

        @Override
        public Builder setMessage(int messageId) {
            return (Builder)super.setMessage(messageId);
        }

        @Override
        public Builder setMessage(CharSequence message) {
            return (Builder)super.setMessage(message);
        }

        @Override
        public Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems,
                DialogInterface.OnMultiChoiceClickListener listener) {
            return (Builder)super.setMultiChoiceItems(itemsId, checkedItems, listener);
        }

        @Override
        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                DialogInterface.OnMultiChoiceClickListener listener) {
            return (Builder)super.setMultiChoiceItems(items, checkedItems, listener);
        }

        @Override
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return (Builder)super.setNegativeButton(textId, listener);
        }

        @Override
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return (Builder)super.setNegativeButton(text, listener);
        }

        @Override
        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return (Builder)super.setNeutralButton(textId, listener);
        }

        @Override
        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return (Builder)super.setNeutralButton(text, listener);
        }

        @Override
        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            return (Builder)super.setOnDismissListener(onDismissListener);
        }

        @Override
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return (Builder)super.setPositiveButton(textId, listener);
        }

        @Override
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return (Builder)super.setPositiveButton(text, listener);
        }

        @Override
        public Builder setSingleChoiceItems(int itemsId, int checkedItem,
                DialogInterface.OnClickListener listener) {
            return (Builder)super.setSingleChoiceItems(itemsId, checkedItem, listener);
        }

        @Override
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                DialogInterface.OnClickListener listener) {
            return (Builder)super.setSingleChoiceItems(items, checkedItem, listener);
        }

        @Override
        public Builder setTitle(int titleId) {
            try {
                // The resolved text is kept so create can give the dialog a title for its
                // NativeDialog.
                title = context.getText(titleId);
            } catch (Resources.NotFoundException ex) {
                // resource not found, the stored title stays unchanged
            }
            return (Builder)super.setTitle(titleId);
        }

        @Override
        public Builder setTitle(CharSequence title) {
            // Stored for create, which copies it onto the dialog's title field.
            this.title = title;
            return (Builder)super.setTitle(title);
        }

        @Override
        public Builder setView(View view) {
            return (Builder)super.setView(view);
        }
    }
}
