package com.quadetix.genone.pame.model;

/**
 * One device of a place, as listed by load_list_device.
 */
public class DeviceModel {
    public String device_id, device_name, mac, place_id;

    public DeviceModel(String device_id, String device_name, String mac, String place_id) {
        this.device_id = device_id;
        this.device_name = device_name;
        this.mac = mac;
        this.place_id = place_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getMac() {
        return mac;
    }
}
