/*
 * Holds one frame's four header values, an optional payload and an optional check value, and
 * serializes them with getBytes. The constructor used decides the shape: the check-value
 * constructor marks the check as present, the data constructor sets the payload and its length,
 * and the no-argument one leaves both out. clone makes a deep copy, including a new payload array.
 */
package valrebex;

public class Packet {

    public int psc;
    public int psi;
    public int pid;
    public int res;
    public int dlen;
    public byte[] data;
    public int check;
    public boolean checkAvailable;

    public Packet() {
        this.psc = 0;
        this.psi = 0;
        this.pid = 0;
        this.res = 0;
        this.dlen = 0;
        this.data = new byte[0];
        this.check = 0;
        this.checkAvailable = false; 
    }
    
    public Packet(int psc, int psi, int pid, int res, int check) {
        this.psc = 0;
        this.psi = 0;
        this.pid = 0;
        this.res = 0;
        this.dlen = 0;
        this.data = new byte[0];
        this.check = 0;
        this.checkAvailable = false;

        this.psc = psc;
        this.psi = psi;
        this.pid = pid;
        this.res = res;
        this.check = check;
        checkAvailable = true;
    }

    /**
     * dlen is taken from data.length, so data must not be null; the array is kept as passed, not
     * copied.
     */
    public Packet(int psc, int psi, int pid, int res, byte[] data) {
        this.psc = 0;
        this.psi = 0;
        this.pid = 0;
        this.res = 0;
        this.dlen = 0;
        this.data = new byte[0];
        this.check = 0;
        this.checkAvailable = false;

        this.psc = psc;
        this.psi = psi;
        this.dlen = data.length;        
        this.pid = pid;
        this.res = res;
        this.data = data;
    }


    /**
     * The layout is psc, psi, pid, res, then a length byte and the payload if the payload is
     * non-empty, then the check byte if present. Each int keeps only its low 8 bits. Example: a
     * 3-byte payload with a check gives 4 + 1 + 3 + 1 = 9 bytes.
     */
    public byte[] getBytes () {
    	byte[] bytes; 
    	
    	//if data contain no data pack packet content in a smaller size
        int length = 4;
        if (data.length != 0) {
        	length = length + 1 + data.length;
        }
        
        if (checkAvailable) { 
        	length++;
        }
        
        bytes = new byte[length];
        
        bytes [0] = (byte)psc;
        bytes [1] = (byte)psi;
        bytes [2] = (byte)pid;
        bytes [3] = (byte)res;
        
      //add package length  1 byte [4]
        int offset = 4;
        if (data.length != 0) {
        	// The length byte holds the low 8 bits of dlen.
        	bytes [offset] = (byte)dlen;
        	offset++;
        
        	System.arraycopy(data, 0, bytes, 4+1, data.length);
        	offset = offset + data.length;
        }
        
        if (checkAvailable) {
        	// The new array is zero-filled, so adding the check leaves just its low byte.
        	bytes[offset] += (byte)check;
        }
        
    	return bytes;	
    }
    
    @Override
    public Packet clone() {
        Packet packet = new Packet();
        packet.psc = psc;
        packet.psi = psi;
        packet.pid = pid;
        packet.res = res;
        packet.dlen = dlen;
        packet.data = new byte[data.length];           
        System.arraycopy(data, 0, packet.data, 0, data.length);
        packet.check = check;
        packet.checkAvailable = checkAvailable;
        return packet;
    }
}
