/*
 * Error answer that carries a status code and a message along with the transaction and event class
 * name, so subscribers can match it to the request that failed.
 */
package com.dortevex.base.vo;

/**
 * A refused or failed request, posted on the EventBus with the transaction of the request and the
 * name of the vo that a success would have posted.
 */
public class ErrorVo<T> {
    public String transaction;
    public String event_class_name;
    public int code;
    public String message;

    public ErrorVo(String transaction, String event_class_name, int code, String message) {
        this.transaction = transaction;
        this.event_class_name = event_class_name;
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        // Every field is printed, including a null transaction or message, which shows as "null".
        return "ErrorVo: transaction=" + transaction + ", event=" + event_class_name + ", code=" + code + ", message=" + message;
    }
}
