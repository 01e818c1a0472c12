/*
 * Starts a network load of the user's exams and relays start, error and result to a Callback.
 * Without a network it returns without calling the callback.
 */
package com.obdera.medfy.phone.app.util;

import android.content.Context;

import com.obdera.frame.impl.Callback;
import com.obdera.frame.data.LoadCallback;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.medfy.phone.app.request.DataType;
import com.obdera.medfy.phone.app.request.ListLoader;
import com.obdera.medfy.phone.course.entity.ExamInfo;

import java.util.List;

public class ExamLoader {

    public static void loadMyExam(Context context, final Callback<List<ExamInfo>> onLoadListener) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (onLoadListener != null) {
                onLoadListener.onStart();
            }

            final ListLoader<ExamInfo> loader = new ListLoader<ExamInfo>(DataType.My_Exam);
            loader.setCallback(new LoadCallback() {
                @Override
                public void onError(Throwable error) {
                    if (onLoadListener != null) {
                        String errorMsg;
                        // A null error, or one with no message, becomes a fixed failure text, so a
                        // non-null listener always receives a non-null string.
                        if (error == null || error.getMessage() == null) {
                            errorMsg = "获取数据失败!";
                        } else {
                            errorMsg = error.getMessage().toString();
                        }
                        onLoadListener.onError(errorMsg);
                    }
                }

                @Override
                public void onSuccess() {
                    if (onLoadListener != null) {
                        // The result is passed on as returned, null or empty included, so the
                        // listener must handle both.
                        onLoadListener.onSuccess(loader.getResult());
                    }
                }
            });
            loader.start();
        }
    }
}
