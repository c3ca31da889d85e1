/*
 * Fetches stills: one still's detail by id as an object, or a program's stills from a JSON array
 * as a list, both by GET.
 */
package com.galvavel.seetao.model.loaders;

import com.galvavel.seetao.model.entities.Still;

import java.util.ArrayList;

public class StillLoader extends Loader {

    public void loadStill(String stillId, Listener<Still> listener) {
        load(urlBuilder.getStillDetailUrl(stillId), listener, Still.class);
    }

    public void loadStills(String programId, final Listener<ArrayList<Still>> listener) {
        String url = urlBuilder.getStillListUrl(programId);
        loadList(url, listener, Still.class);
    }
}
