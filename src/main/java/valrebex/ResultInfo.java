/*
 * Holds an integer result code with its message; both are set by the constructor and are public,
 * so callers can also read or change them directly.
 */
package valrebex;

public class ResultInfo {
	
	public int code;
	public String message;
	
	public ResultInfo(int code, String message) {
		super();
		this.code = code;
		this.message = message;
	}
	
	public int getCode() {
		return code;
	}
	public String getMessage() {
		return message;
	} 

}
