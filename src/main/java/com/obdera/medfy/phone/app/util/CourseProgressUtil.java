package com.obdera.medfy.phone.app.util;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.frame.data.LoadCallback;
import com.obdera.frame.request.RequestData;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.medfy.phone.app.request.DataType;
import com.obdera.medfy.phone.app.request.ItemLoader;
import com.obdera.medfy.phone.personal.widget.DatePickerDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

public abstract class CourseProgressUtil {
	public static void loadCourseProgress(Context context, String cwareId,
			final DatePickerDialog.SelectCallback<Double> callback) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			if (TextUtils.isEmpty(cwareId) && callback != null) {
				callback.onError("参数错误");
			} else {
				if (callback != null) {
					callback.onStart();
				}
				DataType.Get_CwareProgress.requestData = new RequestData.RequestBodyBuilder()
						.addParam(cwareId).build();
				final ItemLoader<Map<String, String>> loader = new ItemLoader<Map<String, String>>(
						DataType.Get_CwareProgress);
				loader.load(new LoadCallback() {

					@Override
					public void onError(Throwable t) {
						if (callback != null) {
							callback.onError("服务器异常");
						}
					}

					@Override
					public void onSuccess() {
						Map<String, String> resultMap = loader.getResult();
						String progress;
						if (resultMap != null) {
							progress = resultMap.get("progress");
							if (TextUtils.isEmpty(progress)) {
								if (callback != null) {
									callback.onError("本课件没有看课进度");

								}
							} else {
								Double d = 0.00;
								try {
									d = Double.parseDouble(progress);
									DecimalFormat df = new DecimalFormat(
											"0.00", new DecimalFormatSymbols(Locale.US));
									d = Double.parseDouble(df.format(d));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								if (callback != null) {
									callback.onSuccess(d);
								}
							}
						} else {
							if (callback != null) {
								callback.onError("本课件没有看课进度");
							}
						}
					}
				});
				loader.execute();
			}
		} else {
			if (callback != null) {
				callback.onError("请连接网络");
			}
		}
	}
}
