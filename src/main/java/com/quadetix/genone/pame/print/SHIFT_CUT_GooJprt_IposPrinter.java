package com.quadetix.genone.pame.print;

/**
 * Goojprt IposPrinter screen. The IposPrinter is, like the MTP-2, a paired Bluetooth printer
 * driven through WorkService, so this screen works exactly as SHIFT_CUT_GooJprt_MTP2.
 */
public class SHIFT_CUT_GooJprt_IposPrinter extends SHIFT_CUT_GooJprt_MTP2 {
}
