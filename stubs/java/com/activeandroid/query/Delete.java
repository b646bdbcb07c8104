// Stand-in for ActiveAndroid's Delete (library line not served by the registry).
package com.activeandroid.query;

import com.activeandroid.Model;

public class Delete {

    public From from(Class<? extends Model> type) {
        return new From(type, true);
    }
}
