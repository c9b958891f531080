/*
 * A titled, described group of strategies, kept in the order of the category's id list in the
 * data.
 */
package org.telsania.danieltigerforparents.model;

import java.util.LinkedList;
import java.util.List;

public class Category {
    public Integer id;
    public String title;
    public String gaTitle;
    public String description;
    public List<Strategy> strategies = new LinkedList<>();
}
