/*
 * Single callback for the end of a user-data sync.
 */
package com.common.android.datasync;

/**
 * 用户数据同步监听：同步结束(无需同步、服务器无记录、或已读取服务器数据)时回调
 */
public interface DataBackupSyncListener {
    void onSyncFinished();
}
