// Stand-in for ActiveAndroid's Set (library line not served by the registry): the SET part of an Update, its
// where-clause values bound as SQL parameters.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

public class Set {

    private final Class<? extends Model> type;
    private final String set;
    private String where;
    private Object[] args = new Object[0];

    Set(Class<? extends Model> type, String set) {
        this.type = type;
        this.set = set;
    }

    public Set where(String clause, Object... args) {
        this.where = clause;
        this.args = args;
        return this;
    }

    public void execute() {
        ActiveAndroid.getDatabase().execSQL("UPDATE \"" + TableInfo.name(type) + "\" SET " + set
                + (where != null ? " WHERE " + where : ""), args);
    }
}
