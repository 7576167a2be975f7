package com.prilador.sdk;

import com.prilador.sdk.net.TaskEntity;

/** Keeps an answer as its text: the config, or a tracker's reply. */
public class ClickParser implements TaskEntity.TaskParser {
    @Override
    public Object parse(String body) {
        return body;
    }
}
