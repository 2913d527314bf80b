/*
 * Shows this month's data use for the current SIM as a daily chart plus a list of package
 * allowances with bars for what remains. On each resume, refreshView runs only if the activity's
 * traffic binder is present: it sets the chart's contrast value to the month total, flattens the
 * cached flow data into FlowStatistics rows and shows them through FlowPackageAdapter, then
 * rebuilds the daily entries from the database with today's value taken live from the service.
 * isDetail picks one of two layouts and decides whether rows go into a ListView or are added one
 * by one to a LinearLayout with separators. It is read in both onCreateView and initViews, so it
 * must not change between them.
 */
package com.valvalio.android.sjb4g;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvalio.android.sjb4g.db.DBUtils;
import com.valvalio.android.sjb4g.nettraffic.NetTrafficService;
import com.valvalio.android.sjb4g.nettraffic.NetTrafficUtils;
import com.valvalio.android.sjb4g.ui.UiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.AppPreferences;
import unnamed.FlowItem;
import unnamed.FlowStatistics;
import unnamed.GprsPreference;
import unnamed.Logger2;
import unnamed.MappManager;
import unnamed.SimDataCache;
import unnamed.ToolsUtils;

public class TrafficMonthFragment extends Fragment
{
    private static final String TAG = "TrafficMonthFragment";
    /**
     * Progress bar drawables; each row picks one by its position modulo 5, so rows five apart look
     * the same.
     */
    private static final int[] PROGRESS_DRAWABLES = {R.drawable.progressbar_notify_0, 
                                                     R.drawable.progressbar_notify_1, 
                                                     R.drawable.progressbar_notify_2, 
                                                     R.drawable.progressbar_notify_3,
                                                     R.drawable.progressbar_notify_4,
                                                     R.drawable.progressbar_notify_5};

