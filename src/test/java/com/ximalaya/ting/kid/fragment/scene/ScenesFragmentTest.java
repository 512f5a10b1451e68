package com.ximalaya.ting.kid.fragment.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.di.LiveDataFactory;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.network.SchemaController;

import org.junit.Test;

/** J51 Scenes: the scene list opened by its deep link shows the error state when scenes cannot load. */
public class ScenesFragmentTest extends ScreenFixture {

    @Test
    public void deepLinkOpensScenesWithErrorState() {
        SchemaController.jump(main, "itingkid://wireless/ting_list?sceneId=7");
        ScenesFragment scenes = awaitTop(ScenesFragment.class);
        assertEquals(string(R.string.tips_common_error), awaitError(scenes));
    }

    /** The scenes' LiveData factory, asked through its provider, hands out a LiveData. */
    @Test
    public void liveDataFactoryProvides() {
        assertNotNull(new LiveDataFactory().get());
    }
}
