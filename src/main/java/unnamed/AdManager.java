/*
 * Keeps one ad-wall service per process and caches the last ad data it delivered. loadData starts
 * an asynchronous fetch, and until a fetch succeeds getRandomItem returns null and getItems
 * returns an empty list. fillImage passes image downloads to the same service.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.domob.wall.core.bean.AdInfo;

import com.valvalio.android.sjb4g.R;

import java.util.ArrayList;
import java.util.List;

public class AdManager {
  private static final String TAG = "DomobManager";
  private DomobService dService;
  private static AdManager instance;
  private Context context;
  private AdData adData;

  public static synchronized AdManager getInstance(Context context) {
    // The Context from the first call is kept for the life of the process, and Context arguments
    // on later calls are ignored.
    if (null == instance) {
      instance = new AdManager(context);
    }

    return instance;
  }

  private AdManager(Context context) {
    this.context = context;
    init();
  }

  private void init() {
    try {
      // If this throws, dService stays null, and later calls through it only log their exception.
      this.dService = new DomobService(this.context, MappManager.domobPublisherId, MappManager.domobPlacementId);
    }
    catch (Exception e) {
      Logger2.printThrowable(e);
    }
  }

  public DomobService getDService() {
    return this.dService;
  }

  public void loadData() {
    try {
      // Results arrive only through this listener, so it is set before the request is made. A
      // failure keeps any earlier adData in place.
      this.dService.setReceiveDataListener(new DomobService.ReceiveDataListener() {
        @Override
        public void onSuccessReceiveData(List<AdInfo> adImagList, List<AdInfo> adItemList, cn.domob.wall.core.bean.b controlInfo, List<cn.domob.wall.core.bean.a> popUpAdList) {
          try {
            adData = new AdData(adImagList, adItemList, controlInfo, popUpAdList);
          }
          catch (Exception e) {
            Logger2.printThrowable(e);
          }
        }

        @Override
        public void onFailReceiveData(DomobService.ErrorCode errorCode, String errorContent) {
          Logger2.debug("DomobManager", String.format("ErrorCode=%s(%s)", new Object[] { errorCode.name(), errorContent }));
        }
      });
      this.dService.requestDataAsyn();
    }
    catch (Exception e) {
      Logger2.printThrowable(e);
    }
  }

  public AdInfo getRandomItem() {
    AdInfo randomItem = null;

    try {
      if (this.adData != null) {
        List<AdInfo> items = this.adData.getItemList();
        int count = items.size();
        // The index lies in [0,count), so 5 items and a random value of 0.73 give index 3. An
        // empty list throws on get(0), and null is returned.
        int i = (int)(Math.random() * count);
        randomItem = items.get(i);
      }
    }
    catch (Exception e) {
      Logger2.printThrowable(e);
    }

    return randomItem;
  }

  public List<AdInfo> getItems() {
    // Each call builds a fresh copy, so callers can change it without touching adData.
    List<AdInfo> items = new ArrayList<AdInfo>();
    try {
      if (null != this.adData) {
        items.addAll(this.adData.getItemList());
      }
    }
    catch (Exception e) {
      Logger2.printThrowable(e);
    }
    return items;
  }

  public void fillImage(String url, ImageView imageView) {
    try {
      this.dService.requestImage(url, imageView, new DomobService.DownloadListener() {
        @Override
        public void onDownloadSuc(Bitmap bitmap, String url, ImageView view) {
          try {
            // The tag check stops a reused view from showing an image fetched for an older url. A
            // view with no tag throws here, and the exception is only logged.
            if (view.getTag().equals(url))
              view.setImageBitmap(bitmap);
          }
          catch (Exception e) {
            Logger2.printThrowable(e);
          }
        }

        @Override
        public void onDownloadFail(String url, ImageView view) {
          try {
            if (view.getTag().equals(url))
              view.setImageResource(R.drawable.about_logo);
          }
          catch (Exception e)
          {
            Logger2.printThrowable(e);
          }
        }
      });
    }
    catch (Exception e) {
      Logger2.printThrowable(e);
    }
  }
}
