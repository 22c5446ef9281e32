/*
 * Stand-in for Sunmi PayLib's BasicOptV2 service interface, which no registry serves: a type only (the app keeps the
 * handle but calls nothing on it).
 */
package com.sunmi.pay.hardware.aidlv2.system;

public interface BasicOptV2 {
}
