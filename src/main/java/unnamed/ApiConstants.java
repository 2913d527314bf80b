/*
 * Numeric result codes that responses are checked against, and a format string that fills seven
 * numbered placeholders to build a signed request query string.
 */
package unnamed;

public interface ApiConstants {
	
	long CODE_SUCCESS = 0;
	long CODE_SPECIAL_ERROR = 800001;
	
	long CODE_UNKNOWN_ERROR = 9999;
	long CODE_PARAM_ERROR = 9998;
	long CODE_TIMEOUT = 9000;
	long CODE_NETWORK_ERROR = 9001;	
	
	String SIGNED_REQUEST_FORMAT = "appId=%1$s&version=%2$s&method=%3$s&timestamp=%4$s&uuId=%5$s&sign=%6$s&lang=%7$s";
}
