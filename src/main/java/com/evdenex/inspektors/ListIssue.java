/*
 * Holds one issue row parsed from the list response: its number, creation date, short description,
 * raw status code and translated status label.
 */
package com.evdenex.inspektors;

public class ListIssue {
    public String issueNumer = null;
    public String date = null;
    public String comment = null;
    public String status = null;
    public String statusTranslated = null;
    public ListIssue(String issueNumer,String date,String comment,String status,String statusTranslated) {
        this.issueNumer = issueNumer;
        this.date=date;
        this.comment = comment;
        this.status = status;
        this.statusTranslated = statusTranslated;
    }
}
