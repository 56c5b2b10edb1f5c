package com.ixbevo.controller.core;

/**
 * What a gamepad told about itself.
 */
public class ControllerInfo {

    private final String id;
    private final String name;
    private final String version;
    private final String mac;
    private final String vendorId;
    private final String productId;
    private final String format;

    public ControllerInfo(String id, String name, String version, String mac, String vendorId,
            String productId, String format) {
        this.id = id;
        this.name = name;
        this.version = version;
        this.mac = mac;
        this.vendorId = vendorId;
        this.productId = productId;
        this.format = format;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMac() {
        return mac;
    }

    public String getVendorId() {
        return vendorId;
    }

    public String getProductId() {
        return productId;
    }
}
