/*
 * Callbacks for the app's taps: a song with a label, a category, taking a photo for a strategy,
 * and opening a photo.
 */
package org.telsania.danieltigerforparents.intefraces;

import org.telsania.danieltigerforparents.model.Category;
import org.telsania.danieltigerforparents.model.Media;
import org.telsania.danieltigerforparents.model.Strategy;

public interface ClickListener {
    void onSongClick(Strategy strategy, String label);

    void onCategoryClick(Category category);

    void onTakePhoto(Strategy strategy);

    void onPhotoClick(Media media);
}
