/*
 * Stand-in for Sunmi's external printer library SunmiPrinter, which no registry serves: the kinds of printer.
 */
package com.sunmi.externalprinterlibrary.api;

public enum SunmiPrinter {
    SunmiBlueToothPrinter, SunmiCloudPrinter, SunmiNetPrinter
}
