/*
 * Gives an app one facade object for the reader library. The constructor builds a ReaderManager
 * bound to the given Activity under the name "NA". Every method except getSoftwareInfoNA forwards
 * to a single ReaderManager call and returns that call's int code unchanged. The listener passed
 * to setListenerNA becomes ReaderManager's callback, and its interface declares methods that
 * receive result data together with a result code.
 */
package rd.nalib;

import android.app.Activity;

import valrebex.LibInfo;

public class NA {
    private Activity activity;
    /**
     * Created once in the constructor and used by every forwarding method.
     */
    public ReaderManager lib;

    public NA(Activity context){
        this.activity = context;
        lib = new ReaderManager(this.activity,"NA");
   }
    
    //National ID Reference Library part
    public int openLibNA(String lk){
        return lib.openLibrary(lk);
    }

    public int selectReaderNA(String reader){
        return lib.selectReader(reader);
    }

    public int closeLibNA(){
        return lib.closeLibrary();
    }

    public void setListenerNA(ResponseListener listener)
    {
        lib.setCallback(listener);
    }

    public int getReaderListNA(int readers){
        return lib.listReadersAsync(readers);
    }

    public int getRidNA(byte[] data){
        return lib.readCardData(data);
    }

    public int connectCardNA(){
        return lib.checkReaderStatus();
    }

        // software version is written to status[0]
    public int getSoftwareInfoNA(String[] status){
        // Builds a fresh LibInfo on each call. status must be non-null with at least one element,
        // and the method returns 0 whatever LibInfo reports.
        LibInfo libv = new LibInfo();
      status[0] = libv.describe();
        return 0;
    }

    public int getReaderInfoNA(String[] status){
        return lib.getReaderInfo(status);
    }

    public int getLicenseInfoNA(String[] status){
        return lib.getLibraryInfo(status);
    }

    public int getNIDNumberNA(){
        return lib.readNidNumber();
    }

    public int getNIDPhotoNA(){
        return lib.readNidPhoto();
    }

    public int getNIDTextNA(){
        // The no-argument form passes language 0, so it behaves exactly like getNIDTextNA(0).
        return lib.readNidTextMasked(0);
    }
        public int getNIDTextNA(int Language) {
        return lib.readNidTextMasked(Language);
    }

    public int disconnectCardNA(){
        return lib.abortReader();
    }

    public int deselectReaderNA(){
        return lib.disconnectReader();
    }

    public int setPermissionsNA(int mode){
        return lib.setMode(mode);
    }

    public int getCardStatusNA(){
        return lib.getReaderError();
    }

    public int updateLicenseFileNA(){
        return lib.updateLicenseFile();
    }
}
