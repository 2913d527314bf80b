/*
 * Holds one snapshot of mobile traffic counters: per-app lists, monthly plan usage, per-day
 * figures and a current total, stamped with a date string. Every FlowRecord keeps up and down byte
 * counts in two slots indexed by SIM, 0 or 1. AppTraffic pairs a visible and a hidden FlowRecord
 * per package. NetTrafficUtils clones a record and turns its app counters into deltas before it
 * serializes the record whole.
 */
package com.valvalio.android.sjb4g.nettraffic;

import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import unnamed.Logger2;

public class NetTrafficRecord implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public Vector<AppTraffic> mAppTraffics = new Vector<AppTraffic>();

    public Vector<AppTraffic> mAppTrafficsForDay = new Vector<AppTraffic>();

    public ArrayList<PackageUsage> mPackageUsedInMonth = new ArrayList<NetTrafficRecord.PackageUsage>();

    // SparseArray is not Serializable, so the day figures stay out of the stored traffic log; a
    // record read back from the log has null here.
    public transient SparseArray<FlowRecord> mPackageUsedInDay = new SparseArray<NetTrafficRecord.FlowRecord>();

    public FlowRecord mCurrentRecord = new FlowRecord();

    public String mDate;

    /**
     * Object.clone copies only references, so the clone shares its Vectors, lists, SparseArray and
     * FlowRecord objects with this record. If cloning fails, the error is logged and null is
     * returned.
     */
    @Override
    public Object clone() {
        NetTrafficRecord o = null;
        try {
            o = (NetTrafficRecord) super.clone();
        } catch (CloneNotSupportedException e) {
        	Logger2.printThrowable(e);
        }
        return o;
    }

    public static class FlowRecord implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Slot 0 and slot 1 hold the two SIMs. NetTrafficUtils adds both slots whenever it sums
         * traffic.
         */
        public long[] up_flow = new long[2];
        public long[] down_flow = new long[2];

        public FlowRecord() {
        }

        public FlowRecord(long up, long down) {
            up_flow[0] = up;
            down_flow[0] = down;
        }

        /**
         * sim_index must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
         */
        public FlowRecord(long up, long down, int sim_index) {
            up_flow[sim_index] = up;
            down_flow[sim_index] = down;
        }

        public void clearData() {
            up_flow[0] = 0;
            down_flow[0] = 0;
            up_flow[1] = 0;
            down_flow[1] = 0;
        }
    }

    public static class AppTraffic implements Serializable {

        private static final long serialVersionUID = 1L;

        public FlowRecord mobileRecord;
        public FlowRecord hide_mobileRecord;

        /**
         * Per-SIM slots, as in FlowRecord. clearData resets promptOver but leaves limit as it is.
         */
        public long[] limit = new long[2];
        public int[] promptOver = new int[2];

        public int uid;

        public String packageName;

        public AppTraffic() {
            mobileRecord = new FlowRecord();
            hide_mobileRecord = new FlowRecord();
        }

        public AppTraffic(String packName) {
            this();
            this.packageName = packName;
        }

        public AppTraffic(String packName, int uid) {
            this();
            this.packageName = packName;
            this.uid = uid;
        }

        public void clearData() {
            mobileRecord.clearData();
            hide_mobileRecord.clearData();
            promptOver[0] = 0;
            promptOver[1] = 0;
        }

        /**
         * Matches on packageName only, so Vector.indexOf finds an app by package whatever its uid
         * or counters. The compared object's packageName must be non-null, or a
         * NullPointerException follows.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof AppTraffic) {
                return ((AppTraffic) obj).packageName.equals(packageName);
            }
            return false;
        }

    }

    public static class PackageUsage implements Serializable {
        private static final long serialVersionUID = 1L;
        public final static int TYPE_BASECOMMOND = 0;
        public final static int TYPE_FREE = 1;
        public final static int TYPE_LOCAL = 2;

        public int type;
        public String name;
        public long month_amound;
        public long month_used;

        public long simId;

        public PackageUsage(int type, int sim) {
            this.type = type;
            simId = sim;
        }

        public PackageUsage() {
        }

        /**
         * True once month_used reaches month_amound, e.g. 500 used of 500. The sim argument plays
         * no part in the result.
         */
        public boolean exceed(int sim) {
            return month_used >= month_amound;
        }

    }
}
