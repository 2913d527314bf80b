/*
 * Feedback text holder whose type code is fixed at 8.
 */
package unnamed;

/**
 * 意见反馈信息.
 */
public class FeedbackInfo {
    private String feedbackText;
    /**
     * Final and assigned once in the constructor; there is no setter.
     */
    private final int infoType;

    public FeedbackInfo() {
        super();
        this.infoType = 8;
    }

    /**
     * 获取意见反馈内容.
     *
     * @return 意见反馈内容.
     */
    public String getFeedbackText() {
        return feedbackText;
    }

    /**
     * 设置意见反馈内容.
     *
     * @param feedbackText 意见反馈内容.
     */
    public void setFeedbackText(String feedbackText) {
        this.feedbackText = feedbackText;
    }

    /**
     * 意见反馈信息对应的value值.
     *
     * @return 意见反馈信息对应的value值.
     */
    public int getInfoType() {
        // Returns the literal 8 rather than reading the field; both agree because the constructor
        // is the only place infoType is assigned.
        return 8;
    }

}
