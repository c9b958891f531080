/*
 * Plain data pair of a display label and a URL, both null until assigned.
 */
package org.telsania.danieltigerforparents.model;

public class Link {
    public String label;
    public String url;
}
