/*
 * Holds per-country settings for fetching and storing a license file: file names under a base
 * path, four download addresses tried in turn, fixed cutoff dates and a flags array. The
 * constructor sets the default names and addresses, then for country "CA" swaps in the alternate
 * set held in the ca* and *Ca fields. One shared instance is created lazily by getInstance, so the
 * country passed on the first call applies to every later caller. basePath starts null and must be
 * set through setBasePath before the path getters are used.
 */
package valrebex;

import java.util.Calendar;
import java.util.Date;

public class Config2 {

    public final String country;
    public Date graceDate;
    public Date expiryDate;
    public Date finalDate;
    public boolean [] enabledFlags;

    public String primaryDownloadUrl;
    public String mirrorUrl;
    public String rdUrl;
    public String licenseUrl;
    public String basePath;
    public String dlsFileName = "/rdnidlib.dls";
    public String tlsFileName = "/rdnidlib.tls";
    public String msSuffix = ",MS";
    public String dlkcFileName = "/rdnidlib.dlkc";
    public String tlsFileNameCa = "/rdnidlib.tls";
    public String maSuffix = ",MA";
    public Date checkDate;
    public boolean checked;
    
    public String caPrimaryUrl = "https://docs.google.com/uc?export=download&id=DRIVE_FILE_ID_2";
    public String caMirrorUrl = "https://www.download.mirror-site.example/?id=f7638";
    public String caRdUrl = "https://www.update-portal.example/download/?id=f7638";
    public String caLicenseUrl = "https://www.license-server.example/CULib_DLKC/rdnidlib.dlkc";
    
    /**
     * Builds a local-time Date at midnight; month is 1-based here and is shifted to Calendar's
     * 0-based month, so month 1 becomes Calendar.JANUARY (0).
     */
    public static Date makeDate( int year, int month, int day )
    {
    	Calendar calendar = Calendar.getInstance();
    	calendar.set(Calendar.YEAR, year);
    	calendar.set(Calendar.MONTH, month - 1);
    	calendar.set(Calendar.DAY_OF_MONTH, day );
    	calendar.set(Calendar.HOUR_OF_DAY, 0 );
    	calendar.set(Calendar.MINUTE, 0 );
    	calendar.set(Calendar.SECOND, 0 );
    	calendar.set(Calendar.MILLISECOND, 0 );
    	
    	return calendar.getTime();
    	
    }
    
    /**
     * The field initializers already supply these defaults, and they are assigned again here
     * before the country check.
     */
    public Config2 (String country)
    {
  	
    	this.checked = false;
    	this.primaryDownloadUrl = "https://docs.google.com/uc?export=download&id=DRIVE_FILE_ID_1";
    	this.mirrorUrl = "https://www.download.mirror-site.example/?id=07c16";
    	this.rdUrl = "https://www.update-portal.example/download?id=07c16";
    	this.licenseUrl = "https://www.license-server.example/TDA_DLS/rdnidlib.dls";
    	this.dlsFileName = "/rdnidlib.dls";
    	this.tlsFileName = "/rdnidlib.tls";
    	this.msSuffix = ",MS";
     	this.dlkcFileName = "/rdnidlib.dlkc";
    	this.tlsFileNameCa = "/rdnidlib.tls";
    	this.maSuffix = ",MA";
     	
    	this.graceDate = makeDate( 2021, 10, 30 );
    	this.expiryDate = makeDate( 2021, 11, 30 );
    	this.finalDate = makeDate( 2022, 5, 1 );
    	
    	this.enabledFlags = new boolean[] {true, false, false, false };
    	
       	this.country = country;
       	
    	
     	// compareTo returns 0 only on an exact, case-sensitive match, so "ca" keeps the defaults.
     	if (country.compareTo ("CA") == 0) {    		
     		//CA uses the DLKC license file and its own download URLs
        	this.dlsFileName = dlkcFileName;
        	this.tlsFileName = tlsFileNameCa;
        	this.msSuffix = maSuffix;
        	this.primaryDownloadUrl = caPrimaryUrl;
        	this.mirrorUrl = caMirrorUrl;
        	this.rdUrl = caRdUrl;
        	this.licenseUrl = caLicenseUrl;
     	}	

    }

    /**
     * Shared instance, null until the first getInstance call.
     */
    public static Config2 instance = null; 	       

    
    public String getDlsFileName() {
		return dlsFileName;
	}
    
    /**
     * Joins the two parts with no separator; the file name fields begin with a slash, so basePath
     * should not end with one.
     */
    public String getDlsPath() {
		return ( basePath + dlsFileName);
	}
    public String getTlsPath() {
		return ( basePath + tlsFileName);
	}    

    public Date getGraceDate() {
		return graceDate;
	}

    public Date getExpiryDate() {
		return expiryDate;
	}

    public Date getFinalDate() {
		return finalDate;
	}


    public boolean isChecked() {
		return checked;
	}


	public void setChecked(boolean checked) {
		this.checked = checked;
	}


	public String getBasePath() {
		return basePath;
	}

	/**
	 * For any country other than "CA" a new all-false array is returned each time; only for "CA"
	 * is the stored array itself returned, so changes made by the caller persist.
	 */
	public boolean [] getEnabledFlags() {
		if (this.country.compareTo("CA") != 0)
			return new boolean[] {false, false, false, false };
		return this.enabledFlags;
	}


	public void setCheckDate(Date checkDate) {
		this.checkDate = checkDate;
	}


	public void setDlsFileName(String dlsFileName) {
		this.dlsFileName = dlsFileName;
	}


	public String getMsSuffix() {
		return msSuffix;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}
	public String getPrimaryUrl() {
		return primaryDownloadUrl;
	}
	
	public String getMirrorUrl() {
		return mirrorUrl;
	}
	
	public String getRdUrl() {
		return rdUrl;
	}
	
	public String getLicenseUrl() {
		return licenseUrl;
	}
	
    /**
     * Later calls ignore their country argument and return the instance made by the first call.
     */
    public static Config2 getInstance(String country) {
        if (instance  == null) instance = new Config2(country);
        return instance ;
    }
}
