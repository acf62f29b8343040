// Stand-in for the vendor compat library's exception for a platform call that failed.
package com.oplus.compat.support.exception;

public class CompatException extends Exception {
    public CompatException(String message) {
        super(message);
    }

    public CompatException(Throwable cause) {
        super(cause);
    }
}
