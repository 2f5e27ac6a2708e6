/*
 * Holds three display strings for one row, the place, the resolver name and the resolved label,
 * all set once by the constructor.
 */
package com.evdenex.inspektors;

public class ListTop {
    public String place = null;
    public String resolverName = null;
    public String resolvedLabel = null;
    public ListTop(String place,String resolverName,String resolvedLabel) {
        this.place = place;
        this.resolverName = resolverName;
        this.resolvedLabel = resolvedLabel;
    }
}
