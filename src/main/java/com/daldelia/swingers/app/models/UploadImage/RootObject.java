package com.daldelia.swingers.app.models.UploadImage;

import java.io.Serializable;

/**
 * The chat picture upload answer: {"info": {"code": "200", "image_data": {"image_id": "..."}}}.
 */
public class RootObject implements Serializable {

    /**
     * Here code arrives as the string "200", not as a number.
     */
    private Info info;

    public Info getInfo() {
        return info;
    }
}
