package com.alritra.gamesdk.pay.model;

/**
 * What the card pay dialog collects.
 */
public class CardInfo {
    public String account;
    public String password;
    public String amount;
}
