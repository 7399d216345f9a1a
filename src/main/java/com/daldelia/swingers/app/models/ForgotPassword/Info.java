/*
 * Holds the code and message of the forgot-password reply's info object, read through getters.
 */
package com.daldelia.swingers.app.models.ForgotPassword;

import java.io.Serializable;

public class Info implements Serializable {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
