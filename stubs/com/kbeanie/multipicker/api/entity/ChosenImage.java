// Stand-in for com.kbeanie.multipicker.api.entity.ChosenImage (kbeanie multipicker, not served on Maven
// Central): an image the user picked or shot, held as the path of its file on this device.
package com.kbeanie.multipicker.api.entity;

public class ChosenImage {

    private String originalPath;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }
}
