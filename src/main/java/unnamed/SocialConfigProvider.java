package unnamed;

import android.content.Context;

import com.umeng.socialize.bean.SocializeConfig;

/**
 * Supplies the share settings handed to the social service; the app sets no option of its own.
 */
public class SocialConfigProvider {

	/**
	 * Returns a new default instance on every call; context is not used.
	 */
	public static SocializeConfig getSocialConfig(Context context) {
		return new SocializeConfig();
	}
}
