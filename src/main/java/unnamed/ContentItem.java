package unnamed;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One discovery card (the "discovery" reply, the FIND tables and the detail screen). hasSaved,
 * requestHoting and item (the ad of an ad card) are kept on the client only.
 */
public class ContentItem implements Serializable {

	/**
	 * This is fixed so serialized cards stay readable as long as fields are only added.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int type;
	private int catalog;
	private String name;
	private String title;
	private String date;
	private String description;
	private String iconUrl;
	private String picUrl;
	private String targetUrl;
	/**
	 * HashMap is Serializable, so the card can be serialized together with its tags.
	 */
	private HashMap<Integer, String> tagList;
	private int hotCount;
	private int hasHot;
	private int commentCount;
	/**
	 * This is a client-side flag held as an int. Unlike requestHoting, it is serialized.
	 */
	private int hasSaved;
	/**
	 * Because it is transient, this reads back as false after deserialization, so an in-flight
	 * mark never survives a serialized copy.
	 */
	private transient boolean requestHoting;
	/**
	 * Because it is transient and typed Object, the ad need not be Serializable. It reads back as
	 * null after deserialization.
	 */
	private transient Object item;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCatalog() {
		return catalog;
	}

	public void setCatalog(int catalog) {
		this.catalog = catalog;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public HashMap<Integer, String> getTagList() {
		return tagList;
	}

	public void setTagList(HashMap<Integer, String> tagList) {
		this.tagList = tagList;
	}

	public int getHotCount() {
		return hotCount;
	}

	public void setHotCount(int hotCount) {
		this.hotCount = hotCount;
	}

	public int getHasHot() {
		return hasHot;
	}

	public void setHasHot(int hasHot) {
		this.hasHot = hasHot;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getHasSaved() {
		return hasSaved;
	}

	public void setHasSaved(int hasSaved) {
		this.hasSaved = hasSaved;
	}

	public boolean isRequestHoting() {
		return requestHoting;
	}

	public void setRequestHoting(boolean requestHoting) {
		this.requestHoting = requestHoting;
	}

	public Object getItem() {
		return item;
	}

	public void setItem(Object item) {
		this.item = item;
	}
}
