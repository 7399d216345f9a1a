/*
 * Wraps the single info object of the reply, with a setter for filling it by hand.
 */
package com.daldelia.swingers.app.models.Login;

import java.io.Serializable;

/**
 * The login and sign-up answer: {"info": {...}}.
 */
public class RootObject implements Serializable {

    private Info info;

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }
}
