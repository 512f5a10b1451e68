/*
 * One image chip used inside multi-chip rows, plus static helpers that ChipLabelItem shares.
 * fromBean builds a chip from a bean, and labelResFor maps a label type to a badge drawable.
 * resolveIconRes picks an audio or video icon from the bean's jump target. The icon choice is
 * cached per instance, and the click detail is built lazily through BoundItem.
 */
package com.jaltalor.platform.dynamicpage.model.item;

import android.content.Context;

import com.jaltalor.platform.dynamicpage.DynamicPageHelper;
import com.jaltalor.platform.dynamicpage.PageAction;
import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.dynamicpage.model.BoundItem;
import com.jaltalor.platform.dynamicpage.model.ItemDetail;
import com.jaltalor.platform.http.bean.dynamicpage.ChipImageBean;
import com.jaltalor.platform.http.bean.subject.GetSubject;
import com.jaltalor.platform.utils.AppContext;
import com.jaltalor.platform.utils.AppPreferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChipImageItem extends BoundItem<ChipImageBean> {
    public String title;
    public String subtitle;
    public String link;
    public int labelType;
    public int sortOrder;
    /**
     * -1 means not resolved yet; resolveIconRes also returns -1 for no icon, so such chips run the
     * lookup again on each call.
     */
    private int cachedIconRes;

    /**
     * Shared by every row that wraps a null bean; it has no data, so its fields stay null or 0 and
     * its entry carries no target.
     */
    public static final ChipImageItem EMPTY = new ChipImageItem(null);

    public ChipImageItem(ChipImageBean data) {
        super(data);
        cachedIconRes = -1;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    public static final int labelResOfType(int type) {
        return labelResFor(AppContext.getContext(), type);
    }

    public static final int labelResFor(Context context, int type) {
        // 23 gives the boutique badge, 8962 the VIP badge and 36 the limited-free badge. 8961
        // gives the VIP badge only when VIP-free is on, otherwise the boutique badge. Any other
        // type returns 0, meaning no drawable.
        switch (type) {
            case 23:
                return R.drawable.lbl_boutique;

            case 8961:
                return AppPreferences.getInstance(context).isVipFree() ? R.drawable.lbl_vip : R.drawable.lbl_boutique;

            case 8962:
                return R.drawable.lbl_vip;

            case 36:
                return R.drawable.lbl_limit_free;

            default:
                return 0;
        }
    }

    /**
     * Non-VIP gives 2, which labelResFor maps to 0. VIP and boutique with VIP-free on gives 8961,
     * and any other VIP case gives 23. Example: isVip true, isBoutique true and VIP-free off yield
     * 23.
     */
    public static int resolveType(Context context, boolean isVip, boolean isBoutique, boolean isFreeList) {
        if (!isVip) {
            return 2;
        }
        if (isBoutique && AppPreferences.getInstance(context).isVipFree()) {
            return 8961;
        }
        return 23;
    }

    public static int resolveAlbumType(GetSubject.Albums album) {
        // The album's paid flag feeds isVip and its VIP flag feeds isBoutique, so a paid VIP album
        // with VIP-free on resolves to 8961.
        return resolveTypeFromFlags(album.isPaid(), album.isVip(), true);
    }

    public static int resolveTypeFromFlags(boolean isVip, boolean isBoutique, boolean isFreeList) {
        return resolveType(AppContext.getContext(), isVip, isBoutique, isFreeList);
    }

    public static int resolveIconRes(ChipImageBean data) {
        if (data == null) {
            return -1;
        }

        // Jump type 7 is matched on lowercase text, so the path checks ignore case. A null value
        // skips to the final -1, since 7 is neither 2 nor 23.
        if (data.getJumpType() == 7 && data.getJumpValue() != null) {
            final String tmp = data.getJumpValue().toLowerCase();
            if (tmp.contains("wireless/picbook_play") || tmp.contains("wireless/picbook_detail")) {
                return R.drawable.icon_album_res_video;
            } else if (tmp.contains("wireless/example_detail")) {
                return R.drawable.icon_album_res_video;
            } else if (tmp.contains("wireless/album_detail")) {
                // Captures the word characters after restype=, so
                // "album_detail?restype=coursenew&id=1" yields coursenew and the video icon; a
                // missing restype falls back to audio.
                Matcher matcher = Pattern.compile("restype=(\\w+)").matcher(tmp);
                if (matcher.find()) {
                    final String resType = matcher.group(1);
                    switch (resType) {
                        case "course":
                        case "coursenew":
                            return R.drawable.icon_album_res_video;
                        case "picbook":
                            // 绘本不显示资源图标
                            return -1;
                        default:
                            return R.drawable.icon_album_res_audio;
                    }
                } else {
                    return R.drawable.icon_album_res_audio;
                }
            }
        } else if (data.getJumpType() == 2 || data.getJumpType() == 23) {
            // For jump types 2 and 23 the album type decides: 2 shows no icon, 3 or 4 shows video,
            // and anything else shows audio.
            switch (data.getAlbumType()) {
                case 2:
                    return -1;

                case 3:
                case 4:
                    return R.drawable.icon_album_res_video;

                default:
                    return R.drawable.icon_album_res_audio;
            }
        }

        return -1;
    }

    public static ChipImageItem fromBean(ChipImageBean data) {
        // Returns the shared EMPTY rather than a new chip, so callers never get null.
        if (data == null) return EMPTY;

        final ChipImageItem item = new ChipImageItem(data);
        item.title = data.getTitle();
        data.getDescription();
        data.getJumpType();
        // Only title, label type, icon path and age level are copied; subtitle stays null.
        item.labelType = data.getResolvedJumpType();
        item.link = data.getIconPath();
        item.sortOrder = data.getAgeLevel();
        return item;
    }

    public int getCachedIconRes() {
        // Resolves once per chip, then answers from the field.
        if (cachedIconRes != -1) {
            return cachedIconRes;
        }

        return cachedIconRes = resolveIconRes(data);
    }

    public int getLabelRes() {
        return labelResOfType(labelType);
    }

    @Override
    protected void fillEntry(ItemDetail entry, ChipImageBean data) {
        if (data == null) {
            return;
        }
        final PageAction.PageActionPayload payload = new PageAction.PageActionPayload();
        payload.setType(3);
        payload.setLink(DynamicPageHelper.buildLink(data.getJumpType(), data.getLinkOriginId(), data.getJumpValue()));
        payload.setName(data.getTitle());
        payload.setData(data.getJumpValue());
        payload.setExtra(null);
        payload.setSource(data.getJumpType());
        entry.setTarget(payload);

        DynamicPageHelper.fillDetail(entry, data.getTitle(), data.getJumpType(), data.getJumpValue(),
                data.getLinkSupplierId(), data.getLinkOriginId(), data.getSubjectType());
    }
}
