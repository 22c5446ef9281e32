/*
 * Stand-in for Sunmi PayLib's PinPadOptV2 service interface, which no registry serves: a type only (the app keeps the
 * handle but calls nothing on it).
 */
package com.sunmi.pay.hardware.aidlv2.pinpad;

public interface PinPadOptV2 {
}
