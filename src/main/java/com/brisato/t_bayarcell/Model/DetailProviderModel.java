/*
 * Holds one nominal entry with five strings: id_Nominal, nominal, teks_kirim, provider and jenis.
 * The constructor sets them, and setters can replace them individually.
 */
package com.brisato.t_bayarcell.Model;

public class DetailProviderModel {
    private String id_Nominal;
    private String nominal;
    private  String teks_kirim;
    private String provider;
    private String jenis;

    public String getId_Nominal() {
        return id_Nominal;
    }

    public void setId_Nominal(String id_Nominal) {
        this.id_Nominal = id_Nominal;
    }

    public String getNominal() {
        return nominal;
    }

    public void setNominal(String nominal) {
        this.nominal = nominal;
    }

    public String getTeks_kirim() {
        return teks_kirim;
    }

    public void setTeks_kirim(String teks_kirim) {
        this.teks_kirim = teks_kirim;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getJenis() {
        return jenis;
    }

    public void setJenis(String jenis) {
        this.jenis = jenis;
    }

    /**
     * The arguments are positional and all Strings, so swapping two still compiles. Nothing is
     * validated, so null or empty values are kept as given.
     */
    public DetailProviderModel(String id_Nominal, String nominal, String teks_kirim, String provider, String jenis) {
        this.id_Nominal = id_Nominal;
        this.nominal = nominal;
        this.teks_kirim = teks_kirim;
        this.provider = provider;
        this.jenis = jenis;
    }
}
