package valrebex;

import java.util.ArrayList;

/**
 * Callback interface for the National ID reader service.
 * 
 * This interface is used when asynchronously processing card reader operations
 * such as retrieving the number, photo and text of the card.
 */
public interface BaseResponseListener {

	
	/**
	 * Every callback ends with an int resultCode. The read callbacks also carry the data, as text
	 * or, for the photo, as bytes.
	 */
	public void onGetNIDNumberNA(String resultData, int resultCode);
	public void onGetNIDTextNA(String resultData, int resultCode);
	public void onGetNIDPhotoNA(byte[] resultData, int resultCode);
	public void onSelectReaderNA(int resultCode);
	public void onOpenLibNA(int resultCode);
	public void onUpdateLicenseFileNA(int resultCode);
	public void onGetReaderListNA(ArrayList<String> list, int resultCode);


	
}
