/*
 * Turns SMS text into data-volume figures using regex rules. parseVolume reads a JSON rule set and
 * runs each rule's patterns over the text. For each match, extractVolume converts capture groups
 * into byte amounts, and each result is either filed directly or summed across the rule first. The
 * results are then grouped into FlowItem entries keyed by type. parsePoint adds up the integers
 * captured by a semicolon-separated list of patterns.
 */
package com.valvalio.android.sjb4g.nettraffic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.CryptoHelper;
import unnamed.FlowItem;
import unnamed.Logger2;
import unnamed.MeasureRecord;

public class TrafficParser {
	
	/**
	 * Commas and spaces are stripped before parsing, so "1,024.5" becomes 1024.5; text that still
	 * is not numeric throws NumberFormatException to the caller.
	 */
	private static Float toFloat(final Object obj){
		final String str = obj.toString();
		if (null != str && str.length() > 0){
			return Float.valueOf(str.replaceAll("[, ]", ""));
		}
		return null;
	}
	
	/**
	 * Each MeasureRecord contributes one field. Its value and unit come either from a fixed value
	 * in the record or from the capture group it points to. Returns null when no total, used,
	 * unused or overflow amount was found, even if a name was.
	 */
	private static TrafficBalance extractVolume(final Matcher matcher, final RegexpConfig defaultRegexp){
		Float totalAmount = null;
		Float usedAmount = null;
		Float unusedAmount = null;
		String productName = null;
		
		final int groupCount = matcher.groupCount();
		
		final String matchStr = matcher.group(0);
		
		for (final MeasureRecord value : defaultRegexp.getList()){
			
			final String exceptStr = value.getExcept();
			
			if (null != exceptStr){
				
				boolean ignore = false;
				
				// The except setting is a semicolon-separated list of substrings; blank entries
				// are ignored, and any hit in the matched text skips this record.
				for (final String except : exceptStr.split(";")){
					if (null != except && except.trim().length() > 0){
						if (matchStr.contains(except)){
							ignore = true;
							break;
						}
					}
				}
				
				if (ignore){
					continue;
				}
			}
			
			int flag = value.getFlag();
			
			// only -1 flips the sign, any other flag counts as positive
			if (-1 != flag){
				flag = 1;
			}
			Object fieldValue;
			if (null == value.getValue()){
				final int valueIndex = value.getValueindex();
				// A group index beyond the pattern's group count would make group() throw, so the
				// record is skipped instead.
				if (valueIndex > groupCount){
					continue;
				}
				fieldValue = matcher.group(valueIndex);
			}else{
				fieldValue = value.getValue();
			}
			
			String measure;
			if (null == value.getMeasure()){
				final int measureIndex = value.getMeasureindex();
				if (measureIndex > groupCount){
					continue;
				}
				measure = matcher.group(measureIndex);
			}else{
				measure = value.getMeasure();
			}

			// A null unit, for example from an optional group that did not take part, defaults to
			// megabytes; an unrecognised unit also keeps the megabyte ratio set below.
			if (null == measure){
				measure = "M";
			}
			float ratio = 1024.0f * 1024.0f;
			if ("M".compareToIgnoreCase(measure) == 0){
				ratio = 1024.0f * 1024.0f;
			}else if ("K".compareToIgnoreCase(measure) == 0){
				ratio = 1024.0f;
			}else if ("G".compareToIgnoreCase(measure) == 0){
				ratio = 1024.0f * 1024.0f * 1024.0f;
			}
			// Amounts end up in bytes: value "1.5" with unit "G" and flag 1 gives 1.5 × 1073741824
			// = 1610612736, and flag -1 subtracts the same amount.
			ratio *= flag;
			
			if(null != fieldValue){
				if ("total".compareToIgnoreCase(value.getType()) == 0){
					if (null == totalAmount){
						totalAmount = 0.0f;
					}
					totalAmount += toFloat(fieldValue) * ratio;
				}else if ("used".compareToIgnoreCase(value.getType()) == 0){
					if (null == usedAmount){
						usedAmount = 0.0f;
					}
					usedAmount += toFloat(fieldValue) * ratio;
				}else if ("unused".compareToIgnoreCase(value.getType()) == 0){
					if (null == unusedAmount){
						unusedAmount = 0.0f;
					}
					unusedAmount += toFloat(fieldValue) * ratio;
				}else if ("overflow".compareToIgnoreCase(value.getType()) == 0){
					if (null == unusedAmount){
						unusedAmount = 0.0f;
					}
					unusedAmount -= toFloat(fieldValue) * ratio;
				}else if ("name".compareToIgnoreCase(value.getType()) == 0){
					// Only the first name record that yields a value is kept.
					if (null == productName){
						productName = fieldValue.toString();
					}
				}
			}
		}
		
		TrafficBalance ret = null;
		
		if (null != totalAmount || null != unusedAmount || null != usedAmount){
			ret = new TrafficBalance();
			ret.setTotalAmount(totalAmount);
			ret.setUnusedAmount(unusedAmount);
			ret.setUsedAmount(usedAmount);
			ret.setName(productName);
		}
		return ret;
	}
	
