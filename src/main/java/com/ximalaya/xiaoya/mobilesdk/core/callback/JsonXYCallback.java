/*
 * Base callback that turns a response body into a typed result. parseNetworkResponse reads the
 * body as JSON into XYOsBean and rejects any status other than 200. It then converts the inner
 * data to T, found by reflection on the concrete subclass's generic superclass. The bindLifeCycle
 * overloads wrap this callback in a JsonXYCallbackWrapper whose canUpdateUi check is tied to an
 * Activity or Fragment, so results reach this callback only while that host is usable.
 */
package com.ximalaya.xiaoya.mobilesdk.core.callback;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.zalrovo.task.AbstractRequestListener;
import com.zalrovo.task.HttpResponse;
import com.ximalaya.xiaoya.mobilesdk.core.http.response.XYOsBean;
import com.ximalaya.xiaoya.mobilesdk.utils.GsonSingleton;

import java.lang.reflect.ParameterizedType;

public abstract class JsonXYCallback<T> extends AbstractRequestListener<T> implements XCallback<T> {
	// 需要传入Activity，
	public JsonXYCallback<T> bindLifeCycle(final Activity activity) {
		return new JsonXYCallbackWrapper<T>(this) {
			@Override
			protected boolean canUpdateUi() {
				// isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so on older devices only
				// the null and isFinishing checks decide.
				return activity != null && !activity.isFinishing()
						&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
			}
		};
	}

	public JsonXYCallback<T> bindLifeCycle(final Fragment fragment) {
		return new JsonXYCallbackWrapper<T>(this) {
			@Override
			protected boolean canUpdateUi() {
				return (fragment.getActivity() != null) && fragment.isAdded();
			}
		};
	}

	/**
	 * 将响应中的 data 解析为泛型 T
	 */
	@SuppressWarnings("unchecked")
	@Override
	public T parseNetworkResponse(HttpResponse response) throws Exception {
		// An empty body yields null before any JSON parsing or status check.
		String contentStr = response.get().toString();
		if (TextUtils.isEmpty(contentStr)) {
			return null;
		}
		XYOsBean xyOsBean = GsonSingleton.get().fromJson(contentStr, XYOsBean.class);
		// The body is parsed before the status is checked, so a body that is not valid JSON fails
		// in Gson even when the status is not 200.
		if (response.getResponseCode() != 200) {
			throw new IllegalStateException(response.getResponseMessage());
		}
		if (xyOsBean.getResponse().getData() != null) {
			contentStr = xyOsBean.getResponse().getData().toString();
			try {
				ParameterizedType parameterizedType = null;
				Class<?> tempClass = null;

				// Walks up from the runtime class. For example, an anonymous new
				// JsonXYCallback<UserInfo>(){...} stops at the first step with UserInfo as
				// argument 0. A wrapper from bindLifeCycle delegates parsing to its base, so
				// getClass() here is the base's class.
				for (tempClass = getClass(); tempClass != null; tempClass = tempClass.getSuperclass()) {
					if (tempClass.getGenericSuperclass() instanceof ParameterizedType) {
						parameterizedType = (ParameterizedType) tempClass.getGenericSuperclass();
						break;
					}
				}
				if (parameterizedType == null) {
					throw new NullPointerException("JsonXYCallback：无法获取泛型T");
				}
				// For String the data's toString() is returned as is, without a second Gson pass.
				if (parameterizedType.getActualTypeArguments()[0] == String.class) {
					return (T)contentStr;
				}
				if (parameterizedType.getActualTypeArguments()[0] != null) {
					return GsonSingleton.get().fromJson(contentStr, parameterizedType.getActualTypeArguments()[0]);
				}
				return null;
			} catch (Exception e) {
				throw e;
			}
		} else {
			return null;
		}
	}

}
