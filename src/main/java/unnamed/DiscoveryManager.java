/*
 * Loads discovery lists, comments and hot marks from the server through MappManager.callMapp. Each
 * outcome goes to the caller's Handler as a Message whose what names the operation, arg1 holds
 * STATUS_OK, STATUS_FAIL or STATUS_EXCEPTION, arg2 holds the tag or article id, and obj holds any
 * list. The full list (tag 0) is cached in the database through DBUtils. The firstPage flag ties
 * getItems, cacheItems and reset together. One ad item built from AdManager data is spliced in at
 * index 1 of first pages. Saved items are handled synchronously, and their methods return a status
 * code.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.domob.wall.core.bean.AdInfo;

import com.valvalio.android.sjb4g.R;
import com.valvalio.android.sjb4g.db.DBUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoveryManager {
  public static final int STATUS_OK = 0;
  public static final int STATUS_FAIL = -1;
  public static final int STATUS_EXCEPTION = -2;
  /**
   * These are the Message.what values, and arg1 of each message is one of the STATUS values above.
   */
  public static final int WHAT_ITEMS = 100;
  public static final int WHAT_TAGGED_ITEMS = 101;
  public static final int WHAT_COMMENTS = 102;
  public static final int WHAT_COMMENT_SENT = 103;
  public static final int WHAT_HOT_SET = 104;
  private Context context;
  /**
   * Rebuilt on each page-0 getItems call. It is inserted into page-0 results of later responses
   * for any tag, and stays null if creation failed.
   */
  private ContentItem adItem;
  /**
   * Stays true until the first successful list response. While it is true, getItems serves the
   * database cache and cacheItems clears the cache before writing.
   */
  private boolean firstPage = true;

  public DiscoveryManager(Context context) {
    this.context = context;
  }

  public void reset() {
    this.firstPage = true;
  }

  public void getItems(int page, int pageCapacity, Handler handler) {
    try {
      // A new random ad is chosen only for page 0 requests, and otherwise the previous adItem is
      // kept.
      if (page == 0) {
        this.adItem = createAdItem();
      }

      // Until a server response has succeeded, the cached list is sent at once, before the network
      // reply. The request below still runs and sends its own WHAT_TAGGED_ITEMS message.
      if (true == this.firstPage) {
        List<ContentItem> items = DBUtils.getDiscoveryItems(this.context, page, pageCapacity);
        // An empty cache sends nothing here, so the caller gets only the server message.
        if ((items != null) && (items.size() > 0)) {
          if ((page == 0) && (this.adItem != null)) {
            // Index 1 keeps the first cached item on top, so [a, b] becomes [a, ad, b].
            items.add(1, this.adItem);
          }
          Message message = handler.obtainMessage();
          message.what = WHAT_ITEMS;
          message.arg1 = STATUS_OK;
          message.obj = items;
          handler.sendMessage(message);
        }
      }

      // This always runs with tag 0, so the full list is fetched again whatever the cache held.
      loadTaggedItems(0, page, pageCapacity, handler);
    }
    catch (Exception e) {
      Logger2.printThrowable(e);
    }
  }

  /**
   * Builds a type 5 ContentItem from a random ad in AdManager's cache. If no ad data has loaded,
   * adInfo is null and the first getter throws. In that case null is returned and no ad is
   * inserted.
   */
  private ContentItem createAdItem() {
    ContentItem adItem = null;

    try {
      AdManager adManager = AdManager.getInstance(this.context);
      AdInfo adInfo = adManager.getRandomItem();
      ContentItem item = new ContentItem();
      item.setType(5);
      AppPreferences userConfig = AppPreferences.getInstance(this.context);
      int points = userConfig.readActionPoints();
      // The title resource is formatted with the ad title and the action points saved by an
      // earlier list response.
      item.setName(String.format(this.context.getString(R.string.find_domob_ad_title), 
          adInfo.getAdTitle(), points));
      item.setTitle(adInfo.getAdTitle());
      SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
      String date = formater.format(new Date());
      item.setDate(date);
      item.setDescription(adInfo.getAdBriefText());
      item.setTargetUrl(adInfo.getAdDownloadURL());
      HashMap<Integer, String> tags = new HashMap<Integer, String>();
      tags.put(0, this.context.getString(R.string.find_domob_ad_list));
      item.setTagList(tags);
      item.setItem(adInfo);
      adItem = item;
    }
    catch (Exception e) {
      Logger2.printThrowable(e);
    }

    return adItem;
  }

  public void getTagedItems(int tag, int page, int pageCapacity, Handler handler) {
    // Unlike getItems, this never serves the cache and never rebuilds adItem.
    loadTaggedItems(tag, page, pageCapacity, handler);
  }

  /**
   * Failures are reported in two ways: STATUS_FAIL for any nonzero server error code and
   * STATUS_EXCEPTION for thrown errors.
   */
  private void loadTaggedItems(final int tag, final int page, final int pageCapacity, final Handler handler) {
    try {
      AppPreferences userConfig = AppPreferences.getInstance(this.context);
      int simid = userConfig.getCurrentSim();
      DiscoveryRequest request = new DiscoveryRequest();
      request.setUid(userConfig.readAppUserId(simid));
      request.setTagid(tag);
      request.setRequestPage(page);
      request.setCapacityPage(pageCapacity);
      MappManager.getInstance().callMapp(request, new TaskListener() {
        @Override
        public void before() {
        }

        @Override
        public void after(BaseResponse response) {
          try {
            // Error code 0 is the only success value.
            if (0l == response.getErrorCode()) {
              DiscoveryResponse adDiscoveryResponse = (DiscoveryResponse)response;
              List<ContentItem> items = adDiscoveryResponse.getContents();

              // tag 0 is the full list: cache it and serve the cached copy
              if (tag == 0) {
                // Caching runs before firstPage is cleared, so the first successful response after
                // construction or reset replaces the whole cache, and later pages are appended.
                // The list is then read back from the database for the requested page, and that
                // copy is what the caller receives.
                cacheItems(items);
                items = DBUtils.getDiscoveryItems(DiscoveryManager.this.context, page, pageCapacity);
              }

              if ((page == 0) && (adItem != null) && (items.size() > 0)) {
                // The ad goes at index 1, so it is only inserted when the list has at least one
                // item.
                items.add(1, adItem);
              }

              Message message = handler.obtainMessage();
              message.what = WHAT_TAGGED_ITEMS;
              message.arg1 = STATUS_OK;
              message.arg2 = tag;
              message.obj = items;
              handler.sendMessage(message);
              // Cleared only after a successful send, so from now on getItems skips the cache
              // until reset is called.
              firstPage = false;
              Map<String, String> params = adDiscoveryResponse.getParams();

              // This runs after the OK message was sent. A value that Integer.parseInt rejects
              // therefore leads to a second message for the same tag, with STATUS_EXCEPTION.
              if (true == params.containsKey("action.points")) {
                int points = Integer.parseInt(params.get("action.points"));
                userConfig.saveActionPoints(points);
              }
            }
            else {
              Message message = handler.obtainMessage();
              message.what = WHAT_TAGGED_ITEMS;
              message.arg1 = STATUS_FAIL;
              message.arg2 = tag;
              handler.sendMessage(message);
            }

          }
          catch (Exception e) {

            // The nested try keeps a failing send from hiding the first exception, which is still
            // logged afterwards.
            try {
              Message message = handler.obtainMessage();
              message.what = WHAT_TAGGED_ITEMS;
              message.arg1 = STATUS_EXCEPTION;
              message.arg2 = tag;
              handler.sendMessage(message);
            }
            catch (Exception ee) {
              Logger2.printThrowable(ee);
            }

            Logger2.printThrowable(e);
          }
        }
      });
    }
    catch (Exception e) {
      // Reached if building or submitting the request throws, and the caller still gets a
      // STATUS_EXCEPTION message for the tag.
      Logger2.printThrowable(e);

      try {
        Message message = handler.obtainMessage();
        message.what = WHAT_TAGGED_ITEMS;
        message.arg1 = STATUS_EXCEPTION;
        message.arg2 = tag;
        handler.sendMessage(message);
      }
      catch (Exception ee) {
        Logger2.printThrowable(ee);
      }
    }
  }

  /**
   * Fetches one page of comments for an article, with the list in obj and the article id in arg2
   * on success. Nothing is cached.
   */
  public void getComments(final int discoveryId, int page, int pageCapacity, final Handler handler) {
    try {
      AppPreferences userConfig = AppPreferences.getInstance(this.context);
      ArticleCommentRequest request = new ArticleCommentRequest();
      int simid = userConfig.getCurrentSim();
      request.setUid(userConfig.readAppUserId(simid));
      request.setDiscoveryId(discoveryId);
      request.setRequestPage(page);
      request.setCapacityPage(pageCapacity);
      MappManager.getInstance().callMapp(request, new TaskListener() {
        @Override
        public void before() {
        }

        @Override
        public void after(BaseResponse response) {
          try {
            if (0l == response.getErrorCode()) {
              ArticleCommentResponse adCommentResponse = (ArticleCommentResponse)response;
              List<ArticleComment> comments = adCommentResponse.getComments();
              Message message = handler.obtainMessage();
              message.what = WHAT_COMMENTS;
              message.arg1 = STATUS_OK;
              message.arg2 = discoveryId;
              message.obj = comments;
              handler.sendMessage(message);
            }
            else {
              Message message = handler.obtainMessage();
              message.what = WHAT_COMMENTS;
              message.arg1 = STATUS_FAIL;
              message.arg2 = discoveryId;
              handler.sendMessage(message);
            }

          }
          catch (Exception e) {

            try {
              Message message = handler.obtainMessage();
              message.what = WHAT_COMMENTS;
              message.arg1 = STATUS_EXCEPTION;
              message.arg2 = discoveryId;
              handler.sendMessage(message);
            }
            catch (Exception ee) {
              Logger2.printThrowable(ee);
            }

            Logger2.printThrowable(e);
          }
        }
      });
    }
    catch (Exception e) {
      Logger2.printThrowable(e);

      try {
        Message message = handler.obtainMessage();
        message.what = WHAT_COMMENTS;
        message.arg1 = STATUS_EXCEPTION;
        message.arg2 = discoveryId;
        handler.sendMessage(message);
      }
      catch (Exception ee) {
        Logger2.printThrowable(ee);
      }
    }
  }

  public void comment(int discoveryId, String content, Handler handler) {
    // A plain comment is type 0 with no target user and no pictures, so the upload step is skipped
    // and picIds stays empty.
    sendComment(discoveryId, 0, null, null, content, null, null, handler);
  }

  public void comment(int discoveryId, String comentedUid, String comentedNick, String content, Handler handler) {
    // A reply is the same as a plain comment, except that the target uid and nick are set.
    sendComment(discoveryId, 0, comentedUid, comentedNick, content, null, null, handler);
  }

  /**
   * Uploads any pictures first, then sends one comment request carrying their ids. An upload that
   * returns null sends STATUS_FAIL and stops, and a thrown upload error sends STATUS_EXCEPTION and
   * stops. In both cases no comment request is made.
   */
  private void sendComment(final int discoveryId, final int type, String commentedUid, String comentedNick, String content, String picExt, byte[][] pics, final Handler handler) {
    try {
      AppPreferences userConfig = AppPreferences.getInstance(this.context);
      int simid = userConfig.getCurrentSim();
      List<String> picIds = new ArrayList<String>();
      int i;
      if (pics != null) {
        try {
          for (i = 0; i < pics.length; ++i) {
            byte[] picBuffer = pics[i];
            // The type defaults to image/png, and only a case-insensitive jpg switches it. Any
            // other extension, or null, is uploaded as PNG.
            String mimeType = "image/png";
            if ((picExt != null) && (true == picExt.equalsIgnoreCase("png"))) {
              mimeType = "image/png";
            }
            else if ((picExt != null) && (true == picExt.equalsIgnoreCase("jpg"))) {
              mimeType = "image/jpg";
            }

            // The name joins the current millisecond, the index and picExt: 1000 ms, index 2 and
            // jpg give 1000-2.jpg. A null picExt gives a name ending in .null.
            String picName = String.format("%d-%d.%s", System.currentTimeMillis(), i, picExt);
            // uploadPic returns its id before the loop moves on, so pictures go up in array order
            // and picIds keeps that order.
            String picId = MappManager.getInstance().uploadPic(picBuffer, mimeType, picName);
            if (picId != null) {
              picIds.add(picId);
            }
            else {
              Message message = handler.obtainMessage();
              message.what = WHAT_COMMENT_SENT;
              message.arg1 = STATUS_FAIL;
              message.arg2 = discoveryId;
              handler.sendMessage(message);
              return;
            }
          }
        }
        catch (Exception e) {
          Logger2.printThrowable(e);
          Message message = handler.obtainMessage();
          message.what = WHAT_COMMENT_SENT;
          message.arg1 = STATUS_EXCEPTION;
          message.arg2 = discoveryId;
          handler.sendMessage(message);
          return;
        }

      }

      ArticleCommentRequest2 request = new ArticleCommentRequest2();
      request.setDiscoveryId(discoveryId);
      request.setFromUid(userConfig.readAppUserId(simid));
      request.setFromNick(userConfig.getUserNickName());
      request.setToUid(commentedUid);
      request.setToNick(comentedNick);
      request.setType(type);
      request.setContent(content);
      request.setPicId(picIds);
      request.setTimeStamp(System.currentTimeMillis());
      MappManager.getInstance().callMapp(request, new TaskListener() {
        @Override
        public void before() {
        }

        @Override
        public void after(BaseResponse response) {
          try {
            if (0l == response.getErrorCode()) {
              Message message = handler.obtainMessage();
              message.what = WHAT_COMMENT_SENT;
              message.arg1 = STATUS_OK;
              message.arg2 = discoveryId;
              handler.sendMessage(message);
            }
            else {
              Message message = handler.obtainMessage();
              message.what = WHAT_COMMENT_SENT;
              message.arg1 = STATUS_FAIL;
              message.arg2 = discoveryId;
              handler.sendMessage(message);
            }

          }
          catch (Exception e) {

            try {
              Message message = handler.obtainMessage();
              message.what = WHAT_COMMENT_SENT;
              message.arg1 = STATUS_EXCEPTION;
              message.arg2 = discoveryId;
              handler.sendMessage(message);
            }
            catch (Exception ee) {
              Logger2.printThrowable(ee);
            }

            Logger2.printThrowable(e);
          }
        }
      });
    }
    catch (Exception e) {
      Logger2.printThrowable(e);

      try {
        Message message = handler.obtainMessage();
        message.what = WHAT_COMMENT_SENT;
        message.arg1 = STATUS_EXCEPTION;
        message.arg2 = discoveryId;
        handler.sendMessage(message);
      }
      catch (Exception ee) {
        Logger2.printThrowable(ee);
      }
    }
  }

  public void setHot(int discoveryId, Handler handler) {
    // setHot and unsetHot differ only in the request type, 1 or -1. Both report under WHAT_HOT_SET
    // with the article id in arg2.
    setHotState(discoveryId, 1, handler);
  }

  public void unsetHot(int discoveryId, Handler handler) {
    setHotState(discoveryId, -1, handler);
  }

  private void setHotState(final int discoveryId, int value, final Handler handler) {
    try {
      AppPreferences userConfig = AppPreferences.getInstance(this.context);
      int simid = userConfig.getCurrentSim();
      PayAttentionRequest request = new PayAttentionRequest();
      request.setUid(userConfig.readAppUserId(simid));
      request.setArticleid(discoveryId);
      request.setType(value);
      MappManager.getInstance().callMapp(request, new TaskListener() {
        @Override
        public void before() {
        }

        @Override
        public void after(BaseResponse response) {
          try {
            if (0l == response.getErrorCode()) {
              Message message = handler.obtainMessage();
              message.what = WHAT_HOT_SET;
              message.arg1 = STATUS_OK;
              message.arg2 = discoveryId;
              handler.sendMessage(message);
            }
            else {
              Message message = handler.obtainMessage();
              message.what = WHAT_HOT_SET;
              message.arg1 = STATUS_FAIL;
              message.arg2 = discoveryId;
              handler.sendMessage(message);
            }

          }
          catch (Exception e) {

            try {
              Message message = handler.obtainMessage();
              message.what = WHAT_HOT_SET;
              message.arg1 = STATUS_EXCEPTION;
              message.arg2 = discoveryId;
              handler.sendMessage(message);
            }
            catch (Exception ee) {
              Logger2.printThrowable(ee);
            }

            Logger2.printThrowable(e);
          }
        }
      });
    }
    catch (Exception e) {
      Logger2.printThrowable(e);

      try {
        Message message = handler.obtainMessage();
        message.what = WHAT_HOT_SET;
        message.arg1 = STATUS_EXCEPTION;
        message.arg2 = discoveryId;
        handler.sendMessage(message);
      }
      catch (Exception ee) {
        Logger2.printThrowable(ee);
      }
    }
  }

  /**
   * Looks the item up by id and passes whatever comes back to saveDiscoveryItem unchecked.
   * STATUS_FAIL results only from an exception.
   */
  public int save(int discoveryId) {
    int status = STATUS_OK;

    try {
      ContentItem item = DBUtils.getDiscoveryItemById(this.context, discoveryId);

      DBUtils.saveDiscoveryItem(this.context, item);
    }
    catch (Exception e) {
      Logger2.printThrowable(e);
      status = STATUS_FAIL;
    }

    return status;
  }

  public int unsave(int discoveryId) {
    int status = STATUS_OK;

    try {
      // The boolean returned by the delete decides between OK and FAIL, and an exception also
      // gives FAIL.
      if (true == DBUtils.deleteSavedDiscoveryItem(this.context, discoveryId))
        status = STATUS_OK;
      else {
        status = STATUS_FAIL;
      }
    }
    catch (Exception e) {
      Logger2.printThrowable(e);
      status = STATUS_FAIL;
    }

    return status;
  }

  public List<ContentItem> getSavedItems(int page, int pageCapacity) {
    List<ContentItem> items = new ArrayList<ContentItem>();

    try {
      // A null result makes addAll throw, and the exception is caught, so the caller gets an empty
      // list.
      List<ContentItem> savedItems = DBUtils.getSavedDiscoveryItems(this.context, page, pageCapacity);
      items.addAll(savedItems);
    }
    catch (Exception e) {
      Logger2.printThrowable(e);
    }

    return items;
  }

  public void joinTopic(int topicId, String content, String picExt, byte[][] pics, Handler handler) {
    // Joining a topic is sent as a type 1 comment with the topic id in the article id slot. It is
    // the only path that uploads pictures.
    sendComment(topicId, 1, null, null, content, picExt, pics, handler);
  }

  /**
   * Writes one server page into the discovery cache. While firstPage is true, the table is cleared
   * first. Items are inserted in list order, so an exception midway leaves the items written
   * before it.
   */
  private void cacheItems(List<ContentItem> items) {
    try {
      if (true == this.firstPage) {
        DBUtils.deleteAllDiscoveryItems(this.context);
      }

      for (int i = 0; i < items.size(); ++i) {
        ContentItem item = items.get(i);
        DBUtils.insertDiscoveryItem(this.context, item);
      }
    }
    catch (Exception e) {
      Logger2.printThrowable(e);
    }
  }
}
