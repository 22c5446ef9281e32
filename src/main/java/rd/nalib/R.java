package rd.nalib;

public final class R {
	private R() {}
	
	public static final class id {
		private id() {}
		
		public static final int icon = 2131362812;
	    public static final int linearLayout = 2131362941;
	    public static final int pb = 2131363198;
	    public static final int title = 2131363597;
	    public static final int tv_headerdialog = 2131363619;
	    public static final int tv_rescan = 2131363622;
	}
	
	public static final class layout {
		private layout() {}
		
		public static final int dialog_list = 2131558683;
		public static final int list_item = 2131558761;
	}
	
	public static final class style {
		private style() {}
		
		public static final int Theme_Transparent = 2131886491; 
		public static final int Permissions_TransparentTheme = 2131886292; 
		public static final int MyDialogTheme = 2131886291; 
	}
	
	public static final class string {
		private string() {}
		
		public static final int app_name_aar = 2131820611;
	}
	
	public static final class mipmap {
		private mipmap() {}
		
		public static final int ble = 2131689472;
	    public static final int bt = 2131689473;
	    public static final int usb = 2131689501;
	}
	
	public static final class xml {
		private xml() {}
		
		public static final int device_filter = 2132017152;
	}

}
