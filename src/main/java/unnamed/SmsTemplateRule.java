package unnamed;

/**
 * One SMS query template rule of the "getSmsTemplate" reply; regex holds the MatchConfig JSON.
 */
public class SmsTemplateRule {

	/**
	 * A plain bean: no setter checks its value, so any string field may be null.
	 */
	private int templateId;
	private int templateType;
	private String command;
	private String targetNum;
	private int seqIndex;
	private String value;
	/**
	 * The setter stores this text as given and nothing here parses it, though the class comment
	 * says it holds JSON.
	 */
	private String regex;

	public int getTemplateId() {
		return templateId;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	public int getTemplateType() {
		return templateType;
	}

	public void setTemplateType(int templateType) {
		this.templateType = templateType;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getTargetNum() {
		return targetNum;
	}

	public void setTargetNum(String targetNum) {
		this.targetNum = targetNum;
	}

	public int getSeqIndex() {
		return seqIndex;
	}

	public void setSeqIndex(int seqIndex) {
		this.seqIndex = seqIndex;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getRegex() {
		return regex;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}
}
