/*
 * Fieldless response; its constructor sets the interface name "uploadArticleComment".
 */
package unnamed;

/** 文章评论 */
public class UploadArticleCommentApi extends BaseResponse {

	public UploadArticleCommentApi(){
		setInterfaceName("uploadArticleComment");
	}
	
}
