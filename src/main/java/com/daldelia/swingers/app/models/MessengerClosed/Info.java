/*
 * Pairs a string code with a list of CloseList entries. The constructor stores the list reference
 * as passed and getClose_list hands back that same reference, so a caller's edits to the list show
 * up in this object.
 */
package com.daldelia.swingers.app.models.MessengerClosed;

import java.io.Serializable;
import java.util.List;

public class Info implements Serializable {

    private String code;
    private List<CloseList> close_list;

    public Info(String code, List<CloseList> close_list) {
        this.code = code;
        this.close_list = close_list;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<CloseList> getClose_list() {
        return close_list;
    }

    public void setClose_list(List<CloseList> close_list) {
        this.close_list = close_list;
    }
}
