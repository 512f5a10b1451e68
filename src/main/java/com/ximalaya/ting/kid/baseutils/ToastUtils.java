/*
 * Shows toasts from the application context. On API 24 and 25 it swaps each toast's internal
 * handler for a wrapper that logs exceptions from message dispatch instead of letting them
 * propagate. The private fields needed for the swap are looked up once in a static block, and
 * showSingleToast also cancels the previous toast so only one remains.
 */
package com.ximalaya.ting.kid.baseutils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastUtils {

	private static Field toastTnField;
	private static Field toastHandlerField;

	private static Toast currentToast;

	static {
		// If a lookup fails, any field not yet set stays null, and hookToast then only logs.
		try {
			toastTnField = Toast.class.getDeclaredField("mTN");
			toastTnField.setAccessible(true);
			toastHandlerField = toastTnField.getType().getDeclaredField("mHandler");
			toastHandlerField.setAccessible(true);
		} catch (Exception e) {
			Log.w("ToastUtil", "hook", e);
		}
	}

	public static void hookToast(Toast toast) {
		int version = Build.VERSION.SDK_INT;
		// Other API levels leave the toast's own handler untouched.
		if (version >= Build.VERSION_CODES.N
				&& version <= Build.VERSION_CODES.N_MR1) {
			if (toastTnField != null && toastHandlerField != null) {
				try {
					Object tn = toastTnField.get(toast);
					Handler origin = (Handler) toastHandlerField.get(tn);
					// The wrapper is created on the calling thread's Looper and forwards each
					// message to the original handler's handleMessage.
					toastHandlerField.set(tn, new ToastHandlerWrapper(origin));
				} catch (Exception e) {
					Log.w("ToastUtil", "hook", e);
				}
			} else {
				Log.w("ToastUtil", "hook null " + toastTnField + "， " + toastHandlerField);
			}
		} else {
			Log.v("ToastUtil", "version " + version);
		}
	}

	public static void showSingleToast(Context context, String text) {
		if (context == null) {
			return;
		}
		// Cancelling the previous toast before replacing the shared reference keeps at most one
		// single-toast on screen.
		if (currentToast != null) {
			currentToast.cancel();
		}
		currentToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);

		hookToast(currentToast);

		currentToast.show();
	}

	public static void showShortToastById(Context context, int resId) {
		showShortToast(context, context.getString(resId));
	}

	public static void showShortToast(Context context, String text) {
		showToast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String text, int duration) {
		if (context == null) {
			return;
		}
		Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);

		hookToast(toast);

		toast.show();
	}

	public static void showLongToastById(Context context, int resId) {
		showLongToast(context, context.getString(resId));
	}

	public static void showLongToast(Context context, String text) {
		showToast(context, text, Toast.LENGTH_LONG);
	}

	private static class ToastHandlerWrapper extends Handler {

		private Handler originalHandler;

		public ToastHandlerWrapper(Handler originalHandler) {
			this.originalHandler = originalHandler;
		}

		@Override
		public void dispatchMessage(Message msg) {
			try {
				// Any exception thrown while the toast handles a message is logged and swallowed.
				super.dispatchMessage(msg);
			} catch (Exception e) {
				Log.w("ToastUtil", "dispatchMessage", e);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			originalHandler.handleMessage(msg);
		}
	}
}
