/*
 * Shows navigation items in a RecyclerView whose layout manager and optional decoration come from
 * subclasses, each row showing a title, an icon and a corner marker. findViews looks up the
 * RecyclerView that initListeners then uses to attach a fresh PageAdapter, so findViews has to run
 * first. updatePages replaces the adapter's whole list. Each bound row reads the corner-text map
 * at bind time and forwards clicks through notifyItemClick with the item's entry.
 */
package com.jaltalor.platform.dynamicpage.view.nav;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.dynamicpage.model.navigation.NavigationItem;
import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.ui.view.MarkerLinearLayout;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BasePageView extends BaseView {
    protected RecyclerView recyclerView;
    /**
     * Created in initListeners; until then it is null and updatePages ignores its input.
     */
    private PageAdapter adapter;
    //角标文字配置
    private Map<String, String> navCornerConfig;

    /**
     * Returning null means no decoration is added.
     */
    protected abstract RecyclerView.ItemDecoration getDecoration();

    @Override
    protected int getLayoutId() {
        return R.layout.jaltalor_item_dynpage_nav_base_page;
    }

    @Override
    protected void initListeners() {
        adapter = new PageAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setHorizontalScrollBarEnabled(true);
        // The manager is taken once here, so a subclass whose layout depends on its data has to
        // set a new manager itself later.
        recyclerView.setLayoutManager(getLayoutManager());
        RecyclerView.ItemDecoration pageItemDecoration = getDecoration();
        if (null != pageItemDecoration) {
            recyclerView.addItemDecoration(pageItemDecoration);
        }
    }

    protected int getItemLayoutId() {
        return R.layout.jaltalor_item_dynpage_nav_item_block;
    }

    protected abstract RecyclerView.LayoutManager getLayoutManager();

    @Override
    protected void findViews() {
        recyclerView = findViewById(R.id.recyclerView);
    }

    /**
     * sourceSort is not read here. Before initListeners has run, the call does nothing. The list
     * is copied into the adapter, and the whole grid is redrawn.
     */
    public void updatePages(int sourceSort, List<NavigationItem> items) {

        if (null != adapter) {
            adapter.items.clear();
            adapter.items.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Kept by reference and only read while a row binds, so a new map shows on visible rows only
     * after they are bound again.
     */
    public void setNavCornerConfig(Map<String, String> navCornerConfig) {
        this.navCornerConfig = navCornerConfig;
    }

    public BasePageView(Context context) {
        super(context);
    }

    public BasePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageViewHolder> {
        private List<NavigationItem> items = new ArrayList<>();

        @Override
        public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(getItemLayoutId(), parent, false);
            return new PageViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PageViewHolder holder, int position) {
            NavigationItem item = items.get(position);
            holder.nameView.setText(item.title);
            // An empty or null URL gets the square loading image directly instead of a Glide
            // request.
            if (TextUtils.isEmpty(item.url)) {
                holder.iconView.setImageResource(R.mipmap.jaltalor_loading_img_1_to_1);
            } else {
                GlideImageLoader.GlideBuild glideBuild = GlideImageLoader.forContext(holder.iconView.getContext());
                glideBuild.setUrl(item.url);
                glideBuild.placeholder(R.mipmap.jaltalor_loading_img_1_to_1);
                glideBuild.into(holder.iconView);
            }

            // Corner text is looked up by the item's title, so items sharing a title get the same
            // marker. A title missing from the map passes null.
            if (null != navCornerConfig && null != item.title) {
                String markText = navCornerConfig.get(item.title);
                holder.markerLayout.setMarkerText(markText);
            } else {
                holder.markerLayout.setMarkerText(null);
            }

            // The listener captures this bind's item, so a recycled holder clicks through to
            // whatever it was last bound to.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyItemClick(v, item.getEntry());
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        class PageViewHolder extends RecyclerView.ViewHolder {
            MarkerLinearLayout markerLayout;
            TextView nameView;
            ImageView iconView;

            /**
             * Any layout returned by getItemLayoutId must contain these three ids.
             */
            public PageViewHolder(View itemView) {
                super(itemView);
                markerLayout = itemView.findViewById(R.id.marker_layout);
                nameView = itemView.findViewById(R.id.tv_name);
                iconView = itemView.findViewById(R.id.iv_icon);
            }
        }
    }
}
