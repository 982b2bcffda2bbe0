/*
 * Base type of successful answers; it gives the transaction of the request from the response it
 * holds.
 */
package com.dortevex.base.vo;

import com.dortevex.base.network.BaseResponse;

/**
 * An answer posted on the EventBus. Network.NetworkCallBack sets response, on which it has stamped
 * the transaction of the request.
 */
public class BaseVo {
    public BaseResponse response;

    public String transaction() {
        // Null while response has not been set.
        return response == null ? null : response.transaction;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ": " + response;
    }
}
