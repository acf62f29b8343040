/*
 * An unchecked error that carries an int code, readable both as the public final field and through
 * getCode.
 */
package andes.oplus.transmitFileKit.util.exception;

/**
 * An error of the transfer kit, with the kit's error code.
 */
public class TransmitException extends RuntimeException {
    public final int code;

    public TransmitException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