	public static TrafficBalance parsePoint(final String strRegex, final String strContent){
		final TrafficBalance result = new TrafficBalance();

		Integer point = null;
		
		if (null != strRegex){
			for (final String regex : strRegex.split(";")){
				if (null != regex){
					// Flag 32 is Pattern.DOTALL, so '.' also matches line breaks. Each pattern
					// adds only group 1 of its first match: captures "30" and "12" give point 42,
					// and with no numeric capture point stays null.
					final Pattern pattern = Pattern.compile(regex, 32);
					final Matcher matcher = pattern.matcher(strContent);
					if (matcher.find()){
						final String s = matcher.group(1);
						try {
							if (null != s){
								if (null == point){
									point = Integer.parseInt(s);
								}else{
									point += Integer.parseInt(s);
								}
							}
						} catch (NumberFormatException e) {
							// non-numeric points are skipped
						}
					}
				}
			}
		}
		
		result.setPoint(point);
		
		return result;
	}
	
	public static List<FlowItem> parseVolume(final String strRegex, final String strContent){
		MatchConfig regexpBean = (MatchConfig) CryptoHelper.getBeanByJson(strRegex, MatchConfig.class);
		
		HashMap<Integer, FlowItem> result = new HashMap<Integer, FlowItem>();
		
		for (final RegexpRule rule : regexpBean.getMatchList()){
			final int merger = rule.getMerger();
			// A result type of 0 marks every balance from this rule as the summary item.
			int myType = rule.getResultType();
			TrafficBalance mergerRet = null;
			for (final RegexpConfig defaultRegexp : rule.getRegexpObject()){
				final Pattern pattern = Pattern.compile(defaultRegexp.getRegexp(), 32);
				final Matcher matcher = pattern.matcher(strContent);
				while (matcher.find()){
					final String str = matcher.group(0);
					int myPackType = 0;

					// The first key whose semicolon-separated keywords occur in the matched text
					// sets the pack type, in the map's iteration order. A non-numeric key is
					// logged and the search continues, and the type stays 0 when nothing matches.
					if (null != regexpBean.getDetailTypeList()){
						for (Iterator<String> iterator = regexpBean.getDetailTypeList().keySet().iterator(); iterator.hasNext();){
							String key = iterator.next();
							final String filterStr = regexpBean.getDetailTypeList().get(key);
							if (null != filterStr && !filterStr.isEmpty()){
								for (final String sKey : filterStr.split(";")){
									if (str.contains(sKey)){
										try{
											myPackType = Integer.valueOf(key);
											break;
										}catch(Exception e){
											Logger2.printThrowable(e);
										}
									}
								}
							}
							if (0 != myPackType){
								break;
							}
						}
					}
					final TrafficBalance ret = extractVolume(matcher, defaultRegexp);
					if (null != ret){
						ret.setType(myPackType);
						ret.setSummary(myType == 0);
					}else{
						continue;
					}
					// Merger 0 files each match separately, while merger 1 sums all matches of the
					// rule into one balance that takes its type, summary flag and name from the
					// first match. Any other merger value discards the results.
					if (merger == 0){
						addVolume(ret, result);
					}else if(1 == merger){
						if (null == mergerRet){
							mergerRet = new TrafficBalance();
							mergerRet.setType(ret.getType());
							mergerRet.setSummary(ret.isSummary());
							mergerRet.setName(ret.getName());
						}
						mergerRet = mergerVolume(mergerRet, ret);
					}
				}
			}
			if (null != mergerRet){
				addVolume(mergerRet, result);
			}
		}
		
		// A summary item supersedes the linear sum built from base and local items: it takes the
		// TYPE_LINEAR_SUM type but stays stored under the TYPE_SUM key.
		if (result.containsKey(FlowItem.TYPE_SUM)){
			result.remove(FlowItem.TYPE_LINEAR_SUM);
			FlowItem sumItem = result.get(FlowItem.TYPE_SUM);
			sumItem.setType(FlowItem.TYPE_LINEAR_SUM);
		}
		
		return new ArrayList<FlowItem>(result.values());
	}
	
