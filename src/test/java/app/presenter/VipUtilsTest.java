/*
 * Exercises VipUtils' plan list, buy-state query and its two handlers using memberships parsed
 * from inline JSON. VipListHandler.onSuccess applies first-buy pricing to plans that carry it, and
 * VipFilterHandler.onSuccess reports the signing result. The loadVipList and queryVipBuyState
 * tests start no server and wait for their callbacks through MainActivityFixture.await.
 */
package app.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltalor.platform.http.bean.Membership;
import com.ximalaya.ting.kid.MainActivityFixture;
import com.ximalaya.ting.kid.ShadowEncryptUtil;
import com.ximalaya.ting.kid.ShadowMMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J136: the VIP plan list, buy state, first-buy pricing and the plan filter, with the server offline. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMMKV.class, ShadowEncryptUtil.class}, instrumentedPackages = "com.tencent.mmkv")
public class VipUtilsTest {

    // A continuous (sku-signed) plan priced 25 whose first-buy offer is item f1 at 9.9 with the
    // corner mark "first".
    private static final String MONTHLY = "{\"item_id\":\"m1\",\"unit_price\":\"25\",\"is_sku_sign\":true,"
            + "\"continuous_first_buy_info\":{\"item_id\":\"f1\",\"unit_price\":\"9.9\",\"corner_mark\":\"first\","
            + "\"description\":\"first month\"}}";
    // A plain yearly plan with no first-buy info, used to show that plans without an offer keep
    // their price.
    private static final String YEARLY = "{\"item_id\":\"y1\",\"unit_price\":\"198\",\"is_sku_sign\":false}";

    // Joins the JSON objects into one array and parses it; the anonymous TypeToken subclass keeps
    // the generic ArrayList<Membership> type that Gson needs.
    private static List<Membership> memberships(String... json) {
        return new Gson().fromJson("[" + String.join(",", json) + "]", new TypeToken<ArrayList<Membership>>() {
        }.getType());
    }

    @Test
    public void offlineVipListReportsFailure() {
        List<String> events = new ArrayList<>();
        VipUtils.loadVipList(null, 7L, new VipUtils.VipListCallback() {
            @Override
            public void onSuccess(List<Membership> list) {
                events.add("success");
            }

            @Override
            public void onFailure(String error) {
                events.add("failure");
            }
        });
        assertTrue(MainActivityFixture.await(() -> !events.isEmpty()));
        assertEquals(Arrays.asList("failure"), events);
    }

    /** A purchase the server cannot confirm is not a purchase. */
    @Test
    public void offlineBuyStateIsFalse() {
        List<Boolean> results = new ArrayList<>();
        // The false must come through the callback; a missing callback fails through await.
        VipUtils.queryVipBuyState(7L, results::add);
        assertTrue(MainActivityFixture.await(() -> !results.isEmpty()));
        assertEquals(Arrays.asList(false), results);
    }

    /** An unknown buy state falls back to first-buy pricing, for the continuous plan only. */
    @Test
    public void unknownBuyStateGivesFirstBuyPricing() {
        List<List<Membership>> delivered = new ArrayList<>();
        new VipUtils.VipListHandler(null, 7L) {
            @Override
            public void onVipChecked(List<Membership> memberships) {
                delivered.add(memberships);
            }

            @Override
            public void onFailure(String error) {
            }
        }.onSuccess(memberships(MONTHLY, YEARLY));
        assertTrue(MainActivityFixture.await(() -> !delivered.isEmpty()));
        Membership monthly = delivered.get(0).get(0);
        // Worked case: the monthly plan now shows 9.9 with 25 kept as the origin price, and its
        // item id and label switch to f1 and "first".
        assertEquals(9.9f, monthly.getPrice(), 0.001f);
        assertEquals(25f, monthly.getOriginPrice(), 0.001f);
        assertEquals("f1", monthly.getItemId());
        assertEquals("first", monthly.getActiveLabel());
        // The yearly plan has no first-buy info, so it keeps 198.
        assertEquals(198f, delivered.get(0).get(1).getPrice(), 0.001f);
    }

    /** Without a user there is no signature check: the result is "not signed", the list unchanged. */
    @Test
    public void filterWithoutUserKeepsEveryPlan() {
        List<Membership> list = memberships(YEARLY);
        List<Boolean> signed = new ArrayList<>();
        // A null user and 0L as the id are the inputs that skip the check.
        new VipUtils.VipFilterHandler(null, 0L, "product") {
            @Override
            public void onVipResult(List<Membership> memberships, boolean success) {
                signed.add(success);
            }

            @Override
            public void onFailure(String error) {
            }
        }.onSuccess(list);
        assertEquals(Arrays.asList(false), signed);
        // The same list object is checked afterwards, proving that no plan was removed.
        assertEquals(1, list.size());
        assertEquals("y1", list.get(0).getItemId());
    }
}
