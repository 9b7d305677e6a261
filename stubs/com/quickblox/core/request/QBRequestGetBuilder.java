// Stands for the QuickBlox SDK's QBRequestGetBuilder: limit, skip and field rules of a list request.
package com.quickblox.core.request;

import java.util.ArrayList;

public class QBRequestGetBuilder {
    private int limit;
    private int skip;
    private final ArrayList<String[]> rules = new ArrayList<>();

    public int getLimit() { return limit; }
    public void setLimit(int limit) { this.limit = limit; }
    public int getSkip() { return skip; }
    public void setSkip(int skip) { this.skip = skip; }

    public QBRequestGetBuilder addRule(String field, String operator, Object value) {
        rules.add(new String[]{field, operator, String.valueOf(value)});
        return this;
    }
}
