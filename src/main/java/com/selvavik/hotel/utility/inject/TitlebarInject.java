/*
 * Runtime-visible field annotation that carries a view id, a title value and a flag for showing
 * the return button.
 */
package com.selvavik.hotel.utility.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface TitlebarInject {
	int id();
	int titlebar_title() default 2131558441;
	/**
	 * Both settings fall back to these defaults when the annotation omits them.
	 */
	boolean titlebar_returnbtn() default true;
}
