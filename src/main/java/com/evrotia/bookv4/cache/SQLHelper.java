/*
 * Builds SQLite CREATE and DROP statements for a table named by the caller. The columns come from
 * a bean class's public instance fields, in the order reflection returns them, and their names and
 * types match what DaoUtils writes and reads.
 */
package com.evrotia.bookv4.cache;

import com.evrotia.bookv4.annotation.Primarykey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Table statements built from a bean's public fields: one column per field, named as the field.
 */
public class SQLHelper {

	public static String getCreateTable(String table, Class<?> beanClass) {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
		boolean first = true;
		for (Field field : beanClass.getFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			if (!first) {
				sb.append(", ");
			}
			first = false;
			Class<?> type = field.getType();
			// Example: int id gives "id INTEGER", a double gives REAL and a String gives TEXT. A
			// boolean is an INTEGER so that it can hold DaoUtils' 1 or 0.
			boolean number = type == int.class || type == long.class || type == short.class
					|| type == boolean.class || type == Integer.class || type == Long.class;
			boolean real = type == float.class || type == double.class;
			sb.append(field.getName()).append(number ? " INTEGER" : real ? " REAL" : " TEXT");
			// A marked INTEGER field becomes "INTEGER PRIMARY KEY", which SQLite treats as the row
			// id.
			if (field.isAnnotationPresent(Primarykey.class)) {
				sb.append(" PRIMARY KEY");
			}
		}
		return sb.append(")").toString();
	}

	public static String getDrapTable(String table) {
		// IF EXISTS makes dropping a table that is not there a no-op rather than an error.
		return "DROP TABLE IF EXISTS " + table;
	}
}
