package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.miroria.pad.tingkid.R;

/**
 * Text view whose start drawable marks either a play count or a listen count, depending on an
 * integer type. None of the constructors set a drawable; the icon appears only once setType is
 * called.
 */
public class AlbumPlayTimeTextView extends AppCompatTextView {

    private int type;

    public AlbumPlayTimeTextView(Context context) {
        super(context);
    }

    private int getDrawableStart() {
        // Types 0 and 1 map to the play-times icon. Every other value, including negatives, maps
        // to the listen-times icon.
        switch (type) {
            case 0:
            case 1:
                return R.drawable.ic_play_times_indicator;
            default:
                return R.drawable.ic_listen_times_indicator;
        }
    }

    public void setType(int type) {
        this.type = type;
        setCompoundDrawablesWithIntrinsicBounds(getDrawableStart(), 0, 0, 0);
    }

    public AlbumPlayTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumPlayTimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
