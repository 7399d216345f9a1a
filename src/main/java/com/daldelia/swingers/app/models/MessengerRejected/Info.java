/*
 * Pairs a string code with a list of rejected accounts, using CloseList from the closed package as
 * the element type so that both lists carry the same fields. This class shares the simple name
 * Info with classes in other packages, so code using two of them must fully qualify one.
 */
package com.daldelia.swingers.app.models.MessengerRejected;

import com.daldelia.swingers.app.models.MessengerClosed.CloseList;

import java.io.Serializable;
import java.util.List;

public class Info implements Serializable {

    private String code;
    private List<CloseList> rejected_list;

    public Info(String code, List<CloseList> rejected_list) {
        this.code = code;
        this.rejected_list = rejected_list;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<CloseList> getRejected_list() {
        return rejected_list;
    }

    public void setRejected_list(List<CloseList> rejected_list) {
        this.rejected_list = rejected_list;
    }
}
