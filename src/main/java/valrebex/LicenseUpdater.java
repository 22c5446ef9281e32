/*
 * Keeps a local license file current on an Android device. checkLicense tries the four configured
 * download addresses in turn through downloadUpdate. downloadUpdate saves the response to a
 * temporary file, loads both that file and the installed one, and keeps whichever has the higher
 * version code; status strings report the outcome. installLicense instead copies a bundled asset
 * into place when nothing is installed, or when isLocalCurrent finds the bundled copy newer. All
 * paths come from the shared Config2 instance, whose base path must already be set.
 */
package valrebex;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

public class LicenseUpdater {
    /**
     * Takes the shared instance; if none exists yet, it is created here with country "NAZA", which
     * keeps the default settings.
     */
    public Config2 config = Config2.getInstance("NAZA");
    public Activity activity;
    
    
    public LicenseUpdater(Activity activity) {    	
    	this.activity = activity;    		    
    }

    
    /**
     * Returns "00" when the download replaced the installed file, "01" when it was not newer and
     * was deleted, "-31" on a SecurityException while creating the folder or writing, and "-18"
     * for timeouts, any other error, or a download whose version code is 0.
     */
    public String downloadUpdate (String url) {
    	
    	int count;
    	LicenseFile oldLicense, newLicense;
    	File oldLicenseFile, newLicenseFile;
    	String output = "0";
    	
        try {
        	File  dir = new File (config.getBasePath());
            // mkdirs also creates any missing parent folders.
            if (!dir.exists())  {
            	dir.mkdirs();
            }

			URL downloadUrl = new URL(url);
			URLConnection connection =  downloadUrl.openConnection();
			connection.setConnectTimeout(10000);  //10 seconds
			connection.setReadTimeout(10000); //10 seconds
			
			try {
			    connection.connect();
			} catch (SocketTimeoutException socketTimeoutException) {
				//connection time out
				Log.d("Download", "ConnectTimeOut : " + socketTimeoutException.getMessage());
				return "-18";
			}			

			try {
				InputStream inputStream =
				    new BufferedInputStream(connection.getInputStream());
				OutputStream outputStream =
				    new FileOutputStream(config.getBasePath() + "/rdnidlib.cdls");			
				
				byte[] data = new byte[1024];
				
				// Copies in 1 KB chunks until read returns -1, so the whole response body ends up
				// in the temporary .cdls file under the base path.
				while ((count = inputStream.read(data)) != -1)
				    outputStream.write(data, 0, count);
				
				outputStream.flush();
				outputStream.close();          
				inputStream.close();
			} catch (SocketTimeoutException socketTimeoutException) {
				//read time out
				Log.d("Download", "ReadTimeOut : " + socketTimeoutException.getMessage());
				return "-18";
			}			
            
        } catch (SecurityException securityException) {        	
        	//can't write file
			Log.d("Download", "SecurityException : " + securityException.getMessage());
			return "-31";
        } catch (Exception readReplyIOException) {
        	//any other error
			Log.d("Download", "Exception : " + readReplyIOException.getMessage());
            return "-18";
        }        
		   
	    
        oldLicense = new LicenseFile();
        newLicense = new LicenseFile();
	    
	    try {
	    	if (false) {
	    		throw (FileNotFoundException) null;
	    	}
			// The return codes are not used; only the version codes read by loadFile decide the
			// outcome, and a file that fails to load before its version field keeps the default 0.
			newLicense.verifyLicense( config.getBasePath() + "/rdnidlib.cdls", config.getMsSuffix());						
		    
		    oldLicense.verifyLicense (config.getDlsPath(), config.getMsSuffix());
		    
		    int oldVersion = oldLicense.getVersionCode();
		    int newVersion = newLicense.getVersionCode();
		    
		    oldLicenseFile = new File(config.getDlsPath()); 
		    newLicenseFile = new File(config.getBasePath() + "/rdnidlib.cdls");
		    
		    // Example: with the installed version at 5, a downloaded 7 replaces it and gives "00";
		    // a downloaded 5 or 3 is deleted and gives "01".
		    if ( newVersion == 0 ) {
		    	//not a valid file, delete the download
		    	output = "-18";
		    	newLicenseFile.delete();
		    } else if (newVersion > oldVersion) {
		    	oldLicenseFile.delete();             
		    	newLicenseFile.renameTo( new File(config.getDlsPath()));
		    	output = "00";            	
		    } else {
		    	output = "01";
		    	newLicenseFile.delete();
		    }
		    
		} catch (FileNotFoundException fileNotFoundException) {
	    	output = "-18";
			fileNotFoundException.printStackTrace();
		} catch (UnsupportedEncodingException unsupportedEncodingException) {
	    	output = "-18";
	    	unsupportedEncodingException.printStackTrace();
		} catch (OutOfMemoryError outOfMemoryError) {
			outOfMemoryError.printStackTrace();
			output = "-18";			
		} catch (Exception e) {
			output = "-18";
		}
	    return output;
    }
    
    /**
     * Copies the named packaged asset to outFile through copyStream, replacing any existing
     * content, then flushes and closes both streams.
     */
    public final void copyAsset (Context context, String fileName, String outFile) throws IOException {
    	InputStream is = context.getAssets().open(fileName);
        OutputStream os = new FileOutputStream(outFile);
        copyStream (is, os);
        os.flush();        
        os.close();
        is.close();
    }
    
