/*
 * Serializable chat recipient with an id and a display name. The no-argument form builds the
 * everyone entry, with id 0 and the localized all-members label.
 */
package com.zalsabex.wanghuimeeting.model;

import com.base.util.ResValue;

import java.io.Serializable;

/**
 * A chat receiver. Id 0 stands for everyone and is the default.
 */
public class ReceiverModel implements Serializable {
    private long id = 0;
    private String name;

    public ReceiverModel() {
        // The label is read from resources when the object is built, so it keeps the language in
        // use at that moment.
        name = ResValue.getString(com.R.string.act_menu_dst_name_all);
    }

    public ReceiverModel(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
