/*
 * Fetches play items: loadPlayItem parses one item's detail object by id, and loadPlayItems parses
 * a program's items from a JSON array into a list.
 */
package com.galvavel.seetao.model.loaders;

import com.galvavel.seetao.model.entities.PlayItem;

import java.util.ArrayList;

public class PlayItemLoader extends Loader {

    public void loadPlayItem(final String itemId, final Listener<PlayItem> listener) {
        String url = urlBuilder.getItemDetailUrl(itemId);
        load(url, listener, PlayItem.class);
    }

    public void loadPlayItems(final String programId, final Listener<ArrayList<PlayItem>> listener) {
        String url = urlBuilder.getItemListUrl(programId);
        loadList(url, listener, PlayItem.class);
    }
}
