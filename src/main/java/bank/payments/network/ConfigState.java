/*
 * Serializable state of daily and monthly entry buckets keyed by integer, plus a filter entry, a
 * key set and an update time. The daily getter and setter share the map reference without copying
 * it.
 */
package bank.payments.network;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

public class ConfigState implements Serializable {

    public Date lastUpdated;

    public BucketEntry filter;

    public HashMap<Integer, ArrayList<BucketEntry>> dailyBuckets;

    public HashSet<String> keys;

    public HashMap<Integer, ArrayList<BucketEntry>> monthlyBuckets;

    public HashMap<Integer, ArrayList<BucketEntry>> getDailyBuckets() {
        return dailyBuckets;
    }

    public void setDailyBuckets(HashMap<Integer, ArrayList<BucketEntry>> dailyBuckets) {
        this.dailyBuckets = dailyBuckets;
    }
}
