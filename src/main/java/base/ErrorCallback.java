/** Transfer kit (andes.oplus.transmitFileKit) callback: the error side of every request callback. */
package base;

public interface ErrorCallback {
    /**
     * Receives the kit's error code when a request fails.
     */
    void onFailure(int code);
}
