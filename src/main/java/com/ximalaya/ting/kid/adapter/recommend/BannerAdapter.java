/*
 * Supplies the banner carousel as a single list entry. It reports one item whenever a banner list
 * has been set and zero otherwise, and hands the whole list to one BannerView on bind. The same
 * inflated holder is reused while it is still reachable. The setters only store the data, click
 * listener and auto-play flag, and bindItem applies all three to the view, so changes show after
 * the next bind.
 */
package com.ximalaya.ting.kid.adapter.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.adapter.delegate.DelegateItem;
import com.ximalaya.ting.kid.domain.model.column.Banner;
import com.ximalaya.ting.kid.widget.banner.BannerView;
import com.miroria.pad.tingkid.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class BannerAdapter extends DelegateItem<List<Banner>, BannerAdapter.BannerHolder> {

    private Context context;
    private List<Banner> banners;
    private boolean autoPlay;
    private BannerView.OnBannerClickListener clickListener;

    /**
     * Weak, so this field alone does not keep the carousel view alive; once it is collected, a new
     * holder is inflated.
     */
    private WeakReference<BannerHolder> cachedHolder;

    public BannerAdapter(Context context) {
        this.context = context;
        autoPlay = true;
    }

    @Override
    protected int getCount() {
        // A null list hides the carousel entirely, while an empty but non-null list still yields
        // one entry.
        return banners == null ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Returns the earlier holder if it has not been collected, so repeated creation calls keep
        // the one carousel view instead of inflating another.
        if (cachedHolder != null && cachedHolder.get() != null) {
            return cachedHolder.get();
        }
        BannerHolder holder =
            new BannerHolder(LayoutInflater.from(context).inflate(R.layout.view_banner, parent, false));
        cachedHolder = new WeakReference<>(holder);
        return holder;
    }

    @Override
    protected List<Banner> getItem(int position) {
        return banners;
    }

    @Override
    public void bindItem(BannerHolder holder, int position, List<Banner> item) {
        BannerView view = (BannerView) holder.itemView;
        view.setData(context, item);
        view.setOnBannerClickListener(clickListener);
        // Auto-play is on by default from the constructor; after setAutoPlay(false), the next bind
        // stops scrolling.
        if (autoPlay) {
            view.startAutoScroll();
        } else {
            view.stopAutoScroll();
        }
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    public void setOnBannerClickListener(BannerView.OnBannerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    static class BannerHolder extends RecyclerView.ViewHolder {

        public BannerHolder(View itemView) {
            super(itemView);
        }

    }
}
