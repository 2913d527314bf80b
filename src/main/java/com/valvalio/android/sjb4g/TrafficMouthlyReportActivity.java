/*
 * Shows a monthly mobile-data report for the current SIM: a pie of used versus total data, four
 * summary figures in MB, and one list that holds usage rows and fee rows. It opens on the month
 * before the current one, and the arrow buttons step back up to five more months. Each step
 * rebuilds the yyyyMM key and asks SimDataCache for that month's report. The cache callback stores
 * the report and posts MSG_DATA_LOADED to a handler, which copies the totals and item lists into
 * fields and then redraws the pie, summary and list. All display code reads those shared fields,
 * so they must be refilled before any redraw.
 */
package com.valvalio.android.sjb4g;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.android.sjb4g.ui.TrafficMouthBigPie;
import com.valvalio.android.sjb4g.ui.UiHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import unnamed.AppPreferences;
import unnamed.BillDetailItem;
import unnamed.FeeDetail;
import unnamed.FlowItem;
import unnamed.Logger2;
import unnamed.MappManager;
import unnamed.SimDataCache;
import unnamed.SimInfoHolder;
import unnamed.TrafficReportApi;
import unnamed.TrafficReportRequest;
import unnamed.UsageInfo;

/**
 * 流量月报页面: 饼图 + 汇总 + 使用详情/费用详情列表
 */
