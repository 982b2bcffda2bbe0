/*
 * Base holder for the transaction string that requests and responses carry.
 */
package com.dortevex.base;

public class Transaction {
    public String transaction;

    public Transaction() {
    }

    public Transaction(String transaction) {
        this.transaction = transaction;
    }


}
