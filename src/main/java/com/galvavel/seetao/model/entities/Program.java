/*
 * Gson-mapped program with its play items, topics, reviews, stills, activities, episode selections
 * and broadcast channels. After parsing, afterParse rescales playTime and copies the program title
 * and episode into each still, so it must run exactly once per parsed object. The has methods
 * check for null or empty lists before a caller iterates them. indexOfSelections finds this
 * program's position in its own selection list.
 */
package com.galvavel.seetao.model.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Program extends CollectableEntity {

    public static final int CATEGORY_MOVIE = 2;

    @SerializedName("items")
    public ArrayList<PlayItem> playItems;

    public ArrayList<Topic> topics;

    public ArrayList<Review> comments;

    public ArrayList<Still> stills;

    public ArrayList<Activity> activities;

    public Selections programSelection;

    public Channel currentChannel;

    public ArrayList<Channel> channels;

    public Still topStill;

    public int stillCount;

    public ArrayList<Still> simpleStills;

    public String title;

    public int itemCount;

    @SerializedName("thumbUrl")
    public String thumbNailImageUrl;

    @SerializedName("coverImage")
    public String coverImageUrl;

    @SerializedName("time")
    public long playTime;

    public String playUrl;

    @SerializedName("commentCount")
    public int reviewCount;

    public String description;

    public int status;

    public String updateStatus;

    public String episode;

    public boolean enableSpoilerCheck;

    public boolean isScanAvailable;

    public String category;

    /**
     * 在数据库中的 category
     */
    public int categoryId;

    public String tvLogo;

    public String tvName;

    public String recommendTitle;

    public String recommendImageUrl;

    /**
     * Gson keeps this default when the JSON leaves the field out, because the class has a
     * no-argument constructor that runs field initializers.
     */
    public boolean isOnline = true;

    public static class Selections implements UnConfusionable {

        public String updateStatus;

        public ArrayList<Selection> selections;

        public boolean isIndexSelection;

        public static class Selection implements UnConfusionable {

            public String episodeText;

            public String programId;

            public boolean isPreview;

            public String title;

            public String imageUrl;
        }

    }

    public static class Channel implements UnConfusionable {

        public String logoUrl;

        public String name;

        public long time;

        public boolean isPlaying;

        public boolean isFirstPlay;

        public boolean isScanAvailable;
    }

    public boolean hasSelections() {
        return programSelection != null && programSelection.selections != null && programSelection.selections.size() >
                0;
    }

    public boolean hasActivities() {
        return activities != null && activities.size() > 0;
    }

    public boolean hasComments() {
        return comments != null && comments.size() > 0;
    }

    public String getDisplayTitle() {
        // Appends the update status after a space when there is one. For example, title Show and
        // status Ep 3 give Show Ep 3.
        if (updateStatus != null && updateStatus.length() > 0) return title + " " + updateStatus;
        return title;
    }

    @Override
    public void afterParse(String jsonStr) {
        // Multiplies the parsed value by 1000, so 90 becomes 90000. A second call would scale it
        // again.
        playTime = playTime * 1000;
        if (stills != null) {
            int len = stills.size();
            for (int i = 0; i < len; i++) {
                // Each still gets this program's title and episode, so code that holds only a
                // still can show them.
                stills.get(i).programTitle = title;
                stills.get(i).episode = episode;
            }
        }
    }

    /**
     * Get the index of the program in selections, for this program id.
     *
     * @return the index, or 0 if it is not found
     */
    public int indexOfSelections() {
        if (programSelection == null || programSelection.selections == null) return 0;
        int len = programSelection.selections.size();
        Selections.Selection selection;
        for(int i = 0; i < len; i++) {
            selection = programSelection.selections.get(i);
            // Matches on this program's id, which must be non-null. A miss returns 0, the same as
            // a match at the first position.
            if (id.equals(selection.programId)) return i;
        }
        return 0;
    }

}
