// Stand-in for ActiveAndroid's Update (library line not served by the registry).
package com.activeandroid.query;

import com.activeandroid.Model;

public class Update {

    private final Class<? extends Model> type;

    public Update(Class<? extends Model> type) {
        this.type = type;
    }

    public Set set(String set) {
        return new Set(type, set);
    }
}