    /**
     * Copies in 5 KB chunks until read returns a count of 0 or less; closing the streams is left
     * to the caller.
     */
    public final void copyStream(InputStream is, OutputStream os) throws IOException {
        final byte[] buffer = new byte[5 * 1024];
        int length;
        while ((length = is.read(buffer)) > 0) {
            os.write(buffer, 0, length);
        }
    }

    /**
     * Returns false when no file is installed, or when the bundled asset has a higher version code
     * than the installed file. In every other case it returns true, including when an exception is
     * caught and ignored. The asset is copied to a scratch file under the base path, compared, and
     * then deleted.
     */
    public final boolean isLocalCurrent () {
        LicenseFile oldLicense;
        LicenseFile newLicense;
        File oldLicenseFile;
        boolean result = true;
        
        try {
        	
		    oldLicense = new LicenseFile();
		    newLicense = new LicenseFile();

		    oldLicenseFile = new File(config.getDlsPath());
		    
		    if ( !oldLicenseFile.exists()) {
		    	return false;
		    }
		    
		    try {
		    	
			    oldLicense.verifyLicense (config.getDlsPath(), config.getMsSuffix());
			    
		        copyAsset (activity, config.getDlsFileName(), config.getBasePath() + "rdnidlib2.dls");
		        newLicense.verifyLicense(config.getBasePath() + "rdnidlib2.dls", config.getMsSuffix());
			} catch (FileNotFoundException fileNotFoundException) {
				fileNotFoundException.printStackTrace();
			} 

		    // The variable is reused for the scratch copy, so the delete below removes that copy
		    // and not the installed file.
		    oldLicenseFile = new File(config.getBasePath() + "rdnidlib2.dls");		    
		    int oldVersion = oldLicense.getVersionCode();
		    int newVersion = newLicense.getVersionCode();
		    oldLicenseFile.delete();
		    
		    if (newVersion > oldVersion) {
		    	result = false; //asset is newer than the installed copy
		    }
		    
		} catch (Exception e) {
		}
	    return result;
    	
    }
    
    /**
     * Copies the bundled asset over the installed path in two cases: always when no file is
     * installed, after deleting the tls file first, and otherwise only when isLocalCurrent reports
     * the asset newer. Copy failures are printed and not passed on.
     */
    public void installLicense() {
        File tlsFile = null;
    	boolean copyAsset = true;

        tlsFile = new File (config.getTlsPath());
    	if (new File (config.getDlsPath()).exists()) {
    		copyAsset = !isLocalCurrent(); 
    	}
    	else {
    		//if dls is not exists then always install
    		//delete tls 
    		tlsFile.delete();
    	}
    	
    	if (copyAsset) {
            try {
                copyAsset (activity, config.getDlsFileName(), config.getDlsPath());
            } catch (IOException e1) {
                e1.printStackTrace();
            }
    	}    	
    }

	/**
	 * Asks the activity's connectivity service; returns true only when an active network exists
	 * and is connected or connecting.
	 */
	public final boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
	
	/**
	 * Returns "1" without trying when config is not marked checked, and "-15" when there is no
	 * network. Otherwise it returns "0", "1", "2" or "3" when the first, second, third or fourth
	 * address installed a newer file, and "100" to "103" when that address's file was not newer.
	 * Any other failure code, such as "-31", is returned at once. Only "-18" leads to one more
	 * pass over all four addresses, after which "-18" is returned.
	 */
	public String checkLicense () {
		String result;

		if (!config.isChecked()) {
			return "1";
		}
	
		// Permitting all operations on this thread lets the blocking network calls below run even
		// on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.permitAll().build();
		StrictMode.setThreadPolicy(policy);
	    
		if (!isNetworkAvailable()) {
			return "-15"; //no connection 
		}

		int i = 0;
		
		while (i < 2) {

				//first get from primary (google)
				result = downloadUpdate(config.getPrimaryUrl());
				
				if ((result.compareTo("00") == 0)) { 
			        return "0";  //activate without show message        
			    } else if ((result.compareTo("01") == 0)) {        	
	        		return "100"; //old version        	
			    }
				
				if (!((result.compareTo("00") == 0) || (result.compareTo("01") == 0))) {
				    //if failed get from mirror update site
				    result = downloadUpdate ( config.getMirrorUrl() ); 				    
				    if (result.compareTo ("00") == 0) {
				    	return "1";
				    } else if (result.compareTo ("01") == 0) {
				    	return "101";
				    }
				}
			    
				if (!((result.compareTo("00") == 0) || (result.compareTo("01") == 0))) {
				    //if failed get from RD update site
				    result = downloadUpdate ( config.getRdUrl() ); 				    
				    if (result.compareTo ("00") == 0) {
				    	return "2";
				    } else if (result.compareTo ("01") == 0) {
				    	return "102";
				    }
				}
				
				
				if (!((result.compareTo("00") == 0) || (result.compareTo("01") == 0))) {
				    //if failed get from license update site
				    result = downloadUpdate ( config.getLicenseUrl() ); 				    
				    if (result.compareTo ("00") == 0) {
				    	return "3";
				    } else if (result.compareTo ("01") == 0) {
				    	return "103";
				    }
				}
				
				///-------- retry only on a technical error
				if (result.compareTo ("-18") != 0) {
					return result;
				}  
			
	    i = i + 1;
		}
		return "-18";
	}

}
