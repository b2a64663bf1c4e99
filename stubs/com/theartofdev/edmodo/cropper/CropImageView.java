// Stand-in for android-image-cropper's CropImageView (not served here): only its option enums,
// which the crop request carries to the stand-in CropImageActivity.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    public enum CropShape {
        RECTANGLE, OVAL
    }

    /** When the crop window shows its rule-of-thirds lines. */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
