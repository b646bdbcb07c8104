// Stand-in for ActiveAndroid's Model (library line not served by the registry): a row of the table named by
// the subclass's @Table, its @Column String fields as columns.
package com.activeandroid;

import android.content.ContentValues;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

public abstract class Model {

    Long id;

    public Long getId() {
        return id;
    }

    /** Inserts the row, or updates it once it has an id; returns the id. */
    public Long save() {
        String table = TableInfo.name(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : TableInfo.columns(getClass())) {
                // Only String columns are saved here; ActiveAndroid saves other column types too.
                values.put(field.getAnnotation(Column.class).name(), (String) field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (id == null) {
            id = ActiveAndroid.getDatabase().insertOrThrow(table, null, values);
        } else {
            ActiveAndroid.getDatabase().update(table, values, "Id = ?", new String[]{String.valueOf(id)});
        }
        return id;
    }

    public static void delete(Class<? extends Model> type, long id) {
        ActiveAndroid.getDatabase().delete(TableInfo.name(type), "Id = ?", new String[]{String.valueOf(id)});
    }
}
