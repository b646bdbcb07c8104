/*
 * Holds one transaction history row with nine string fields. The constructor fills all of them at
 * once, and setters can replace each one. The class does no parsing or validation, so values such
 * as harga and tanggal stay exactly as the caller supplied them.
 */
package com.brisato.t_bayarcell.Model;

public class HistoryModel {
    /**
     * All nine fields are declared as Strings in a single statement, including those that hold
     * numbers or dates, so any conversion is the caller's job.
     */
    private String no_urut,tanggal,no_tujuan,status_transaksi,harga,provider,keterangan,jenis,vsn;


    public String getNo_urut() {
        return no_urut;
    }

    public void setNo_urut(String no_urut) {
        this.no_urut = no_urut;
    }

    public String getTanggal() {
        return tanggal;
    }

    public void setTanggal(String tanggal) {
        this.tanggal = tanggal;
    }

    public String getNo_tujuan() {
        return no_tujuan;
    }

    public void setNo_tujuan(String no_tujuan) {
        this.no_tujuan = no_tujuan;
    }

    public String getStatus_transaksi() {
        return status_transaksi;
    }

    public void setStatus_transaksi(String status_transaksi) {
        this.status_transaksi = status_transaksi;
    }

    public String getHarga() {
        return harga;
    }

    public void setHarga(String harga) {
        this.harga = harga;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public void setKeterangan(String keterangan) {
        this.keterangan = keterangan;
    }

    public String getJenis() {
        return jenis;
    }

    public void setJenis(String jenis) {
        this.jenis = jenis;
    }

    public String getVsn() {
        return vsn;
    }

    public void setVsn(String vsn) {
        this.vsn = vsn;
    }

    /**
     * Nine positional String parameters, so the call site must keep this exact order. A swap, for
     * example tanggal with no_tujuan, compiles without warning and silently stores the wrong data.
     */
    public HistoryModel(String no_urut, String tanggal, String no_tujuan, String status_transaksi, String harga, String provider, String keterangan, String jenis, String vsn) {
        this.no_urut = no_urut;
        this.tanggal = tanggal;
        this.no_tujuan = no_tujuan;
        this.status_transaksi = status_transaksi;
        this.harga = harga;
        this.provider = provider;
        this.keterangan = keterangan;
        this.jenis = jenis;
        this.vsn = vsn;
    }
}
