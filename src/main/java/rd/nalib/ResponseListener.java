package rd.nalib;

import java.util.ArrayList;

import valrebex.BaseResponseListener;

/**
 * Callback interface for the National ID reader service.
 * 
 * This interface is used when asynchronously processing card reader operations
 * such as retrieving the number, photo and text of the card.
 */
public interface ResponseListener extends BaseResponseListener {

	
	/**
	 * These four callbacks exist only here. The seven below repeat BaseResponseListener with
	 * identical signatures, so an implementer writes each once, eleven in all.
	 */
	public void onGetEmvT2EquCA(String resultData, int resultCode);
	public void onGetEmvPanFullCA(String resultData, int resultCode);
	public void onGetSTextZA(String resultData, int resultCode);
	public void onGetNIDNumberNA(String resultData, int resultCode);
	public void onGetNIDTextNA(String resultData, int resultCode);
	public void onGetNIDPhotoNA(byte[] resultData, int resultCode);
	public void onGetNIDText2CU(String resultData, int resultCode);
	public void onSelectReaderNA(int resultCode);
	public void onOpenLibNA(int resultCode);   	
	public void onUpdateLicenseFileNA(int resultCode);
	public void onGetReaderListNA(ArrayList<String> list, int resultCode);

	
	
}
