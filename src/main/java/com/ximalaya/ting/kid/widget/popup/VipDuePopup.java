/*
 * Builds a 360dp-wide popup with a transparent background that lists the user's VIP memberships
 * and their expiry state. loadVipItems fills one list that it shares with two asynchronous
 * lookups. Each lookup result is appended to that list. Once the first render has happened, the
 * whole list is re-sorted by priority and redrawn.
 */
package com.ximalaya.ting.kid.widget.popup;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltalor.platform.utils.DensityUtils;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.miroria.pad.tingkid.R;

import app.presenter.UserStateCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VipDuePopup extends PopupWindow {

    /**
     * Index in the sorted list of the row drawn as selected. Nothing in this class changes it, so
     * the first row after sorting is always the selected one.
     */
    private int selectedIndex = 0;
    /**
     * Becomes true only after the first render. Lookup results that arrive earlier are just added
     * to the list, which the first render then draws, so no row is drawn twice.
     */
    private boolean loaded = false;

    public VipDuePopup(BaseActivity activity){
        super(activity);
        View root = LayoutInflater.from(activity).inflate(R.layout.popup_vip_due, null);
        setContentView(root);
        setWidth(DensityUtils.dp2px(360.0F));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setTouchable(true);
        setOutsideTouchable(true);
        loadVipItems(root);
    }

    private void refreshItems(ViewGroup viewGroup, List<VipDueItem> itemList){
        // Clears the old rows first because addItemViews only appends. Without this step, each
        // late result would duplicate every row.
        viewGroup.removeAllViews();
        addItemViews(viewGroup, itemList);
    }

    private void addItemViews(ViewGroup viewGroup, List<VipDueItem> itemList){
        // Sorts the shared list in place. The account item (priority 1) then comes before items 2
        // and 3, whatever order the callbacks arrived in.
        Collections.sort(itemList);
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        for (int i=0; i<itemList.size(); i++){
            VipDueItem item = itemList.get(i);
            View itemView = inflater.inflate(R.layout.item_popup_vip_due,null);
            int backgroundRes;
            // With three rows, indexes 0, 1 and 2 get the start, center and end backgrounds. A
            // single row gets only the start background, because index 0 is checked first.
            if (i == 0){
                backgroundRes = R.drawable.bg_popup_vip_due_item_start;
            } else if (i == itemList.size()-1){
                backgroundRes = R.drawable.bg_popup_vip_due_item_end;
            } else {
                backgroundRes = R.drawable.bg_popup_vip_due_item_center;
            }
            itemView.setBackgroundResource(backgroundRes);
            itemView.setSelected(selectedIndex == i);
            viewGroup.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(50.0F));
            TextView titleView = itemView.findViewById(R.id.tv_title);
            TextView stateView = itemView.findViewById(R.id.tv_state);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Zero or negative means never activated. A past timestamp shows the expiry date with
            // an expired label. A future one shows a "valid until" date with the label hidden.
            // Both dates use the yyyy-MM-dd pattern.
            if (item.expiryTime <= 0){
                titleView.setText(item.title);
                stateView.setVisibility(View.VISIBLE);
                stateView.setText("未开通");
            } else if (item.expiryTime < System.currentTimeMillis()){
                titleView.setText(String.format("%s已于 %s 到期", item.title, dateFormat.format(item.expiryTime)));
                stateView.setVisibility(View.VISIBLE);
                stateView.setText("已到期");
            } else {
                titleView.setText(String.format("%s有效期至 %s 结束", item.title, dateFormat.format(item.expiryTime)));
                stateView.setVisibility(View.GONE);
            }
        }
    }

    private void addVipItem(List<VipDueItem> itemList, View root, long expiryTime){
        itemList.add(new VipDueItem(2, "示例VIP", expiryTime));
        if (loaded){
            refreshItems((ViewGroup) root, itemList);
        }
    }

    private void addKidVipItem(List<VipDueItem> itemList, View root, long expiryTime){
        itemList.add(new VipDueItem(3, "示例少儿VIP", expiryTime));
        if (loaded){
            refreshItems((ViewGroup) root, itemList);
        }
    }

    protected void loadVipItems(final View root){
        final List<VipDueItem> itemList = new ArrayList<>();
        Account account = TingApplication.getInstance().getServiceManager().getAccountService().getCurrentAccount();
        boolean isTmpUser = (account != null);
        if (isTmpUser){
            itemList.add(new VipDueItem(1, "示例儿童VIP", account.getExpiryTimeMs()));
        }
        String dictVipValue = SharedPreferencesUtil.getInstance(root.getContext()).getString("dict_app_person_show_vip");
        // The value "2" enables the priority-2 lookup, "1" the priority-3 lookup, and "3" both.
        // Any other value enables neither.
        boolean needShow4khVip = "2".equals(dictVipValue) || "3".equals(dictVipValue);
        boolean needShow4khkVip = "1".equals(dictVipValue) || "3".equals(dictVipValue);
        if (needShow4khVip){
            UserStateCache.loadProfileId(kidVipExpiryTime -> addVipItem(itemList, root, kidVipExpiryTime));
        }
        if (needShow4khkVip){
            UserStateCache.loadVipExpiry(kid4khVipExpiryTime -> addKidVipItem(itemList, root, kid4khVipExpiryTime));
        }
        // Draws whatever the list holds now. Results still pending arrive through the callbacks
        // and trigger a full refresh.
        addItemViews((ViewGroup) root, itemList);
        loaded = true;
    }

    /**
     * 拥有的VIP项
     */
    class VipDueItem implements Comparable<VipDueItem>{

        /**
         * 展示的优先级权值
         */
        public int priority;

        /**
         * 展示的文本标题
         */
        public String title;

        /**
         * VIP 到期时间毫秒时间戳
         */
        public long expiryTime;


        public VipDueItem(int priority, String title, long expiryTime) {
            this.priority = priority;
            this.title = title;
            this.expiryTime = expiryTime;
        }

        @Override
        public int compareTo(VipDueItem another) {
            return this.priority - another.priority;
        }
    }
}
