package com.caltetec.android.utils.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.caltetec.android.utils.log.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class is used for utility methods for SQLite database management.
 * 
 * Annotation Entity could be used to indicating the table name. Annotation Column could be used to indicating
 *  the column name using the field name.
 *  
 * Annotation Column could also be used to indicating a column type different than the default one.
 *  
 */
public class SQLiteUtils {

	/**
	 * Get the persistent class's table name.
	 */
	public static String getTableName(Class<?> clazz) {
		String tableName = null;
		// A class without @Entity yields null. The insert, update, delete and query helpers pass
		// that straight to the database.
		if (!clazz.isAnnotationPresent(Entity.class)) {
			return null;
		}
		
		tableName = clazz.getAnnotation(Entity.class).tableName();
		if ("".equals(tableName)) { // if no table name defined, use the class name instead.
			// Example: class UserAccount with no tableName gives the table "useraccount".
			tableName = clazz.getSimpleName().toLowerCase(); 
		}
		
		return tableName;
	}


	/**
	 * Get the declared id column field's name of the persistent class.
	 */
	public static String getIdColumn(Class<?> clazz) {
		// Returns the Java field name, not the column name, because update and delete read the
		// value through getDeclaredField. The column itself is always "_id".
		if (clazz.isAnnotationPresent(Entity.class)) {
			Field[] fields = clazz.getDeclaredFields();
			for (Field f:fields) {
				if (f.isAnnotationPresent(Column.class)) {
					Column column = f.getAnnotation(Column.class);
					if (column.id()) {
						return f.getName();
					}
				}
			}
		}
		return null;
	}

	
	/**
	 * Get the declared column's names.
	 */
	public static String[] getColumnNames(Class<?> clazz) {
		// The order follows getDeclaredFields. getObject reads cursor columns by position in that
		// same order, so the two must stay in step.
		if (clazz.isAnnotationPresent(Entity.class)) {
			List<String> columns = new ArrayList<String>();
			Field[] fields = clazz.getDeclaredFields();
			for (Field f:fields) {
				if (f.isAnnotationPresent(Column.class)) {
					String columnName = null;
					Column column = f.getAnnotation(Column.class);
					if (column.id()) {
						columnName = "_id";
					} else {
						columnName = column.columnName();
						if ("".equals(columnName)) { // use the field name instead
							columnName = f.getName().toLowerCase();
						}
					}
					columns.add(columnName);
				}
			}
			return columns.toArray(new String[0]);
		}
		return null;
	}


