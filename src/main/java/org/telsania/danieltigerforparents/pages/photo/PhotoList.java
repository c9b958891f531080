/*
 * A RecyclerView that only stores the Strategy given to its constructor and adds no behaviour of
 * its own.
 */
package org.telsania.danieltigerforparents.pages.photo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import org.telsania.danieltigerforparents.model.Strategy;

public class PhotoList extends RecyclerView {
    Strategy strategy;

    public PhotoList(Context context, Strategy strategy) {
        super(context);
        this.strategy = strategy;
    }
}
