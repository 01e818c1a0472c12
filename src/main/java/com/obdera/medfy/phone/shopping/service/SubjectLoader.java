/*
 * Runs a subject list load for the course-buy task and reports only whether it finished. Success
 * passes null to the listener, and an error passes the throwable's text.
 */
package com.obdera.medfy.phone.shopping.service;

import com.obdera.frame.data.LoadCallback;
import com.obdera.medfy.phone.app.request.DataType;
import com.obdera.medfy.phone.app.request.ListLoader;
import com.obdera.medfy.phone.shopping.task.CourseBuyTask;

public class SubjectLoader implements CourseBuyTask.SubjectLoadListener {
    private String userId, token, subjectId;

    public SubjectLoader(String userId, String subjectId, String token) {
        this.userId = userId;
        this.subjectId = subjectId;
        this.token = token;
    }

    @Override
    public void loadSubject(final CourseBuyTask.CourseBuyListener listener) {
        ListLoader subjectLoader = new ListLoader<>(DataType.Subject);
        subjectLoader.setLoadCallback(new LoadCallback() {

            @Override
            public void onError(Throwable ex) {
                // A null listener makes both outcomes no-ops. ex must be non-null, since toString
                // is called on it.
                if (listener != null) {
                    listener.onFailure(ex.toString());
                }
            }

            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }
        });
        subjectLoader.execute();
    }
}
