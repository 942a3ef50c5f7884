package com.tencent.util;

/**
 * Stand-in for the device tier switch, which would turn face detail work off on weak devices;
 * with no device list here, no device is held back.
 */
public class DeviceConfig {

    private static final DeviceConfig INSTANCE = new DeviceConfig();

    public static DeviceConfig getInstance() {
        return INSTANCE;
    }

    public boolean isFaceDetailDisabled() {
        return false;
    }
}
