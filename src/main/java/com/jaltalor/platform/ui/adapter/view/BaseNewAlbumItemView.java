/*
 * Renders one album card from any of three model types (a subject album, a paid album or a
 * limited-free album) into a cover with a corner label, a title, a short description, a play
 * count, an age-level icon and tag, and a row of text tags. getLayoutId supplies the layout and
 * findViews finds the child views, which bindData then fills. bindData stores the album id as the
 * title's tag, and the exposure callback later reads it back to report the card with its title and
 * visible duration. Each branch sets the visibility of every optional view, so binding the same
 * view again to another model leaves no stale parts shown.
 */
package com.jaltalor.platform.ui.adapter.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.dynamicpage.model.item.ChipImageItem;
import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.http.bean.subject.GetSubject;
import com.jaltalor.platform.http.bean.xmlyres.album.LimitFreeAlbumResult;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.ui.view.TagRateImageView;
import com.jaltalor.platform.utils.ClickTrackListener;
import com.jaltalor.platform.utils.CountFormatter;
import com.jaltalor.platform.utils.exposure.ExposureListener;
import com.ximalaya.ting.kid.util.LevelResources;
import com.ximalaya.ting.kid.widget.taglayout.ITagEntity;
import com.ximalaya.ting.kid.widget.taglayout.TagLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseNewAlbumItemView extends BaseView implements ItemBindable<Object> {

    protected TagRateImageView coverImage;
    protected TextView titleView;
    protected TextView shortInfoView;
    protected TextView playCountView;
    protected TagLayout tagLayout;
    protected ImageView levelIcon;
    protected TextView levelTagView;

    public BaseNewAlbumItemView(Context context) {
        super(context);
    }

    public BaseNewAlbumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseNewAlbumItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseNewAlbumItemView(Context context, ClickTrackListener clickTrackListener) {
        super(context, clickTrackListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jaltalor_item_new_album;
    }

    @Override
    protected void findViews() {
        coverImage = findViewById(R.id.img_cover);
        titleView = findViewById(R.id.tv_name);
        shortInfoView = findViewById(R.id.tv_short_info);
        playCountView = findViewById(R.id.tvPlayCount);
        tagLayout = findViewById(R.id.tag_layout);
        levelIcon = findViewById(R.id.levelIv);
        levelTagView = findViewById(R.id.levelTagTv);

        // Exposure is traced only when the title tag holds a String, so it depends on bindData
        // having stored an id of that type.
        setExposureCallback(findViewById(R.id.layout_l_big_1_root), new ExposureListener.ExposureCallback() {
            @Override
            public void onExposed(View view, long exposedDuration) {
                Object object = titleView.getTag();
                if (!(object instanceof String)) {
                    return;
                }
                traceEvent(view, 1, "",
                        String.valueOf(object), titleView.getText().toString(),
                        exposedDuration);
            }
        });
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void bindData(int position, Object model) {
        if (model instanceof GetSubject.Albums) {
            GetSubject.Albums album = ((GetSubject.Albums) model);

            // The cover label comes from the album's resolved type, while the other two branches
            // pick a fixed label type.
            int labelType = ChipImageItem.resolveAlbumType(album);
            int labelRes = ChipImageItem.labelResOfType(labelType);
            coverImage.setTagResId(labelRes);
            loadImage(coverImage, album.getImgUrl(), 8, 90, 90, R.mipmap.jaltalor_loading_img_1_to_1);

            titleView.setText(album.getName());
            // This tag is the id the exposure callback reports, and it passes that callback's
            // check only if getOriginId returns a String.
            titleView.setTag(album.getOriginId());

            shortInfoView.setText(album.getDescription());

            playCountView.setVisibility(View.VISIBLE);
            playCountView.setText(CountFormatter.formatCount(album.getPlaysCount()));

            // A level of zero or below hides both the level icon and the level tag; any positive
            // level shows both, each styled by LevelResources for that level.
            int level = album.getXxmAgeLevel();
            if (level > 0) {
                levelIcon.setVisibility(View.VISIBLE);
                int levelRes = LevelResources.INSTANCE.getAlbumLevelIcon(level);
                levelIcon.setImageResource(levelRes);
            } else {
                levelIcon.setVisibility(View.GONE);
            }

            if (level <= 0) {
                levelTagView.setVisibility(View.GONE);
            }else {
                levelTagView.setVisibility(View.VISIBLE);
                levelTagView.setBackgroundResource(LevelResources.INSTANCE.getColumnTagBg(level));
                levelTagView.setTextColor(LevelResources.INSTANCE.getColumnTextColor(level));
                String levelTagName = LevelResources.INSTANCE.getAgeLevelName(level);
                levelTagView.setText(levelTagName);
            }

            // content type 2 shows the picture-book icon instead of the play count icon
            boolean hui = Integer.parseInt(album.getType()) == 2;
            playCountView.setCompoundDrawablesWithIntrinsicBounds(hui ? R.drawable.app_home_hui_ben : R.drawable.app_home_play_count, 0, 0, 0);
            // An empty or null tag string hides the tag row; otherwise the string is split on
            // commas, so "story,music" yields two tags, and split drops trailing empty pieces.
            if (TextUtils.isEmpty(album.getXmTags())) {
                tagLayout.setVisibility(View.GONE);
            } else {
                tagLayout.setVisibility(View.VISIBLE);

                List<String> tags = Arrays.asList(album.getXmTags().split(","));
                List<ITagEntity> tagEntities = new ArrayList<>();

                for (int i = 0; i < tags.size(); i++) {
                    // The index is copied into an effectively final local because the lambda
                    // cannot capture i, which changes on every pass; each ITagEntity returns its
                    // own piece of the split string.
                    int finalI = i;
                    tagEntities.add(() -> tags.get(finalI));
                }

                tagLayout.setTagEntities(tagEntities);
            }
        } else if (model instanceof GetSubject.PayAlbum) {
            // Paid albums carry no play count, level or tags, so those views are hidden; the play
            // count uses INVISIBLE rather than GONE and keeps its space in the layout.
            GetSubject.PayAlbum payAlbum = ((GetSubject.PayAlbum) model);
            int labelType;
            // The cover label depends only on the VIP flag, which chooses between two fixed label
            // types.
            if (payAlbum.isVip()) {
                labelType = 8961;
            } else {
                labelType = 23;
            }

            int labelRes = ChipImageItem.labelResOfType(labelType);
            coverImage.setTagResId(labelRes);
            loadImage(coverImage, payAlbum.getImgPath(), 8, 90, 90, R.mipmap.jaltalor_loading_img_1_to_1);

            titleView.setText(payAlbum.getTitle());
            titleView.setTag(payAlbum.getAlbumId());

            shortInfoView.setText(payAlbum.getDescription());
            playCountView.setVisibility(View.INVISIBLE);
            levelIcon.setVisibility(View.GONE);
            levelTagView.setVisibility(View.GONE);
            tagLayout.setVisibility(View.GONE);
        } else if (model instanceof LimitFreeAlbumResult.LimitFreeAlbum) {
            LimitFreeAlbumResult.LimitFreeAlbum freeAlbum = ((LimitFreeAlbumResult.LimitFreeAlbum) model);
            // Limited-free albums always use one fixed label type and, like paid albums, hide the
            // play count, level and tag views.
            int labelType = 36;
            int labelRes = ChipImageItem.labelResOfType(labelType);
            coverImage.setTagResId(labelRes);
            loadImage(coverImage, freeAlbum.getAlbumImgUrl(), 8, 90, 90, R.mipmap.jaltalor_loading_img_1_to_1);

            titleView.setText(freeAlbum.getAlbumName());
            // String.valueOf makes this tag always a String, so limited-free cards always pass the
            // exposure callback's type check.
            titleView.setTag(String.valueOf(freeAlbum.getAlbumOriginId()));

            shortInfoView.setText(freeAlbum.getAlbumDesc());
            playCountView.setVisibility(View.INVISIBLE);
            levelIcon.setVisibility(View.GONE);
            levelTagView.setVisibility(View.GONE);
            tagLayout.setVisibility(View.GONE);
        }
    }
}
