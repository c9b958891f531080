/*
 * Plain data holder for an app entry, with its text, icon and store link.
 */
package org.telsania.danieltigerforparents.model;

public class App {
    public String id;
    public String title;
    public String text;
    public String icon;
    public String storeUrl;
}
