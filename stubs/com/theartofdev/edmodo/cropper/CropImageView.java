/*
 * Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper). The app
 * never shows the view itself; it only names its options when it starts the crop, so only those
 * options are here.
 */
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    /** When the crop window shows its guidelines. */
    public enum Guidelines {ON}

    /** The shape of the crop: a rectangle, or an oval with transparent corners. */
    public enum CropShape {RECTANGLE, OVAL}
}
