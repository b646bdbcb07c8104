/*
 * Holds one deposit history row with the strings Tanggal, Nominal, Bank and Status. The
 * constructor sets them, and setters can replace them later.
 */
package com.brisato.t_bayarcell.Model;

public class HistoriDepositModel {

    private String Tanggal;
    private String Nominal;
    private String Bank;
    private String Status;

    public String getTanggal() {
        return Tanggal;
    }

    public void setTanggal(String tanggal) {
        Tanggal = tanggal;
    }

    public String getNominal() {
        return Nominal;
    }

    public void setNominal(String nominal) {
        Nominal = nominal;
    }

    public String getBank() {
        return Bank;
    }

    public void setBank(String bank) {
        Bank = bank;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    /**
     * The argument order must match the field order, because every parameter is a String and a
     * swap would not be caught.
     */
    public HistoriDepositModel(String tanggal, String nominal, String bank, String status) {
        Tanggal = tanggal;
        Nominal = nominal;
        Bank = bank;
        Status = status;
    }
}
