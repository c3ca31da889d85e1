/*
 * Reads and replaces a Still by its integer id.
 */
package com.galvavel.seetao.ui;

import com.galvavel.seetao.model.entities.Still;

interface StillChangeMonitor {

    public Still getStill(int stillId);

    public void setStill(int stillId, Still still);
}
