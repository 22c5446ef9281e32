package valrebex;

/**
 * Library name and version, reported by describe().
 */
public class LibInfo{
    public String libName = "NALib";
    public String version = "0.1.1302";

    /**
     * Joins the name and version with a space, followed by a fixed notice after '#'.
     */
    public String describe(){
        return(libName + " " + version + "#Copyright Acme Reader Works");
    }
}
