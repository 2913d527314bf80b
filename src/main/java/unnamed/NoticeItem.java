/*
 * Notice message that adds a title, body text and a link string to the fields of MessageBase; all
 * three are null until set.
 */
package unnamed;

public class NoticeItem extends MessageBase
{
	private String title;
	
	private String content;
	
	private String href;
	
	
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



	public String getHref() {
		return href;
	}
	
	
	
	public void setHref(String href) {
		this.href = href;
	}
	
	
}
