/*
 * Static fields shared by every screen in the process. UserFragment fills most of them from the
 * status reply in their undecrypted form. imei_number serves as the preference key for the stored
 * device identifier.
 */
package com.brisato.t_bayarcell.Model;

public class ListUserLoginModel {
    public  static String astatus_login;
    public static String anomor_hp;
    public static String aimei;
    public static String aid_member;
    public static String anama;
    public static String aalamat;
    public static String apin;
    public static String adeposit;
    public static String aid_upline;
    public static String aotp;
    public static String apesan;
    public static String aimage_user;
    public  static  String imei_number;
    public static int status_dibalas;
    public static int status_belumdibalas;
    public static String onesignal_id;
}
