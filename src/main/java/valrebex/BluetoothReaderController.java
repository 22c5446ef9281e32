/*
 * Drives a card reader reached through acsReader. connectDevice attaches the reader's terminal and
 * opens a CardSession, and when the session reports -2 it installs and checks a license before
 * trying once more. The read methods then query that session. instance and cardSession are static
 * and are overwritten by each new controller, and all controllers share the reader objects. For
 * the failures they catch, the read methods return error codes inside their normal result type, as
 * strings starting with "-" or as two-byte marker arrays, instead of throwing.
 */
package valrebex;

import android.app.Activity;
import android.content.Context;

import com.obvario.smartcardio.BluetoothTerminalManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;

public class BluetoothReaderController { 

	public boolean cardReady; 
	public Activity activity; 
    public static final UsbReader usbReader = new UsbReader();
    public static LicenseUpdater licenseVerifier;
	public static final ClassicBtReader classicBtReader = new ClassicBtReader();
	public static final BleReader bleReader = new BleReader();
	public static final AcsReader acsReader = new AcsReader();
	public static BluetoothReaderController instance; 
 
	public String primaryTag = "SATAN";
	public String secondaryTag = "XAMBRA";
	public String tertiaryTag = "EXAMPLE";
	public static CardSession cardSession;
	public Config2 readerConfig;
	public final String libraryName;
	public final String unknownCardInfo = "unknown" + "##########" + " " + "##########" + " " +
			"##########";
	public String lastResponse = unknownCardInfo;
	public Context appContext; 
	/**
	 * Counts connect attempts inside initSession. It goes back to 0 after a success or a
	 * non-retryable code, and is left at 3 after two -2 results.
	 */
	public int attemptCount = 0; 

	public BluetoothReaderController(Activity ctx, String appName) { 
    	cardReady = false;
        this.activity = ctx;
        appContext = activity.getApplicationContext();
		instance = this;
		readerConfig = Config2.getInstance(appName);
		this.libraryName = appName; 
		// The static session is assigned through this, so every controller of this class uses the
		// CardSession of the one built last.
		this.cardSession = new CardSession(appName, readerConfig); 
    } 
    
    // tries to start the session up to two times
    public int initSession(ReaderDevice tmpReader) {  
    	// Trace: a first result of -2 moves to attempt 2, and a second -2 ends the loop with
    	// attemptCount 3 and returns -2, so connect runs at most twice per call. Any other nonzero
    	// result is returned at once without a retry.
    	attemptCount = 1;
    	while(attemptCount <= 2) {
    		 int session = cardSession.connect(appContext, acsReader, tmpReader,
 					readerConfig.isChecked(), readerConfig.getDlsPath(),
 					readerConfig.getMsSuffix());
 			 
 			 if (session == 0) {
 				attemptCount = 0;
 				cardReady = true;
 				return 0;
 			 }
 			 else if(session != -2){
 				attemptCount = 0;
 				return session;  
 			 }
 			 else
 				attemptCount++; 
    	} 
    	return -2;
	}
     
    
    public int connectDevice(ReaderDevice pReaderDevice, BluetoothTerminalManager connection) {   
    	if(pReaderDevice == null)
    		return -3; 
    	// release the terminal if it is already the selected one
    	CardTerminal selectedHead = acsReader.getTerminal();
    	// Terminals are matched by name, and the held terminal is released only when its name
    	// equals that of the requested reader's terminal.
    	if(selectedHead!= null) {
    		CardTerminal selectedHeadForDevice = pReaderDevice.getCardTerminal();
    		if(selectedHead.getName().contentEquals(selectedHeadForDevice 
    			.getName()))
    			acsReader.releaseTerminal();
    	}
		if (acsReader.connect(pReaderDevice.getCardTerminal(), connection)) {
			int session = initSession(pReaderDevice);
			
			if (session == -2)  {
				// Reached only when both attempts inside initSession returned -2. If the license
				// status is one of the eight accepted strings, initSession runs again, which
				// allows up to two more connect calls; any other status leaves session at -2.
				licenseVerifier = new LicenseUpdater(this.activity);
				licenseVerifier.installLicense();
				String licstatus = licenseVerifier.checkLicense();

				if ((licstatus.compareTo("0") == 0) || (licstatus.compareTo("1") == 0) ||
							(licstatus.compareTo("2") == 0) || (licstatus.compareTo("3") == 0) ||
							(licstatus.compareTo("100") == 0) || (licstatus.compareTo("101") == 0) ||
							(licstatus.compareTo("102") == 0) || (licstatus.compareTo("103") == 0)) {
						session = initSession(pReaderDevice);  
					}
				} 
        	return session; 
		} else { 
			// Bluetooth  failed
			return -3;
		} 
    }
  
	// reads the card sections; "-4" when no card is present, "-6" on failure
	public String readData(int dls) { 
		if (cardSession.isCardPresent()) { 
			try { 
				String result = cardSession.readSections(dls); 
				// A result starting with "-" is an error code and does not replace lastResponse,
				// so lastResponse keeps the last good read or unknownCardInfo.
				if(result.startsWith("-")) {
					return result;
				}else { 
					lastResponse = result; 
					return result;  
				}
			} catch (Exception exception) { 
				return "-6";
			}
		} else {
			return "-4";
		}
	} 
    
	/**
	 * Disconnect the card reader.
	 */  
    public void releaseTerminal(){
    	acsReader.releaseTerminal();
    	acsReader.cleanup();
    }  
     // close Open reader internal handle
    
    public    int    resetSession() { 
		// Any exception while disconnecting becomes -5; otherwise the method returns 0.
		try {
			cardSession.disconnect(); 
			
			return 0;
		} catch (Exception e) {
			return -5;
		} 
	}
    
    public String getTerminalInfo(ReaderDevice mReader) {
    	return acsReader.getDeviceAddress(mReader);
    }
    
    
   public    int    getCardStatus(){ 
	   return cardSession.selectApplet();
    }   
   
   public String getCardInfo(ReaderDevice mReader) {
	      return cardSession.readSerial(mReader);
   }   
    
    // 1 when a card is present, -16 when not, -1 on reader error
    public    int    getCardPresence(){ 
    	// Stays -1 when isCardPresent throws CardException, because the empty catch leaves the
    	// value unchanged.
    	int result =-1;
    	
  		try {
  			result = acsReader.getTerminal().isCardPresent() ? 1 : -16;
  		} catch (CardException e) {} 
    		
    	return result ;
    }   
    
	/**
	 * Returns the same codes as readData, but every successful read replaces lastResponse without
	 * checking for a leading "-".
	 */
	public String readCardDetails() {
		if (cardSession.isCardPresent()) {
			try {
				lastResponse = cardSession.readCardId();
				return lastResponse;
			} catch (Exception e) {
				return "-6";
			} 
		}
		return "-4";
	}

	public    byte[]    readRawData(){ 
		  
	    // Reads the whole stream into memory in 16 KiB chunks until read returns -1, and the
	    // try-with-resources closes the stream even after an IOException. A null stream and an
	    // IOException both yield the same two-byte marker. An absent card yields a marker that
	    // differs only in its second byte, so callers must tell markers from real data by their
	    // content.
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

}
