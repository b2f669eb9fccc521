/*
 * Sets each field declared on the activity's own class and marked with ResourceItem to the view
 * found by its resource id. Inherited fields are not scanned. A failure on one field is logged and
 * the loop moves on to the next field.
 */
package com.caltetec.android.utils.activity.annotations;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * This class is used to initialize the views annotated with @ResourceItem automatically.
 *
 */
public class ResourceItemUtils {
	public static void init(Activity instance, Class resources) {
		if (instance != null) {
			Field fields[] = instance.getClass().getDeclaredFields();
			for (Field f:fields) {
				if (f.isAnnotationPresent(ResourceItem.class)) {
					try {
						int resourceId = -1;
						ResourceItem resourceItem = f.getAnnotation(ResourceItem.class);
						resourceId = resourceItem.resourceId();  
						if (resourceId == -1) { // get resources id automatically.
							// When resourceId is left at -1, a field named editText reads the
							// static int resources.editText. A missing name throws, and the
							// exception is logged.
							resourceId = resources.getField(f.getName()).getInt(null);
							
						}
						// This lets private fields be set.
						f.setAccessible(true);
						f.set(instance, instance.findViewById(resourceId));
					} catch (Exception e) {
						Log.e(instance.getClass().getName(), "ERROR SETTING RESOURCE for field " + f.getName(), e);
					}
				}
			}
		}
	}
}
