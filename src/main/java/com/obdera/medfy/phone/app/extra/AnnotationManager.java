package com.obdera.medfy.phone.app.extra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * A view built from the layout named by the class's @ViewLayout, whose @ViewId fields receive
 * the views with those ids. The constructor inflates it unless autoInit or isAnnotationEnabled
 * says no; then the subclass calls init or injectViews itself.
 */
public class AnnotationManager {

	protected Context context;
	protected View view;

	public AnnotationManager(Context context) {
		this.context = context;
		if (autoInit() && isAnnotationEnabled()) {
			init(context);
		}
	}

	protected boolean autoInit() {
		return true;
	}

	protected boolean isAnnotationEnabled() {
		return true;
	}

	/**
	 * Whether init also calls bindViewEvents.
	 */
	protected boolean isAutoBind() {
		return true;
	}

	/**
	 * Inflates and injects the views once, then binds the view events if isAutoBind.
	 */
	public void init(Context context) {
		if (view == null) {
			injectViews(context);
			if (isAutoBind()) {
				bindViewEvents();
			}
		}
	}

	/**
	 * Inflates the @ViewLayout layout, keeping its root's layout size, and sets each @ViewId
	 * field, of this class and its superclasses, to the view with that id.
	 */
	public void injectViews(Context context) {
		ViewLayout layout = getClass().getAnnotation(ViewLayout.class);
		if (layout == null) {
			throw new IllegalStateException(getClass().getName() + " has no @ViewLayout");
		}
		view = LayoutInflater.from(context).inflate(layout.value(), new FrameLayout(context), false);
		for (Class<?> type = getClass(); type != AnnotationManager.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				ViewId id = field.getAnnotation(ViewId.class);
				if (id != null) {
					field.setAccessible(true);
					try {
						field.set(this, view.findViewById(id.value()));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}

	public View getView() {
		return view;
	}

	public void bindViewEvents() {
	}

	/**
	 * Lists the views whose clicks go to the context, through registerClickViews.
	 */
	public void bindClickViews() {
	}

	public void bindClickListeners() {
		bindClickViews();
	}

	public void bindListeners() {
		bindClickViews();
	}

	/**
	 * The context, when it is a View.OnClickListener, hears the clicks of these views.
	 */
	protected void registerClickViews(View... views) {
		View.OnClickListener listener = context instanceof View.OnClickListener
				? (View.OnClickListener) context : null;
		for (View v : views) {
			if (v != null) {
				v.setOnClickListener(listener);
			}
		}
	}

	protected void show(View... views) {
		for (View v : views) {
			if (v != null) {
				v.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void hide(View... views) {
		for (View v : views) {
			if (v != null) {
				v.setVisibility(View.GONE);
			}
		}
	}

	protected void setText(TextView textView, CharSequence text) {
		if (textView != null) {
			textView.setText(text);
		}
	}
}
