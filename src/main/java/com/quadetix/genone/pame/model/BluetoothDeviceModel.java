package com.quadetix.genone.pame.model;

/**
 * One paired Bluetooth device: its name and MAC address, read directly as fields.
 */
public class BluetoothDeviceModel {
    public String device_name;
    public String device_mac;

    public BluetoothDeviceModel(String device_name, String device_mac) {
        this.device_name = device_name;
        this.device_mac = device_mac;
    }
}
