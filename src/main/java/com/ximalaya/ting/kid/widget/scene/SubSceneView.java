/*
 * A horizontal row that shows one sub-scene's icon and name, inflated from its layout into itself.
 * setData fills the name and loads the icon with Glide.
 */
package com.ximalaya.ting.kid.widget.scene;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ximalaya.ting.kid.domain.model.scene.SubScene;
import com.ximalaya.ting.kid.util.DensityUtil;
import com.miroria.pad.tingkid.R;

public class SubSceneView extends LinearLayout {

    private ImageView iconView;
    private TextView nameView;
    private SubScene scene;

    public SubSceneView(Context context) {
        this(context, null);
    }

    public SubSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.bg_sub_scene_view);

        // A parent may replace these params, as SubScenesView does, so the minimum height below is
        // what keeps the row at 48dp.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                DensityUtil.dipToPx(getContext(), 48.0F)));

        setMinimumHeight(DensityUtil.dipToPx(getContext(), 48.0F));

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_sub_scene, this);
        nameView = findViewById(R.id.txt_name);
        iconView = findViewById(R.id.img_icon);
    }

    public void setData(SubScene scene){
        // A scene without an icon or name is ignored. The view then keeps its previous data, or
        // stays empty if nothing was ever set.
        if (scene == null || TextUtils.isEmpty(scene.icon) || TextUtils.isEmpty(scene.name)){
            return;
        }
        this.scene = scene;
        nameView.setText(this.scene.name);
        // Glide is bound to the image view, so the load follows that view's lifecycle.
        Glide.with(iconView).load(this.scene.icon).into(iconView);
    }
}
