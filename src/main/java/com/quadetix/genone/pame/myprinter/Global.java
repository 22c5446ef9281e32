package com.quadetix.genone.pame.myprinter;

/**
 * Message codes shared by WorkService, WorkThread and the print screens' handlers, plus the
 * connect toasts. A result message carries 1 in arg1 for success and 0 for failure.
 */
public class Global {
    public static final int MSG_WORKTHREAD_SEND_CONNECTBTRESULT = 100005;
    public static final int MSG_WORKTHREAD_SEND_CONNECTUSBRESULT = 100029;
    /** handleCmd: Bundle "parce1" bitmap, "intpara1" paper width in dots. */
    public static final int CMD_POS_PRINTPICTURE = 100108;
    public static final int CMD_POS_PRINTPICTURERESULT = 100109;
    /** Sent to every handler once the work thread is ready. */
    public static final int MSG_ALLTHREAD_READY = 100300;

    public static String toast_success = "เชื่อมต่อสำเร็จ";
    public static String toast_fail = "เชื่อมต่อไม่สำเร็จ";
}
