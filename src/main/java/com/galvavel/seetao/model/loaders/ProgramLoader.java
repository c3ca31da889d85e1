/*
 * Loads a program's detail object and two paged program lists, each through the base loader's GET
 * and JSON parsing.
 */
package com.galvavel.seetao.model.loaders;

import com.galvavel.seetao.model.entities.Program;

import java.util.ArrayList;

public class ProgramLoader extends Loader {

    /**
     * This field is mutable and read only by loadProgram; the two list methods pass a literal 20
     * instead.
     */
    public static int pageSize = 20;

    public void loadProgram(final String id, final Listener<Program> listener) {
        load(urlBuilder.getProgramDetailUrl(id, "0", pageSize), listener, Program.class);
    }

    public void loadLatestPrograms(Listener<ArrayList<Program>> listener, String nextPageToken) {
        String url = urlBuilder.getPreviewProgramListUrl(nextPageToken, 20);
        loadList(url, listener, Program.class);
    }

    public void loadHotPrograms(Listener<ArrayList<Program>> listener, String nextPageToken) {
        String url = urlBuilder.getPassedProgramListUrl(nextPageToken, 20);
        loadList(url, listener, Program.class);
    }
}
