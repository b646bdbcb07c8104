/*
 * ActiveAndroid model mapped to the "Pushnotifications" table, storing each push notification's
 * id, title, body and read flag as text columns.
 */
package com.brisato.t_bayarcell.Db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Pushnotifications")
public class Notification extends Model {
    @Column(name = "notifid")
    public String notifid;
    @Column(name = "title")
    public String title;
    @Column(name = "body")
    public String body;
    @Column(name = "read")
    public String read;
}
