package com.quadetix.genone.pame.print;

/**
 * Goojprt IposPrinter screen. The IposPrinter is, like the MTP-2, a paired Bluetooth printer
 * driven through WorkService, so this screen works exactly as CARPARK_Print_GooJprt_MTP2.
 */
public class CARPARK_Print_GooJprt_IposPrinter extends CARPARK_Print_GooJprt_MTP2 {
}
