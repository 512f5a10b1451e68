package com.ximalaya.ting.kid.fragment.exampleclass;

import android.view.View;

import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.domain.model.example.ExampleSection;
import com.ximalaya.ting.kid.domain.model.example.ExampleSubject;
import com.ximalaya.ting.kid.domain.model.example.ExampleUnit;
import com.ximalaya.ting.kid.fragment.ScreenFixture;

import java.util.List;

/** MainActivity started as AppStartTest starts it, plus the example-class models the screens take. */
final class ExampleScreens {

    private ExampleScreens() {
    }

    static MainActivity startMain() {
        return ScreenFixture.startPastSplash(null);
    }

    static void idle() {
        ScreenFixture.idleOneSecond();
    }

    /** vipType 0 free, 1 VIP, 2 paid; campType 0 subject lock, 1 unit lock, else unsupported. */
    static ExampleSubject subject(int vipType, int campType) {
        com.ximalaya.ting.kid.domain.model.account.Price price = new com.ximalaya.ting.kid.domain.model.account.Price();
        return new ExampleSubject(vipType, 11, 21, "subject", null, 3, 5, null, false, false, 0, price,
                "", "", "", null, null, null, campType, false, "", "", "", 0, 0);
    }

    static ExampleSection section(long unitId, boolean authorized, int finishStatus) {
        return new ExampleSection(31, 21, unitId, 41, 11, "section", null, 3, 0, false, null,
                false, finishStatus, authorized, 0);
    }

    static ExampleUnit unit(long id, int unLockStatus, String reason) {
        return new ExampleUnit(id, 21, 11, "unit", false, true, reason, unLockStatus, null);
    }

    static List<String> texts(View view) {
        return ScreenFixture.texts(view);
    }

    /** The text of the last toast the activity showed (the app's toast carries its own view). */
    static String lastToast() {
        idle();
        return ScreenFixture.lastToastText();
    }
}
