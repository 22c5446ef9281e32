/*
 * Stand-in for Sunmi PayLib's EMVOptV2 service interface, which no registry serves: a type only (the app keeps the
 * handle but calls nothing on it).
 */
package com.sunmi.pay.hardware.aidlv2.emv;

public interface EMVOptV2 {
}
