/*
 * Holds one prize claim as points, amount text, payment method and time; TransactionFrag's adapter
 * reads these from Firestore documents and shows each field in a row.
 */
package com.velsavio.earnmoney;

import java.util.Date;

public class RedeemRequestModel {
    private int Points;
    private String Amount;
    private String Method;
    private Date Time;
    /**
     * Firestore needs this no-argument constructor to create instances before filling them through
     * the setters.
     */
    public RedeemRequestModel(){

    }

    public RedeemRequestModel(int points, String amount, String method, Date time) {
        this.Points = points;
        this.Amount = amount;
        this.Method = method;
        this.Time = time;
    }

    public int getPoints() {
        return Points;
    }

    public void setPoints(int points) {
        this.Points = points;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        this.Amount = amount;
    }

    public String getMethod() {
        return Method;
    }

    public void setMethod(String method) {
        this.Method = method;
    }

    public Date getTime() {
        return Time;
    }

    public void setTime(Date time) {
        this.Time = time;
    }
}
