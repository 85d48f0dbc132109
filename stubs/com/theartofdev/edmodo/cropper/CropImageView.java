// Stand-in for Android Image Cropper's CropImageView (com.theartofdev.edmodo:android-image-cropper):
// only its Guidelines setting, which the app passes to CropImage.activity(...).setGuidelines(...).
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    /** When the crop window's guidelines are shown. */
    public enum Guidelines {
        ON
    }
}
