/*
 * Plain station data; zip and callsign start as empty strings, while title, url and icon start
 * null.
 */
package org.telsania.danieltigerforparents.model;

public class Station {
    public String zip = "";
    public String callsign = "";
    public String title;
    public String url;
    public String icon;
}
