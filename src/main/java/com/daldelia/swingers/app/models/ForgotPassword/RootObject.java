/*
 * Wraps the reply's single info object; setInfo lets code attach an Info without parsing.
 */
package com.daldelia.swingers.app.models.ForgotPassword;

import java.io.Serializable;

/**
 * The forgot-password answer: {"info": {"code": 200, "message": "..."}}.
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
