package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for afinal's FinalDb: a SQLite mapping of an entity's declared non-static fields
 * (String, int/Integer, long/Long, double/Double, boolean/Boolean), one table per class with an
 * integer autoincrement "id" key. Every create(Context) uses the same database file of the app.
 */
public class FinalDb {
	private static final String DB_NAME = "afinal.db";
	private static final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private final File file;

	private FinalDb(File file) {
		this.file = file;
	}

	public static FinalDb create(Context context) {
		return new FinalDb(context.getDatabasePath(DB_NAME));
	}

	public <T> List<T> findAll(Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		List<Field> fields = fields(clazz);
		Cursor cursor = table(clazz).query(tableName(clazz), null, null, null, null, null, "id");
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				T entity = constructor.newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getName());
					if (index >= 0) {
						read(cursor, index, field, entity);
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Writes the generated key back into an int or long id field, which afinal's save leaves
	 * untouched (its saveBindId does that).
	 */
	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		ContentValues values = new ContentValues();
		Field idField = null;
		try {
			for (Field field : fields(clazz)) {
				Object value = field.get(entity);
				String name = field.getName();
				// Only a field named exactly id is taken as the key here; afinal also accepts one
				// named _id or marked with its Id annotation.
				if ("id".equals(name)) {
					idField = field;
				} else if (value == null) {
					values.putNull(name);
				} else if (value instanceof String) {
					values.put(name, (String) value);
				} else if (value instanceof Boolean) {
					values.put(name, ((Boolean) value) ? 1 : 0);
				} else if (value instanceof Double) {
					values.put(name, (Double) value);
				} else {
					values.put(name, ((Number) value).longValue());
				}
			}
			long id = table(clazz).insertOrThrow(tableName(clazz), "id", values);
			if (idField != null) {
				Class<?> type = idField.getType();
				if (type == int.class || type == Integer.class) {
					idField.set(entity, (int) id);
				} else if (type == long.class || type == Long.class) {
					idField.set(entity, id);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public void deleteAll(Class<?> clazz) {
		table(clazz).delete(tableName(clazz), null, null);
	}

	/** Opens the database (again, if it was closed) and creates the class's table if missing. */
	private SQLiteDatabase table(Class<?> clazz) {
		SQLiteDatabase db;
		synchronized (databases) {
			db = databases.get(file.getPath());
			if (db == null || !db.isOpen()) {
				file.getParentFile().mkdirs();
				db = SQLiteDatabase.openOrCreateDatabase(file, null);
				databases.put(file.getPath(), db);
			}
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(clazz)
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : fields(clazz)) {
			if (!"id".equals(field.getName())) {
				sql.append(", \"").append(field.getName()).append("\" ").append(sqlType(field.getType()));
			}
		}
		db.execSQL(sql.append(")").toString());
		return db;
	}

	private static String tableName(Class<?> clazz) {
		return clazz.getName().replace('.', '_').replace('$', '_');
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && sqlType(field.getType()) != null) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	/**
	 * Any other field type, such as float or Date, is silently left out of the table, whereas
	 * afinal maps those too.
	 */
	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		} else if (type == double.class || type == Double.class) {
			return "REAL";
		} else if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		return null;
	}

	private static void read(Cursor cursor, int index, Field field, Object entity) throws IllegalAccessException {
		Class<?> type = field.getType();
		if (cursor.isNull(index)) {
			if (!type.isPrimitive()) {
				field.set(entity, null);
			}
		} else if (type == String.class) {
			field.set(entity, cursor.getString(index));
		} else if (type == int.class || type == Integer.class) {
			field.set(entity, cursor.getInt(index));
		} else if (type == long.class || type == Long.class) {
			field.set(entity, cursor.getLong(index));
		} else if (type == double.class || type == Double.class) {
			field.set(entity, cursor.getDouble(index));
		} else {
			field.set(entity, cursor.getInt(index) != 0);
		}
	}
}
