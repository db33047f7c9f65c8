/* Stand-in for Fotoapparat 1.x's LensPosition (io.fotoapparat.parameter): a camera's lens. */
package io.fotoapparat.parameter;

public enum LensPosition {
    FRONT, BACK
}
