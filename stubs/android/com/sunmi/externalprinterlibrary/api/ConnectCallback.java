/*
 * Stand-in for Sunmi's external printer library ConnectCallback, which no registry serves: the outcome of
 * connectPrinter.
 */
package com.sunmi.externalprinterlibrary.api;

public interface ConnectCallback {
    void onFound();

    void onUnfound();

    void onConnect();

    void onDisconnect();
}
