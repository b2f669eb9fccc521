package com.caltetec.android.utils.db;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An annotation used on Entity class for SQLiteUtils.
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Entity {
	
	/**
	 * Get the table name. If not set, it will use the entity's lower case simple class name instead.
	 */
	public String tableName() default "";
}
