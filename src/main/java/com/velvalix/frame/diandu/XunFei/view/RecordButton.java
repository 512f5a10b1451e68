/*
 * An image button that records while pressed. Pressing it posts a permission request, shows a
 * recording dialog and notifies the RecordListener. Dragging upward marks the recording for
 * cancellation, and releasing it stops the Evaluator and then cancels or resets it. The dialog is
 * built on the first press and reused, and setDialogImage drives its level image. An Evaluator
 * must be set before the first release while the button is enabled.
 */
package com.velvalix.frame.diandu.XunFei.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.velvalix.frame.diandu.R;
import com.velvalix.frame.diandu.XunFei.evaluate.Evaluator;
import com.velvalix.frame.diandu.event.RequestPermissionEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 录音按钮
 */
public class RecordButton extends AppCompatImageButton {
	/**
	 * Created on the first showRecordDialog and reused after that; release dismisses this
	 * instance.
	 */
	private Dialog dialog;

	private Context context;

	private ClipDrawable levelDrawable;
	//在屏幕中的开始点
	private float startY;

	private ImageView levelImage;

	private boolean disabled;

	private ImageView micPhoneImage;
	//是否取消，在滑动上滑时为true,否则为false
	private boolean willCancel = false;

	private RecordListener listener;

	private Evaluator evaluator;
	
	public RecordButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
		super(context, attributeSet, defStyleAttr);
		initContext(context);
	}

	public RecordButton(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initContext(context);
	}

	public RecordButton(Context context) {
		super(context);
		initContext(context);
	}

	/**
	 * Builds the dialog and looks up its views only once; the level image's drawable must be a
	 * ClipDrawable for the cast to work.
	 */
	private void showRecordDialog( int state) {
		if (this.dialog == null) {
			this.dialog = new Dialog(this.context, R.style.record_dialog);

			this.dialog.setContentView(R.layout.dialog_record_pep);

			this.micPhoneImage = (ImageView) this.dialog.findViewById(R.id.record_dialog_img);

			this.levelImage = (ImageView) this.dialog.findViewById(R.id.record_dialog_img2);

			this.levelDrawable = (ClipDrawable) levelImage.getDrawable();
		}

		if (state == 0) {
			micPhoneImage.setImageResource(R.drawable.micro_phone_empty);
		} else if (state == 1) {
			micPhoneImage.setImageResource(R.drawable.micro_phone_empty);
		}
		this.dialog.show();
	}

	private void initContext(Context context) {
		this.context = context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {

			//当按下的时候执行
			case MotionEvent.ACTION_DOWN:

				// When disabled, the touch is still consumed because the method returns true, but
				// nothing else happens.
				if (!disabled) {
					//请求权限
					EventBus.getDefault().post(new RequestPermissionEvent());

					showRecordDialog(0);

					startY = event.getY();
					willCancel = false;
					if(listener!=null){
						listener.onRecordStart();
					}
				}

				break;


			case MotionEvent.ACTION_MOVE:

				if (!disabled) {

					float currentY = event.getY();

					// The two thresholds give hysteresis. Starting at y=300, a move to 180 (120
					// up) sets cancel, 250 (50 up) keeps it, and 290 (10 up) clears it; distances
					// between 20 and 100 keep the previous choice.
					if (startY - currentY >= 100) {

						willCancel = true;
						showRecordDialog(1);
					}
					if (startY - currentY <= 20) {
						willCancel = false;
						showRecordDialog(0);
					}
				}

				break;


			// Falls through to ACTION_UP on purpose: a system cancel is handled as a release with
			// cancellation forced on.
			case MotionEvent.ACTION_CANCEL:
				willCancel = true;
			//抬起时执行
			case MotionEvent.ACTION_UP:

				if (!disabled) {
					// Stop always runs first; after that, willCancel chooses between cancel, which
					// discards the session, and reset.
					dialog.dismiss();

					evaluator.stop();
					
					if (willCancel) {
						evaluator.cancel();
					} else {
						evaluator.reset();
					}
				}
				break;
		}


		return true;
	}

	/**
	 * Despite its name, this sets the disabled flag; while it is true, presses, moves and releases
	 * are all ignored.
	 */
	public void setCancele(boolean disabled) {
		this.disabled = disabled;
	}

	/**
	 * Lets a caller force the cancel flag; the next move past either threshold or a new press
	 * overwrites it.
	 */
	public void setCanceled(boolean canceled){
		willCancel = canceled;
	}

	/**
	 * 设置录音图标等级
	 * @param base 音量
	 */
	public void setDialogImage(int base) {
		// Maps a volume of 0–30 onto the ClipDrawable level range 0–10000; for example, 15 becomes
		// 5000. levelDrawable exists only after the dialog is first shown.
		levelDrawable.setLevel((int) (base * 10000.0 / 30.0));
	}

	/**
	 * Despite its name, this stores the RecordListener that is notified when a press starts
	 * recording.
	 */
	public void setEva(RecordListener paramRecordListener) {
		this.listener = paramRecordListener;
	}

	public void setRecordStrategy(Evaluator evaluator) {
		this.evaluator = evaluator;
	}

	public interface RecordListener {

		/**
		 * Record began回调
		 */
		public void onRecordStart();
	}
}
