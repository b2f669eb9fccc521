/*
 * Tests the annotation mapping of SQLiteUtils. Classes marked @Entity have @Column fields. A
 * BTSQLiteOpenHelper subclass names its classes through getClasses. SQLiteUtils builds names and
 * create statements from the annotations and inserts, queries, updates and deletes plain objects.
 * A round trip through a real database checks each Java type comes back unchanged.
 */
package com.caltetec.android.utils.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQLiteUtilsTest {

	// The README's example, as written there.
	@Entity
	public static class Baby {
		/**
		 * The id column is stored as "_id" in the table, while getIdColumn gives "id".
		 */
		@Column(id = true)
		Long id;
		@Column
		String name;
		/**
		 * columnName renames the column, here to "born".
		 */
		@Column(columnName = "born")
		Date birthday;
		@Column
		boolean sleeping;
	}

	public static class BabyDatabase extends BTSQLiteOpenHelper {
		public BabyDatabase(Context context) {
			super(context, "babies.db", 1);
		}

		@Override
		public Class<?>[] getClasses() {
			return new Class<?>[] { Baby.class };
		}
	}

	@Test
	public void readmeExample() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		BabyDatabase db = new BabyDatabase(context);
		Baby baby = new Baby();
		baby.name = "Emma";
		// A fixed instant, so the Date read back can be compared exactly.
		baby.birthday = new Date(1700000000000L);
		// insert returns the new row id; it is kept on the object so update and delete can find
		// the row.
		baby.id = SQLiteUtils.insert(db.getWritableDatabase(), baby);

		List<Baby> found = SQLiteUtils.query(db.getReadableDatabase(), Baby.class, "name=?", new String[] { "Emma" });
		assertEquals(baby.id, found.get(0).id);
		assertEquals(baby.birthday, found.get(0).birthday);
		// Never set, so stored and read back as false.
		assertFalse(found.get(0).sleeping);

		baby.sleeping = true;
		// update and delete return the number of rows changed, 1 for this single row.
		assertEquals(1, SQLiteUtils.update(db.getWritableDatabase(), baby));
		found = SQLiteUtils.query(db.getReadableDatabase(), Baby.class, null, null);
		assertTrue(found.get(0).sleeping);

		assertEquals(1, SQLiteUtils.delete(db.getWritableDatabase(), baby));
		assertTrue(SQLiteUtils.query(db.getReadableDatabase(), Baby.class, null, null).isEmpty());
	}

	/**
	 * tableName sets the table; without it the name is the class's simple name in lower case,
	 * "baby".
	 */
	@Entity(tableName = "every_type")
	public static class EveryType {
		@Column(id = true)
		Long key;
		@Column
		int count;
		@Column(columnName = "big")
		long bigNumber;
		@Column
		Boolean flag;
		@Column
		byte[] bytes;
		@Column
		long[] numbers;
		@Column(columnType = "varchar(10)")
		String label;
		@Column
		Date at;
		@Column
		float ratio;
		@Column
		Double exact;
		@Column
		short small;
		@Column
		Byte tiny;
		String notAColumn;
	}

	public static class NotAnEntity {
		@Column(id = true)
		Long id;
	}

	@Test
	public void namesTypesAndValuesFollowTheAnnotations() throws Exception {
		assertEquals("baby", SQLiteUtils.getTableName(Baby.class));
		assertEquals("every_type", SQLiteUtils.getTableName(EveryType.class));
		assertEquals("id", SQLiteUtils.getIdColumn(Baby.class));
		assertArrayEquals(new String[] { "_id", "name", "born", "sleeping" }, SQLiteUtils.getColumnNames(Baby.class));
		// int, long, short, Byte and Boolean map to integer, byte[] to blob, Date to text, float
		// and Double to real, columnType is used as given, and long[] gets no type.
		assertEquals("create table every_type (_id integer primary key autoincrement, count integer, big integer, "
				+ "flag integer, bytes blob, numbers , label varchar(10), at text, "
				+ "ratio real, exact real, small integer, tiny integer);",
				SQLiteUtils.getCreateSql(EveryType.class));
		assertNull(SQLiteUtils.getTableName(NotAnEntity.class));
		assertNull(SQLiteUtils.getIdColumn(NotAnEntity.class));
		assertNull(SQLiteUtils.getColumnNames(NotAnEntity.class));
		assertNull(SQLiteUtils.getCreateSql(NotAnEntity.class));

		BTSQLiteOpenHelper db = new BTSQLiteOpenHelper(RuntimeEnvironment.getApplication(), "types.db", 1) {
			@Override
			public Class<?>[] getClasses() {
				return new Class<?>[] { EveryType.class };
			}
		};
		EveryType row = new EveryType();
		row.count = 7;
		// 1L << 40 is past the int range, so it shows the value is kept as a long.
		row.bigNumber = 1L << 40;
		row.flag = true;
		// Bytes with the high bit set show no sign or value is lost.
		row.bytes = new byte[] { (byte) 0xff, 0, (byte) 0x80 };
		row.numbers = new long[] { 1, 2 };
		row.label = "x";
		row.at = new Date(5);
		row.ratio = 0.5f;
		row.exact = 1.25;
		// 300 is past the byte range, so it shows short keeps its full value.
		row.small = 300;
		row.tiny = -3;
		row.notAColumn = "gone";
		long key = SQLiteUtils.insert(db.getWritableDatabase(), row);
		EveryType read = (EveryType) SQLiteUtils.query(db.getReadableDatabase(), EveryType.class, null, null).get(0);
		assertEquals(Long.valueOf(key), read.key);
		assertEquals(7, read.count);
		assertEquals(1L << 40, read.bigNumber);
		assertTrue(read.flag);
		assertArrayEquals(new byte[] { (byte) 0xff, 0, (byte) 0x80 }, read.bytes);
		assertArrayEquals(new long[] { 1, 2 }, read.numbers);
		assertEquals("x", read.label);
		assertEquals(new Date(5), read.at);
		assertEquals(0.5f, read.ratio, 0);
		assertEquals(Double.valueOf(1.25), read.exact);
		assertEquals(300, read.small);
		assertEquals(Byte.valueOf((byte) -3), read.tiny);
		assertNull(read.notAColumn);
	}
}
