/*
 * Holds the server's manual-restore record and decides whether one more restore is allowed. At
 * most three restores are allowed in a window of one week, counted from the first restore of that
 * window. The setters let the caller update the record and start a new window.
 */
package com.common.android.datasync;

/**
 * 服务器上 ManualResotreInfo/&lt;userId&gt; 节点：手动恢复记录
 * firstrstoretime: 本周期第一次恢复的时间(毫秒)；restorecount: 本周期已恢复的次数
 * 恢复次数每周重置(见 DataBackupURLHelper.dataManualRestore 注释)
 */
public class ManualRestroeInfo {
    /**
     * 每周最多恢复次数: 3 次
     */
    public static final int MAX_RESTORE_TIMES_PER_WEEK = 3;
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
     */
    private static final long ONE_WEEK = 7L * 24 * 60 * 60 * 1000;

    private long firstrstoretime;
    private int restorecount;

    public ManualRestroeInfo() {
    }

    public long getFirstrstoretime() {
        return firstrstoretime;
    }

    public void setFirstrstoretime(long firstrstoretime) {
        this.firstrstoretime = firstrstoretime;
    }

    public int getRestorecount() {
        return restorecount;
    }

    public void setRestorecount(int restorecount) {
        this.restorecount = restorecount;
    }

    /**
     * @return 距本周期第一次恢复已满一周(计数可重置)
     */
    public boolean overOneWeek() {
        // A new record has a time of 0, so this is true at once. With a first restore at T, a
        // check at T + 6 days gives false.
        return System.currentTimeMillis() - firstrstoretime >= ONE_WEEK;
    }

    /**
     * @return 已满一周，或本周恢复次数未达上限
     */
    public boolean canRestore() {
        // A count of 3 with a first restore 2 days ago gives false, and the same count 8 days ago
        // gives true. Nothing here resets the count or the time.
        return overOneWeek() || restorecount < MAX_RESTORE_TIMES_PER_WEEK;
    }
}
