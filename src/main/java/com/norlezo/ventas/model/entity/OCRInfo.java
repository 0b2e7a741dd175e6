/*
 * Holds three string values, filled either through the three-argument constructor or through the
 * setters.
 */
package com.norlezo.ventas.model.entity;

public class OCRInfo {

    private String bankName, serieNumber, customerCuit;

    /**
     * Leaves all three values null until the setters run.
     */
    public OCRInfo(){}

    /**
     * Arguments are stored as given, with no null or format checks.
     */
    public OCRInfo(String bankName, String serieNumber, String customerCuit) {
        this.bankName = bankName;
        this.serieNumber = serieNumber;
        this.customerCuit = customerCuit;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getSerieNumber() {
        return serieNumber;
    }

    public void setSerieNumber(String serieNumber) {
        this.serieNumber = serieNumber;
    }

    public String getCustomerCuit() {
        return customerCuit;
    }

    public void setCustomerCuit(String customerCuit) {
        this.customerCuit = customerCuit;
    }
}
