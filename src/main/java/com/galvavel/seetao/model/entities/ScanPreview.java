/*
 * Groups program previews into a currently playing list and an upcoming list. Null-tolerant
 * helpers let callers count or test either list without first checking it for null.
 */
package com.galvavel.seetao.model.entities;

import java.util.ArrayList;

public class ScanPreview implements UnConfusionable {
    /** 正在播放的节目 */
    public ArrayList<ProgramPreview> playingPrograms;

    /** 即将要播放的节目 */
    public ArrayList<ProgramPreview> previewPrograms;

    /**
     * Returns 0 for a null list as well as for an empty one, so a count of 0 cannot tell those two
     * cases apart.
     */
    public int getPlayingProgramsCount() {
        return playingPrograms == null ? 0 : playingPrograms.size();
    }

    public int getPreviewProgramsCount() {
        return previewPrograms == null ? 0 : previewPrograms.size();
    }

    /**
     * Same result as checking that the count is above zero: false for both a null and an empty
     * list.
     */
    public boolean hasPlayingPrograms() {
        return playingPrograms != null && playingPrograms.size() > 0;
    }

    public boolean hasPreviewPrograms() {
        return previewPrograms != null && previewPrograms.size() > 0;
    }

    public static class ProgramPreview implements UnConfusionable {
        /** 是否正在播放 */
        public boolean isPlaying;

        /** 电视台台标 */
        public String tvLogo;

        /** 电视台名称 */
        public String tvName;

        /** 节目名称 */
        public String programTitle;

        /** 播放时间 */
        public long time;

        /** 进入节目的 url */
        public String url;

    }
}
