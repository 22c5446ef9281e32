/*
 * Contract for a printer link: raw byte buffers go out and come in, and connect reports through
 * the external printer library's ConnectCallback, not through this package's interface of that
 * name.
 */
package com.quadetix.genone.pame.print;

import android.content.Context;

public interface Control {

    /**
     *
     * 数据发送
     *
     */
    public int sendData(byte[] buf);

    /**
     *
     * 接受数据
     *
     */
    public int recvData(byte[] buf);

    /**
     *
     * 连接打印机
     *
     */
    public void connect(Context activity, com.sunmi.externalprinterlibrary.api.ConnectCallback connectCallback);

    /**
     *
     * 断开打印机
     *
     */
    public void disconnect(Context activity);

}
