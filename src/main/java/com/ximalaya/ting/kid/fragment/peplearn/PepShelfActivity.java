/*
 * Hosts the PEP book shelf with slide-in and slide-out transitions and a transparent fragment
 * container.
 */
package com.ximalaya.ting.kid.fragment.peplearn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ximalaya.ting.kid.KidActivity;
import com.miroria.pad.tingkid.R;

public class PepShelfActivity extends KidActivity {

    @Override
    public void finish() {
        // The window slides out to the right whatever path calls finish, including the exit button
        // and the shelf's title bar.
        super.finish();
        overridePendingTransition(0, R.anim.fragment_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fragment_slide_in_right, R.anim.fragment_anim_none);
        // Colour 0 is fully transparent, so the container draws no background of its own.
        findViewById(R.id.fragment_container).setBackgroundColor(0);
        // The shelf is started only on a first creation, not when saved state is being restored.
        if (savedInstanceState == null) {
            startFragment(new Intent(this, PepBookShelfFragment.class));
        }
        // The layout may have no exit view; when it does, tapping it finishes the activity.
        if(findViewById(R.id.tv_exit)!=null){
            findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PepShelfActivity.this.finish();
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pep;
    }

}
