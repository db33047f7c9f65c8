/* Stand-in for Fotoapparat 1.x's CameraException: a camera failure. */
package io.fotoapparat.hardware;

public class CameraException extends RuntimeException {
    public CameraException(String message) {
        super(message);
    }
}
