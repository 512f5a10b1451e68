package app.presenter;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltalor.platform.http.bean.Membership;
import com.ximalaya.ting.kid.ShadowMMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J136: the VIP plan filter. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class VipUtilsTest {

    /** Without a user there is no signature check: the result is "not signed", the list unchanged. */
    @Test
    public void filterWithoutUserKeepsEveryPlan() {
        List<Membership> list = new Gson().fromJson(
                "[{\"item_id\":\"y1\",\"unit_price\":\"198\",\"is_sku_sign\":false}]",
                new TypeToken<ArrayList<Membership>>() {
                }.getType());
        List<Boolean> signed = new ArrayList<>();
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
        assertEquals(1, list.size());
        assertEquals("y1", list.get(0).getItemId());
    }
}
