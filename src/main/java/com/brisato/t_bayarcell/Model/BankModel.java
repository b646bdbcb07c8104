/*
 * Holds one bank account entry with the fields Bank, NoRek and an. All three are strings set by
 * the constructor and replaceable through setters that do no checking.
 */
package com.brisato.t_bayarcell.Model;

public class BankModel {
    private String Bank;
    private String NoRek;
    private String an;

    public String getBank() {
        return Bank;
    }

    public void setBank(String bank) {
        Bank = bank;
    }

    public String getNoRek() {
        return NoRek;
    }

    public void setNoRek(String noRek) {
        NoRek = noRek;
    }

    public BankModel(String bank, String noRek, String an) {
        Bank = bank;
        NoRek = noRek;
        this.an = an;
    }

    public String getAn() {
        return an;
    }

    public void setAn(String an) {
        this.an = an;
    }
}
