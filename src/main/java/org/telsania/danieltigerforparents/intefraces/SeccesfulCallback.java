package org.telsania.danieltigerforparents.intefraces;

import com.squareup.picasso.Callback;

/**
 * A Picasso callback where only success needs handling; errors are ignored unless overridden.
 */
public abstract class SeccesfulCallback implements Callback {
    @Override
    public void onError() {
    }
}
