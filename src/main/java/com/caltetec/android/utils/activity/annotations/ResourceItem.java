package com.caltetec.android.utils.activity.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
/**
 * An annotation used to inject the views automatically with the same name.
 * 
 * Setting the resourceId is optional when it is the same as the attribute name.
 * 
 * For example, with the following settings, the editText field will automatically initialized with 
 * the view from  R.id.editText which is the java identifier name for view id "@+id/editText".
 * 
 * @ResourceItem
 * private EditText editText;
 *
 */
public @interface ResourceItem {
	// -1 means "not set"; ResourceItemUtils then reads the static int field with the same name as
	// the annotated field from the given resources class.
	public int resourceId() default -1;
}
