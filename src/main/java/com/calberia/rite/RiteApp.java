package com.calberia.rite;

import android.app.Application;

import unnamed.CommandStore;
import unnamed.SettingsStore;
import unnamed.o91;
import unnamed.rk;

public final class RiteApp extends Application {
    public CommandStore commandStore;
    public final o91 firstLazy = new o91(new rk(3));
    public final o91 secondLazy = new o91(new rk(4));
    public SettingsStore settings;

    @Override
    public final void onCreate() {
        super.onCreate();
        this.settings = new SettingsStore(this);
        this.commandStore = new CommandStore(this);
    }
}
