/*
 * Fields common to every server reply: a result code, optional error text and message, plus the
 * transaction inherited from the base class.
 */
package com.dortevex.base.network;

import com.dortevex.base.Transaction;

public class BaseResponse extends Transaction {
    public static final int RES_FAIL = 0;  // 失败
    public static final int RES_OK = 1; // 成功
    public int res_code;
    public String error_message;
    public String message;

    public boolean isSuccess(){
        // Only RES_OK counts as success; a code that was never set stays 0, which equals RES_FAIL.
        return res_code == RES_OK;
    }

    public String errMessage(){
        return error_message != null ? error_message : message;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() +  ": res_code=" + res_code + ", message=" + message;
    }
}
