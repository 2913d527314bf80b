/*
 * Base of every request: each subclass names its remote method, and toString returns
 * CryptoHelper's message for the object.
 */
package unnamed;

public abstract class BaseRequest {

	@Override
	public String toString() {
		// Stays null if requestMessage throws; the exception is only logged, so callers can get a
		// null string back.
		String com = null;
		try {
			com = CryptoHelper.requestMessage(this);
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}
		return com;
	}
	
	public abstract String getMethod();
	
}