	/**
	 * Get the create table sql statement of the entity.
	 * Only the declared column would be created.
	 */
	public static String getCreateSql(Class<?> clazz) {
		if (clazz.isAnnotationPresent(Entity.class)) {
			String sql = "create table ";
			String tableName = getTableName(clazz);
			sql += tableName + " (";

			Field[] declaredFields = clazz.getDeclaredFields();
			List<Field> fields = new ArrayList<Field>();
			for (Field f:declaredFields) {
				// Fields without @Column get no column.
				if (f.isAnnotationPresent(Column.class)) {
					fields.add(f);
				}
			}

			for (Field f : fields) {
				if (f.isAnnotationPresent(Column.class)) {
					String columnName = null;
					String columnType = null;
					Column column = f.getAnnotation(Column.class);
					if (column.id()) {
						columnName = "_id";
						// The id column type is fixed, whatever columnType says.
						columnType = "integer primary key autoincrement";
					} else { // not a primary key
						columnName = column.columnName();
						columnType = column.columnType();
						if ("".equals(columnName)) { // name is empty, the java attribute name will be used instead
							columnName = f.getName().toLowerCase();
						}
						if ("".equals(columnType)) { // type is empty, try to fit it from the java type
							Class<?> fType = f.getType();
							// Booleans are stored as integers: getCV writes 1 or 0, and getObject
							// treats only 1 as true.
							if (fType == Byte.class || fType == Short.class || fType == Integer.class || fType == Long.class ||
									fType == byte.class || fType == short.class || fType == int.class || fType == long.class ||
									fType == boolean.class || fType == Boolean.class
									) {
								columnType = "integer";
							} else if (fType == float.class || fType == double.class || 
									fType == Float.class || fType == Double.class) {
								columnType = "real";
							} else if (fType == byte[].class || fType == Byte[].class) {
								columnType = "blob";
							} else if (fType == long[].class || fType == Long[].class) { 
								// The column is declared by name only; getCV writes these values
								// as JSON text.
								columnType = ""; // use json string
							} else {
								columnType = "text";
							}
						}
					}
					sql += columnName + " " + columnType;
					// The separator is left out only after the last @Column field, compared by
					// identity. Example: fields id and name give "create table user (_id integer
					// primary key autoincrement, name text);".
					if (f != fields.get(fields.size() - 1)) {
						sql += ", ";
					}
				}
			}
			sql += ");";

			Log.d(SQLiteUtils.class.getName(), "CREATE SQL: " + sql);
			return sql;
		}
		return null;
	}

	
	/**
	 * Read an object from a cursor.
	 */
	public static Object getObject(Class<?> clazz, Cursor cursor) throws Exception {
		// The class needs an accessible no-argument constructor.
		Object o = clazz.newInstance();
		Field[] fields = clazz.getDeclaredFields();
		int fieldCount = 0;
		// Columns are read by position, counting only @Column fields, so the cursor must project
		// columns in getColumnNames order.
		for (Field f : fields) {
			if (f.isAnnotationPresent(Column.class)) { // should always be annotated
				f.setAccessible(true);
				if (f.getType() == Integer.class || f.getType() == int.class) {
					f.set(o, cursor.getInt(fieldCount));
				} else if (f.getType() == Long.class || f.getType() == long.class) {
					f.set(o,  cursor.getLong(fieldCount));
				} else if (f.getType() == Short.class || f.getType() == short.class) {
					f.set(o, cursor.getShort(fieldCount));
				} else if (f.getType() == Byte.class || f.getType() == byte.class) {
					f.set(o, (byte) cursor.getInt(fieldCount));
				} else if (f.getType() == Float.class || f.getType() == float.class) {
					f.set(o, cursor.getFloat(fieldCount));
				} else if (f.getType() == Double.class || f.getType() == double.class) {
					f.set(o, cursor.getDouble(fieldCount));
				} else if (f.getType() == Boolean.class || f.getType() == boolean.class) {
					// Any stored value other than 1 reads as false.
					f.set(o, cursor.getInt(fieldCount) == 1);
				} else if (f.getType() == Date.class) {
					// Dates are stored as epoch milliseconds, as written by getCV.
					// A null column reads as null.
					f.set(o, cursor.isNull(fieldCount) ? null : new Date(cursor.getLong(fieldCount)));
				} else if (f.getType() == long[].class) { // long arrays
					Gson gson = new Gson();
					f.set(o, gson.fromJson(cursor.getString(fieldCount), long[].class));
				} else if (f.getType() == byte[].class) {
					f.set(o, cursor.getBlob(fieldCount));
				} else {
					f.set(o, cursor.getString(fieldCount));
				}
				fieldCount++;
			}
		}
		return o;
	}


	/**
	 * Get the column name, it is the same as the one in the create sql.
	 */
	public static String getColumnName(Field f) {
		String columnName = null;
		Column column = f.getAnnotation(Column.class);
		if (column.id()) {
			columnName = "_id";
		} else {
			columnName = column.columnName();
			if ("".equals(columnName)) { // name is empty, the java attribute name will be used instead
				columnName = f.getName().toLowerCase();
			}
		}
		return columnName;
	}


