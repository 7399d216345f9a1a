/*
 * Serializable holder pairing a String code with an ImageData object; having no constructor, both
 * fields stay null until their setters run.
 */
package com.daldelia.swingers.app.models.UploadImage;

import java.io.Serializable;

public class Info implements Serializable {

    private String     code;
    private ImageData image_data;

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ImageData getImage_data() {
        return this.image_data;
    }

    public void setImage_data(ImageData image_data) {
        this.image_data = image_data;
    }

}
