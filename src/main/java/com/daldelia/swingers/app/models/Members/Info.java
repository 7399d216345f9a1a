/*
 * Holds one members response: a code, up to four member lists (latest, search, online and viewed)
 * and a url_more string. The constructor sets only code, latestmembers, searchmembers and
 * url_more. onlinemembers and viewedmembers stay null until their setters run, so readers must
 * check them for null. Every list is stored and returned by reference, never copied. Another class
 * named Info exists in the Login package, so imports must choose the right one.
 */
package com.daldelia.swingers.app.models.Members;

import java.io.Serializable;
import java.util.List;

public class Info implements Serializable {

    private int code;
    private List<Members> latestmembers;
    private List<Members> searchmembers;
    private String url_more;
    /**
     * onlinemembers and viewedmembers are missing from the constructor, so a freshly constructed
     * Info returns null for both getters.
     */
    private List<Members> onlinemembers;
    private List<Members> viewedmembers;

    public Info(int code, List<Members> latestmembers, List<Members> searchmembers, String url_more) {
        this.code = code;
        this.latestmembers = latestmembers;
        this.searchmembers = searchmembers;
        this.url_more = url_more;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<Members> getLatestmembers() {
        return latestmembers;
    }

    public void setLatestmembers(List<Members> latestmembers) {
        this.latestmembers = latestmembers;
    }

    public List<Members> getSearchmembers() {
        return searchmembers;
    }

    public void setSearchmembers(List<Members> searchmembers) {
        this.searchmembers = searchmembers;
    }

    public List<Members> getOnlinemembers() {
        return onlinemembers;
    }

    public void setOnlinemembers(List<Members> onlinemembers) {
        this.onlinemembers = onlinemembers;
    }

    public String getUrl_more() {
        return url_more;
    }

    public void setUrl_more(String url_more) {
        this.url_more = url_more;
    }

    public List<Members> getViewedmembers() {
        return viewedmembers;
    }

    public void setViewedmembers(List<Members> viewedmembers) {
        this.viewedmembers = viewedmembers;
    }
}
