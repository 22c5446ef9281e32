/*
 * Stand-in for the lvrenyang printer IO library's IOCallBack, which no registry serves: told when a printer
 * connection (IO) opens or closes.
 */
package com.lvrenyang.io;

public interface IOCallBack {
    void OnOpen();

    void OnClose();
}
