/*
 * Caches server data on disk as Java-serialized byte blobs through ToolsUtils, mostly keyed by the
 * current SIM's IMSI joined to a file name. The callback getters first deliver any cached value,
 * then always send a request through MappManager; the caller hears from the response only when
 * nothing was cached, getting fresh data or null, while a successful response overwrites the cache
 * for next time. getFlowData, setFlowData, getPortrait and setPortrait touch the cache directly
 * with no request. Every read and write goes through loadObject and saveObject, which share the
 * singleton's context.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;

/** 
 * 数据缓存类，将从服务器得到的数据序列化后缓存在磁盘上，并通过回调提供给调用方
 */
public class SimDataCache {
	/**
	 * Created lazily by getInstance; the constructor is public, so separate instances can still be
	 * built directly.
	 */
	private static SimDataCache instance = null;//单例
	
	/**
	 * Used for preferences, SIM info and the ToolsUtils storage calls.
	 */
	private Context context = null;
	//缓存的数据文件名定义
	public static final String productPackageFile = "ProductPackage2.data";
	public static final String flowDataFile = "FlowData.data";
	public static final String portraitFile = "portrait.data";
	public static final String eraserInfoFile = "eraserinfo.data";
	public static final String monthReportKeyPrefix = "month_ReportKey_";
	public static final String trafficHistoryFile = "TrafficHistory.data";
	
	public SimDataCache(Context context) {
		this.context = context;
	}	
	
	//最终回调
	public interface CacheCallback {
		/**
		 * Receives a cached value, a fresh server value or null; the runtime type depends on which
		 * getter calls it, so the receiver must cast.
		 */
		public void OnCacheObject(Object obj);
	}
	
	/**
	 * @brief 取单例实例
	 * @param context <code>Context</code> Android上下文 
	 * @return <code>SimDataCache</code> 返回本类实例
	 */	
	public static synchronized SimDataCache getInstance(Context context) {
		// Synchronized so that two threads cannot both create an instance; the context from the
		// first call is kept and contexts passed later are ignored.
		if (instance == null) {
			instance = new SimDataCache(context);
		}
		return instance;
	}
	
