/*
 * A serializable holder for one ad action, filled through its setters; only the link has a getter.
 */
package com.fennera.tsu.dao;

import java.io.Serializable;

/**
 * One action of an external ad: its type and the link it opens.
 */
public class Action implements Serializable {

    private String type;
    private String link;

    public void setType(String type) { this.type = type; }

    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
}
