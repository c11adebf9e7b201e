// Stand-in for PictureSelector's LocalMedia (PictureSelector 2.x): a picked file.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String compressPath;

    public LocalMedia(String compressPath) {
        this.compressPath = compressPath;
    }

    /**
     * The picked image compressed to a JPEG file, or null when compression was not asked for.
     */
    public String getCompressPath() {
        return compressPath;
    }
}
