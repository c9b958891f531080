/*
 * Single hook for something that runs a search when asked.
 */
package org.telsania.danieltigerforparents.intefraces;

public interface Searchable {
    void onSearch();
}
