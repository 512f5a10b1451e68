package com.ximalaya.ting.kid;

import android.content.Intent;
import android.os.Bundle;

import com.ximalaya.ting.kid.fragment.ort.OrtSaleWebViewFragment;

/**
 * Shows the ORT presale web page (OrtSaleWebViewFragment) on its own, outside the main activity's
 * fragment stack.
 */
public class ORTPreSaleActivity extends KidActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            startFragment(new Intent(this, OrtSaleWebViewFragment.class));
        }
    }
}
