package org.telsania.danieltigerforparents.utils;

import android.view.View;
import android.view.ViewGroup;

public class ViewSeters {

    /**
     * Sets the view's layout height in pixels and applies it.
     */
    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }
}
