/*
 * Read-only holder for three strings given to the constructor and returned unchanged by the
 * getters; there are no setters and no checks for null or format.
 */
package com.brisato.t_bayarcell.Model;

public class UplineModel {
    private String id_member;
    private String nama;
    private String no_tlp;

    public String getId_member() {
        return id_member;
    }

    public String getNama() {
        return nama;
    }

    public String getNo_tlp() {
        return no_tlp;
    }

    public UplineModel(String id_member, String nama, String no_tlp) {
        this.id_member = id_member;
        this.nama = nama;
        this.no_tlp = no_tlp;
    }
}
