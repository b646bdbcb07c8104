/*
 * Holds one transfer history row with the strings Tanggal, Nominal, Keterangan and Saldo_akhir.
 * The constructor sets them, and setters can replace them.
 */
package com.brisato.t_bayarcell.Model;

public class HistoriTransferModel {

    private String Tanggal;
    private String Nominal;
    private String Keterangan;
    private String Saldo_akhir;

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


    public String getKeterangan() {
        return Keterangan;
    }

    public void setKeterangan(String keterangan) {
        Keterangan = keterangan;
    }

    public String getSaldo_akhir() {
        return Saldo_akhir;
    }

    public void setSaldo_akhir(String saldo_akhir) {
        Saldo_akhir = saldo_akhir;
    }

    /**
     * Four positional String arguments. Nothing is checked, so nulls and empty strings are stored
     * unchanged.
     */
    public HistoriTransferModel(String tanggal, String nominal, String keterangan, String saldo_akhir) {
        Tanggal = tanggal;
        Nominal = nominal;

        Keterangan = keterangan;
        Saldo_akhir = saldo_akhir;
    }
}
