package com.galvavel.seetao.model.entities;

import com.google.gson.Gson;

public class Entity implements UnConfusionable {

    public static final int TYPE_UNKNOWN = 0;

    public static final int TYPE_PROGRAM = 1;

    public static final int TYPE_PLAY_ITEM = 2;

    public static final int TYPE_STILL = 3;

    public static final int TYPE_WEB = 4;

    public static final int TYPE_VOTE = 5;

    /**
     * Type numbers are not contiguous: topic is 9, review is 10, and 6 to 8 have no constant here.
     */
    public static final int TYPE_REVIEW = 10;

    public static final int TYPE_TOPIC = 9;

    public static final int TIME_STATUS_NOT_STARTED = 1;

    public static final int TIME_STATUS_IN_PROGRESS = 2;

    public static final int TIME_STATUS_ENDED = 3;

    /**
     * One Gson instance shared by every entity's toString.
     */
    public static final Gson GSON = new Gson();

    public String id;

    @Override
    public String toString() {
        return GSON.toJson(this);
    }

    /**
     * Only exact class matches count. Subclasses, Activity and any web entity get TYPE_UNKNOWN, so
     * TYPE_WEB is never returned.
     */
    public static int entityTypeForClass(Class clazz) {
        if (clazz == Program.class) return TYPE_PROGRAM;
        if (clazz == Still.class) return TYPE_STILL;
        if (clazz == PlayItem.class) return TYPE_PLAY_ITEM;
        if (clazz == Vote.class) return TYPE_VOTE;
        if (clazz == Review.class) return TYPE_REVIEW;
        if (clazz == Topic.class) return TYPE_TOPIC;
        return TYPE_UNKNOWN;
    }

    /**
     * Called after parsing a json object into an entity object. It is for a complex entity object in subclasses to do
     * recovery operations that are partially done during or depend on parsing.
     *
     * @param jsonStr the original json string for the entity object
     */
    public void afterParse(String jsonStr) {
    }

    public int entityType() {
        return Entity.entityTypeForClass(this.getClass());
    }

    public String globalUniqueId() {
        return globalUniqueId(this);
    }

    /**
     * Example: type 1, id "42" gives "1_42". A null id gives "1_null".
     */
    public static final String globalUniqueId(int type, String id) {
        return type + "_" + id;
    }

    public static final String globalUniqueId(Entity entity) {
        return globalUniqueId(entityTypeForClass(entity.getClass()), entity.id);
    }
}
