/*
 * Holds six descriptive values and has no constructor besides the implicit default one, so a new
 * object starts with every String as "" and the int as 0, and is filled through setters.
 */
package com.quadetix.genone.pame.model;

public class USB_CameraModel {
    String ManufacturerNam = "";
    String Version = "";
    String DeviceName = "";
    String ProductName = "";
    /**
     * A value of 0 is also what getVendorId reports before setVendorId is ever called.
     */
    int VendorId = 0;
    String SerialNumber = "";

    public String getManufacturerNam() {
        return ManufacturerNam;
    }

    public void setManufacturerNam(String manufacturerNam) {
        ManufacturerNam = manufacturerNam;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public int getVendorId() {
        return VendorId;
    }

    public void setVendorId(int vendorId) {
        VendorId = vendorId;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        SerialNumber = serialNumber;
    }
}
