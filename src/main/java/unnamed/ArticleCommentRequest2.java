/*
 * Request carrying one comment on an article: who comments, whom it replies to, its type, text,
 * picture ids and time. getMethod returns "uploadArticleComment", the same string
 * UploadArticleCommentApi's constructor sets as its interface name.
 */
package unnamed;

import java.util.List;

/** 文章评论*/
public class ArticleCommentRequest2 extends BaseRequest {
	/** 资讯id */
	private int discoveryId;
	/** 评论人id */
	private String fromUid;
	/** 评论人昵称 */
	private String fromNick;
	/** 评论类型 */
	private int type;
	/** 被回复人id */
	private String toUid;
	/** 被回复人昵称 */
	private String toNick;
	/** 评论内容 */
	private String content;
	/** 图片id */
    private List<String> picId;
    /** 评论时间 */
    private long timeStamp;
    
    /**
     * The time is a plain long with no unit fixed here, and it stays 0 until set.
     */
    public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}


	public int getDiscoveryId() {
		return discoveryId;
	}

	public void setDiscoveryId(int discoveryId) {
		this.discoveryId = discoveryId;
	}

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

	/**
	 * Returns the stored list object itself, so changes made through it also show in this request.
	 */
	public List<String> getPicId() {
		return picId;
	}

	public void setPicId(List<String> picId) {
		this.picId = picId;
	}

	@Override
	public String getMethod() {
		return "uploadArticleComment";
	}

}
