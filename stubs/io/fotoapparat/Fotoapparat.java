/*
 * Stand-in for Fotoapparat 1.x (io.fotoapparat), the camera library. A plain stand-in: the device
 * has a front and a back lens; start() opens the selected one, stop() closes it, and starting with
 * no lens calls the error callback.
 */
package io.fotoapparat;

import android.content.Context;

import io.fotoapparat.error.CameraErrorCallback;
import io.fotoapparat.hardware.CameraException;
import io.fotoapparat.parameter.LensPosition;

public class Fotoapparat {
    private final LensPosition lens;
    private final CameraErrorCallback errorCallback;
    private LensPosition openLens;

    Fotoapparat(LensPosition lens, CameraErrorCallback errorCallback) {
        this.lens = lens;
        this.errorCallback = errorCallback;
    }

    public static FotoapparatBuilder with(Context context) {
        return new FotoapparatBuilder();
    }

    public void start() {
        if (lens == null) {
            errorCallback.onError(new CameraException("No camera"));
            return;
        }
        openLens = lens;
    }

    public void stop() {
        openLens = null;
    }
}
