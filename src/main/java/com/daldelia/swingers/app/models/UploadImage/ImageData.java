/*
 * Holds the image_id string of an uploaded picture, with a getter and setter.
 */
package com.daldelia.swingers.app.models.UploadImage;

import java.io.Serializable;

public class ImageData implements Serializable {

    private String image_id;

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }
}
