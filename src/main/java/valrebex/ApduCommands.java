/*
 * Holds the fixed command byte arrays sent to the card, each a public static array that every
 * caller shares, plus two arrays that list read commands in a fixed order. Every read command is
 * seven bytes long and differs from the others only in its third, fourth and seventh bytes. The
 * select commands are thirteen bytes, and the escape and get-response commands are four. Because
 * the arrays are mutable and shared, writing into an element changes it for every later user, so
 * callers build their own arrays rather than edit these.
 */
package valrebex;

public class ApduCommands {
	
	/**
	 * Thirteen bytes; SELECT_APPLET_ALT matches it in length and in its first nine bytes and
	 * differs only in the bytes after them.
	 */
	public static final byte [] SELECT_APPLET =
		{ ( byte ) 0x00, ( byte ) 0xA4, 0x04, 0x00, 0x08, ( byte ) 0xA0, 0x00,
			0x00, 0x00, 0x54, 0x48, 0x00, 0x01 };

		/**
		 * Only four bytes, with no trailing fields, unlike the seven-byte read commands.
		 */
		public static final byte [] GET_RESPONSE =
		{ ( byte ) 0x00, ( byte ) 0xC0, 0x00, 0x00 };

		/**
		 * READ_CID_ALT holds identical bytes in a separate array, so a reference comparison of the
		 * two gives false while Arrays.equals gives true.
		 */
		public static final byte [] READ_CID =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x00, 0x04, 0x02, 0x00, 0x0D };

		public static final byte [] READ_BLOCK_17 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x00, 0x11, 0x02, 0x00, 0x64 };

		public static final byte [] READ_BLOCK_117 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x00, 0x75, 0x02, 0x00, 0x64 };

		public static final byte [] READ_BLOCK_217 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x00, ( byte ) 0xD9, 0x02, 0x00, 0x08 };
	
		public static final byte [] READ_BLOCK_0 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x00, 0x00, 0x02, 0x00, 0x04 };

		public static final byte [] READ_BLOCK_4 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x00, 0x04, 0x02, 0x00, ( byte ) 0xFF };

		public static final byte [] READ_BLOCK_259 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x01, 0x03, 0x02, 0x00, 0x76 };

		public static final byte [] READ_BLOCK_5497 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x15, 0x79, 0x02, 0x00, ( byte ) 0xAE };

		public static final byte [] READ_BLOCK_379 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x01, 0x7B, 0x02, 0x00, ( byte ) 0xFF };

		public static final byte [] READ_BLOCK_634 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x02, 0x7A, 0x02, 0x00, ( byte ) 0xFF };

		public static final byte [] READ_BLOCK_889 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x03, 0x79, 0x02, 0x00, ( byte ) 0xFF };

		public static final byte [] READ_BLOCK_1144 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x04, 0x78, 0x02, 0x00, ( byte ) 0xFF };

		public static final byte [] READ_BLOCK_1399 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x05, 0x77, 0x02, 0x00, ( byte ) 0xFF };

		public static final byte [] READ_BLOCK_1654 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x06, 0x76, 0x02, 0x00, ( byte ) 0xFF };

		public static final byte [] READ_BLOCK_1909 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x07, 0x75, 0x02, 0x00, ( byte ) 0xFF };

		public static final byte [] READ_BLOCK_2164 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x08, 0x74, 0x02, 0x00, ( byte ) 0xFF };

		public static final byte [] READ_BLOCK_2419 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x09, 0x73, 0x02, 0x00, ( byte ) 0xFF };

		public static final byte [] READ_BLOCK_2674 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x0A, 0x72, 0x02, 0x00, ( byte ) 0xFF };

		public static final byte [] READ_BLOCK_2929 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x0B, 0x71, 0x02, 0x00, ( byte ) 0xFF };

		public static final byte [] READ_BLOCK_3184 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x0C, 0x70, 0x02, 0x00, ( byte ) 0xFF };

		public static final byte [] READ_BLOCK_3439 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x0D, 0x6F, 0x02, 0x00, ( byte ) 0xFF };

		public static final byte [] READ_BLOCK_3694 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x0E, 0x6E, 0x02, 0x00, ( byte ) 0xFF };

		public static final byte [] READ_BLOCK_3949 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x0F, 0x6D, 0x02, 0x00, ( byte ) 0xFF };

		public static final byte [] READ_BLOCK_4204 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x10, 0x6C, 0x02, 0x00, ( byte ) 0xFF };

		public static final byte [] READ_BLOCK_4459 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x11, 0x6B, 0x02, 0x00, ( byte ) 0xFF };

		public static final byte [] READ_BLOCK_4714 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x12, 0x6A, 0x02, 0x00, ( byte ) 0xFF };

		public static final byte [] READ_BLOCK_4969 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x13, 0x69, 0x02, 0x00, ( byte ) 0xFF };

		public static final byte [] READ_BLOCK_5224 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x14, 0x68, 0x02, 0x00, ( byte ) 0xFF };

		/**
		 * The last entry of READ_GROUP_B and the only member of that group whose seventh byte is
		 * not 0xFF.
		 */
		public static final byte [] READ_BLOCK_5479 =
		{ ( byte ) 0x80, ( byte ) 0xB0, 0x15, 0x67, 0x02, 0x00, 0x12 };
		
		/**
		 * The two escape commands are four bytes each and share their first two bytes.
		 */
		public static final byte [] ESCAPE_CMD_1 =
		{ ( byte ) 0xFF, 0x10, 0x11, ( byte ) 0xFE };

		public static final byte [] ESCAPE_CMD_2 =
		{ ( byte ) 0xFF, 0x10, ( byte ) 0x94, 0x7B };
		
		//for anather applet.
		public static final byte [] SELECT_APPLET_ALT =
			{ ( byte ) 0x00, ( byte ) 0xA4, 0x04, 0x00, 0x08, ( byte ) 0xA0, 0x00,
				0x00, 0x00, ( byte ) 0x84, 0x06, 0x00, 0x02};
		
		public final static byte [] READ_CID_ALT =
			{ ( byte ) 0x80, ( byte ) 0xB0, 0x00, 0x04, 0x02, 0x00, 0x0D };
		
		/**
		 * Not listed in either group, like READ_BLOCK_0, READ_BLOCK_17, READ_BLOCK_117,
		 * READ_BLOCK_217 and READ_CID.
		 */
		public final static byte [] READ_BLOCK_226 =
			{ ( byte ) 0x80, ( byte ) 0xB0, 0x00, ( byte ) 0xE2, 0x02, 0x00, 0x0B };
		/**
		 * Holds references to the arrays above, not copies, so a group entry and its named
		 * constant are the same object. The groups must stay below the arrays they name, because a
		 * static initializer cannot refer by simple name to a field declared after it.
		 */
		public final static byte [][] READ_GROUP_A = new byte [][] 
			{ READ_BLOCK_4, READ_BLOCK_259, READ_BLOCK_5497 };

			/**
			 * Twenty-one entries, each a distinct array, kept in the order listed.
			 */
			public static final byte [][] READ_GROUP_B = new byte [][]
			{ 
				READ_BLOCK_379, READ_BLOCK_634, READ_BLOCK_889, READ_BLOCK_1144,
					READ_BLOCK_1399, READ_BLOCK_1654, READ_BLOCK_1909, READ_BLOCK_2164,
					READ_BLOCK_2419, READ_BLOCK_2674, READ_BLOCK_2929, READ_BLOCK_3184,
					READ_BLOCK_3439, READ_BLOCK_3694, READ_BLOCK_3949, READ_BLOCK_4204,
					READ_BLOCK_4459, READ_BLOCK_4714, READ_BLOCK_4969, READ_BLOCK_5224,
					READ_BLOCK_5479 };
	}
