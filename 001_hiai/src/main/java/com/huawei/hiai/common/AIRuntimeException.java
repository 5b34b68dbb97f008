/*
 * Unchecked exception for AI runtime failures, created empty, with a numeric error code placed in
 * its message, or with a message and cause.
 */
package com.huawei.hiai.common;

public class AIRuntimeException extends RuntimeException {
    public AIRuntimeException() {
    }

    public AIRuntimeException(int err) {
        super("got ai rumtime exception,errorCode = " + err);
    }

    public AIRuntimeException(String msg) {
        super(msg);
    }

    public AIRuntimeException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
