/*
 * Holds one strategy's content, photos and related strategies, plus a visit counter behind its new
 * badge: visit raises the counter up to three and has the application's data save the state, and
 * isNew reads the counter back.
 */
package org.telsania.danieltigerforparents.model;

import java.util.LinkedList;
import java.util.List;

import org.telsania.danieltigerforparents.DanielTigerApplication;

public class Strategy {
    public Integer id;
    public Integer timesVisited = 0;
    public String gaShortTitle;
    public String shortTitle;
    public String longTitle;
    public String[] keywords = new String[0];
    public String videoGUID;
    public int videoLength;
    public List<Link> links;

    public String whatToSay;

    public List<String> hints;

    public List<Media> photos = new LinkedList<>();

    public List<Integer> relatedStrategyIds;
    public List<Strategy> relatedStrategies;

    /**
     * Returns the largest photo id plus one, but never under 2 once a photo exists: ids 3 and 7
     * give 8, ids 0 and 1 give 2, and an empty list gives 1.
     */
    public int getNextPhotoId(){
        if (photos.size() == 0){
            return 1;
        }
        int next = 1;
        for (Media p: photos){
            if (p.id > next){
                next = p.id;
            }
        }

        next++;
        return next;
    }

    public void setTimesVisited(int timesVisited) {
        this.timesVisited = timesVisited;
    }

    // A strategy counts as new until it has been visited three times.
    public void visit(){
        if (timesVisited < 3) {
            timesVisited ++;
            DanielTigerApplication.getData().saveNewStrategiesState();
        }
    }

    public boolean isNew(){
        return !(timesVisited >= 3);
    }
}
