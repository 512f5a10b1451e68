/*
 * Fills the annotated view fields of SceneTracksAdapter.Holder by finding each view by id in the
 * row and casting it to the field's type; Utils.findRequiredViewAsType throws when a view is
 * missing or of another type, so the row layout must hold all eight ids. The string passed with
 * each lookup names the field in that error message. unbind does nothing, so the fields keep their
 * views after it is called.
 */
package com.ximalaya.ting.kid.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ximalaya.ting.kid.widget.AnimationImageView;
import com.ximalaya.ting.kid.widget.CircleProgressBar;
import com.miroria.pad.tingkid.R;

public class SceneTracksAdapter$Holder_ViewBinding implements Unbinder {
  public SceneTracksAdapter$Holder_ViewBinding(SceneTracksAdapter.Holder target, View source) {
    target.playingIndicator = Utils.findRequiredViewAsType(source, R.id.img_playing_indicator, "field 'playingIndicator'", AnimationImageView.class);
    target.txtNo = Utils.findRequiredViewAsType(source, R.id.txt_part, "field 'txtNo'", TextView.class);
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.img_cover, "field 'imgCover'", ImageView.class);
    target.txtTrackName = Utils.findRequiredViewAsType(source, R.id.txt_track_name, "field 'txtTrackName'", TextView.class);
    target.txtDuration = Utils.findRequiredViewAsType(source, R.id.txt_duration, "field 'txtDuration'", TextView.class);
    target.txtAlbumName = Utils.findRequiredViewAsType(source, R.id.txt_album_name, "field 'txtAlbumName'", TextView.class);
    target.pbDownload = Utils.findRequiredViewAsType(source, R.id.pb_download, "field 'pbDownload'", CircleProgressBar.class);
    target.txtManuscript = Utils.findRequiredViewAsType(source, R.id.tv_manuscript, "field 'txtManuscript'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
