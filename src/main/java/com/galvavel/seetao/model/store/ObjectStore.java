package com.galvavel.seetao.model.store;

import android.content.Context;

import com.galvavel.seetao.model.entities.Entity;
import com.galvavel.seetao.utils.FileUtils;

import java.io.File;

/**
 * A small persistent key → object store. Each object is kept as Gson JSON in its own file under
 * the app's files dir, so it outlives the process. init runs once at the app's start.
 */
public class ObjectStore {

    private static File dir;

    public static void init(Context context) {
        dir = new File(context.getApplicationContext().getFilesDir(), "object_store");
        dir.mkdirs();
    }

    /**
     * Returns null when nothing has been stored under key.
     */
    public static <T> T load(String key, Class<T> cls) {
        String json = FileUtils.readFileToString(new File(dir, key));
        return json == null ? null : Entity.GSON.fromJson(json, cls);
    }

    public static void save(String key, Object value) {
        FileUtils.writeStringToFile(new File(dir, key), Entity.GSON.toJson(value));
    }
}
