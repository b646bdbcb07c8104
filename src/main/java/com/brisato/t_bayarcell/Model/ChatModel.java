/*
 * Holds one complaint message: date, sender id and name, text, status and reply, as passed to the
 * constructor. Only the date, text, status and reply have getters, and ChatAdapter reads those
 * four.
 */
package com.brisato.t_bayarcell.Model;

public class ChatModel {
    private String tanggal;
    private String id_member;
    private String nama;
    private String pesan;
    private String status;
    private String balasan;

    public String getTanggal() {
        return tanggal;
    }

    public String getPesan() {
        return pesan;
    }

    public String getStatus() {
        return status;
    }

    public String getBalasan() {
        return balasan;
    }

    /**
     * Argument order must match the field order; all six are plain strings with no checks.
     */
    public ChatModel(String tanggal, String id_member, String nama, String pesan, String status, String balasan) {
        this.tanggal = tanggal;
        this.id_member = id_member;
        this.nama = nama;
        this.pesan = pesan;
        this.status = status;
        this.balasan = balasan;
    }
}
