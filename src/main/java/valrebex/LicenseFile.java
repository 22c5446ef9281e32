/*
 * Parses a little-endian binary license file and checks keys against it. loadFile reads, in a
 * fixed order, a header of bytes, counters, a serial, a tag and twenty-one 32-entry integer
 * tables, then recordCount key records of 16 bytes, then marker bytes, a version code, a 32-byte
 * name and a 128-byte block, filling the public fields. verifyLicense loads the file, checks the
 * marker bytes and the product name, and stores the trimmed name in verifiedKey. checkKey then
 * hashes a key together with that name and searches the key records, so it needs a prior load.
 * computeDate turns the sum of dayCounts into a calendar date through splitJulianDay.
 */
package valrebex;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class LicenseFile {

	
	public byte magicE;
	public byte magicX;
	public byte magicF;
	public byte magicZ;	
	
	public int reserved1;
	public int reserved2;
	public int reserved3;
	public int versionCode;
	
	public byte magicV;
	public byte reserved4;
	public byte magicDot;
	public byte reserved5;
	public byte reserved6;	
	
	public byte format;
	public byte subformat;
	public byte flags;
	
	public int major;
	public int minor;
	public int patch;
	public int build;
	
	public int recordCount;
	public int dataVersion;	
	public int extraCount;
	
	/**
	 * Byte size of each key record, and also the number of hash bytes compared per record in
	 * checkKey.
	 */
	public final int recordSize = 16;
	
	public byte [] serial = new byte[16];
	
	public byte [] tag = new byte [7];
	
	public int [] dayCounts = new int [32];
	public int [] table2 = new int [32];
	public int [] table3 = new int [32];
	public int [] table4 = new int [32];
	public int [] table5 = new int [32];
	public int [] table6 = new int [32];
	public int [] table7 = new int [32];
	public int [] table8 = new int [32];
	public int [] table9 = new int [32];
	public int [] table10 = new int [32];
	public int [] table11 = new int [32];
	public int [] table12 = new int [32];
	public int [] table13 = new int [32];
	public int [] table14 = new int [32];
	public int [] table15 = new int [32];
	public int [] table16 = new int [32];
	public int [] table17 = new int [32];
	public int [] table18 = new int [32];
	public int [] table19 = new int [32];
	public int [] table20 = new int [32];
	public int [] table21 = new int [32];
	
	public byte [] expectedName = new byte [32];

	public byte [] keyBlocks;
	
	public byte [] dataBlock = new byte [128];
	
	public String verifiedKey = "";
	public String keyName = "";
	
	/**
	 * Reads the header fields strictly in file order; an IOException, including one from a short
	 * file, is printed and reported as -1, and the fields read before it keep their values.
	 */
	public int readHeader (DataInputStream dataInputStream) {
		
		try {			
			format = dataInputStream.readByte();
			subformat = dataInputStream.readByte();
			flags = dataInputStream.readByte();
			
			major = readIntLE(dataInputStream);
			minor = readIntLE(dataInputStream);
			patch = readIntLE(dataInputStream);
			
			build = readIntLE(dataInputStream);
			recordCount = readIntLE(dataInputStream);
			dataVersion = readIntLE(dataInputStream);
			extraCount = readIntLE(dataInputStream);
			
			dataInputStream.readFully(serial);
			
			dataInputStream.readFully(tag);
			
			// Each table takes 32 four-byte integers, 128 bytes, so the 21 tables take 2688 bytes.
			readTable (dataInputStream, dayCounts);
			readTable (dataInputStream, table2);
			readTable (dataInputStream, table3);
			readTable (dataInputStream, table4);
			readTable (dataInputStream, table5);
			readTable (dataInputStream, table6);
			readTable (dataInputStream, table7);
			readTable (dataInputStream, table8);
			readTable (dataInputStream, table9);
			readTable (dataInputStream, table10);
			readTable (dataInputStream, table11);
			readTable (dataInputStream, table12);
			readTable (dataInputStream, table13);
			readTable (dataInputStream, table14);
			readTable (dataInputStream, table15);
			readTable (dataInputStream, table16);
			readTable (dataInputStream, table17);
			readTable (dataInputStream, table18);
			readTable (dataInputStream, table19);
			readTable (dataInputStream, table20);
			readTable (dataInputStream, table21);		
		}
		
		catch (IOException ex) {
			ex.printStackTrace();
			return -1;
		}
		return 0;
		 
	}
	
	/**
	 * Fills the whole array in place from the stream, one little-endian int per entry; returns -1
	 * on IOException and 0 otherwise.
	 */
	public int readTable(DataInputStream dataInputStream, int [] table ) {
		try {
			for (int i=0; i < table.length; i++)
			{
				table [i] = readIntLE(dataInputStream);
			}
		}
		catch (IOException ex) {
			ex.printStackTrace();
			return -1;
		}
		return 0;
	}

	/**
	 * Converts the hash of key plus verifiedKey back to bytes and compares its first 16 with each
	 * 16-byte record in keyBlocks. Returns 0 on the first full match and -2 when no record
	 * matches. keyBlocks must already be loaded.
	 */
	public int checkKey(String key) {
		
		byte[] md5Hash = HashUtil.hexToBytes(HashUtil.md5Hex((key + verifiedKey)));
		
		// Integer division, so any trailing bytes short of a full record are ignored; after
		// loadFile this equals recordCount.
		int blocks = keyBlocks.length / recordSize ;
		int offset = 0;
		
		for (int i = 0; i < blocks; i++) {
			 
			if ((md5Hash[0] == keyBlocks [offset]) &&
				(md5Hash[1] == keyBlocks [offset+1]) &&
				(md5Hash[2] == keyBlocks [offset+2]) &&
				(md5Hash[3] == keyBlocks [offset+3]) &&
				
				(md5Hash[4] == keyBlocks [offset+4]) &&
				(md5Hash[5] == keyBlocks [offset+5]) &&
				(md5Hash[6] == keyBlocks [offset+6]) &&
				(md5Hash[7] == keyBlocks [offset+7]) &&
	
				(md5Hash[8] == keyBlocks [offset+8]) &&
				(md5Hash[9] == keyBlocks [offset+9]) &&
				(md5Hash[10] == keyBlocks [offset+10]) &&
				(md5Hash[11] == keyBlocks [offset+11]) &&
				
				(md5Hash[12] == keyBlocks [offset+12]) &&
				(md5Hash[13] == keyBlocks [offset+13]) &&
				(md5Hash[14] == keyBlocks [offset+14]) &&
				(md5Hash[15] == keyBlocks [offset+15])) {
					return 0; 
			}

			offset = offset + recordSize;
		}		
		return -2;		
	}
	
	/**
	 * Mutable holder that lets splitJulianDay hand back three values through its arguments.
	 */
	public final class Ref<T>
	{
	    public T value;

	    public Ref(T value)
	    {
	        this.value = value;
	    }
	}	

	/**
	 * Sums all 32 dayCounts entries into one Julian day number and returns local midnight of the
	 * matching Gregorian day.
	 */
	public Date computeDate( ) 
	{
		long julianDays = 0;
		for (int i:dayCounts) 
			julianDays +=i;
		
		Ref<Integer> year = new Ref<Integer>(0);
		Ref<Integer> month = new Ref<Integer>(0);
		Ref<Integer> day = new Ref<Integer>(0);
		
		splitJulianDay (julianDays, year, month, day);
		
		Calendar calendar = new GregorianCalendar (year.value, month.value - 1, day.value);
		return calendar.getTime();
	}
		   
    // converts a Julian day number into a Gregorian year, month and day
    public final void splitJulianDay (long julianDay, Ref<Integer> year, Ref<Integer> month, Ref<Integer> day) 
    {
	    // The offset makes day 1721120 the first day of the count, and months count from March, so
	    // a leap day falls at the end of the year. Trace for 1721120: t=3, century=0,
	    // dayOfCentury=3, yearOfCentury=0, dayOfYear=2, m=0, d=1, giving year 0, month 3, day 1.
	    long t = (julianDay - 1721119) * 4 - 1;
	    long century = t / 146097;
	    long dayOfCentury = (t - 146097 * century) / 4 * 4 + 3;
	    long yearOfCentury = dayOfCentury / 1461;
	    long dayOfYear = (dayOfCentury - 1461 * yearOfCentury + 4) / 4 * 5 - 3;
	    long m = dayOfYear / 153;
	    long d = (dayOfYear - 153 * m + 5) / 5;
	    long y = century * 100 + yearOfCentury;
	    long mm;
	    // m 0 to 9 are March to December; m 10 and 11 are January and February of the next year,
	    // which is why y is incremented.
	    if (m < 10) {
	    	mm = m + 3;
	    } else {
	    	mm = m - 9;
	    	y = y + 1;
	    }
	    
	    year.value = (int)y;
	    month.value = (int)mm;
	    day.value = (int)d;

    }

    /**
     * If loading fails, loadFile's error is returned unchanged. With a non-empty prodName and
     * matching marker bytes, the trimmed stored name must equal prodName, otherwise -1 is
     * returned. With an empty prodName and matching markers, the name is taken from the file. When
     * the call reaches the end, verifiedKey holds the trimmed name that checkKey later appends.
     */
    public int verifyLicense( String fileName, String prodName ) throws FileNotFoundException, UnsupportedEncodingException  {
	
		keyName = "/0";
		int retCode = loadFile(fileName );
		
		if (retCode != 0)
			return retCode;
		
		if (prodName.length() > 0)
		{
			keyName = prodName;
			if (magicE == 0x45 &&
					magicX == 0x58 &&
					magicF == 0x46 &&
					magicZ == 0x5A &&
					magicV == 0x56 &&
					magicDot == 0x2E) 
			{
				// The stored bytes are decoded as US-ASCII and trimmed; trim removes leading and
				// trailing chars up to U+0020, so zero-byte and space padding is dropped.
				if (prodName.compareTo(new String (expectedName, "US-ASCII").trim()) != 0) {					 
					return -1;
				}
			}
			else 
				return retCode;
		}
		else {
			if (magicE != 0x45 ||
						magicX != 0x58 ||
						magicF != 0x46 ||
						magicZ != 0x5A ||
						magicV != 0x56 ||
						magicDot != 0x2E) 
			{
				return retCode;
			} 
			else {
				//try to get license name from file
				prodName = new String (expectedName, "US-ASCII");
				keyName = prodName.trim();
			}			 	
		}		
		
		verifiedKey = prodName.trim();
		
			
		return retCode;
	
    }
	
    public LicenseFile () {
	    
	}
    
    public int getVersionCode() {
		return versionCode;
	}

    /**
     * Reads four single bytes, lowest first, so 0x10 0x00 0x00 0x00 gives 16.
     */
    public int readIntLE(DataInputStream in) throws IOException {
		int b1 = in.read();
		int b2 = in.read();
		int b3 = in.read();
		int b4 = in.read();
		
		return (b4 << 24) + (b3 << 16) + (b2 << 8) + (b1 << 0);
	}

    /**
     * Reads every section in fixed order. The keyBlocks size depends on recordCount, so the header
     * must be read first. Any IOException, including a missing file or an early end of file, gives
     * -1.
     */
    public int loadFile(String fileName ) {
		try {
			DataInputStream dataInputStream = new DataInputStream( new BufferedInputStream( new FileInputStream( fileName ) ) );
			
			if (readHeader ( dataInputStream) != 0) return -1;			

			// recordCount records of recordSize bytes each, so 3 records take 48 bytes.
			keyBlocks = new byte [recordCount * recordSize];
			dataInputStream.readFully(keyBlocks);		
			
			magicE = dataInputStream.readByte ();
			magicX = dataInputStream.readByte ();
			magicF = dataInputStream.readByte ();
			magicZ = dataInputStream.readByte ();
			
			reserved1 = readIntLE (dataInputStream);
			reserved2 = readIntLE (dataInputStream);
			reserved3 = readIntLE (dataInputStream);
			versionCode= readIntLE (dataInputStream);
			
			magicV = dataInputStream.readByte();
			reserved4 = dataInputStream.readByte();
			magicDot = dataInputStream.readByte();
			reserved5 = dataInputStream.readByte();
			reserved6 = dataInputStream.readByte();
			
			dataInputStream.readFully(expectedName);
			
			dataInputStream.readFully(dataBlock);
			
		} catch (IOException ex) {
			ex.printStackTrace();
			return -1;
		}
	return 0;
	}
	

}
