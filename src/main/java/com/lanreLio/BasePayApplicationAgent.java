package com.lanreLio;

import android.app.Application;
import android.content.Context;

/** The part of a pay agent that the host's Application forwards to. */
public abstract class BasePayApplicationAgent {
    public abstract void attachBaseContext(Application app, Context base);

    public abstract void onCreate(Application app);

    public abstract int getPayType();
}
