/* Stand-in for Fotoapparat 1.x's CameraErrorCallback: told when the camera cannot be used. */
package io.fotoapparat.error;

import io.fotoapparat.hardware.CameraException;

public interface CameraErrorCallback {
    void onError(CameraException e);
}
