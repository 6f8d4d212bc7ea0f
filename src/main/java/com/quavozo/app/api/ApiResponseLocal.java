package com.quavozo.app.api;

/**
 * Reply of a local (on-device) request: only the entity the request produced.
 */
public class ApiResponseLocal<T> {

    /**
     * Stays null until setEntity; this reply carries no status, only the entity.
     */
    private T mEntity;

    public T getEntity() {
        return mEntity;
    }

    public void setEntity(T entity) {
        mEntity = entity;
    }
}
