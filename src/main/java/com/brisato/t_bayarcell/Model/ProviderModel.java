/*
 * Holds a PROVIDER and JENIS string pair. The constructor sets both, and setters can replace each
 * one. The PROVIDER getter sits above the field declarations, which Java allows.
 */
package com.brisato.t_bayarcell.Model;

public class ProviderModel {
    public String getPROVIDER() {
        return PROVIDER;
    }

    private String PROVIDER;
    private String JENIS;


    public void setPROVIDER(String PROVIDER) {
        this.PROVIDER = PROVIDER;
    }

    public String getJENIS() {
        return JENIS;
    }

    public void setJENIS(String JENIS) {
        this.JENIS = JENIS;
    }

    public ProviderModel(String PROVIDER, String JENIS) {
        this.PROVIDER = PROVIDER;
        this.JENIS = JENIS;


    }
}
