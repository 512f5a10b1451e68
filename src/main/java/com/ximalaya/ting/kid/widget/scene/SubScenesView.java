/*
 * Lays out sub-scene views in one row with equal widths and 12dp gaps, and tags each view with its
 * SubScene. setFocus marks the matching view as selected, and clicks pass the tagged scene to the
 * item listener.
 */
package com.ximalaya.ting.kid.widget.scene;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ximalaya.ting.kid.domain.model.scene.SubScene;
import com.ximalaya.ting.kid.listener.OnItemClickListener;
import com.ximalaya.ting.kid.util.DensityUtil;

import java.util.List;

public class SubScenesView extends LinearLayout {

    public SubScenesView(Context context) {
        this(context, null);
    }

    public SubScenesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    private void initLayout(){
        setOrientation(HORIZONTAL);
    }

    public void setData(List<SubScene> subScenes){
        // A null list leaves the current children in place, while an empty list clears them all.
        if (subScenes == null){
            return;
        }
        removeAllViews();
        // A zero width with weight 1 shares the row equally among the sub-scenes, while each
        // spacer takes a fixed 12dp.
        LayoutParams childParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        LayoutParams spaceParams = new LayoutParams(DensityUtil.dipToPx(getContext(), 12.0F), 0);
        for (SubScene subScene : subScenes) {
            SubSceneView subSceneView = new SubSceneView(getContext());
            subSceneView.setTag(subScene);
            subSceneView.setOnClickListener(clickListener);
            subSceneView.setData(subScene);
            subSceneView.setLayoutParams(childParams);
            View space = new View(getContext());
            space.setLayoutParams(spaceParams);
            addView(subSceneView);
            addView(space);
        }
        // 最后一个背后的空白空间去掉
        int childCount = getChildCount();
        // Each sub-scene is followed by a spacer. Three scenes give six children, and dropping the
        // last leaves five, with gaps only between scenes.
        if (childCount > 0){
            removeViewAt(childCount - 1);
        }
    }

    public void setFocus(SubScene subScene){
        int childCount = getChildCount();
        for (int i=0; i<childCount; i++){
            View child = getChildAt(i);
            Object tag = child.getTag();
            // Spacers are skipped, and a sub-scene view is selected only when its tag equals the
            // given scene.
            if (child instanceof SubSceneView){
                child.setSelected(tag.equals(subScene));
            }
        }
    }

    /**
     * One listener is shared by all sub-scene views, with the tag identifying which scene was
     * clicked. setOnItemClickListener must be called before any click.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            itemClickListener.onItemClick((SubScene) view.getTag());
        }
    };

    private OnItemClickListener<SubScene> itemClickListener;

    public void setOnItemClickListener(OnItemClickListener<SubScene> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
