/*
 * Mutable record of one sent SMS: an automatic id, province code, service provider, business
 * brand, command keyword, message text and send time as a string, plus template text, result data
 * and an integer result.
 */
package unnamed;

/** 
 * 短信发送记录
 */
public class SmsLogEntry {

	/** 自动编号 */
	private int id;

	/** 省编码 */
	private String provinceCode;
	
	/** APP服务商 */
	private String operators;
	
	/** 业务品牌 */
	private String businessBrand;
	
	/** 命令关键词 */
	private String command;
	
	/** 短信内容 */
	private String sms;
	
	/** 发送时间 */
	private String date;
	
	/**
	 * template and resultData start as null and are stored exactly as set.
	 */
	private String template;
	private String resultData;
	
	/**
	 * result is 0 until setResult is called.
	 */
	private int result;

	
	/**
	 * @return 自动编号
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            自动编号
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return 省编码
	 */
	public String getProvinceCode() {
		return provinceCode;
	}

	/**
	 * @param provinceCode
	 *            省编码
	 */
	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getOperators() {
		return operators;
	}

	public void setOperators(String operators) {
		this.operators = operators;
	}

	/**
	 * @return 业务品牌 
	 */
	public String getBusinessBrand() {
		return businessBrand;
	}

	/**
	 * @param businessBrand
	 *            业务品牌
	 */
	public void setBusinessBrand(String businessBrand) {
		this.businessBrand = businessBrand;
	}

	/**
	 * @return 命令关键词
	 */
	public String getCommand() {
		return command;
	}

	/**
	 * @param command
	 *            命令关键词
	 */
	public void setCommand(String command) {
		this.command = command;
	}

	/**
	 * @return 短信内容
	 */
	public String getSms() {
		return sms;
	}

	/**
	 * @param sms
	 *            短信内容
	 */
	public void setSms(String sms) {
		this.sms = sms;
	}

	/**
	 * @return 发送时间
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @param date
	 *            发送时间
	 */
	public void setDate(String date) {
		this.date = date;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getResultData() {
		return resultData;
	}

	public void setResultData(String resultData) {
		this.resultData = resultData;
	}
	
	public int getResult() {
		return result;
	}
	
	public void setResult(int result) {
		this.result = result;
	}

	@Override
	public String toString() {
		// The text is labelled LogSms and omits id, template, resultData and result, so two
		// entries that differ only in those fields print the same.
		return "LogSms [ProvinceCode=" + provinceCode + ", operators=" + operators + ", businessBrand=" + businessBrand + ", command=" + command
				+ ", sms=" + sms + ", date=" + date + "]";
	}

}
