/*
 * Application subclass that creates a SettingsStore and a CommandStore once per process start in
 * onCreate. Each of the two lazy fields runs its AppLazyInitializer on first access only.
 */
package com.calberia.rite;

import android.app.Application;

import kotlin.Lazy;
import kotlin.LazyKt;

import unnamed.CommandStore;
import unnamed.SettingsStore;
import unnamed.AppLazyInitializer;

public final class RiteApp extends Application {
    public CommandStore commandStore;
    public final Lazy keystoreUsable = LazyKt.lazy(new AppLazyInitializer(3));
    public final Lazy versionName = LazyKt.lazy(new AppLazyInitializer(4));
    public SettingsStore settings;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Both fields stay null until this runs.
        this.settings = new SettingsStore(this);
        this.commandStore = new CommandStore(this);
    }
}
