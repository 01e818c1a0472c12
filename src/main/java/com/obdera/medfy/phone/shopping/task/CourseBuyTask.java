/*
 * Hands the CourseBuyListener directly to the SubjectLoadListener when start runs. The listener
 * must therefore be set before start; if none is set, null is passed on.
 */
package com.obdera.medfy.phone.shopping.task;

/**
 * 购买后开通课程的任务：由 SubjectLoadListener 重新加载已购科目，结果交给 CourseBuyListener
 */
public class CourseBuyTask {
    private final SubjectLoadListener loadListener;
    private CourseBuyListener listener;

    public interface SubjectLoadListener {
        void loadSubject(CourseBuyListener listener);
    }

    public interface CourseBuyListener {
        void onSuccess(Object result);

        void onFailure(Object result);
    }

    public CourseBuyTask(SubjectLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setListener(CourseBuyListener listener) {
        this.listener = listener;
    }

    public void start() {
        loadListener.loadSubject(listener);
    }
}
