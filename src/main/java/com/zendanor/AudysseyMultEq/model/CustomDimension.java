/*
 * Pairs a model name with a MAC address string in two public mutable fields.
 */
package com.zendanor.AudysseyMultEq.model;

public class CustomDimension {

    public String modelName;
    public String avrMACAddress;

    public CustomDimension(String modelName, String avrMACAddress) {
        this.modelName = modelName;
        this.avrMACAddress = avrMACAddress;
    }
}
