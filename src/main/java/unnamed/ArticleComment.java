/*
 * One comment on an article: the sender's id, nickname and icon, a type that tells an original
 * comment from a reply, the user a reply is aimed at, the text, picture ids and a timestamp. It is
 * a plain holder, and nothing links or checks its fields against each other.
 */
package unnamed;

import java.util.List;

public class ArticleComment {

	public static final int TYPE_ORIGINAL = 0; //原始评论
	public static final int TYPE_REPLY = 1;//回复
	
	private String fromUid;
	private String fromNick;
	private String fromIconUrl;
	
	/**
	 * Meant to hold TYPE_ORIGINAL or TYPE_REPLY. As an int field it is 0, which is TYPE_ORIGINAL,
	 * until setType is called, and setType accepts any int.
	 */
	private int type; //0:original 1:reply
	
	private String toUid;
	private String toNick;
	
	private String content;
	/**
	 * Stores the list reference passed to setPicId as is, and it is null when unset.
	 */
	private List<String> picId;
	
	private long timeStamp;
	
	
	public String getFromUid() {
		return fromUid;
	}

	public void setFromUid(String fromUid) {
		this.fromUid = fromUid;
	}

	public String getFromNick() {
		return fromNick;
	}

	public void setFromNick(String fromNick) {
		this.fromNick = fromNick;
	}

	public String getFromIconUrl() {
		return fromIconUrl;
	}

	public void setFromIconUrl(String fromIconUrl) {
		this.fromIconUrl = fromIconUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getToUid() {
		return toUid;
	}

	public void setToUid(String toUid) {
		this.toUid = toUid;
	}

	public String getToNick() {
		return toNick;
	}

	public void setToNick(String toNick) {
		this.toNick = toNick;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getPicId() {
		return picId;
	}

	public void setPicId(List<String> picId) {
		this.picId = picId;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}
