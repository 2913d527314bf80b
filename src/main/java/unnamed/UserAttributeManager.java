/*
 * Sends user-profile requests (fetch attributes, set nickname, set portrait, add points) through
 * MappManager and reports each outcome to an Android Handler as a Message whose what is an MSG_
 * constant and whose arg1 is a RESULT_ code. A success updates local state, nickname, personality
 * and points in AppPreferences, and the portrait in SimDataCache. getNickName, getPortrait,
 * getCharacter and the points getters read only that local state. Every request carries the user
 * id stored for the SIM that is current when it is built.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class UserAttributeManager {
	/**
	 * Used as Message.what so that a single handler can tell the four request kinds apart.
	 */
	public static final int MSG_USER_ATTRIBUTE = 0;
	public static final int MSG_NICKNAME = 11;
	public static final int MSG_PORTRAIT = 20;
	public static final int MSG_POINTS = 22;
	
	/**
	 * Sent in arg1; RESULT_SPECIAL_ERROR comes only from setNickName, when the server returns
	 * CODE_SPECIAL_ERROR.
	 */
	public static final int RESULT_OK = 0;
	public static final int RESULT_FAILED = -1;
	public static final int RESULT_EXCEPTION = -2;
	public static final int RESULT_SPECIAL_ERROR = -3;
	
	private Context context;
	/**
	 * Fetched once in the constructor and shared by every request and listener below.
	 */
	private AppPreferences userConfig;
	
	public UserAttributeManager(Context context) {
		this.context = context;
		userConfig = AppPreferences.getInstance(context);
	}
	/**
	 * @brief 取用户属性组
	 * @param handler <code>Handler</code> 回调
	 */
	public void getUserAttribute(final Handler handler) {
		// Adding zero points first refreshes the stored points, so the handler also receives a
		// separate MSG_POINTS message besides MSG_USER_ATTRIBUTE.
		try {
			//添加积分
			addPoints(handler, 0);
			
			int simId = userConfig.getCurrentSim();
			String uid = userConfig.readAppUserId(simId);
			
			final GetConfigRequest getUserAttributeRequest = new GetConfigRequest();
			getUserAttributeRequest.setUid(uid);
			getUserAttributeRequest.setType(GetConfigRequest.TYPE_FULL);
			
			MappManager.getInstance().callMapp(getUserAttributeRequest,
			new TaskListener() {
				@Override
				public void before() {

				}
				
				@Override
				public void after(BaseResponse result) {
					try {
						// A null result throws here and is reported as RESULT_EXCEPTION.
						if (ApiConstants.CODE_SUCCESS == result.getErrorCode()) {
							GetConfigResponse getUserAttributeResponse = (GetConfigResponse)result;
							// A null config list throws at the containsKey call and is also
							// reported as RESULT_EXCEPTION.
							HashMap<String, String> userAttributes = getUserAttributeResponse.getConfigList();
							if(userAttributes.containsKey("user.nickname")) {
								String nickName = userAttributes.get("user.nickname");
								userConfig.setUserNickName(nickName);
							}
							
							if(userAttributes.containsKey("user.icon")) {
								// The image comes from the response's data field; the map key only
								// signals that one exists. If data is not a Bitmap, the cast
								// throws after the nickname was already saved.
								Bitmap portrait = (Bitmap)getUserAttributeResponse.data;
								if(portrait != null) {
									SimDataCache.getInstance(context).setPortrait(portrait);
								}
							}
							
							if(userAttributes.containsKey("user.personality")) {
								String user_characters = userAttributes.get("user.personality");
								userConfig.setUserCharacters(user_characters);
							}

							// RESULT_OK is sent only after every store above has finished; an
							// exception partway keeps the earlier stores and reports
							// RESULT_EXCEPTION.
							Message message = handler.obtainMessage(MSG_USER_ATTRIBUTE);
							message.arg1 = RESULT_OK;
							
							handler.sendMessage(message);

						} else {
							//服务器返回失败
							Message message = handler.obtainMessage(MSG_USER_ATTRIBUTE);
							message.arg1 = RESULT_FAILED;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						Logger2.printThrowable(e);
						Message message = handler.obtainMessage(MSG_USER_ATTRIBUTE);
						message.arg1 = RESULT_EXCEPTION;
						handler.sendMessage(message);
					}
				}
			});
		} catch (Exception e) {
			Logger2.printThrowable(e);
			Message message = handler.obtainMessage(MSG_USER_ATTRIBUTE);
			message.arg1 = RESULT_EXCEPTION;
			handler.sendMessage(message);
		}		
	}
	/**
	 * @brief 取用户昵称
	 */	
	public String getNickName() {
		// Returns the locally stored nickname; no request is made.
		String userName = userConfig.getUserNickName();
		return userName;
	}
	/**
	 * @brief 设置用户昵称
	 * @param nickName <code>String</code> 昵称
	 * @param handler <code>Handler</code> 回调
	 */	
	public void setNickName(final String nickName, final Handler handler) {
		try {
			int simId = userConfig.getCurrentSim();
			String uid = userConfig.readAppUserId(simId);
			
			final UpdateUserAttrRequest setUserAttrRequest = new UpdateUserAttrRequest();
			setUserAttrRequest.setUid(uid);
			
			HashMap<String, String> attribute = new HashMap<String, String>();
			// Only the nickname attribute is sent, so other attributes are left out of this
			// request.
			attribute.put("user.nickname", nickName);

			setUserAttrRequest.setAttribute(attribute);
			MappManager.getInstance().callMapp(setUserAttrRequest,
			new TaskListener() {
				@Override
				public void before() {

				}

				@Override
				public void after(BaseResponse result) {
					try {
						if (ApiConstants.CODE_SUCCESS == result.getErrorCode()) {
							Message message = handler.obtainMessage(MSG_NICKNAME);
							message.arg1 = RESULT_OK;
							// The OK message is queued before the nickname is stored locally
							// below.
							handler.sendMessage(message);
							
							userConfig.setUserNickName(nickName);
						} else if (ApiConstants.CODE_SPECIAL_ERROR == result.getErrorCode()) {
							Message message = handler.obtainMessage(MSG_NICKNAME);
							message.arg1 = RESULT_SPECIAL_ERROR;
							handler.sendMessage(message);
						} else {
							//服务器返回失败
							Message message = handler.obtainMessage(MSG_NICKNAME);
							message.arg1 = RESULT_FAILED;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						Logger2.printThrowable(e);
						Message message = handler.obtainMessage(MSG_NICKNAME);
						message.arg1 = RESULT_EXCEPTION;
						handler.sendMessage(message);
					}
				}
			});
		} catch (Exception e) {
			Logger2.printThrowable(e);
			Message message = handler.obtainMessage(MSG_NICKNAME);
			message.arg1 = RESULT_EXCEPTION;
			handler.sendMessage(message);
		}
	}
	/**
	 * @brief 取当前头像
	 * @return <code>Bitmap</code> 位图
	 */	
	public Bitmap getPortrait() {
		SimDataCache simDataCache = SimDataCache.getInstance(context);
		// Reads the SimDataCache entry for the current SIM, which is null when none is cached or
		// it cannot be decoded.
		return simDataCache.getPortrait();
	}
	/**
	 * @brief 设置头像文件
	 * @param portrait <code>Bitmap</code> 头像文件
	 * @param handler <code>Handler</code> 回调
	 */		
	public void setPortrait(final Bitmap portrait, final Handler handler) {
		try {
			int simId = userConfig.getCurrentSim();
			String uid = userConfig.readAppUserId(simId);
			
			final UpdateUserAttrRequest setUserAttrRequest = new UpdateUserAttrRequest();
			setUserAttrRequest.setUid(uid);

			// The request carries only the uid; the bitmap is passed as the extra parameter.
			MappManager.getInstance().callMappWithParam(setUserAttrRequest,
			new TaskListener() {
				@Override
				public void before() {
				}

				@Override
				public void after(BaseResponse result) {
					try {
						if (ApiConstants.CODE_SUCCESS == result.getErrorCode()) {
							Message message = handler.obtainMessage(MSG_PORTRAIT);
							message.arg1 = RESULT_OK;
							handler.sendMessage(message);
							
							SimDataCache simDataCache = SimDataCache.getInstance(context);
							// The portrait is cached only after the server accepts it, so on
							// failure the cache keeps the previous image.
							simDataCache.setPortrait(portrait);
						} else {
							Message message = handler.obtainMessage(MSG_PORTRAIT);
							message.arg1 = RESULT_FAILED;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						Logger2.printThrowable(e);
						Message message = handler.obtainMessage(MSG_PORTRAIT);
						message.arg1 = RESULT_EXCEPTION;
						handler.sendMessage(message);
					}
				}
			}, portrait);
		} catch (Exception e) {
			Logger2.printThrowable(e);
			Message message = handler.obtainMessage(MSG_PORTRAIT);
			message.arg1 = RESULT_EXCEPTION;
			handler.sendMessage(message);
		}
	}
	/**
	 * @brief 取用户性格
	 * @return <code>字符串列表</code> 字符串列表
	 */	
	public List<String> getCharacter() {
		List<String> character = new ArrayList<String>();
		try {
			String charactersStr = userConfig.getUserCharacters();
			// Splits on commas, e.g. "a,b" gives ["a","b"] and an empty string gives [""]; a null
			// string throws and an empty list is returned.
			String[] characterArray = charactersStr.split(",");
			Collections.addAll(character, characterArray);
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}
		return character;
	}
	/**
	 * @brief 取用户积分
	 * @return <code>积分</code> 积分
	 */	
	public String getPoints() {
		// Returns the points string last stored by addPoints, with no request.
		String points = userConfig.getUserPoints();	
		return points;
	}	
	/**
	 * @brief 取已兑换积分
	 * @return <code>积分</code> 已兑换积分
	 */	
	public String getExchangedPoints() {
		return userConfig.getUserExchanged();
	}
	/**
	 * @brief 增加积分
	 * @param handler <code>Handler</code> 回调
	 * @param points <code>积分</code> 积分
	 */	
	public void addPoints(final Handler handler, long points) {
		try {
			int simId = userConfig.getCurrentSim();
			String uid = userConfig.readAppUserId(simId);
			
			final AddPointsRequest addPointsRequest = new AddPointsRequest();
			addPointsRequest.setUid(uid);
			// A value of 0 only queries the current totals, as getUserAttribute does.
			addPointsRequest.setPoints(points);

			MappManager.getInstance().callMappWithParam(addPointsRequest,
					new TaskListener() {

				@Override
				public void before() {

				}

				@Override		
				public void after(BaseResponse result) {
					try {
						if(ApiConstants.CODE_SUCCESS == result.getErrorCode()) {	
							AddPointsApi addPointsResponse = (AddPointsApi)result;
							long currentPoints = addPointsResponse.getPoints();

							Message message = handler.obtainMessage(MSG_POINTS);
							message.arg1 = RESULT_OK;
							// obj holds the total as a boxed Long, so the handler must cast it
							// back.
							message.obj = currentPoints;
							
							// Points and exchanged totals are stored as strings before the message
							// is sent.
							userConfig.setUserPoints(String.valueOf(currentPoints));
							userConfig.setUserExchanged(String.valueOf(addPointsResponse.getExchanged()));

							handler.sendMessage(message);

						} else {
							Message message = handler.obtainMessage(MSG_POINTS);
							message.arg1 = RESULT_FAILED;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						Logger2.printThrowable(e);
						Message message = handler.obtainMessage(MSG_POINTS);
						message.arg1 = RESULT_EXCEPTION;
						handler.sendMessage(message);
					}
				}
			}, null);
		} catch (Exception e) {
			Logger2.printThrowable(e);
			Message message = handler.obtainMessage(MSG_POINTS);
			message.arg1 = RESULT_EXCEPTION;
			handler.sendMessage(message);
		}				
	}		
}
