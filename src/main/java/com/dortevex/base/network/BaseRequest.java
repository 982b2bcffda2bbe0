/*
 * Base request whose only data is the transaction string it was built with.
 */
package com.dortevex.base.network;

import com.dortevex.base.Transaction;

public class BaseRequest extends Transaction {
    public BaseRequest(String transaction) {
        super(transaction);
    }
}