	/**
	 * Get a ContentValues object that represents the object, for the convenience of insert or update the database.
	 */
	public static ContentValues getCV(Object o) throws Exception {
		ContentValues cv = new ContentValues();
		Field[] fields = o.getClass().getDeclaredFields();

		for (Field f : fields) {
			if (f.isAnnotationPresent(Column.class)) {
				Column column = f.getAnnotation(Column.class);
				// The id is left out so that SQLite assigns it on insert and update never rewrites
				// it.
				if (!column.id()) { // not for primary key
					f.setAccessible(true);
					if (f.getType() == Long.class || f.getType() == long.class) {
						cv.put(getColumnName(f), (Long)f.get(o));
					} else if (f.getType() == Integer.class || f.getType() == int.class) {
						cv.put(getColumnName(f), (Integer)f.get(o));
					} else if (f.getType() == Short.class || f.getType() == short.class) {
						cv.put(getColumnName(f), (Short)f.get(o));
					} else if (f.getType() == Byte.class || f.getType() == byte.class) {
						cv.put(getColumnName(f), (Byte)f.get(o));
					} else if (f.getType() == Float.class || f.getType() == float.class) {
						cv.put(getColumnName(f), (Float)f.get(o));
					} else if (f.getType() == Double.class || f.getType() == double.class) {
						cv.put(getColumnName(f), (Double)f.get(o));
					} else if (f.getType() == Boolean.class || f.getType() == boolean.class) {
						cv.put(getColumnName(f), ((Boolean)f.get(o)) ? 1 : 0);
					} else if (f.getType() == Date.class) {
						Date date = (Date)f.get(o);
						// A null Date puts no value. On update the column keeps its old value; on
						// insert it gets the column default.
						if (date != null) {
							cv.put(getColumnName(f), date.getTime());
						}
					} else if (f.getType() == long[].class) { // long arrays
						long[] value = (long[])f.get(o);
						Gson gson = new Gson();
						cv.put(getColumnName(f), gson.toJson(value));
					} else if (f.getType() == byte[].class) {
						byte[] value = (byte[])f.get(o);
						cv.put(getColumnName(f), value);
					} else if (f.getType() == long[].class) {
						byte[] value = (byte[])f.get(o);
						cv.put(getColumnName(f), new String(value));
					} else {
						cv.put(getColumnName(f), (String)f.get(o));
					}
				}
			}
		}
		return cv;
	}


	/**
	 * Insert a new object into the database.
	 * 
	 * The database is closed afterwards.
	 * Return the new row id.
	 */
	public static long insert(SQLiteDatabase db, Object o) throws Exception {
		// SQLiteDatabase.insert returns -1 on failure. The db is closed here, so the caller cannot
		// use it again.
		long id = db.insert(getTableName(o.getClass()), null, getCV(o));
		Logger.log("SQLiteUtils", "insert id " + id);
		db.close();
		return id;
	}


	/**
	 * Update the row of the object in the database.
	 * 
	 * The database is closed afterwards.
	 * Return the amount of rows updated.
	 */
	public static int update(SQLiteDatabase db, Object o) throws Exception {
		Field f = o.getClass().getDeclaredField(getIdColumn(o.getClass()));
		f.setAccessible(true);
		// The id field must be declared Long; its value goes into the "_id=?" argument as text.
		Long id = (Long)f.get(o);
		int rows = db.update(getTableName(o.getClass()), getCV(o), "_id=?", new String[] {id.toString()});
		db.close();
		return rows;
	}


	/**
	 * Delete the object from the database.
	 * 
	 * The database is closed afterwards.
	 * Return the number of rows deleted.
	 */
	public static int delete(SQLiteDatabase db, Object o) throws Exception {
		Field f = o.getClass().getDeclaredField(getIdColumn(o.getClass()));
		f.setAccessible(true);
		// Same rule as update: the id field must be a Long, matched against "_id".
		Long id = (Long)f.get(o);
		int rows = db.delete(getTableName(o.getClass()), "_id=?", new String[] {id.toString()});
		db.close();
		return rows;
	}


	/**
	 * Query from the database
	 * 
	 * The database is closed afterwards.
	 */
	public static List query(SQLiteDatabase db, Class<?> clazz, String selection, String[] args) throws Exception {
		// With no groupBy, having or orderBy, rows come back in whatever order SQLite returns.
		Cursor cursor = db.query(getTableName(clazz), getColumnNames(clazz), selection, args, null, null, null);
		// On an empty result the cursor is already after the last row, so an empty list is
		// returned.
		List<Object> result = new ArrayList<Object>();
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				result.add(getObject(clazz, cursor));
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
			db.close();
		}
		return result;
	}

}
