/*
 * Called once a touch gesture on the wheel ends, with the item left selected.
 */
package com.obdera.medfy.phone.personal.widget.wheel;

/**
 * 滚轮停止滚动的监听，index为停下时的当前项
 */
public interface OnWheelScrollListener {

	void onScrollingFinished(WheelView wheel, int index);
}
