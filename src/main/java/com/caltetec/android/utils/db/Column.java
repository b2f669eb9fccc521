package com.caltetec.android.utils.db;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An annotation used on Entity's attributes, indicating the field is a SQLite table's columns.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	
	/**
	 * Get the column name. It will use the lower case attribute name if not set.
	 */
	public String columnName() default "";

	/**
	 * Get the column type. It will use the default column type of the Java attribute type if not set.
	 */
	public String columnType() default "";
	
	/**
	 * Get if the field is the primary key. The primary key always use the _id name and autoincrement. 
	 */
	public boolean id() default false;
}
