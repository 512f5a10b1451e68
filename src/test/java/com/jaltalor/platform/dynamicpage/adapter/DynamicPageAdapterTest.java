/*
 * Tests DynamicPageAdapter and the dynamic-page models built from server JSON. The first test lays
 * out a real RecyclerView in an activity to show a two-chip row and follow a tap through to the
 * ItemDetail tagged on the clicked view. Other tests call onCreateViewHolder with raw view types,
 * sort rows by source sort, and check the pure mappings in DynamicPageHelper.buildLink,
 * CardItem.getEntry and ChipImageItem from jump types, paid flags and album types. Chips and cards
 * are parsed with one shared Gson.
 */
package com.jaltalor.platform.dynamicpage.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jaltalor.platform.dynamicpage.DynamicPageHelper;
import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.dynamicpage.model.DividerItem;
import com.jaltalor.platform.dynamicpage.model.DynamicItem;
import com.jaltalor.platform.dynamicpage.model.ItemDetail;
import com.jaltalor.platform.dynamicpage.model.card.CardItem;
import com.jaltalor.platform.dynamicpage.model.item.ChipImageItem;
import com.jaltalor.platform.dynamicpage.model.item.DoubleChipItem;
import com.jaltalor.platform.dynamicpage.view.DividerView;
import com.jaltalor.platform.dynamicpage.view.TitleView;
import com.jaltalor.platform.dynamicpage.view.card.W_2_NView;
import com.jaltalor.platform.dynamicpage.view.card.W_3_NView;
import com.jaltalor.platform.http.bean.dynamicpage.CardBean;
import com.jaltalor.platform.http.bean.dynamicpage.ChipImageBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** J138: dynamic channel rows mapped to their card views, and the jump/label mapping of their chips. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicPageAdapterTest {

    private static final Gson GSON = new Gson();
    private Activity activity;
    private DynamicPageAdapter adapter;

    /**
     * Parses a ChipImageBean from inline JSON, so each case lists only the fields it needs and the
     * rest keep Gson's defaults.
     */
    private static ChipImageBean chip(String json) {
        return GSON.fromJson(json, ChipImageBean.class);
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter is created with a real activity as its context and null as the second
        // argument.
        adapter = new DynamicPageAdapter(activity, null);
    }

    /** A two-column row from server JSON is shown as W_2_N and a tap on its left card reports the album jump. */
    @Test
    public void doubleChipRowShowsCardsAndReportsAlbumClick() {
        adapter.addItem(new DoubleChipItem(
                chip("{\"title\":\"Left\",\"jumpType\":2,\"jumpValue\":\"501\",\"isPaid\":1}"),
                chip("{\"title\":\"Right\",\"jumpType\":7,\"jumpValue\":\"https://x/y\"}")));
        // A one-slot array lets the lambda store the clicked view, since a lambda cannot assign a
        // local variable.
        View[] clicked = new View[1];
        adapter.setChildClickListener((v, position) -> clicked[0] = v);
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);
        activity.setContentView(rv, new FrameLayout.LayoutParams(1080, 1920));
        // Measure and layout are run by hand at 1080×1920 so the RecyclerView creates and binds
        // its first row before the assertions.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);

        View row = rv.getChildAt(0);
        assertTrue(row instanceof W_2_NView);
        assertEquals("Left", ((TextView) row.findViewById(R.id.tv_title_1)).getText().toString());
        row.findViewById(R.id.layout_card_1).performClick();

        // The click handler puts the ItemDetail in the view's tag under
        // jaltalor_dynpage_click_item.
        ItemDetail detail = (ItemDetail) clicked[0].getTag(R.id.jaltalor_dynpage_click_item);
        assertEquals(257, detail.getType());
        // The left chip's jumpValue "501" is what getTitle returns.
        assertEquals("501", detail.getTitle());
    }

    @Test
    public void viewTypesMapToTheirCardViews() {
        FrameLayout parent = new FrameLayout(activity);
        // 1025 is passed as a raw view type and must give a W_3_NView.
        assertTrue(adapter.onCreateViewHolder(parent, 1025).itemView instanceof W_3_NView);
        assertTrue(adapter.onCreateViewHolder(parent, new CardItem("t").getViewType()).itemView instanceof TitleView);
        assertTrue(adapter.onCreateViewHolder(parent, new DividerItem().getViewType()).itemView instanceof DividerView);
        // An unknown view type (4242) falls back to a plain View instead of throwing.
        assertEquals(View.class, adapter.onCreateViewHolder(parent, 4242).itemView.getClass());
        // the recommendation row is one shared view
        assertSame(adapter.onCreateViewHolder(parent, 1036).itemView,
                adapter.onCreateViewHolder(parent, 1036).itemView);
    }

    @Test
    public void rowsSortBySourceSortKeepingTiesInOrder() {
        DividerItem a = new DividerItem(), b = new DividerItem(), c = new DividerItem();
        List<DynamicItem> rows = new ArrayList<>(List.of(a, b, c));
        // Assigns source sorts starting from 10, then b is raised to 20 and c set to 10, so b must
        // sort last.
        DynamicPageAdapter.assignSourceSort(rows, 10);
        b.setSourceSort(20);
        c.setSourceSort(10);
        adapter.addItems(new ArrayList<>(rows));

        adapter.sortBySourceSort();

        // a and c keep their added order ahead of b, which shows the sort keeps rows with equal
        // keys in order.
        assertEquals(List.of(a, c, b), adapter.getItems());
    }

    @Test
    public void jumpLinksFollowJumpType() {
        // jumpType 7 returns the third argument unchanged as the link.
        assertEquals("https://x/y", DynamicPageHelper.buildLink(7, "9", "https://x/y"));
        // jumpType 36 becomes jumpType=2 with the second argument as jumpValue and the third as
        // limitFreeId.
        assertEquals("itingKid://wireless/open?jumpType=2&jumpValue=88&limitFreeId=5",
                DynamicPageHelper.buildLink(36, "88", "5"));
        // For jumpType 12 the link carries the third argument as jumpValue, and the second
        // argument ("88") is not used.
        assertEquals("itingKid://wireless/open?jumpType=12&jumpValue=v",
                DynamicPageHelper.buildLink(12, "88", "v"));
    }

    @Test
    public void cardMoreJumpBecomesClickDetailType() {
        ItemDetail web = new CardItem(GSON.fromJson(
                "{\"title\":\"More\",\"moreJumpType\":8,\"moreJumpValue\":\"https://w\"}", CardBean.class)).getEntry();
        ItemDetail schema = new CardItem(GSON.fromJson(
                "{\"title\":\"More\",\"moreJumpType\":7,\"moreJumpValue\":\"iting://a\"}", CardBean.class)).getEntry();
        ItemDetail other = new CardItem(GSON.fromJson(
                "{\"title\":\"More\",\"moreJumpType\":12,\"moreJumpValue\":\"3\"}", CardBean.class)).getEntry();

        // moreJumpType 8 gives type 9, 7 gives 2817 and 12 passes through unchanged.
        assertEquals(9, web.getType());
        assertEquals(2817, schema.getType());
        assertEquals(12, other.getType());
        // getTitle returns the more-jump value and getLink returns the card's title.
        assertEquals("https://w", web.getTitle());
        assertEquals("More", web.getLink());
        // a title-only header has no target
        assertNull(new CardItem("Only").getEntry().getTarget());
    }

    @Test
    public void chipLabelFollowsPaidAndVipFlags() {
        // jumpType 2 with isPaid 1 gets the boutique label, and isPaid 0 gets no label (0).
        assertEquals(R.drawable.lbl_boutique,
                ChipImageItem.fromBean(chip("{\"jumpType\":2,\"isPaid\":1}")).getLabelRes());
        assertEquals(0, ChipImageItem.fromBean(chip("{\"jumpType\":2,\"isPaid\":0}")).getLabelRes());
        // jumpType 36 gets the limit-free label without any isPaid flag.
        assertEquals(R.drawable.lbl_limit_free,
                ChipImageItem.fromBean(chip("{\"jumpType\":36}")).getLabelRes());
        // A null bean maps to the shared EMPTY item.
        assertSame(ChipImageItem.EMPTY, ChipImageItem.fromBean(null));
    }

    @Test
    public void chipResourceIconFollowsLinkedAlbumType() {
        // For jumpType 7 the resType query parameter of the album_detail link decides the icon:
        // PicBook gives -1 (no icon), coursenew gives the video icon, and no parameter gives the
        // audio icon.
        assertEquals(-1, ChipImageItem.resolveIconRes(chip(
                "{\"jumpType\":7,\"jumpValue\":\"iting://wireless/album_detail?resType=PicBook&id=1\"}")));
        // The lowercase key "restype" is still recognised, so the key is matched regardless of
        // case.
        assertEquals(R.drawable.icon_album_res_video, ChipImageItem.resolveIconRes(chip(
                "{\"jumpType\":7,\"jumpValue\":\"iting://wireless/album_detail?restype=coursenew\"}")));
        assertEquals(R.drawable.icon_album_res_audio, ChipImageItem.resolveIconRes(chip(
                "{\"jumpType\":7,\"jumpValue\":\"iting://wireless/album_detail\"}")));
        // jumpType 23 takes the icon from albumType, where 4 gives the video icon.
        assertEquals(R.drawable.icon_album_res_video, ChipImageItem.resolveIconRes(chip(
                "{\"jumpType\":23,\"albumType\":4}")));
        // jumpType 2 with albumType 2 gives -1, so albumType alone does not choose an icon for
        // this jump type.
        assertEquals(-1, ChipImageItem.resolveIconRes(chip("{\"jumpType\":2,\"albumType\":2}")));
    }
}
