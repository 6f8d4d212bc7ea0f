/*
 * Serializable id-and-name pair; the no-argument constructor leaves both fields null for later
 * assignment.
 */
package com.quavozo.app.api.impl.entity;

import java.io.Serializable;

public class VillageInfo implements Serializable {
    public VillageInfo() {
    }

    public VillageInfo(String villageId, String villageName) {
        this.villageId = villageId;
        this.villageName = villageName;
    }

    public String villageId;
    public String villageName;
}
