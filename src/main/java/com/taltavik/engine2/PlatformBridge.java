package com.taltavik.engine2;

import com.taltavik.riextensions.utilities.KeyValueDictionary;

/**
 * Platform operations PlatformService relies on: execute for runProcess, close for shutdown, and
 * getPlatformName for getDeviceId.
 */
public abstract interface PlatformBridge
{
    public abstract int execute(String pAbsoluteProcess, String pWorkingDir, String args[]);

    public abstract void initialize();

    public abstract void close();

    public abstract String getVersion();

    public abstract void trackEvent(String pEventName, KeyValueDictionary pArgs);

    public abstract String getDeviceId();

    public abstract String getPlatformName();
}
