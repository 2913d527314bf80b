/*
 * Holds a list of RegexRule entries and a single CommandRule stored as exceptRegexp; both stay
 * null until their setters run, so readers must allow for null.
 */
package unnamed;

import java.util.List;

public class RegexpConfig {

	private List<RegexRule> defaultRegexpList;
	
	private CommandRule exceptRegexp;
	

	public List<RegexRule> getDefaultRegexpList() {
		return defaultRegexpList;
	}
	
	public void setDefaultRegexpList(List<RegexRule> defaultRegexpList) {
		this.defaultRegexpList = defaultRegexpList;
	}
	
	public CommandRule getExceptRegexp() {
		return exceptRegexp;
	}
	
	public void setExceptRegexp(CommandRule exceptRegexp) {
		this.exceptRegexp = exceptRegexp;
	}	

}