    private TrafficDrawView drawView;
    private AppPreferences simManager;
    private NetTrafficService.TrafficBinder trafficService; // 流量服务
    private LinearLayout packageLayout;
    private ListView packageList;
    /**
     * Selects the detail layout, where lv_package is a ListView, over the summary layout, where
     * the same id is a LinearLayout; the casts in initViews rely on this matching the layout that
     * was inflated.
     */
    private boolean isDetail = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = null;
        if (isDetail)
        {
            view = inflater.inflate(R.layout.fragment_model_flow_detail_analyze, null);
        }
        else
        {
            view = inflater.inflate(R.layout.fragment_trafficmonthlisttop, null);
        }
        initViews(view);
        simManager = AppPreferences.getInstance(getActivity());
        // Casts the host to TrafficDetailsActivity, so this fragment can only be hosted there; a
        // null binder at this point makes every refreshView do nothing.
        trafficService = ((TrafficDetailsActivity) getActivity()).binder;
        return view;
        
    }

    public void onResume()
    {
        // The data is reloaded on every resume, not only at creation, so returning to the screen
        // shows current usage.
        refreshView();
        super.onResume();
    }

    private void initViews(View main)
    {
        drawView = (TrafficDrawView) main.findViewById(R.id.trafficdrawview);

        if (isDetail)
        {
            packageList = (ListView) main.findViewById(R.id.lv_package);
        }
        else
        {
            packageLayout = (LinearLayout) main.findViewById(R.id.lv_package);
        }
    }

    private void refreshView()
    {
        // Nothing is drawn without the binder, because both the contrast value and today's usage
        // in buildDrawData come from it.
        if (trafficService != null)
        {
            Context context = getActivity();
            int simId = AppPreferences.getInstance(context).getCurrentSim();
            drawView.setContrastValue(trafficService.getTotalThisMonth(simId));
            long lastCheckTime = GprsPreference.getInstance(context).getGPRS_UPDATE_TIME(String.valueOf(simId));
            String updateDuration = context.getString(R.string.homepage_water_no);
            if (0 < lastCheckTime)
            {
                updateDuration = MappManager.getInstance().getCorrectionTimeString(context);
            }

            List<FlowStatistics> aListItemPackages = null;
            // The returned list is the same object the cache callback fills, so the rows shown are
            // those added before loadPackages returns.
            aListItemPackages = loadPackages(context);

            if (aListItemPackages != null)
            {
                FlowPackageAdapter adapterFlowPackage = new FlowPackageAdapter(context, aListItemPackages);

                if (isDetail)
                {
                    packageList.setAdapter(adapterFlowPackage);
                }
                else
                {
                    // Old rows are cleared first so repeated resumes do not stack copies. Each row
                    // is built by the adapter with no convertView and no parent, and is followed
                    // by a full-width separator image one pixel high.
                    packageLayout.removeAllViews();
                    int size = adapterFlowPackage.getCount();
                    for (int i1 = 0; i1 < size; ++i1)
                    {
                        View child = adapterFlowPackage.getView(i1, null, null);
                        packageLayout.addView(child);
                        ImageView imageView = new ImageView(packageLayout.getContext());
                        imageView.setBackgroundResource(R.drawable.seperator);
                        packageLayout.addView(imageView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    }
                }
            }
            final List<TrafficDrawView.TrafficEntry> list = buildDrawData();
            // Characters 8 and 9 of the current date string are parsed as the day and made
            // zero-based, so a day of 17 gives 16. The chart update is posted to the view's queue
            // and runs no sooner than 50 ms later.
            final int day = Integer.parseInt(NetTrafficUtils.getCurrentDate().substring(8, 10)) - 1;
            drawView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        drawView.setTrafficData(list, day);
                    }
                }, 50);
        }
    }

    /**
     * Flattens the cached flow data: each top-level FlowItem adds one FlowStatistics per detail
     * item, and items with no details add nothing. Residue is amount minus used, so an amount of
     * 1073741824 with 268435456 used leaves 805306368, and it goes negative if used is greater
     * than amount. A null or wrongly typed object, or any other exception, is logged and ends the
     * loop, keeping the rows added so far.
     */
    private List<FlowStatistics> loadPackages(final Context context)
    {
        final List<FlowStatistics> itemPackages = new ArrayList<FlowStatistics>();
        
        SimDataCache.getInstance(context).getFlowData(new SimDataCache.CacheCallback()
        {
            @Override
            public void OnCacheObject(Object object)
            {
                try
                {
                    // Because of erasure the cast is unchecked; a list holding other types fails
                    // only when an element is read as FlowItem, which still happens inside the
                    // try.
                    List<FlowItem> dataItems = (List<FlowItem>) object;
                    for (int i = 0, size = dataItems.size(); i < size; ++i)
                    {
                        FlowItem dataItem = dataItems.get(i);

                        List<FlowItem> detailItems = dataItem.getDetail();
                        if (detailItems != null)
                        {
                            for (int j = 0; j < detailItems.size(); ++j)
                            {
                                FlowItem detailItem = detailItems.get(j);
                                FlowStatistics itemPackage = new FlowStatistics();
                                String itemName = detailItem.getItemName();

                                if (TextUtils.isEmpty(itemName))
                                {
                                    itemName = context.getString(R.string.default_package_item_name);
                                }
                                itemPackage.setName(itemName); 
                                itemPackage.setFlowSize((long) detailItem.getDataAmount());
                                itemPackage.setResidue((long) detailItem.getDataAmount() - (long) detailItem.getDataUsed());
                                itemPackage.setUsed((long) detailItem.getDataUsed());
                                itemPackages.add(itemPackage);
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    Logger2.printThrowable(e);
                }
            }
        });

        return itemPackages;
    }

    /**
     * Pairs a number with its unit label; getFlowItemData fills it, and getView shows only the
     * value.
     */
    class FlowItemData
    {
        float value;
        String unit;
    }

    /**
     * Builds one row per FlowStatistics; in the summary layout getView is also called directly
     * with null arguments to build rows that are never recycled.
     */
    public class FlowPackageAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        private List<FlowStatistics> items;

        public FlowPackageAdapter(Context context, List<FlowStatistics> l)
        {
            inflater = LayoutInflater.from(context);
            items = l;
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int arg0)
        {
            return items.get(arg0);
        }

        @Override
        public long getItemId(int arg0)
        {
            return 0;
        }

        @Override
        public View getView(int position, View viewContent, ViewGroup arg2)
        {
            ViewHolder viewHolder;
            if (viewContent == null)
            {
                viewHolder = new ViewHolder();
                viewContent = inflater.inflate(R.layout.item_package_flow, null);
                viewHolder.nameView = (TextView) viewContent.findViewById(R.id.tv_package_name);
                viewHolder.residueView = (TextView) viewContent.findViewById(R.id.tv_package_residue);
                viewHolder.residueView.setTypeface(MappManager.getInstance().fontLowvetica);
                // Negative top padding, 4 dp here and 6 dp below, pulls the numbers upward; dpToPx
                // uses the activity's resources, so rows can only be built while the fragment is
                // attached.
                viewHolder.residueView.setPadding(0, -UiHelper.dpToPx(getActivity().getResources(), 4), 0, 0);
                viewHolder.sizeView = (TextView) viewContent.findViewById(R.id.tv_package_flow_size);
                viewHolder.sizeView.setTypeface(MappManager.getInstance().fontLowvetica);
                viewHolder.sizeView.setPadding(0, -UiHelper.dpToPx(getActivity().getResources(), 6), 0, 0);
                viewHolder.progressBar = (ProgressBar) viewContent.findViewById(R.id.progressbar);
                viewContent.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) viewContent.getTag();
            }

            FlowStatistics item = items.get(position);
            long residue = item.getResidue();
            // Remaining data is shown as whole megabytes, truncated to int; getFlowUnitM gives 0
            // for anything up to 1 MiB.
            String strResidue = String.valueOf((int) getFlowUnitM(residue));
            FlowItemData itemData = getFlowItemData(item.getFlowSize());

            viewHolder.nameView.setText(item.getName());
            viewHolder.residueView.setText(strResidue);
            // The random start value is replaced by the computed percentage unless the block
            // throws. The division is done in float, so a flow size of zero throws nothing, and
            // residue 0 over size 0 gives NaN, which casts to 0. For 314572800 left of 1048576000
            // the result is 30; setProgress clamps any value outside the bar's range.
            int a1 = new Random().nextInt(100);
            try
            {
                float f = residue * 100.0f;
                a1 = (int) (f / item.getFlowSize());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            viewHolder.progressBar.setProgressDrawable(getActivity().getResources().getDrawable(PROGRESS_DRAWABLES[position%5]));
            viewHolder.progressBar.setProgress(a1);
            if (itemData != null)
            {
                // The size column shows the package total in whole megabytes; the unit held in
                // itemData is not shown.
                viewHolder.sizeView.setText(String.valueOf((int) itemData.value));
            }
            return viewContent;
        }

        /**
         * Picks the largest unit that the byte count strictly exceeds, divides by it and rounds to
         * one decimal through ToolsUtils, so 1536 becomes 1.5KB and 3221225472 becomes 3.0GB.
         */
        public String getFlowUnit(long i)
        {
            String unitString = "B";
            float f = 0;
            if (i > (1024 * 1024 * 1024))
            {
                unitString = "GB";
                f = i / (1024 * 1024 * 1024f);
            }
            else if (i > (1024 * 1024))
            {
                unitString = "MB";
                f = i / (1024 * 1024f);
            }
            else if (i > 1024)
            {
                unitString = "KB";
                f = i / 1024f;
            }
            f = ToolsUtils.getFloatFormate(f, 1);
            return f + unitString;
        }

        class ViewHolder
        {
            ImageView icon;
            TextView nameView;
            TextView residueView;
            TextView sizeView;
            TextView extraView;
            ProgressBar progressBar;
        }
    }

    /**
     * Converts bytes to megabytes rounded to no decimals through ToolsUtils; values up to and
     * including 1 MiB give 0, so 5242880 gives 5 and 1048576 gives 0.
     */
    public float getFlowUnitM(long i)
    {
        float f = 0;
        if (i > (1024 * 1024))
        {
            f = i / (1024 * 1024f);
        }
        f = ToolsUtils.getFloatFormate(f, 0);
        return f;
    }

    /**
     * The unit is always MB, matching the conversion done by getFlowUnitM.
     */
    public FlowItemData getFlowItemData(long size)
    {
        FlowItemData item = new FlowItemData();
        item.value = getFlowUnitM(size);
        item.unit = "MB";
        return item;
    }

    /**
     * Takes this month's daily entries from the database, drops the first one whose date equals
     * today's month-day part of the current date string (characters 5 to 9), and appends a fresh
     * entry for today with the service's live usage in MB to one decimal, so 157286400 bytes gives
     * 150.0. Today's entry therefore always ends the list, and the list DBUtils returns must be
     * modifiable. trafficService must be non-null, which refreshView checks before calling this.
     */
    private List<TrafficDrawView.TrafficEntry> buildDrawData()
    {
        int simId = simManager.getCurrentSim();
        List<TrafficDrawView.TrafficEntry> list = DBUtils
                .getTrafficDatasThisMonth(getActivity(), 0);
        String today = NetTrafficUtils.getCurrentDate().substring(5, 10);
        for (int i = 0, size = list.size(); i < size; ++i)
        {
            TrafficDrawView.TrafficEntry data = list.get(i);
            if (data.date.equals(today))
            {
                list.remove(i);
                break;
            }
        }
        list.add(new TrafficDrawView.TrafficEntry(ToolsUtils.getFloatFormate(trafficService.getTrafficUsedToday(simId)
                / (1024f * 1024f), 1), today));
        return list;
    }

}
