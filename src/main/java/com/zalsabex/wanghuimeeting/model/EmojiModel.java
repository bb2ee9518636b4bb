/*
 * Serializable holder pairing an emoji code with a drawable code and a name. The no-argument
 * constructor leaves both codes at -1 and the name empty.
 */
package com.zalsabex.wanghuimeeting.model;

import java.io.Serializable;

public class EmojiModel implements Serializable {
    private int code = -1;
    private int drawableCode = -1;
    private String name = "";

    public EmojiModel() {
    }

    /**
     * Stores the values as given, without checks.
     */
    public EmojiModel(int code, int drawableCode, String name) {
        this.code = code;
        this.drawableCode = drawableCode;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getDrawableCode() {
        return drawableCode;
    }

    public void setDrawableCode(int drawableCode) {
        this.drawableCode = drawableCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
