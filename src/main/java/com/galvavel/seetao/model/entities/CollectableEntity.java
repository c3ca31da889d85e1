/*
 * Entity carrying a collect count and whether the current user collected it.
 */
package com.galvavel.seetao.model.entities;

public class CollectableEntity extends Entity {

    public int collectCount;

    public boolean isUserCollected;
}
