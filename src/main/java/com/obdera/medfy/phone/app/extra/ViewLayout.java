/*
 * Runtime-retained annotation that may only be placed on types and holds one int resource id,
 * which code can read back by reflection.
 */
package com.obdera.medfy.phone.app.extra;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The layout an AnnotationManager inflates.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ViewLayout {
	int value();
}
