// Stand-in for ActiveAndroid's From (library line not served by the registry): the table part of a Select or
// Delete. Where-clause values are bound as SQL parameters.
package com.activeandroid.query;

import android.database.DatabaseUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.Collections;
import java.util.List;

public class From {

    private final Class<? extends Model> type;
    private final boolean delete;
    private String where;
    private Object[] args = new Object[0];
    private String limit = "";

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        this.where = clause;
        this.args = args;
        return this;
    }

    public From limit(int limit) {
        this.limit = " LIMIT " + limit;
        return this;
    }

    private String tableAndWhere() {
        return " FROM \"" + TableInfo.name(type) + "\"" + (where != null ? " WHERE " + where : "");
    }

    private String[] stringArgs() {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = String.valueOf(args[i]);
        }
        return strings;
    }

    /** The selected rows, or for a Delete the rows are removed and the list is empty. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        if (delete) {
            ActiveAndroid.getDatabase().execSQL("DELETE" + tableAndWhere(), args);
            // A Delete gives an empty list here, while ActiveAndroid's From.execute gives null.
            return Collections.emptyList();
        }
        return (List<T>) TableInfo.load(type, ActiveAndroid.getDatabase()
                .rawQuery("SELECT *" + tableAndWhere() + limit, stringArgs()));
    }

    public int count() {
        return (int) DatabaseUtils.longForQuery(ActiveAndroid.getDatabase(),
                "SELECT COUNT(*)" + tableAndWhere(), stringArgs());
    }
}