	/**
	 * Null fields in volume leave the matching field of result unchanged; name, type and summary
	 * flag are not touched.
	 */
	private static TrafficBalance mergerVolume(TrafficBalance result, TrafficBalance volume) {
		if (null != volume.getTotalAmount()){
			if (null == result.getTotalAmount()){
				result.setTotalAmount(0.0f);
			}
			result.setTotalAmount(result.getTotalAmount() + volume.getTotalAmount());
		}
		if (null != volume.getUsedAmount()){
			if (null == result.getUsedAmount()){
				result.setUsedAmount(0.0f);
			}
			result.setUsedAmount(result.getUsedAmount() + volume.getUsedAmount());
		}
		if (null != volume.getUnusedAmount()){
			if (null == result.getUnusedAmount()){
				result.setUnusedAmount(0.0f);
			}
			result.setUnusedAmount(result.getUnusedAmount() + volume.getUnusedAmount());
		}
		return result;
	}

	private static void addVolume(final TrafficBalance volumeBean, final HashMap<Integer, FlowItem> result){
		final FlowItem dataItem = TrafficParser.toDataItem(volumeBean);
		
		// A later summary balance overwrites an earlier one rather than merging with it.
		if (true == volumeBean.isSummary()){
			dataItem.setType(FlowItem.TYPE_SUM);//快速汇总统计
			result.put(FlowItem.TYPE_SUM, dataItem);
		}else{
			// Non-summary items are grouped by type: the group entry accumulates each item through
			// merge and keeps the item itself in its detail list.
			FlowItem typeSumItem = result.get(dataItem.getType());
			if (null != typeSumItem){
				typeSumItem.merge(dataItem);
				typeSumItem.getDetail().add(dataItem);
			}else{
				typeSumItem = new FlowItem();
				typeSumItem.setType(dataItem.getType());
				typeSumItem.merge(dataItem);
				List<FlowItem> detail = new ArrayList<FlowItem>();
				detail.add(dataItem);
				typeSumItem.setDetail(detail);

				result.put(dataItem.getType(), typeSumItem);
			}
			// Base and local items are also merged into one TYPE_LINEAR_SUM entry, which gets no
			// detail list.
			if (dataItem.getType() == FlowItem.TYPE_BASECOMMOND || FlowItem.TYPE_LOCAL == dataItem.getType()){
				typeSumItem = result.get(FlowItem.TYPE_LINEAR_SUM);
				if(null != typeSumItem){
					typeSumItem.merge(dataItem);
				}else{
					typeSumItem = new FlowItem();
					typeSumItem.setType(FlowItem.TYPE_LINEAR_SUM);
					typeSumItem.merge(dataItem);
					result.put(FlowItem.TYPE_LINEAR_SUM, typeSumItem);
				}
			}
		}
	}
	
	private static FlowItem toDataItem (final TrafficBalance volumeBean){
		final FlowItem dataItem = new FlowItem();
		dataItem.setItemName(volumeBean.getName());
		dataItem.setType(volumeBean.getType());
		final Float total = volumeBean.getTotalAmount();
		final Float used = volumeBean.getUsedAmount();
		final Float unused = volumeBean.getUnusedAmount();
		// Each missing amount is derived from the other two when both exist, otherwise it is set
		// to Float.MAX_VALUE. For example, total 100 and used 30 with no unused give remain 70.
		if (null != total){
			dataItem.setDataAmount(total);
		}else if (null != used && null != unused){
			dataItem.setDataAmount(used + unused);
		}else {
			dataItem.setDataAmount(Float.MAX_VALUE);
		}
		if (null != used){
			dataItem.setDataUsed(used);
		}else if (null != total && null != unused){
			dataItem.setDataUsed(total - unused);
		}else {
			dataItem.setDataUsed(Float.MAX_VALUE);
		}
		if (null != unused){
			dataItem.setDataRemain(unused);
		}else if (null != total && null != used){
			dataItem.setDataRemain(total - used);
		}else {
			dataItem.setDataRemain(Float.MAX_VALUE);
		}
		// Exceeded is set only when all three amounts are present: used 80 plus unused 30 against
		// total 100 gives 10.
		if(null != total && null != used && null != unused){
			dataItem.setDataExceeded(used + unused - total);
		}
		return dataItem;
	}
	
	
}
