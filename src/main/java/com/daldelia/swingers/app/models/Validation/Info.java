/*
 * Serializable holder for a list of Validation entries plus an integer code and a url_more string,
 * built in one step by the constructor.
 */
package com.daldelia.swingers.app.models.Validation;

import java.io.Serializable;
import java.util.List;

public class Info implements Serializable{

    private int code;
    private String url_more;
    private List<Validation> users;

    /**
     * Argument order is code, list, url_more; the list is stored in the field users and read back
     * through getValidation.
     */
    public Info(int code, List<Validation> validation, String url_more) {
        this.code = code;
        this.users = validation;
        this.url_more = url_more;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<Validation> getValidation() {
        return users;
    }

    public void setValidation(List<Validation> validation) {
        this.users = validation;
    }

    public String getUrl_more() {
        return url_more;
    }

    public void setUrl_more(String url_more) {
        this.url_more = url_more;
    }


}
