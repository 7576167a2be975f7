package com.prilador.sdk.entity;

import java.io.Serializable;

/** One line of the flying words shown over a video: the text (w) and its colour (c, like #ffffffff). */
public class WordsEntity implements Serializable {
    /**
     * Both fields are final, so an entry never changes once built.
     */
    private final String w;
    private final String c;

    public WordsEntity(String w, String c) {
        this.w = w;
        this.c = c;
    }

    public String getW() {
        return w;
    }

    public String getC() {
        return c;
    }
}
