/*
 * Plain holder for one partner's icon id, user id and head photo.
 */
package com.quavozo.app.api.impl.entity;

public class FightPartners {

    public int iconId;
    public String userId;
    public String headPhoto;
}
