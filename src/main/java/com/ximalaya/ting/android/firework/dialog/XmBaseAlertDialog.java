/*
 * Alert dialog whose Builder keeps the page key, dialog key, title and flags, then copies them
 * onto the dialog in create after the parent has built it. Unlike the other dialogs here, show
 * runs the FireworkManager check before calling super.show, so a rejected dialog never appears and
 * is not dismissed. The check uses a NativeDialog named from the page and dialog keys. After a
 * successful show, the popup time may be updated, missing keys are filled from
 * FireworkUtil.getDialogKeys, the dialog is recorded and its show time is saved. An exception
 * anywhere is swallowed; if it happens before super.show, the dialog stays hidden.
 */
package com.ximalaya.ting.android.firework.dialog;

import com.ximalaya.ting.kid.widget.dialog.MySysAlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ximalaya.ting.android.firework.FireworkManager;
import com.ximalaya.ting.android.firework.FireworkUtil;
import com.ximalaya.ting.android.firework.model.NativeDialog;
import com.ximalaya.ting.android.timeutil.ServerTime;

class XmBaseAlertDialog extends MySysAlertDialog {
    private String pageKey;
    private String dialogKey;
    private CharSequence title;
    /**
     * Set from the Builder's suppressed value in create; when true, show skips every check and
     * record.
     */
    private boolean skipTracking;
    private boolean suppressed;
    private boolean ignored;

    protected XmBaseAlertDialog(Context context, int theme) {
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
        try {
            // This bypass path shows the dialog and sets the flag without building a NativeDialog
            // or saving a show time.
            if (skipTracking || suppressed) {
                super.show();
                FireworkManager.getInstance().setFlag(true);
                return;
              }
              // bindDialogInfo runs before the dialog name is derived and is the only place this
              // class reads the ignored flag.
              FireworkUtil.bindDialogInfo (this.getContext (), this, this.ignored, this.pageKey, this.dialogKey);
              String dialogName = FireworkUtil.getDialogName (this.pageKey, this.dialogKey);
              NativeDialog nativeDialog = new NativeDialog (FireworkUtil.getDialogId (dialogName), this.pageKey, dialogName, this.getTitle (), this.dialogKey);
              if (!FireworkManager.getInstance ().checkNativeDialog (nativeDialog)) {
                  // A rejected dialog returns before super.show, so it is never displayed and the
                  // flag is left as it was.
                  return;
                }
              // The flag is set before super.show, so it is already true while the dialog appears.
              FireworkManager.getInstance ().setFlag (true);
              super.show ();
              if (nativeDialog.isInFrequency ())
                  FireworkManager.getInstance ().setLastPopupTime (ServerTime.getServerTimeMillis ());
              if (this.skipTracking || suppressed)
                  return;
              // Keys not supplied through the Builder are looked up from the dialog instance, but
              // they replace the fields only when both entries are non-null. An array shorter than
              // two elements throws, and the catch below then skips both the record and the show
              // time.
              if (this.pageKey == null || this.dialogKey == null) {
                  String[] keys = FireworkUtil.getDialogKeys (this);
                  if ((keys != null) && (keys[0] != null) && (keys[1] != null)) {
                      this.pageKey = keys[0];
                      this.dialogKey = keys[1];
                  }
                }
              FireworkUtil.recordDialog (this.pageKey, this.dialogKey, this);
              // The show time is saved under the raw dialog key, while the NativeDialog above was
              // built with the derived dialog name.
              FireworkUtil.saveShowTime (this.pageKey, this.dialogKey, ServerTime.getServerTimeMillis ());
        } catch (Exception e) {

        }
    }

    /**
     * The tracking values live on the builder because the parent builder creates the dialog
     * instance; create copies them onto it afterwards.
     */
    public static class Builder extends MySysAlertDialog.Builder {
        private String pageKey;
        private String dialogKey;
        private CharSequence title;
        private boolean suppressed;
        private boolean ignored;
        private Context context ;

        public Builder(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public XmBaseAlertDialog create() {
            // The cast needs the parent to create the dialog as an XmBaseAlertDialog, which createDialog
            // below constructs.
            XmBaseAlertDialog dialog = (XmBaseAlertDialog) super.create();
            dialog.pageKey = pageKey;
            dialog.dialogKey = dialogKey;
            dialog.ignored = ignored;
            // The builder's suppressed value is stored in the dialog's skipTracking field, which
            // show reads together with suppressed.
            dialog.skipTracking = suppressed;
            dialog.title = title;
            return dialog;
        }

        @Override
        protected XmBaseAlertDialog createDialog(Context context, int theme) {
            return new XmBaseAlertDialog(context, theme);
        }

        @Override
        public Builder setCancelable(boolean cancelable) {
            // Each setter casts the parent's return value to Builder so chained calls keep this
            // type and end at the create above; the cast holds only if the parent returns this
            // same builder.
            return (Builder) super.setCancelable(cancelable);
        }

        @Override
        public Builder setIcon(int iconId) {
            return (Builder) super.setIcon(iconId);
        }

        @Override
        public Builder setIcon(Drawable icon) {
            return (Builder) super.setIcon(icon);
        }

        @Override
        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            return (Builder) super.setItems(itemsId, listener);
        }

        @Override
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            return (Builder) super.setItems(items, listener);
        }

        @Override
        public Builder setMessage(int messageId) {
            return (Builder) super.setMessage(messageId);
        }

        @Override
        public Builder setMessage(CharSequence message) {
            return (Builder) super.setMessage(message);
        }

        @Override
        public Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems,
                DialogInterface.OnMultiChoiceClickListener listener) {
            return (Builder) super.setMultiChoiceItems(itemsId, checkedItems, listener);
        }

        @Override
        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                DialogInterface.OnMultiChoiceClickListener listener) {
            return (Builder) super.setMultiChoiceItems(items, checkedItems, listener);
        }

        @Override
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return (Builder) super.setNegativeButton(textId, listener);
        }

        @Override
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return (Builder) super.setNegativeButton(text, listener);
        }

        @Override
        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return (Builder) super.setNeutralButton(textId, listener);
        }

        @Override
        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return (Builder) super.setNeutralButton(text, listener);
        }

        @Override
        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            return (Builder) super.setOnDismissListener(onDismissListener);
        }

        @Override
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return (Builder) super.setPositiveButton(textId, listener);
        }

        @Override
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return (Builder) super.setPositiveButton(text, listener);
        }

        @Override
        public Builder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
            return (Builder) super.setSingleChoiceItems(itemsId, checkedItem, listener);
        }

        @Override
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                DialogInterface.OnClickListener listener) {
            return (Builder) super.setSingleChoiceItems(items, checkedItem, listener);
        }

        @Override
        public Builder setTitle(int titleId) {
            try {
                // The text is resolved here so the dialog's getTitle has a string to put in the
                // NativeDialog. If the resource is missing, the earlier title stays, and
                // super.setTitle still runs with the id.
                title = context.getText(titleId);
            } catch (Resources.NotFoundException e) {

            }
            return (Builder) super.setTitle(titleId);
        }

        @Override
        public Builder setTitle(CharSequence title) {
            // The title is kept for create, which copies it onto the dialog.
            this.title = title;
            return (Builder) super.setTitle(title);
        }

        @Override
        public Builder setView(View view) {
            return (Builder) super.setView(view);
        }

    }
}
