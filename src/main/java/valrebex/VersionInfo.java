/*
 * Holds fixed version text, a prefix and a number, plus four module codes, all exposed through
 * getters; getModuleCodes returns the stored array itself, so callers can change its entries.
 */
package valrebex;

public class VersionInfo {
	
    public final String versionPrefix = "V";
    public final String versionNumber = "R1.03";
    public final String [] moduleCodes = new String [] {"AR01", "AR02", "AR03", "AR04"};

    public String [] getModuleCodes () {
    	return moduleCodes;
    }
    
    public String getVersionNumber () {
    	return versionNumber;
    }
    
    public String getVersionPrefix () {
    	return versionPrefix;
    }
	
}
