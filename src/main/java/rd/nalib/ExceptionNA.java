package rd.nalib;

// error codes for National ID Library (value 0 is reserved for success)

public class ExceptionNA {
	
     public final static int NA_SUCCESS							= 0;	

	/**
	 * All failure codes are negative and callers compare them by value, so renumbering one changes
	 * what existing callers see. Zero stays reserved for success.
	 */
	public final static int NA_INTERNAL_ERROR           			   						= -1;	//When the code for service does not work well 
	public final static int NA_INVALID_LICENSE              									= -2; 	//When license is invalid.
	public final static int NA_READER_NOT_FOUND              									= -3;   //When reader does not connected to the Android device. 
	public final static int NA_CONNECTION_ERROR 									          = -4;
	public final static int NA_GET_PHOTO_ERROR												= -5;
	public final static int NA_GET_TEXT_ERROR							                        = -6;
	public final static int NA_INVALID_CARD												     	= -7; //When not valid card inserted.
	public final static int NA_UNKNOWN_CARD_VERSION				        			   	= -8;
	public final static int NA_DISCONNECTION_ERROR										   	= -9;
	public final static int NA_INIT_ERROR													 	= -10;
	public final static int   NA_READER_NOT_SUPPORTED        					      = -11; //Reader does not supported by this library.
	public final static int NA_LICENSE_FILE_ERROR				                         = -12;
	public final static int	NA_PARAMETER_ERROR											    = -13; //This error happens when the parameter is not fulfilled condition.
	/**
	 * -14 is not assigned; the numbering jumps from -13 straight to -15.
	 */
	public final static int	NA_INTERNET_ERROR											    = -15;
	
	/**
	 * -16 to -18 continue the card, Bluetooth and license codes. The permission errors start a
	 * separate block at -31, and the location service error sits alone at -41.
	 */
	public final static int NA_CARD_NOT_FOUND												= -16; //No Card Insert Error
	public final static int NA_BLUETOOTH_DISABLED											= -17; //diable bluetooth
	public final static int NA_LICENSE_UPDATE_ERROR			                             = -18; //License updating fail
	public final static int NA_STORAGE_PERMISSION_ERROR	                                 = -31; //device don't have Storage permission
	public final static int NA_LOCATION_PERMISSION_ERROR	                               = -32; //device don't have permission for accessing location.
	public final static int NA_BLUETOOTH_PERMISSION_ERROR						           = -33; //disabled bluetoooth permission.
	
	public final static int NA_LOCATION_SERVICE_ERROR							            = -41; //Device Location disabled.

	
}
