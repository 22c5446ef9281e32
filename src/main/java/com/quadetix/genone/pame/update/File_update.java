package com.quadetix.genone.pame.update;

/**
 * The build flavour. "1" is the store build: https to ApiInterface.SERVER_URL pinned to
 * R.raw.my_cert, with the in-app update and the version check. "0" is the KB build: plain http to
 * ApiInterface.KB_URL. The system property pame.update picks it; "0" when unset.
 */
public class File_update {

    public static final String UPDATE = System.getProperty("pame.update", "0");
}
