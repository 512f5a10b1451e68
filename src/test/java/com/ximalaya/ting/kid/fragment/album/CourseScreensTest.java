package com.ximalaya.ting.kid.fragment.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.PayDialogActivity;
import com.ximalaya.ting.kid.data.web.internal.request.ResponseHandler;
import com.ximalaya.ting.kid.domain.model.course.CourseUnit;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.viewmodel.album.CourseUnitViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Resource;

import org.junit.Test;

/**
 * J70 Course pages: a paid course the guest has not bought, its course detail served by a local
 * server (the flow API's queryCourseDetail). The course album offers the single purchase and buying
 * opens the QR pay sheet (nothing is paid); the unit page shows the same price on its buy bar,
 * while its unit (the content service, which keeps the start's client) stays out of reach: the
 * test hands the page the unit's reply as its view model's result.
 */
public class CourseScreensTest extends ScreenFixture {

    private static final String COURSE = "{\"ret\":0,\"data\":{\"courseId\":9,\"albumId\":88,\"title\":\"Star Course\","
            + "\"planDays\":7,\"status\":1,\"vipType\":2,\"isAuthorized\":false,"
            + "\"priceInfo\":{\"rmbPrice\":3000,\"vipRmbPrice\":2000}}}";

    @Test
    public void unboughtCourseOpensTheQrPaySheetAndTheUnitPageOffersTheSamePrice() throws Exception {
        serve("/mobile/album/album/queryCourseDetail", COURSE);
        Navigator.openAlbumByType(main.getTopFragment(), 4, 88L);
        AlbumContainerFragment page = awaitTop(AlbumContainerFragment.class);
        TextView[] buy = new TextView[1];
        assertTrue(texts(page.getView()).toString(), await(() -> (buy[0] = page.getView().findViewById(R.id.btn_payment)) != null
                && buy[0].isShown()));
        assertTrue(texts(page.getView()).contains("Star Course"));

        buy[0].performClick();
        Intent[] sheet = new Intent[1];
        assertTrue(await(() -> (sheet[0] = nextStartedActivity(main)) != null));
        assertEquals(PayDialogActivity.class.getName(), sheet[0].getComponent().getClassName());
        assertEquals("88", sheet[0].getStringExtra("contentId"));
        assertEquals(30f, ((PayDialogActivity.PayInfo) sheet[0].getSerializableExtra("PayInfo")).payPrice, 0f);

        Navigator.openCourseUnitDetail(main.getTopFragment(), 88L, 9L, 7L, 0L);
        CourseUnitDetailFragment unit = awaitTop(CourseUnitDetailFragment.class);
        assertTrue(await(() -> unit.requireView().findViewById(R.id.btn_payment) != null));
        assertEquals(buy[0].getText().toString(),
                ((TextView) unit.requireView().findViewById(R.id.btn_payment)).getText().toString());
        assertEquals(string(R.string.tips_network_abnormally), awaitError(unit));

        // Given its unit as the server replies it, the unit page lists the unit's records and its
        // practice row with the stars.
        CourseUnit reply = ResponseHandler.gson.fromJson("{\"albumId\":88,\"id\":7,\"albumTitle\":\"Star Course\","
                + "\"stars\":2,\"hasUnitTest\":true,\"testId\":3,\"recordList\":[{\"recordId\":11,\"title\":\"Moon\"}]}",
                CourseUnit.class);
        new ViewModelProvider(unit).get(CourseUnitViewModel.class).getUnitResult().postValue(new Resource<>(reply));
        assertTrue(texts(unit.getView()).toString(), await(() -> texts(unit.getView()).contains(string(R.string.class_star_2))));
        assertTrue(texts(unit.getView()).contains("Moon"));
    }
}
