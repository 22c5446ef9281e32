/*
 * Callback pair that a printer connection attempt uses to report success or failure.
 */
package com.quadetix.genone.pame.print;

public interface ConnectCallback {

    /**
     * 连接打印机成功回调
     */
    public void onSuccess();

    /**
     * 连接打印机失败回调
     */
    public void onfailed();
}