public class TrafficMouthlyReportActivity extends Activity
											implements View.OnClickListener{
	public static final String TAG = "TrafficMouthlyReportActivity";
	
	/**
	 * Squared in formatMb to turn byte counts into MB: 1024 * 1024 = 1048576 bytes per MB.
	 */
	private static final int  kb = 1024; //1024KB = 1M
	/**
	 * This is the only message the handler acts on. It is sent once per accepted report, whether
	 * or not that report is null.
	 */
	private static final int  MSG_DATA_LOADED = 0x0b;

	/**
	 * Fees from the report are in cents; dividing by this gives yuan, e.g. 1234 becomes 12.34
	 * before it is rounded to 12.3.
	 */
	private static final int CENT_PER_YUAN      = 100; // unit conversion
	

	
	private LayoutInflater inflater;
	private ListView detailList;
	private TextView sumText;
	private TextView  currentMonthText,prevMonthText;
	
	private TextView usedText;
	private TextView leftText;
	private TextView overText;
	private TextView noReportView;
	private ImageButton preMonthButton;
	private ImageButton nextMonthButton;
	private ReportAdapter adapter;
	private TrafficMouthBigPie pieChart;

	private Resources resources;

	private View loadingView;
    /**
     * Unpadded month number shown in prevMonthText, e.g. 3 rather than 03; onCreate overwrites
     * this initial value.
     */
    private String monthNumber = "1";
	//yyyyMM
	private String currentMonth;
	//yyyy年MM
	private String currentMonthLabel;
	
	/**
	 * Counts of back and forward steps. shiftMonth uses only their difference, so the month shown
	 * is now plus (nextClicks - preClicks - 1) months.
	 */
	private int preClicks;
	private int nextClicks;
	/**
	 * Steps back from the base month, which onClick keeps in 0..5; 0 is the month before the
	 * current one.
	 */
	private int monthOffset;
	
	/**
	 * Byte totals from the report's usage section. formatMb turns them into MB for the summary,
	 * and updatePie uses used / amount for the arc.
	 */
	private float amount;
	private float exceeded;
	private float remain;
	private float used;
	

	private long exceededFee;
	
	private AppPreferences simInfo;
	private TrafficReportApi report;

	private FeeDetail feeInfo; 
	private UsageInfo trafficInfo;
 
	private List<BillDetailItem> feeItems = new ArrayList<BillDetailItem>();
	private List<FlowItem>   dataItems   = new ArrayList<FlowItem>();
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_mouthly_report);
		// bindViews must run first, because every later step writes into the views it looks up;
		// initTitleBar also sets resources, which updatePie needs.
		bindViews();
		initTitleBar();
		initSimInfo();
        // Starts on the previous month; lastChar then takes the unpadded month number from the
        // yyyyMM key.
        currentMonth=initCurrentMonth();
		
		monthNumber =lastChar(currentMonth);
		// Zeroed figures let the pie and summary draw an empty state (0.0 everywhere, no sweep)
		// before the report arrives.
		resetData();
		refreshSummary();
		updatePie(used, amount);
		bindAdapter(inflater);
		requestReport(currentMonth);
	}

	private void resetData() {
		feeItems.clear();
		dataItems.clear();
		// A tiny nonzero total keeps used / amount in updatePie defined: 0 / 1e-14 gives 0, so the
		// arc has no sweep rather than NaN.
		amount = 0.00000000000001F;
		exceeded = 0F;
		remain = 0F;
		used = 0F;
	}

    
    /**
     * Recomputes the month from today's date, not from currentMonth, offset by next - pre - 1
     * months. Both button cases use the same offset and write the same three fields. E.g. pre 2
     * and next 0 give today minus 3 months. Calendar.add carries across years, so a step back from
     * January lands on December of the year before.
     */
    private void shiftMonth(int pre,int next,int detailid) {
        Calendar calendar = null;
        boolean firstTimes = true;
        if (firstTimes) {
        	 //获得一个日历的实例  
       	    calendar = Calendar.getInstance();
        } 
       	String pYear;
       	String pMonth;
       	//更新currentMonth、currentMonthLabel和monthNumber
        switch (detailid) {
		case R.id.ibt_pre_mouth:
			calendar.add(Calendar.MONTH,next-pre-1);
			pYear = String.valueOf(calendar.get(Calendar.YEAR));
			// Calendar months are 0-based, hence the +1. Single-digit months get a leading zero so
			// the key stays yyyyMM, which lastChar's substring(4) relies on.
			if ((String.valueOf(calendar.get(Calendar.MONTH)+1)).length() == 2) {
				pMonth = String.valueOf(calendar.get(Calendar.MONTH)+1);
			}else {
				pMonth = "0" + String.valueOf(calendar.get(Calendar.MONTH)+1);
			}
			currentMonth = pYear.concat(pMonth);
			currentMonthLabel = pYear.concat("\u5e74").concat(pMonth);
			// monthNumber is left unpadded, unlike pMonth; the month label shows it.
			monthNumber=String.valueOf(calendar.get(Calendar.MONTH)+1);  
			break;

		case R.id.ibt_next_mouth:
			calendar.add(Calendar.MONTH,-pre+next-1);
			pYear = String.valueOf(calendar.get(Calendar.YEAR));
			if ((String.valueOf(calendar.get(Calendar.MONTH)+1)).length() == 2) {
				pMonth = String.valueOf(calendar.get(Calendar.MONTH)+1);
			}else {
				pMonth = "0" + String.valueOf(calendar.get(Calendar.MONTH)+1);
			}
			currentMonth = pYear.concat(pMonth);
			currentMonthLabel = pYear.concat("\u5e74").concat(pMonth);
			monthNumber=String.valueOf(calendar.get(Calendar.MONTH)+1); 
			break;
		}
	}


	/**
	 * Sets currentMonth and currentMonthLabel as side effects and returns the same yyyyMM key. The
	 * base month is the one before the current calendar month.
	 */
	private String initCurrentMonth() {
		boolean firstTimes=true;		//默认以前一个月为基础月
         	Calendar calendar=null;
        	if(firstTimes){
	    		 //获得一个日历的实例  
        	    calendar = Calendar.getInstance();
        	    calendar.add(Calendar.MONTH,-1);
        		String pYear = String.valueOf(calendar.get(Calendar.YEAR));
        		String pMonth;
        		if ((String.valueOf(calendar.get(Calendar.MONTH)+1)).length() == 2) {
        			pMonth = String.valueOf(calendar.get(Calendar.MONTH)+1);

        		}else {
        			pMonth = "0" + String.valueOf(calendar.get(Calendar.MONTH)+1);
        		}
    			currentMonth = pYear.concat(pMonth);
    			currentMonthLabel = pYear.concat("\u5e74").concat(pMonth);
        	}
			return currentMonth;
            
	}

	/**
	 * 根据传入的yyyyMM取月份数字
	 * @param tempMouth
	 */
	private String lastChar(String tempMouth) {
		// Drops the year and parses the rest, which strips the leading zero: a key ending in 03
		// yields 3.
		return String.valueOf(Integer.parseInt(tempMouth.substring(4)));
	}

	/**
	 * used/amount=currentSweep/360;
	 * @param used
	 * @param amount
	 */
	private void updatePie(float used , float amount) {
		// The sweep is the used share of 360 degrees, drawn from 270 degrees. E.g. 50 MB used of
		// 100 MB gives 0.5 and a 180-degree arc.
		float percentage = (used / amount);
		float currentSweep = percentage * (360);
		//设置饼图偏移初始值
		pieChart.setCurrentAngle(270);
		pieChart.setCurrentSweep(currentSweep);
		pieChart.setSectorWidth(UiHelper.dpToPx(resources, 12));
		pieChart.invalidate();
	}

	/**
	 * Creates the adapter once and then reuses it. Later changes only need notifyDataSetChanged,
	 * since the adapter reads the activity's lists directly.
	 */
	protected void bindAdapter(LayoutInflater inflater) {
		if(adapter == null){
			adapter  = new ReportAdapter();
		}
		detailList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows the four byte totals as MB, then the month labels; callers must update those fields
	 * first.
	 */
	protected void refreshSummary() {
		showMb(sumText, amount);
		showMb(usedText, used);
		showMb(leftText, remain);
		showMb(overText, exceeded);

		refreshMonthLabels();

	}
	//显示当前月份和月份数字
	private void refreshMonthLabels(){
		this.currentMonthText.setText(this.currentMonthLabel);
		this.prevMonthText.setText(this.monthNumber);
	}

	/**
	 *  从服务器加载数据中
	 */
	protected void loadFromReport() {
		if (feeInfo == null) {
			feeInfo = new FeeDetail();
		}
		if (trafficInfo == null) {
			trafficInfo = new UsageInfo();
		}

		// The totals and both lists replace the previous month's values wholesale, so nothing from
		// an earlier report stays on screen.
		feeInfo = report.getFeeInfo();
		trafficInfo = report.getTrafficInfo();
		
		exceededFee = feeInfo.getExceededFee();
		feeItems = feeInfo.getFeeItemList();

		amount = trafficInfo.getAmount();
		exceeded = trafficInfo.getExceeded();
		remain = trafficInfo.getRemain();
		used = trafficInfo.getUsed();
		dataItems = trafficInfo.getDetailList();
	}

    private void initSimInfo() {
        simInfo= AppPreferences.getInstance(this);;
    }


	private void requestReport(final String month) {
		// simId indexes SimInfoHolder's IMSI array. A missing IMSI becomes an empty string, which
		// is then the key for the stored number, operator and province.
		int simId = simInfo.getCurrentSim();
		
		//sim
		String[] simImsis = SimInfoHolder.getInstance(this).imsis;
		
		String simImsi = simImsis[simId];
		if(simImsi == null){
			simImsi = "";
		}

		String simMdn = simInfo.getUserMDN(simImsi);

		String simOps = simInfo.readSimOperatorCode(simImsi);
		String simProvince = simInfo.readSimProvinceCode(simImsi);

		// Missing values are sent as empty strings, so no field of the request is null.
		if(TextUtils.isEmpty(simMdn)){
			simMdn = "";
		}
		if(TextUtils.isEmpty(simOps)){
			simOps = "";
		}
		
		if(TextUtils.isEmpty(simProvince)){
			simProvince = "";
		}

		
		
		TrafficReportRequest mReportsRequest = new TrafficReportRequest();
		
		mReportsRequest.setMdn(simMdn);
		mReportsRequest.setMonth(month);
		mReportsRequest.setOperators(simOps);
		mReportsRequest.setProvince(simProvince);
		
		String loadingaction = getResources().getString(R.string.bolt_loading_data);
		// The callback may run off the UI thread, so onReportLoaded hands the work to the handler;
		// any exception it throws is logged and the report is dropped. So is a report for a month
		// that the user has left meanwhile.
		SimDataCache.getInstance(this).getTrafficMonthlyReport(mReportsRequest,  new SimDataCache.CacheCallback() {
			@Override
			public void OnCacheObject(final Object object) {
				try { 
					if (month.equals(currentMonth)) {
						onReportLoaded(object); 
					}
				} catch (Exception e) {
					Logger2.printThrowable(e);
				}
			}
		}, currentMonth);
	}

	protected void onReportLoaded(final Object object) {
		if (report == null) {
			report = new TrafficReportApi();
		}
		// A null object from the cache leaves report null, which the handler shows as the empty
		// state. An object of another type throws here, and the callback logs it.
		report = (TrafficReportApi)object;
		// Passes the redraw to the handler's thread, because views may only be changed on the UI
		// thread.
		handler.sendEmptyMessage(MSG_DATA_LOADED);//加载
	}
	/**
	 * Created with no Looper argument, so it runs messages on the thread that builds the activity,
	 * the main thread.
	 */
	private Handler handler  = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DATA_LOADED:
				UiHelper.loadingLayoutDismiss(loadingView);
				// A null report clears every figure and both lists, hides the list and shows the
				// no-report text.
				if (report == null) {
					resetData();
					detailList.setVisibility(View.INVISIBLE);
					noReportView.setVisibility(View.VISIBLE);
				} else {
					loadFromReport();
					detailList.setVisibility(View.VISIBLE);
					noReportView.setVisibility(View.INVISIBLE);
				}
				// Runs for both branches, after the fields are refilled, so the pie, summary and
				// list show the same month's data.
				updatePie(used, amount);
				refreshSummary();
			adapter.notifyDataSetChanged();
				break; 
			default:
				break;
			}
		}

		};

		/*
		 * init view
		 */

		private void bindViews() {
			// Kept for the adapter, which inflates its rows with it.
			inflater = getLayoutInflater();
			
			//报表总额
			sumText = (TextView) findViewById(R.id.tv_traffic_mouth_sum);
			//已经使用
			usedText = (TextView) findViewById(R.id.tv_traffic_mouth_sum_use);
			//剩余
			leftText = (TextView) findViewById(R.id.tv_traffic_mouth_sum_left);
			//超出 
			overText = (TextView) findViewById(R.id.tv_traffic_mouth_sum_over);
			
			currentMonthText=(TextView)findViewById(R.id.tv_current_mouth);
			prevMonthText=(TextView)findViewById(R.id.tv_currentpre_mouth);
			noReportView  = (TextView)findViewById(R.id.tv_traffic_noreport);
			
			preMonthButton = (ImageButton)findViewById(R.id.ibt_pre_mouth);
			nextMonthButton = (ImageButton)findViewById(R.id.ibt_next_mouth);
			
			// Both arrows go to onClick, which tells them apart by view id.
			preMonthButton.setOnClickListener(this);
			nextMonthButton.setOnClickListener(this);
			//饼图
			pieChart  = (TrafficMouthBigPie)findViewById(R.id.tmp_cicle);
			//使用详情列表
			detailList = (ListView) findViewById(R.id.lv_traffic_mouthreport_desc);
			
		}

		//configure
		private void initTitleBar() {
			// Sets resources, which updatePie later uses for the dp-to-pixel conversion. The
			// activity is also the click listener here, so the title's back button reaches onClick
			// too.
			resources = getResources();
			UiHelper.commondTitleBarConfiguration(this,
					resources.getString(R.string.traffic_mouth_common_title),
					R.drawable.button_back_selector, 0, this, this);
		}
		/*
		 * clickEvent
		 */
		@Override
		public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ibt_pre_mouth:
					preClicks++;
					// The counters are incremented before the check. Past a monthOffset of 5 they
					// are rolled back, and shiftMonth moves currentMonth and its label back too.
					monthOffset++;
					shiftMonth(preClicks,nextClicks,R.id.ibt_pre_mouth);
					if (monthOffset>5) {
						preClicks--;
						monthOffset--;
						shiftMonth(preClicks,nextClicks,R.id.ibt_pre_mouth);
						// On this path neither refreshMonthLabels nor requestReport runs, so the
						// screen stays on the month already shown.
						Toast.makeText(this, "pre\u53ea\u80fd\u67e5\u8be2\u524d\u516d\u4e2a\u8d26\u5355,\u4e0d\u5305\u542b\u5f53\u6708", Toast.LENGTH_SHORT).show();
					}else {
					refreshMonthLabels();
					requestReport(currentMonth);
					// Scrolls to the top so the new month's list starts at its title row.
					detailList.smoothScrollToPosition(0);
					}
					break;
				case R.id.ibt_next_mouth:
					nextClicks++;
					// monthOffset is tested before it is lowered; at 0 the forward step is undone,
					// as on the back arrow.
					shiftMonth(preClicks,nextClicks, R.id.ibt_next_mouth);
					// monthOffset is 0 at the latest month, whatever the year.
					if (monthOffset<=0) {
						nextClicks--;
						shiftMonth(preClicks,nextClicks, R.id.ibt_next_mouth);
						Toast.makeText(this, "next\u53ea\u80fd\u67e5\u8be2\u524d\u516d\u4e2a\u8d26\u5355,\u4e0d\u5305\u542b\u5f53\u6708",Toast.LENGTH_SHORT).show();
					}else {
						monthOffset--;
						refreshMonthLabels();
						requestReport(currentMonth);
					detailList.smoothScrollToPosition(0);
					}
					break;
				case R.id.commond_imagebutton_title_leftbutton:
					TrafficMouthlyReportActivity.this.finish();
					break;
				}
	}
	

	/**
	 * 保留1位小数
	 * @param targetNum
	 */
	private float roundToOneDecimal (float targetNum){
		// US symbols force '.' as the separator so Float.parseFloat can read the text. '#.0'
		// rounds half-even to one decimal and writes values under 1 as e.g. .5, which parseFloat
		// accepts.
		DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
		return Float.parseFloat(df.format(targetNum));
	}
	
	/**
	 * 返回用于显示的字符串Mb值
	 * 
	 * @param bytes
	 * @return 100805376 -> 96.1
	 */
	private String formatMb(float bytes) {
		// Divides in double, e.g. 100805376 / 1048576 = 96.135..., which rounds to 96.1. The float
		// is then turned into text such as 96.1 or 0.5.
		double temp = bytes / (double) (kb * kb);
		return "" + roundToOneDecimal((float) temp);
	}

	private void showMb(TextView textView, float mAmount2) {
		String byte2mb = formatMb(mAmount2);
		textView.setText(byte2mb);
		// Also sets the shared number font from MappManager on each call.
		textView.setTypeface(MappManager.getInstance().fontLowvetica);

	}

	/**
	 * Row layout: position 0 is the usage title, 1..n are the n usage items, n + 1 is the fee
	 * title, then come the m fee items. E.g. 3 usage and 2 fee items give 7 rows, with titles at 0
	 * and 4 and fees at 5 and 6.
	 */
	class ReportAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			int feeCount = 0;
			int itemCount = 0;
			// Both title rows are counted even when a list is empty; getView then hides that title
			// with GONE.
			if(!(feeItems.size() == 0) && !(feeItems == null)){
				feeCount = feeItems.size();
			}
			if(!(dataItems.size() == 0) && !(dataItems == null)){
				itemCount = dataItems.size();
			}
			//两个标题行
			return feeCount + itemCount + 2;
			
		}
		@Override
		public Object getItem(int position) {
			// Title positions return a plain Object. Item positions map back by subtracting 1 for
			// usage items and n + 2 for fee items.
			Object object = new Object();
			if(position < dataItems.size() + 1 && !(position == 0)){
				object = dataItems.get(position - 1 );
			}else if(position > dataItems.size() + 1 
					&& position < dataItems.size() + feeItems.size() + 2){
				object = feeItems.get(position - dataItems.size() - 2 );
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh view for the position's kind instead of reusing
			// convertView. Title rows keep a holder whose fields are all null.
			ItemHolder holder = new ItemHolder();

			//只有当position == 0时才返回header_traffic_title;
			if(position == 0 ){
				convertView = inflater.inflate(R.layout.item_traffic_mouthreport_traffictitle, null);
				if(dataItems.size() == 0 || dataItems == null){
					convertView.setVisibility(View.GONE);
				}
			}
			else if(!(position == 0) && position < dataItems.size() + 1){
				convertView = inflater.inflate(R.layout.item_traffic_mouthreport_usedetail, null);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_traffic_mouth_report);
				holder.remainText = (TextView)convertView.findViewById(R.id.tv_trafficset_value);
				holder.nameText = (TextView)convertView.findViewById(R.id.tv_trafficset_name);
				holder.usedText = (TextView)convertView.findViewById(R.id.tv_trafficset_hasusevalue);
				holder.amountText = (TextView)convertView.findViewById(R.id.tv_traffic_mouthpack_sum);
			}else if(position > dataItems.size() + 1){
				convertView = inflater.inflate(R.layout.item_traffic_mouthreport_feedetail, null);
				holder.feeNameText = (TextView)convertView.findViewById(R.id.tv_trafficfeeset_name);
				holder.feeAmountText = (TextView)convertView.findViewById(R.id.tv_traffic_mouthfeepack_sum);

			}else if(position == dataItems.size() + 1){
				//position == dataItems.size() + 1 时返回item_traffic_mouthreport_feetitle
				convertView = inflater.inflate(R.layout.item_traffic_mouthreport_feetitle, null);
				if(feeItems.size() == 0 || feeItems == null){
					convertView.setVisibility(View.GONE);
				}
			}

			if(convertView != null){
				convertView.setTag(holder);  
			}

			// Its position ranges match the branches above, so it only writes holder fields that
			// were just looked up.
			setItemData2PositionView(position, holder);
			return convertView;
		}
	}
	
	/**
	 * 按position把itemData填入holder
	 * @param position
	 * @param holder
	 */
	public void setItemData2PositionView(int position, ItemHolder holder){
		if(!(position == 0) && !(dataItems.size() == 0) && position < dataItems.size() + 1){
			FlowItem tempDataItem = dataItems.get(position -1 );
			float dataAmount = tempDataItem.getDataAmount();
			float dataUsed = tempDataItem.getDataUsed();
			float dataRemain = tempDataItem.getDataRemain();
			String itemName = tempDataItem.getItemName();
			
			String stringAmount = formatMb(dataAmount);
			String stringUsed = formatMb(dataUsed);
			String stringRemain = formatMb(dataRemain);
			holder.nameText.setText(itemName);
			holder.amountText.setText(stringAmount);  
			holder.amountText.setTypeface(MappManager.getInstance().fontLowvetica);
		    holder.usedText.setText(stringUsed);
		    holder.usedText.setTypeface(MappManager.getInstance().fontLowvetica);
			holder.remainText.setText(stringRemain);
			holder.remainText.setTypeface(MappManager.getInstance().fontLowvetica);
			// Byte counts are cast to int, so the bar shows the remaining share: the max is the
			// item's total and the progress is what is left.
			holder.progressBar.setMax((int) dataAmount);
			holder.progressBar.setProgress((int) dataRemain);
			
		}else if(position > dataItems.size() + 1 && !(feeItems.size() == 0)){ 
			// Fee rows follow the n usage rows and two titles, so position n + 2 maps to fee index
			// 0.
			int tempPosition = position - dataItems.size() - 2;
			BillDetailItem billFeeItem = feeItems.get(tempPosition);
			String itemName = billFeeItem.getItemName();
			long fee = billFeeItem.getFee();
			// Converts cents to yuan and keeps one decimal, e.g. 1234 gives 12.3.
			float newFee = roundToOneDecimal((fee/(float) CENT_PER_YUAN ));
			holder.feeNameText.setText(itemName);
			holder.feeAmountText.setText(String.valueOf(newFee)); 
			holder.feeAmountText.setTypeface(MappManager.getInstance().fontLowvetica);

		}
		
	}

	//--- innerClass
	class ItemHolder {
		/**
		 * Only the fields for the row's kind are set: the first five for usage rows, the last two
		 * for fee rows.
		 */
		TextView 	nameText;
		TextView 	amountText;
		TextView 	usedText;
		TextView 	remainText;
		ProgressBar progressBar;
		TextView 	feeNameText;
		TextView 	feeAmountText;
	}  

}
