/*
 * Serializable holder for a single file path, which lets a media item travel in a Bundle.
 */
package com.zalsabex.wanghuimeeting.model;

import java.io.Serializable;

/**
 * A media file on the device, by its path.
 */
public class BaseMediaModel implements Serializable {
    private String path;

    public BaseMediaModel(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
