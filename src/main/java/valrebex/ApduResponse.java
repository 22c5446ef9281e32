/*
 * Splits a raw card reply into its data bytes and the two trailing status bytes.
 */
package valrebex;

public class ApduResponse
{
    public int sw1              = 0x00;
    public int sw2              = 0x00;

    public byte[] data = new byte[0];

    /**
     * Only the first length bytes are used, so length must not exceed bsToParse.length. Below 2,
     * data stays empty and both status bytes stay 0. Example: length 5 gives three data bytes, sw1
     * from index 3 and sw2 from index 4.
     */
    public	ApduResponse(byte[] bsToParse,int length){
    	if(length>=2){
    		if(length>2){
    			byte[] dvTmp = new byte[length-2];
    			System.arraycopy(bsToParse, 0, dvTmp, 0, length-2);
    			this.data = dvTmp;
    		}
        	this.sw1 =  bsToParse[length-2] & 0xFF;
	        this.sw2 =  bsToParse[length-1] & 0xFF;
    	}

    }

    public    byte[]   getData()   {   return data;	      }
    public    int      getStatusWord() { return (combineStatus());   }

    /**
     * Example: sw1 0x90 and sw2 0x00 give 0x9000.
     */
    public int combineStatus()
    {  return (sw1<<8) | sw2;      }
}
