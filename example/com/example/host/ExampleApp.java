package com.example.host;

import android.app.Application;

import com.lanreLio.PayAgents.MiApplicationAgent;
import com.miui.zeus.utils.AppEnv;

/** The example host's Application: what a game's Application does for the bundle. */
public class ExampleApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // The context is set before the pay agent's onCreate runs.
        AppEnv.setContext(this);
        new MiApplicationAgent().onCreate(this);
    }
}
