package com.taltavik.engine2;

import com.taltavik.riextensions.utilities.KeyValueDictionary;

/**
 * Platform operations PlatformService relies on: showDialog, close for shutdown, and
 * getDeviceModel for the error reports.
 */
public abstract interface PlatformBridge
{
    public abstract int showDialog(String title, String message, String buttonNames[]);

    public abstract void initialize();

    public abstract void close();

    public abstract String getGameName();

    public abstract void trackEvent(String eventName, KeyValueDictionary parameters);

    public abstract String getGameVersion();

    public abstract String getDeviceModel();
}
