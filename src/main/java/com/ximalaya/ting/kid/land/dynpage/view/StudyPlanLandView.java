/*
 * Shows a study-plan card of four album cards drawn from a subject's album list, which is fetched
 * on first bind. When the bound item has no list yet, bindData hides the cards and calls loadData,
 * whose callback stores the list on that item and binds again. Once a list is present and the
 * account is VIP, pickWindow takes four consecutive entries from offset, wrapping at the end. Each
 * ItemHolder fills one card and turns its click into an ItemDetail passed to notifyItemClick, and
 * the switch button moves offset forward by four.
 */
package com.ximalaya.ting.kid.land.dynpage.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalor.platform.dynamicpage.model.ItemDetail;
import com.jaltalor.platform.dynamicpage.model.item.ChipImageItem;
import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.http.bean.subject.GetSubject;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.ui.view.TagRateImageView;
import com.jaltalor.platform.utils.CountFormatter;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.land.R;
import com.ximalaya.ting.kid.land.cards.item.TitleItem;
import com.ximalaya.ting.kid.util.LevelResources;
import com.ximalaya.ting.kid.widget.taglayout.ITagEntity;
import com.ximalaya.ting.kid.widget.taglayout.TagLayout;

import app.presenter.SubjectAlbumPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StudyPlanLandView extends BaseView implements ItemBindable<TitleItem> {

    /**
     * Four card slots in layout order, one for each of the four entries pickWindow returns.
     */
    private ItemHolder[] holders;
    private ViewGroup cardContainer;
    /**
     * Item from the latest bindData; loadData captures it, and the load callbacks compare against
     * it to notice that the view was rebound while loading.
     */
    private TitleItem studyPlan;
    /**
     * Start index of the shown window into studyPlan.items; it is kept across binds and changed
     * only by the switch button.
     */
    private int offset = 0;
    /**
     * Adapter position from the latest bindData, reused when the switch button or a load error
     * rebinds.
     */
    private int position;
    /**
     * Set while a subject request is in flight, so repeated binds of an unloaded item start one
     * request; both callbacks clear it.
     */
    private volatile boolean loading = false;

    public StudyPlanLandView(Context context) {
        super(context);
    }

    public StudyPlanLandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StudyPlanLandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_land_card_study_plan;
    }


    @Override
    protected void findViews() {
        // Each holder takes the views of one card in the layout: the first card uses the ids
        // without a suffix and the others use the suffixes 2 to 4.
        holders = new ItemHolder[4];
        holders[0] = new ItemHolder(this,
                (TagRateImageView) findViewById(R.id.img_cover),
                (TextView) findViewById(R.id.tv_name),
                (TextView) findViewById(R.id.tv_short_info),
                (TextView) findViewById(R.id.tvPlayCount),
                (TagLayout) findViewById(R.id.tag_layout),
                (ImageView) findViewById(R.id.levelIv),
                (TextView) findViewById(R.id.levelTagTv),
                (ViewGroup) findViewById(R.id.layout_card_1));
        holders[1] = new ItemHolder(this,
                (TagRateImageView) findViewById(R.id.img_cover2),
                (TextView) findViewById(R.id.tv_name2),
                (TextView) findViewById(R.id.tv_short_info2),
                (TextView) findViewById(R.id.tvPlayCount2),
                (TagLayout) findViewById(R.id.tag_layout2),
                (ImageView) findViewById(R.id.levelIv2),
                (TextView) findViewById(R.id.levelTagTv2),
                (ViewGroup) findViewById(R.id.layout_card_2));
        holders[2] = new ItemHolder(this,
                (TagRateImageView) findViewById(R.id.img_cover3),
                (TextView) findViewById(R.id.tv_name3),
                (TextView) findViewById(R.id.tv_short_info3),
                (TextView) findViewById(R.id.tvPlayCount3),
                (TagLayout) findViewById(R.id.tag_layout3),
                (ImageView) findViewById(R.id.levelIv3),
                (TextView) findViewById(R.id.levelTagTv3),
                (ViewGroup) findViewById(R.id.layout_card_3));
        holders[3] = new ItemHolder(this,
                (TagRateImageView) findViewById(R.id.img_cover4),
                (TextView) findViewById(R.id.tv_name4),
                (TextView) findViewById(R.id.tv_short_info4),
                (TextView) findViewById(R.id.tvPlayCount4),
                (TagLayout) findViewById(R.id.tag_layout4),
                (ImageView) findViewById(R.id.levelIv4),
                (TextView) findViewById(R.id.levelTagTv4),
                (ViewGroup) findViewById(R.id.layout_card_4));
        cardContainer = findViewById(R.id.layout_card_content);
        findViewById(R.id.tv_switch).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps the modulo from dividing by zero and leaves offset alone before
                // data arrives.
                if (studyPlan != null && studyPlan.items != null && !studyPlan.items.isEmpty()) {
                    // Advances by a full window and wraps: with 6 items offset goes 0, 4, 2, 0,
                    // and with 4 items it stays 0; the rebind redraws the cards and the trace
                    // carries the new offset.
                    offset = (offset + 4) % studyPlan.items.size();
                    bindData(position, studyPlan);
                    TraceReporter.report(TraceEventId.VIP_STUDY_PLAN_SWITCH, String.valueOf(offset));
                }
            }
        });
    }

    @Override
    public void bindData(int position, TitleItem item) {
        this.position = position;
        studyPlan = item;
        //判断数据
        if (item.items == null) {
            // A null list means the subject has not been fetched yet; the cards stay hidden until
            // a load callback rebinds.
            loadData();
            setCardsVisible(false);
        } else {
            // An empty list and a non-VIP account both leave the card container gone.
            if (item.items.isEmpty() || !AccountManager.getInstance().isVip()) {
                setCardsVisible(false);
            } else {
                for (int i = 0; i < holders.length; i++) {
                    ItemHolder holder = holders[i];
                    // The window is relative to offset, so holder i shows items[(offset + i) %
                    // size].
                    Object[] sub = pickWindow(item.items, offset);
                    if (i < sub.length) {
                        holder.bind(i, sub[i]);
                    } else {
                        holder.clear();
                    }
                }
                setCardsVisible(true);
            }
        }
    }

    /**
     * Starts a subject request keyed by the bound item's title and writes the result back onto
     * that same item.
     */
    private void loadData() {
        if (loading) {
            return;
        }
        loading = true;
        // Captures the item being loaded, so the result lands on it even if the view has since
        // been bound to another item.
        final TitleItem plan = studyPlan;
        SubjectAlbumPresenter lp = new SubjectAlbumPresenter(null,
                new SubjectAlbumPresenter.SubjectAlbumCallback() {
                    @Override
                    public boolean shouldSkip(GetSubject.Entity subject) {
                        return false;
                    }

                    @Override
                    public void onLoadError(String msg) {
                        // Resetting to null lets a later bind of this item retry. The view rebinds
                        // only when it now shows a different item, because that item's own load
                        // was skipped while this request held the loading flag.
                        plan.items = null;
                        loading = false;
                        if (studyPlan != plan) {
                            bindData(position, studyPlan);
                        }
                    }

                    @Override
                    public void onDataLoaded(List items) {
                        // The list stays cached on the captured item, while the rebind uses the
                        // current studyPlan and resets position to 0; if the view moved to another
                        // item meanwhile, that item is bound and starts its own load when it has
                        // no list.
                        plan.items = items;
                        loading = false;
                        bindData(0, studyPlan);
                    }
                });
        // The subject id is read from the item's title field.
        lp.setSubjectId(studyPlan.title);
        lp.loadSubject();
    }

    /**
     * Returns four entries starting at offset and wrapping past the end, so with 3 items and
     * offset 2 it yields items 2, 0, 1, 2. The list must not be empty, since its size is the
     * divisor.
     */
    private Object[] pickWindow(List items, int offset) {
        Object[] sub = new Object[4];
        for (int i = 0; i < sub.length; i++) {
            Object item = items.get((offset + i) % items.size());
            sub[i] = item;
        }
        return sub;
    }

    /**
     * Only the card container changes, and GONE makes the hidden cards take no space.
     */
    private void setCardsVisible(boolean visible) {
        Logger2.log("StudyVTAG", "showItemView() " + visible);
        if (visible) {
            cardContainer.setVisibility(VISIBLE);
        } else {
            cardContainer.setVisibility(GONE);
        }
    }

    /**
     * Binds one card slot to a GetSubject.Albums or GetSubject.PayAlbum entry and reports clicks
     * on it through the owning view.
     */
    static class ItemHolder {
        TagRateImageView cover;
        TextView title;
        ViewGroup cardLayout;
        TextView info;
        ImageView levelIcon;
        TextView levelTag;
        TextView playCount;
        TagLayout tagLayout;
        /**
         * Entry from the latest bind, read by the click listener; clicks do nothing while it is
         * still null.
         */
        private Object item;
        private final StudyPlanLandView owner;

        public ItemHolder(StudyPlanLandView owner, TagRateImageView cover, TextView title, TextView info, TextView playCount, TagLayout tagLayout, ImageView levelIcon, TextView levelTag, ViewGroup l) {
            this.owner = owner;
            this.cover = cover;
            this.title = title;
            this.info = info;
            this.playCount = playCount;
            this.tagLayout = tagLayout;
            this.levelIcon = levelIcon;
            this.levelTag = levelTag;
            this.cardLayout = l;
            setupClick();
        }

        /**
         * Wraps the bound entry for notifyItemClick with type 257 and the raw entry as data. The
         * title field gets the entry's id and the link field gets its name; any other entry type
         * leaves both unset.
         */
        private ItemDetail buildEntity() {
            ItemDetail ent = new ItemDetail();
            ent.setType(257);
            ent.setData(item);
            if (item instanceof GetSubject.Albums) {
                GetSubject.Albums a = (GetSubject.Albums) item;
                ent.setTitle(a.getOriginId());
                ent.setLink(a.getName());
            } else if (item instanceof GetSubject.PayAlbum) {
                GetSubject.PayAlbum a = (GetSubject.PayAlbum) item;
                ent.setTitle(a.getAlbumId());
                ent.setLink(a.getTitle());
            }
            return ent;
        }

        public void setupClick() {
            // The listener reads item at click time, so one listener set in the constructor always
            // reports the latest bound entry.
            cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item == null) {
                        return;
                    }
                    ItemDetail ent = buildEntity();
                    owner.notifyItemClick(v, ent);
                    // The event value is the entry name held in link, and extValue is its id held
                    // in title.
                    TraceReporter.report(TraceEventId.VIP_STUDY_PLAN_ITEM, ent.getLink(),
                            new Pair<>("extValue", ent.getTitle()));
                }
            });
        }

        /**
         * Fills the card according to the entry's type, and position is not used. For any other
         * type, only item changes and the views keep their previous content.
         */
        public void bind(int position, Object item) {
            this.item = item;
            if (item instanceof GetSubject.Albums) {
                GetSubject.Albums a = (GetSubject.Albums) item;

                // The cover label comes from the album type that ChipImageItem resolves from the
                // entry.
                final int type = ChipImageItem.resolveAlbumType(a);
                final int labelRes = ChipImageItem.labelResOfType(type);
                cover.setTagResId(labelRes);
                BaseView.loadImage(cover, a.getImgUrl(), 8, 90, 90, R.mipmap.jaltalor_loading_img_1_to_1);
                title.setText(a.getName());
                info.setText(a.getDescription());
                playCount.setText(CountFormatter.formatCount(a.getPlaysCount()));
                playCount.setVisibility(VISIBLE);
                // A positive age level shows both the level icon and a tag coloured and named for
                // that level; zero or below hides both.
                int sortOrder = a.getXxmAgeLevel();
                if (sortOrder > 0) {
                    levelIcon.setVisibility(VISIBLE);
                    final int rid = LevelResources.INSTANCE.getAlbumLevelIcon(sortOrder);
                    levelIcon.setImageResource(rid);
                } else {
                    levelIcon.setVisibility(GONE);
                }
                if (sortOrder <= 0) {
                    levelTag.setVisibility(GONE);
                } else {
                    levelTag.setVisibility(VISIBLE);
                    levelTag.setBackgroundResource(LevelResources.INSTANCE.getColumnTagBg(sortOrder));
                    levelTag.setTextColor(LevelResources.INSTANCE.getColumnTextColor(sortOrder));
                    String ageLevelName = LevelResources.INSTANCE.getAgeLevelName(sortOrder);
                    levelTag.setText(ageLevelName);
                }
                // getType must hold a number, or parseInt throws NumberFormatException. A
                // value of 2 selects the picture-book icon instead of the play-count icon.
                boolean isBook = Integer.parseInt(a.getType()) == 2;
                playCount.setCompoundDrawablesWithIntrinsicBounds(isBook ? R.drawable.app_home_hui_ben
                                : com.jaltalor.platform.dynamicpage.R.drawable.app_home_play_count,
                        0, 0, 0);
                if (TextUtils.isEmpty(a.getXmTags())) {
                    tagLayout.setVisibility(GONE);
                } else {
                    tagLayout.setVisibility(VISIBLE);
                    // xmTags is comma separated, so "a,b" becomes two tag entities, each reading
                    // its text from the split list at its index.
                    final List<String> tags = Arrays.asList(a.getXmTags().split(","));
                    List<ITagEntity> entities = new ArrayList<>();
                    for (int i = 0; i < tags.size(); i++) {
                        final int tagPos = i;
                        entities.add(new ITagEntity() {
                            @Override
                            public String getTagString() {
                                return tags.get(tagPos);
                            }
                        });
                    }
                    tagLayout.setTagEntities(entities);
                }
                return;
            }
            if (item instanceof GetSubject.PayAlbum) {
                GetSubject.PayAlbum a = (GetSubject.PayAlbum) item;
                // Paid albums get their label from flags, and only the VIP flag comes from the
                // entry.
                final int type = ChipImageItem.resolveTypeFromFlags(true, a.isVip(), true);
                final int labelRes = ChipImageItem.labelResOfType(type);
                cover.setTagResId(labelRes);
                BaseView.loadImage(cover, a.getImgPath(), 8, 90, 90, R.mipmap.jaltalor_loading_img_1_to_1);
                title.setText(a.getTitle());
                info.setText(a.getDescription());
                // The play count uses INVISIBLE, so its space stays reserved, while the level and
                // tag views collapse with GONE.
                playCount.setVisibility(INVISIBLE);
                levelIcon.setVisibility(GONE);
                levelTag.setVisibility(GONE);
                tagLayout.setVisibility(GONE);
            }
        }

        public void clear() {

        }

    }
}
