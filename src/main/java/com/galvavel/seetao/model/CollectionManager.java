package com.galvavel.seetao.model;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.TextView;

import com.galvavel.seetao.framework.EventBus;
import com.galvavel.seetao.model.account.AccountManager;
import com.galvavel.seetao.model.account.User;
import com.galvavel.seetao.model.entities.CollectableEntity;
import com.galvavel.seetao.model.entities.Entity;
import com.galvavel.seetao.model.entities.PlayItem;
import com.galvavel.seetao.model.entities.Program;
import com.galvavel.seetao.model.entities.Still;
import com.galvavel.seetao.model.entities.UnConfusionable;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The signed-in user's collections (favourites): the collect toggle of programs, stills and play
 * items, and the three collected lists. A toggle asks for sign-in first, then adds or removes the
 * entity on the server; on success it flips the entity's state and count, shows them on the count
 * view and posts a CollectionChangeEvent on the bus.
 */
public class CollectionManager {

    private static CollectionManager instance;

    /**
     * Entity.globalUniqueId of each entity with a collect request in flight.
     */
    private final HashSet<String> pendingIds = new HashSet<String>();

    public static CollectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new CollectionManager();
        }
        return instance;
    }

    public void toggleCollection(TextView countView, CollectableEntity entity) {
        toggleCollection(countView, entity, null);
    }

    /**
     * The sign-in dialog, if needed, is shown on the count view's activity. Declining sign-in
     * leaves everything as it was and calls no listener.
     */
    public void toggleCollection(final TextView countView, final CollectableEntity entity,
                                 final Loader.Listener<Loader.Status> listener) {
        AccountManager.getInstance().ensureSignedIn(findActivity(countView.getContext()),
                new AccountManager.OnUserLoginListener() {
                    @Override
                    public void onUserLogin(User user) {
                        if (user != null) {
                            sendToggle(countView, entity, listener);
                        }
                    }
                });
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    void sendToggle(final TextView countView, final CollectableEntity entity,
                    final Loader.Listener<Loader.Status> listener) {
        final int type = entity.entityType();
        final String key = Entity.globalUniqueId(type, entity.id);
        final boolean collect = !entity.isUserCollected;
        Loader loader = new Loader();
        String url = collect ? loader.getUrlBuilder().addCollectUrl(type, entity.id)
                : loader.getUrlBuilder().deleteCollectUrl(type, entity.id);

        pendingIds.add(key);
        countView.setEnabled(false);
        loader.load(url, new Loader.Listener<Loader.Status>() {
            @Override
            public void onResult(Loader.Status status) {
                pendingIds.remove(key);
                entity.isUserCollected = collect;
                entity.collectCount += collect ? 1 : -1;
                countView.setText(AppUtils.formatCount(entity.collectCount));
                countView.setSelected(entity.isUserCollected);
                countView.setEnabled(true);
                EventBus.getBus().post(new CollectionChangeEvent(entity));
                if (listener != null) {
                    listener.onResult(status);
                }
            }

            @Override
            public void onError(int errorCode) {
                pendingIds.remove(key);
                countView.setEnabled(true);
                if (listener != null) {
                    listener.onError(errorCode);
                }
            }
        }, Loader.Status.class);
    }

    public boolean isCollecting(int entityType, String id) {
        return pendingIds.contains(Entity.globalUniqueId(entityType, id));
    }

    /**
     * The first page (18 each) of all three lists in one request.
     */
    public void loadCollection(Loader.Listener<CollectionHolder> listener) {
        Loader loader = new Loader();
        loader.load(loader.getUrlBuilder().getCollectListUrl(18), listener, CollectionHolder.class);
    }

    /**
     * fromId is the id of the last entity shown, or "0" for the first page.
     */
    public void loadPrograms(Loader.Listener<ArrayList<Program>> listener, String fromId, int count) {
        Loader loader = new Loader();
        loader.loadList(loader.getUrlBuilder().getCollectListFromUrl(Entity.TYPE_PROGRAM, fromId, count),
                listener, Program.class);
    }

    public void loadStills(Loader.Listener<ArrayList<Still>> listener, String fromId, int count) {
        Loader loader = new Loader();
        loader.loadList(loader.getUrlBuilder().getCollectListFromUrl(Entity.TYPE_STILL, fromId, count),
                listener, Still.class);
    }

    public void loadItems(Loader.Listener<ArrayList<PlayItem>> listener, String fromId, int count) {
        Loader loader = new Loader();
        loader.loadList(loader.getUrlBuilder().getCollectListFromUrl(Entity.TYPE_PLAY_ITEM, fromId, count),
                listener, PlayItem.class);
    }

    public static class CollectionHolder implements UnConfusionable {
        public ArrayList<Program> programs;
        public ArrayList<Still> stills;
        public ArrayList<PlayItem> items;
    }

    /**
     * Posted on EventBus.getBus() after every successful toggle; entity carries the new state.
     */
    public static class CollectionChangeEvent {
        public CollectableEntity entity;

        public CollectionChangeEvent(CollectableEntity entity) {
            this.entity = entity;
        }
    }
}
