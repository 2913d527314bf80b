/*
 * Reply to getArticleComment that holds one page of ArticleComment entries in the list it is
 * given.
 */
package unnamed;

import java.util.List;

public class ArticleCommentResponse extends BaseResponse {

	private List<ArticleComment> comments;

	public List<ArticleComment> getComments() {
		return comments;
	}

	public void setComments(List<ArticleComment> comments) {
		this.comments = comments;
	}
	
	public ArticleCommentResponse() {
		super();
		setInterfaceName("getArticleComment");
	}
}
