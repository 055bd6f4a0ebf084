/*
 * Runtime field annotation that InjectHelper reads to choose which view id goes into a field and
 * in which inject pass.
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
public @interface ViewInject {
	/**
	 * InjectHelper fills the field only when this equals the type of the call; its single-argument
	 * inject uses AUTO.
	 */
	int injectType() default AUTO; 
	
	public static final int AUTO = 0;
	public static final int MANUAL = 1;
	int id();

}