	/**
	 * @brief 取产品套餐的内容，有缓存时先回调缓存，再向服务器请求并更新缓存
	 * @param request <code>ProductPackage2Request</code> 请求内容 
	 * @param callBack <code>CacheCallback</code> 最终回调函数
	 */	
	public void getProductInfo(final ProductPackage2Request request, final CacheCallback callBack) {
		try {
			final AppPreferences userConfig = AppPreferences.getInstance(context);
			final int simId = userConfig.getCurrentSim();
			// imsis is indexed by the current SIM id; an out-of-range id throws here, and the
			// outer catch only logs, so the callback is never called.
			String imsi = SimInfoHolder.getInstance(context).imsis[simId];
			final String key = String.format("%s_%s", imsi, productPackageFile);
			// loadObject catches every failure and returns null, so a missing or unreadable entry
			// looks like a cache miss.
			List<ProductPackage2Item> productInfo = (List<ProductPackage2Item>)loadObject(key);
			boolean needCallCB = true;
			if (null != productInfo) {
				needCallCB = false;
				if (null != callBack) callBack.OnCacheObject(productInfo);
			}
			// A final copy is needed so the anonymous listener can read whether the caller was
			// already answered from cache.
			final boolean notCached = needCallCB;			
			// The request is sent even on a cache hit, so the cache is refreshed for the next
			// call.
			MappManager.getInstance().callMapp(request, new TaskListener() {
				public void before() {
				}
				public void after(BaseResponse result) {	
					try {
						ProductPackage2Response getProductPackage2Response = (ProductPackage2Response)result;
						// Success needs a non-null response with error code 0; anything else
						// counts as failure.
						if (null != getProductPackage2Response && ApiConstants.CODE_SUCCESS == getProductPackage2Response.getErrorCode()) {
							List<ProductPackage2Item> productInfo = getProductPackage2Response.getProductPackageList();
							// An empty list is treated as failure and is not saved, so the
							// previous cache entry stays.
							if (null != productInfo && productInfo.size() > 0) {
								saveObject(key, productInfo);
								String date = getProductPackage2Response.getVersionDate();
								// The version date is stored only when the response carries a
								// non-empty one.
								if (!TextUtils.isEmpty(date)) userConfig.saveVersionDate2(date);
								// Only a caller that missed the cache gets the fresh list; a
								// cache-hit caller already had its single callback.
								if (true == notCached && null != callBack) callBack.OnCacheObject(productInfo);
							} else {
								Logger2.error(getClass().getName(), "no product and package cache found!");
								if (true == notCached && null != callBack) callBack.OnCacheObject(null);
							}
						} else {
							if (true == notCached && null != callBack) callBack.OnCacheObject(null);
						}
					} catch (Exception e) {
						Logger2.printThrowable(e);
						if (true == notCached && null != callBack) callBack.OnCacheObject(null);
					}
				}
			});			
		} catch (Exception e) {
			// Failures before the request is sent are only logged, and the callback is not called.
			Logger2.printThrowable(e);
		}
	}
	/**
	 * @brief 取流量月统计报告
	 * @param request <code>TrafficReportRequest</code> 请求内容 
	 * @param callBack <code>CacheCallback</code> 最终回调函数
	 * @param month <code>String</code> 月份
	 */	
	public void getTrafficMonthlyReport(final TrafficReportRequest request, final CacheCallback callBack, String month) {
		try {
			// With month "M" the key becomes "month_ReportKey_M"; unlike the other keys, this one
			// is not tied to a SIM.
			String key = monthReportKeyPrefix.concat(month);
			TrafficReportApi mTrafficReportsResponse = (TrafficReportApi)loadObject(key);
			boolean needCallCB = true;
			if (null != mTrafficReportsResponse) {
				needCallCB = false;
				if (null != callBack) callBack.OnCacheObject(mTrafficReportsResponse);
			}
			final boolean notCached = needCallCB;
			MappManager.getInstance().callMapp(request, new TaskListener() {
				@Override
				public void before() {

				}

				@Override
				public void after(BaseResponse result) {
					try {
						// No error-code check is made here, so any non-null response is cached.
						TrafficReportApi mTrafficReportsResponse = (TrafficReportApi)result;
						if (null != mTrafficReportsResponse) {
							// The entry is saved under the month the response reports, so if it
							// differs from the requested month, the requested key stays empty.
							String newKey = monthReportKeyPrefix.concat(mTrafficReportsResponse.getMouth());
							saveObject(newKey, mTrafficReportsResponse);
							if (true == notCached && null != callBack) callBack.OnCacheObject(mTrafficReportsResponse);
						} else {
							if (true == notCached && null != callBack) callBack.OnCacheObject(null);
						}
					} catch (Exception e) {
						Logger2.printThrowable(e);
						if (true == notCached && null != callBack) callBack.OnCacheObject(null);
					}
				}
			});					
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}
	}
	/**
	 * @brief 取流量缓存内容
	 * @param callBack <code>CacheCallback</code> 最终回调函数
	 */	
	@SuppressWarnings("unchecked")
	public void getFlowData(final CacheCallback callBack) {
		try {
			final AppPreferences userConfig = AppPreferences.getInstance(context);
			final int simId = userConfig.getCurrentSim();
			String imsi = SimInfoHolder.getInstance(context).imsis[simId];
			String key = String.format("%s_%s", imsi, flowDataFile);
			// The unchecked cast assumes that setFlowData stored a FlowItem list under this key.
			List<FlowItem> dataItems = (List<FlowItem>) loadObject(key);
			// The callback is called exactly once, with null when nothing is cached, unless an
			// exception occurred earlier.
			if (null != callBack) callBack.OnCacheObject(dataItems);			 
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}		
	}
	/**
	 * @brief 更新流量缓存内容
	 * @param dataItems <code>List</code> 流量列表
	 */		
	public void setFlowData(List<FlowItem> dataItems) {
		try {
			AppPreferences userConfig = AppPreferences.getInstance(context);
			int simId = userConfig.getCurrentSim();
			String imsi = SimInfoHolder.getInstance(context).imsis[simId];
			// The key follows the SIM current at call time, so after a SIM switch, getFlowData
			// reads a different entry.
			String key = String.format("%s_%s", imsi, flowDataFile);
			saveObject(key, dataItems);	
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}		
	}
	/**
	 * @brief 获取头像内容
	 * @return <code>Bitmap</code> 返回位图对象
	 */		
	public Bitmap getPortrait() {
		Bitmap portrait = null;
		try {
			AppPreferences userConfig = AppPreferences.getInstance(context);
			int simId = userConfig.getCurrentSim();
			String imsi = SimInfoHolder.getInstance(context).imsis[simId];
			String key = String.format("%s_%s", imsi, portraitFile);
			// A missing entry yields a null buffer, so the next line throws, and the method
			// returns null.
			byte[] buffer = (byte[])loadObject(key);
			// decodeByteArray returns null when the bytes are not a decodable image.
			portrait = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}	
		return portrait;
	}	
	/**
	 * @brief 设置头像内容
	 * @param portrait <code>Bitmap</code> 提交的位图
	 */		
	public void setPortrait(Bitmap portrait) {
		try {
			AppPreferences userConfig = AppPreferences.getInstance(context);
			int simId = userConfig.getCurrentSim();
			String imsi = SimInfoHolder.getInstance(context).imsis[simId];
			String key = String.format("%s_%s", imsi, portraitFile);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so Android ignores the quality argument; a null portrait throws and
			// nothing is saved.
			portrait.compress(Bitmap.CompressFormat.PNG, 100, baos);
			saveObject(key, baos.toByteArray());
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}	
	}	
	/**
	 * @brief 橡皮擦接口
	 * @param callBack <code>CacheCallback</code> 最终回调函数
	 */
	@SuppressWarnings("unchecked")
	public void getEraserInfo(final CacheCallback callBack) {
		try {
			// This key is a bare file name shared by every SIM, while the request below uses the
			// current SIM's user id.
			Map<String, String> info = (Map<String, String>)loadObject(eraserInfoFile);
			boolean needCallCB = true;
			if (null != info) {
				needCallCB = false;
				if (null != callBack) callBack.OnCacheObject(info);
			}
			final boolean notCached = needCallCB;
			
			AppPreferences pre = AppPreferences.getInstance(context);
			int simId = pre.getCurrentSim();
			String uid = pre.readAppUserId(simId);
			final DataExchangeRequest request = new DataExchangeRequest();
			request.setUid(uid);			
			MappManager.getInstance().callMapp(request, new TaskListener() {
				public void before() {
				}
				public void after(BaseResponse result) {
					try {
						// A non-success code is answered with null for a caller that missed the
						// cache. A null result throws and is answered
						// with null.
						if (ApiConstants.CODE_SUCCESS == result.getErrorCode()) {
							DataExchangeResponse dataExchangeResponse = (DataExchangeResponse)result;
							Map<String, String> info = dataExchangeResponse.getParams();
							// A null or empty map is not saved, so the previous cache entry is
							// kept.
							if (null != info && info.size() > 0) {
								saveObject(eraserInfoFile, info);
								if (true == notCached && null != callBack) callBack.OnCacheObject(info);
							} else {
								Logger2.error(getClass().getName(), "no eraser info found!");
								if (true == notCached && null != callBack) callBack.OnCacheObject(null);
							}
						} else {
							if (true == notCached && null != callBack) callBack.OnCacheObject(null);
						}
					} catch (Exception e) {
						Logger2.printThrowable(e);
						if (true == notCached && null != callBack) callBack.OnCacheObject(null);
					}
				}
			});
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}	
	}
	/**
	 * @brief 取流量历史缓存
	 * @param request <code>QueryTrafficRequest</code> 请求
	 * @param callBack <code>CacheCallback</code> 回调
	 */
	public void getTrafficHistory(final QueryTrafficRequest request, final CacheCallback callBack) {
		try {
			final AppPreferences userConfig = AppPreferences.getInstance(context);
			final int simId = userConfig.getCurrentSim();
			String imsi = SimInfoHolder.getInstance(context).imsis[simId];
			final String key = String.format("%s_%s", imsi, trafficHistoryFile);
			QueryTrafficResponse trafficHistory = (QueryTrafficResponse)loadObject(key);
			boolean needCallCB = true;
			if (null != trafficHistory) {
				needCallCB = false;
				if (null != callBack) callBack.OnCacheObject(trafficHistory);
			}
			final boolean notCached = needCallCB;			
			MappManager.getInstance().callMapp(request, new TaskListener() {
				public void before() {
				}
				public void after(BaseResponse result) {
					try {
						QueryTrafficResponse trafficHistoryResponse = (QueryTrafficResponse)result;
						// Success needs a non-null response with error code 0; the whole response
						// object is cached, not just its data.
						if (null != trafficHistoryResponse 
								&& ApiConstants.CODE_SUCCESS == trafficHistoryResponse.getErrorCode()) {		
							saveObject(key, trafficHistoryResponse);
							if (true == notCached && null != callBack) callBack.OnCacheObject(trafficHistoryResponse);
						} else {
							Logger2.error(getClass().getName(), "no traffic history cache found!");
							if (true == notCached && null != callBack) callBack.OnCacheObject(null);
						}
					} catch (Exception e) {
						Logger2.printThrowable(e);
						if (true == notCached && null != callBack) callBack.OnCacheObject(null);
					}
				}
			});				
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}		
	}	
	/**
	 * @brief 保存应用数据缓存
	 * @param key <code>String</code> 键
	 * @param object <code>Object</code> 需要被缓存的对象
	 */
	private void saveObject(String key, Object object) {
		try {
			// The 1 MB figure is only the starting buffer size; the buffer grows if the object
			// needs more.
			ByteArrayOutputStream saveData = new ByteArrayOutputStream(1024 * 1024);
			ObjectOutputStream saveDataOutput = new ObjectOutputStream(new BufferedOutputStream(saveData));
			saveDataOutput.writeObject(object);
			// The BufferedOutputStream holds bytes until flushed, so without this toByteArray
			// could return a truncated stream.
			saveDataOutput.flush();
			byte[] save = saveData.toByteArray();
			saveDataOutput.close();			
			// Deletion comes after serialization, so an object that cannot be serialized throws
			// first and leaves the old entry intact.
			ToolsUtils.deleteWithProject(context, key);
			ToolsUtils.writeData2Project(context, key, save);
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}
	}
	/**
	 * @brief 读用户应用缓存
	 * @param key <code>String</code> 键
	 */
	private Object loadObject(String key) {
		Object object = null;
		try {
			// Any failure while reading or deserializing is caught and gives null, which callers
			// treat as a cache miss.
			byte[] buffer = ToolsUtils.readData2Project(context, key);
			ObjectInputStream objectOutputStream = new ObjectInputStream(new BufferedInputStream(new ByteArrayInputStream(buffer)));
			// The result is untyped; a caller's cast to the wrong class throws there, not here.
			object = objectOutputStream.readObject();
			objectOutputStream.close();
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}
		return object;
	}
}
