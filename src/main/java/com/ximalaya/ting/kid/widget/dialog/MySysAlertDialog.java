package com.ximalaya.ting.kid.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 系统 AlertDialog, Builder 通过可重写的 createDialog(Context, int) 创建对话框, 子类的 create() 因此拿到自己的类型.
 */
public class MySysAlertDialog extends AlertDialog {

    protected MySysAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Records the settings and applies them to the dialog made by createDialog() in create(). Every setter
     * returns this builder.
     */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private int iconId;
        private Drawable icon;
        private CharSequence message;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private CharSequence neutralText;
        private DialogInterface.OnClickListener neutralListener;
        private boolean cancelable = true;
        private DialogInterface.OnDismissListener onDismissListener;
        private View view;
        private CharSequence[] items;
        private DialogInterface.OnClickListener itemsListener;
        private boolean[] checkedItems;
        private DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
        private boolean isMultiChoice;
        private boolean isSingleChoice;
        private int checkedItem = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public MySysAlertDialog create() {
            // Theme 0 lets AlertDialog resolve the context's alertDialogTheme.
            final MySysAlertDialog dialog = createDialog(context, 0);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (icon != null) {
                dialog.setIcon(icon);
            } else if (iconId != 0) {
                dialog.setIcon(iconId);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            if (neutralText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralText, neutralListener);
            }
            // A custom view wins over an item list, as only one content view is shown.
            if (view != null) {
                dialog.setView(view);
            } else if (items != null) {
                dialog.setView(createListView(dialog));
            }
            dialog.setCancelable(cancelable);
            if (cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnDismissListener(onDismissListener);
            return dialog;
        }

        /**
         * 创建对话框实例, 子类重写以返回自己的对话框类型
         */
        protected MySysAlertDialog createDialog(Context context, int theme) {
            return new MySysAlertDialog(context, theme);
        }

        /**
         * Plain items dismiss the dialog after the click; single and multi choice items only
         * report it, like the platform builder.
         */
        private ListView createListView(final MySysAlertDialog dialog) {
            final ListView listView = new ListView(context);
            int layout = android.R.layout.select_dialog_item;
            if (isMultiChoice) {
                layout = android.R.layout.select_dialog_multichoice;
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            } else if (isSingleChoice) {
                layout = android.R.layout.select_dialog_singlechoice;
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }
            listView.setAdapter(new ArrayAdapter<>(context, layout, android.R.id.text1, items));
            if (isMultiChoice && checkedItems != null) {
                for (int i = 0; i < checkedItems.length && i < items.length; i++) {
                    listView.setItemChecked(i, checkedItems[i]);
                }
            } else if (isSingleChoice && checkedItem >= 0) {
                listView.setItemChecked(checkedItem, true);
                listView.setSelection(checkedItem);
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    if (isMultiChoice) {
                        boolean checked = listView.isItemChecked(position);
                        if (checkedItems != null && position < checkedItems.length) {
                            checkedItems[position] = checked;
                        }
                        if (multiChoiceListener != null) {
                            multiChoiceListener.onClick(dialog, position, checked);
                        }
                        return;
                    }
                    if (itemsListener != null) {
                        itemsListener.onClick(dialog, position);
                    }
                    if (!isSingleChoice) {
                        dialog.dismiss();
                    }
                }
            });
            return listView;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setIcon(int iconId) {
            this.iconId = iconId;
            this.icon = null;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            return setItems(context.getResources().getTextArray(itemsId), listener);
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemsListener = listener;
            this.isMultiChoice = false;
            this.isSingleChoice = false;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems,
                DialogInterface.OnMultiChoiceClickListener listener) {
            return setMultiChoiceItems(context.getResources().getTextArray(itemsId), checkedItems, listener);
        }

        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                DialogInterface.OnMultiChoiceClickListener listener) {
            this.items = items;
            this.checkedItems = checkedItems;
            this.multiChoiceListener = listener;
            this.isMultiChoice = true;
            this.isSingleChoice = false;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return setNeutralButton(context.getText(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.neutralText = text;
            this.neutralListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
            return setSingleChoiceItems(context.getResources().getTextArray(itemsId), checkedItem, listener);
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                DialogInterface.OnClickListener listener) {
            this.items = items;
            this.checkedItem = checkedItem;
            this.itemsListener = listener;
            this.isSingleChoice = true;
            this.isMultiChoice = false;
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }
    }
}
