// Stand-in for ActiveAndroid's Select (library line not served by the registry).
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {

    public From from(Class<? extends Model> type) {
        return new From(type, false);
    }
}
