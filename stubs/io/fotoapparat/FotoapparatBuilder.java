/*
 * Stand-in for Fotoapparat 1.x's builder (io.fotoapparat.FotoapparatBuilder): picks the lens from
 * the stand-in device's lenses.
 */
package io.fotoapparat;

import java.util.Arrays;

import io.fotoapparat.error.CameraErrorCallback;
import io.fotoapparat.parameter.LensPosition;
import io.fotoapparat.parameter.selector.SelectorFunction;
import io.fotoapparat.view.CameraView;

public class FotoapparatBuilder {
    private SelectorFunction<LensPosition> lensSelector;
    private CameraErrorCallback errorCallback;

    /**
     * Ignores the view; Fotoapparat renders the preview into it.
     */
    public FotoapparatBuilder into(CameraView view) {
        return this;
    }

    public FotoapparatBuilder lensPosition(SelectorFunction<LensPosition> selector) {
        this.lensSelector = selector;
        return this;
    }

    public FotoapparatBuilder cameraErrorCallback(CameraErrorCallback callback) {
        this.errorCallback = callback;
        return this;
    }

    public Fotoapparat build() {
        // Offers all lenses; Fotoapparat, only the device's.
        LensPosition lens = lensSelector.select(Arrays.asList(LensPosition.values()));
        return new Fotoapparat(lens, errorCallback);
    }
}
