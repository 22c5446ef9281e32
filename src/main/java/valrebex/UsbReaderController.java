/*
 * Runs a USB card reader. The constructor registers a receiver for the permission answer.
 * connectDevice checks that the device is a smart card interface, obtains USB permission when
 * needed, closes any other open reader, opens the chosen one through usbReader and starts the
 * CardSession, trying once more after a license install when the session fails. The read methods
 * then work on the static session, which each new controller replaces, as it also replaces
 * instance. Errors come back inside normal return values: negative ints, strings starting with
 * "-", or two-byte marker arrays.
 */
package valrebex;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class UsbReaderController { 

	public boolean cardReady; 
	public Context appContext;
	public Activity activity; 
    public final UsbManager usbManager;;
    public final PendingIntent permissionIntent;
    /**
     * Written by permissionReceiver and polled by connectDevice; true only means that an answer
     * arrived, not that permission was granted.
     */
    public boolean permissionGranted;
    /**
     * Set to 0 whenever connectDevice switches or reopens a reader; this class writes no other
     * value.
     */
    public int readerState;
    public static final UsbReader usbReader = new UsbReader();
    public static LicenseUpdater licenseVerifier;
	public static final ClassicBtReader classicBtReader = new ClassicBtReader();
	public static final BleReader bleReader = new BleReader();
	public static UsbReaderController instance; 
 
	public String primaryTag = "SATAN";
	public String secondaryTag = "XAMBRA";
	public String tertiaryTag = "EXAMPLE";
	public String unknownLabel = "unknown";
	public boolean enabled = true; 
	public static CardSession cardSession;
	public Config2 readerConfig;
	public final String libraryName;
	public final String unknownCardInfo = unknownLabel + "##########" + " " + "##########" + " " +
			"##########";
	public String lastResponse = unknownCardInfo;  
	  

	public UsbReaderController(Activity activity, String appName) { 
    	cardReady = false;
    	permissionGranted = false;
        readerState = 0; 
        this.activity = activity;
        appContext = activity.getApplicationContext();
        usbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
        
        Intent intent = new Intent("com.android.example.USB_PERMISSION");
        permissionIntent = PendingIntent.getBroadcast(appContext, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);
        IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
		// permissionReceiver is an instance field, so it is initialised before this constructor
		// body runs and is non-null here.
		activity.registerReceiver(permissionReceiver, filter); 
		
		instance = this;
		readerConfig = Config2.getInstance(appName);
		this.libraryName = appName;  
		this.cardSession = new CardSession(appName, readerConfig); 
    } 
    
    public int initSession(ReaderDevice tmpReader) {
		// Makes a single connect attempt and reports every nonzero result as -2, so callers never
		// see the session's own code. cardReady becomes true only on success and is not cleared
		// here on failure.
		int session = cardSession.connect(appContext, usbReader, tmpReader,
				readerConfig.isChecked(), readerConfig.getDlsPath(),
				readerConfig.getMsSuffix());
		if (session == 0)
			cardReady = true;
		else
			return -2; // error available, please try again!

		return 0;
	}
    
	// devTypeUsbOrBT == 1: ask for the USB permission when it is missing
    public int connectDevice(ReaderDevice pReaderDevice, int devTypeUsbOrBT) { 
		UsbDevice device = pReaderDevice.getUsbDevice();
		// check device is not null
		if (device == null)
			return -3;

		// check interface of reader (smart card class)
		int interfaceClass = device.getInterface(0).getInterfaceClass();
		// Only the first interface is checked, so a device whose first interface has another class
		// is refused with -3 even if a later interface is a smart card one.
		if (interfaceClass != UsbConstants.USB_CLASS_CSCID)
			return -3;
    		
		UsbDevice connectedDevice = usbReader.getDevice();
    	
        //check device count more than 0
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList(); 
        // An empty device list returns -3 before any permission request is made.
        if( deviceList.size() <= 0 ){ 
            return -3;
        } 
 
    	// Mode 1 asks the user for permission and blocks the calling thread, polling every 300 ms
    	// until the receiver reports an answer; there is no timeout, so only a permission
    	// broadcast ends the loop. Any other mode never prompts, and refuses a device without
    	// permission unless it is the same object as the one already open.
    	if (devTypeUsbOrBT == 1) {
    		if(!usbManager.hasPermission(device)) {
    			PendingIntent permissionIntent = PendingIntent.getBroadcast(activity,  
		                0, 
		                new Intent("com.android.example.USB_PERMISSION"), 
		                PendingIntent.FLAG_IMMUTABLE
		        );
    			IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
    		    activity.registerReceiver(permissionReceiver,filter);
				permissionGranted = false;
    		    usbManager.requestPermission(device, permissionIntent);
					// wait for response
					while (!permissionGranted) {
						try { 
							Thread.sleep(300L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					// The receiver is unregistered after each wait, and a request that was denied
					// returns -3 here.
					activity.unregisterReceiver(permissionReceiver);
					if (!usbManager.hasPermission(device))	{ 
						return -3;
					}
    		}
    	} 
    	else if ((connectedDevice == null || connectedDevice != device) && !usbManager.hasPermission(device)) {
    		return -3;
    	}
    	 
    	// Three cases follow: a different device is open, the same device is open, or none is
    	// open; equals on UsbDevice decides between the first two.
    	if(connectedDevice != null) { 
            if(!connectedDevice.equals(device)) {
            	readerState = 0; 
            	cardReady = false;
            		// For a different device, the session is first connected with a null reader
            		// and device and the old reader is disconnected, then control falls through to
            		// open the new device below.
            		cardSession.connect(appContext, null, null,
            				readerConfig.isChecked(), readerConfig.getDlsPath(),
            				readerConfig.getMsSuffix());
            	
            		usbReader.disconnect2();
            }else if( connectedDevice.equals(device) ) {
            	cardReady = false; 
            		// The same device is closed out the same way with nulls, then opened again and
            		// its session started, with the same license retry used below.
            		cardSession.connect(appContext, null, null,
            				readerConfig.isChecked(), readerConfig.getDlsPath(),
            				readerConfig.getMsSuffix()); 
            	int session = -2;

					if (usbReader.open(usbManager, device)) {
						session = initSession(pReaderDevice);

						if (session == -2) // error available, please try again!
						{
							licenseVerifier = new LicenseUpdater(this.activity);
							licenseVerifier.installLicense();
							String licstatus = licenseVerifier.checkLicense();

							if ((licstatus.compareTo("0") == 0)
									|| (licstatus.compareTo("1") == 0)
									|| (licstatus.compareTo("2") == 0)
									|| (licstatus.compareTo("3") == 0)
									|| (licstatus.compareTo("100") == 0)
									|| (licstatus.compareTo("101") == 0)
									|| (licstatus.compareTo("102") == 0)
									|| (licstatus.compareTo("103") == 0)) {
								session = initSession(pReaderDevice);
							}
						}

						return session;
					} else {

						// failed to open usb reader
						return -3;
					}
				}
            else {
            	readerState = 0;
            	cardReady = false;
        	}
            // open the reader and start the session
			if (usbReader.open(usbManager, device)) {
				int session = initSession(pReaderDevice);

				// Reached after initSession returned -2. The license is installed and checked, and
				// only the eight listed status strings lead to one more initSession call, whose
				// code is then returned; any other status returns -2.
				if (session == -2) // error available, please try again!
				{
					licenseVerifier = new LicenseUpdater(this.activity);
					licenseVerifier.installLicense();
					String licstatus = licenseVerifier.checkLicense();

					if ((licstatus.compareTo("0") == 0)
							|| (licstatus.compareTo("1") == 0)
							|| (licstatus.compareTo("2") == 0)
							|| (licstatus.compareTo("3") == 0)
							|| (licstatus.compareTo("100") == 0)
							|| (licstatus.compareTo("101") == 0)
							|| (licstatus.compareTo("102") == 0)
							|| (licstatus.compareTo("103") == 0)) {
						session = initSession(pReaderDevice);
					}
				}

				return session;
			} else {

				// failed to open usb reader
				return -3;
			}
       }else {
    	// open the reader and start the session
    	   cardReady = false;
    	   // No reader was open, so the state is cleared before the chosen device is opened.
    	   readerState = 0;
    	   
		if (usbReader.open(usbManager, device)) {
			int session = initSession(pReaderDevice);

			if (session == -2) // error available, please try again!
			{
				licenseVerifier = new LicenseUpdater(this.activity);
				licenseVerifier.installLicense();
				String licstatus = licenseVerifier.checkLicense();

				if ((licstatus.compareTo("0") == 0)
						|| (licstatus.compareTo("1") == 0)
						|| (licstatus.compareTo("2") == 0)
						|| (licstatus.compareTo("3") == 0)
						|| (licstatus.compareTo("100") == 0)
						|| (licstatus.compareTo("101") == 0)
						|| (licstatus.compareTo("102") == 0)
						|| (licstatus.compareTo("103") == 0)) {
					session = initSession(pReaderDevice);
				}
			}

			return session;
		} else {

			// failed to open usb reader
			return -3;
		}
       }
    }
    
    // reads the card sections; "-4" when no card is present, "-6" on failure
    public    String    readData(int dls){
        if(cardSession.isCardPresent()){
            try {
					String result = cardSession.readSections(dls);
					// Results starting with "-" are error codes and leave lastResponse unchanged.
					if (result.startsWith("-")) {
						return result;
					} else {
						lastResponse = result; 
						return result;   
					}
        		 

			} catch (Exception exception) {
				  exception.printStackTrace();
				  return "-6";
			 }
		
    }else{
    	return "-4";
    } 
}
    
    
    /**
	 * Disconnect the card reader.
	 */  
    public void releaseTerminal(){
    	// Only disconnects usbReader; the CardSession is closed by resetSession, not here.
    	usbReader.disconnect2();
    } 
    
     // close Open reader internal handle
    
    public    int    resetSession() {	 
		// Any exception while disconnecting is turned into -5.
		try {
			cardSession.disconnect();
			return 0;
		} catch (Exception e) { 
			  return -5;
		} 
	}
    
    public String getTerminalInfo(ReaderDevice mReader) {
    	return usbReader.toText(mReader);
    }
    
    
   public    int    getCardStatus(){  

    	return cardSession.selectApplet();
    }  
   
   public String getCardInfo(ReaderDevice mReader) {
	      return cardSession.readSerial(mReader);
   }   
    
    // reader status; 0xFF01 is reported as reader not found (-3)
    public    int    getCardPresence(){ 
    	boolean attached = false;
    	if(cardSession.isCardPresent()){
	    	// When a card is present, the session is disconnected before the reader status is
	    	// read, and the applet is selected again afterwards. The selection result is discarded
	    	// and only the status is returned; any status other than 0xFF01, such as 0, comes back
	    	// as it is.
	    	resetSession();
	    	attached = true;
    	}
    	int status = cardSession.getReaderStatus(); 
    	
    	if(attached) {
    		getCardStatus();
    	}
    	
    		if(status == 0xFF01)
    			return -3;
    		else
    			return status; 
    	 
    }   
  
	public String readCardDetails() {
		if (cardSession.isCardPresent()) {
			try {
				// Unlike readData, every successful read replaces lastResponse without checking
				// for a leading "-".
				lastResponse = cardSession.readCardId();
				return lastResponse;
			} catch (Exception e) {
				return "-6";
			} 
		}
		return "-4";
	}
	
	
public    byte[]    readRawData(){ 
	  
    // Same scheme as the Bluetooth controller: the stream is read whole in 16 KiB chunks, a null
    // stream or an IOException gives one two-byte marker, and an absent card gives a marker that
    // differs in its second byte.
    byte[] 	bsRet = null; 
    if(cardSession.isCardPresent()) {
		try (InputStream fi = cardSession.openStream()) { 
				if(fi != null) {  
						ByteArrayOutputStream byteBuf = new ByteArrayOutputStream();
						byte[] bsBuf = new byte[1024 * 16];
						int	   iBuf;
						while( true ) {
							iBuf = fi.read( bsBuf, 0, bsBuf.length );
							if( iBuf == -1 )	break;
							byteBuf.write( bsBuf, 0, iBuf );
						} 
						byteBuf.flush();
						bsRet = byteBuf.toByteArray(); 	
				}else {
					bsRet = new byte[]{(byte)0x45,(byte)0xFB};
				} 
			} catch ( IOException ex ) {
	            ex.printStackTrace();
	            bsRet = new byte[]{(byte)0x45,(byte)0xFB};
	        } 
			return bsRet; 
		 
		}else
			return new byte[]{(byte)0x45,(byte)0xFC};
} 


// USB device permissions
public BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
	// A broadcast with the permission action sets permissionGranted whatever its granted extra
	// holds, while broadcasts with any other action change nothing.
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.android.example.USB_PERMISSION".equals(action)) {
			intent.getBooleanExtra(
				UsbManager.EXTRA_PERMISSION_GRANTED, false
			);
			// any answer ends the wait; the permission is checked afterwards
			permissionGranted = true;
		}
	}
};

}
