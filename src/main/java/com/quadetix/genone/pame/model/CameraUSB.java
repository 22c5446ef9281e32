package com.quadetix.genone.pame.model;

/**
 * A USB camera chosen in the camera settings: its product name and the largest preview size it
 * reported, both sizes kept as strings. Gson writes it by field name to
 * Quadetix_config/camera_usb/<product_name>.txt.
 */
public class CameraUSB {
    String product_name;
    String width;
    String height;

    public CameraUSB(String product_name, String width, String height) {
        this.product_name = product_name;
        this.width = width;
        this.height = height;
    }
}
