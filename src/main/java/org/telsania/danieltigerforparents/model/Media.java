package org.telsania.danieltigerforparents.model;

import java.util.Date;

/**
 * A photo or video taken for a strategy, stored in the app's files dir under filename.
 */
public class Media {
    public enum MediaType {PICTURE, VIDEO}

    public int id;
    public MediaType type = MediaType.PICTURE;
    public String filename;
    public Date dateTaken;
    public int orientation;
    public int width;
    public int height;
    public Strategy strategy;
}
