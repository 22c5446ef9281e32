package com.quadetix.genone.pame.model;

/**
 * Holder for place_id, header and enable_disable, set by the constructor.
 */
public class ExtensionModel {

    /**
     * All three fields are public; place_id has no getter or setter, so it can only be read or
     * changed through the field itself.
     */
    public String place_id,header,enable_disable;

    public ExtensionModel(String place_id,String header, String enable_disable) {
        this.place_id = place_id;
        this.header = header;
        this.enable_disable = enable_disable;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getEnable_disable() {
        return enable_disable;
    }

    public void setEnable_disable(String enable_disable) {
        this.enable_disable = enable_disable;
    }
}
