/*
 * Maps beans to ContentValues, and cursor rows back to new beans, by reflection over the class's
 * public instance fields, with each field's name as the column name. These are the same columns
 * SQLHelper creates. Writing stores integral numbers as long, floating ones as double, booleans as
 * 1 or 0 and anything else as text. Reading converts back by each field's declared type.
 */
package com.evrotia.bookv4.cache;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Beans to rows and back, one column per public field (see SQLHelper).
 */
public class DaoUtils {

	public static ContentValues object2ContentValues(Object bean) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		// getFields returns only public fields, inherited ones included, so private fields are
		// never stored.
		for (Field field : bean.getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			Object value = field.get(bean);
			if (value == null) {
				values.putNull(field.getName());
			} else if (value instanceof Integer || value instanceof Long || value instanceof Short) {
				values.put(field.getName(), ((Number) value).longValue());
			} else if (value instanceof Float || value instanceof Double) {
				values.put(field.getName(), ((Number) value).doubleValue());
			} else if (value instanceof Boolean) {
				// A boolean is stored as 1 or 0. Reading it back through the boolean branch treats
				// any non-zero value as true.
				values.put(field.getName(), (Boolean) value ? 1 : 0);
			} else {
				// Any other value, for example a String, Byte, Character or List, is stored as its
				// toString text.
				values.put(field.getName(), value.toString());
			}
		}
		return values;
	}

	public static <T> List<T> cursor2ObjectList(Cursor cursor, Class<T> beanClass) throws Exception {
		List<T> list = new ArrayList<T>();
		while (cursor.moveToNext()) {
			// The bean class needs an accessible no-argument constructor. Failures there pass out
			// through the method's throws clause.
			T bean = beanClass.newInstance();
			for (Field field : beanClass.getFields()) {
				int index = cursor.getColumnIndex(field.getName());
				// A column the cursor lacks, or an SQL NULL, leaves the field at its constructor
				// value, for example 0 or null.
				if (index < 0 || Modifier.isStatic(field.getModifiers()) || cursor.isNull(index)) {
					continue;
				}
				Class<?> type = field.getType();
				if (type == int.class || type == Integer.class) {
					field.set(bean, cursor.getInt(index));
				} else if (type == long.class || type == Long.class) {
					field.set(bean, cursor.getLong(index));
				} else if (type == boolean.class) {
					field.set(bean, cursor.getInt(index) != 0);
				} else if (type == float.class || type == double.class) {
					// The (Object) cast stops the conditional from promoting both sides to double.
					// Without it a float field would be handed a Double and the set would fail.
					field.set(bean, type == float.class ? (Object) cursor.getFloat(index) : cursor.getDouble(index));
				} else {
					// Every remaining field type is read as text, which is what a String field
					// needs.
					field.set(bean, cursor.getString(index));
				}
			}
			list.add(bean);
		}
		return list;
	}
}
