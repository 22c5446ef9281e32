/*
 * Mutable state for one read: step and offset counters, a 15-byte buffer, two flag/data pairs and
 * a 7 by 4 grid of slots. The constructor creates every slot, each with used false and code 0.
 */
package valrebex;

public class ReaderState {

	public int step;
	
	public int offset;
	
	public byte [] buffer;
	
	public byte flagA = 0;	
	public byte [] dataA;
	
	public byte flagB = 0;
	public byte [] dataB;
	
	public class Slot {
		public boolean used;
		public byte code;
	}
	
	public Slot [] [] slots;
	
	public int index;
	public int count;
	public int length;
	
	public ReaderState() {
		
		slots = new Slot [7] [];
		
	    for (int i = 0; i < 7; i++) {
	    	slots[i] = new Slot [4];  
	    	for (int j = 0; j < 4; j++) {
	    		slots[i][j] = new Slot ();
	    	}
	    }
	    
	    buffer = new byte[15];
	}
}
