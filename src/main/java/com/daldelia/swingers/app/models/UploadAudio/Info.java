package com.daldelia.swingers.app.models.UploadAudio;

import java.io.Serializable;

/**
 * The "info" of the voice upload answer: {"code": 200, "file_name": "..."}.
 */
public class Info implements Serializable {

    /**
     * file_name holds the answer's "file_name". code is read in but has no getter.
     */
    private int code;
    private String file_name;

    public String getFile_name() {
        return file_name;
    }
}
