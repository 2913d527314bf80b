package unnamed;

/**
 * Pushed message of type 2: a title and content, with a zip of pages at downloadUrl.
 */
public class AnnouncementMessage extends MessageBase {

	private String title;
	private String content;
	/**
	 * This is the address of the zip of pages. Title and content are carried in the message
	 * itself.
	 */
	private String downloadUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
