/*
 * Package-private callback, given the id of the restored user.
 */
package com.common.android.datasync;

/**
 * 手动恢复时，服务器数据已写入本地后回调(用于更新恢复记录)
 */
interface ManualRestoreListener {
    void onManualRestoreCompleted(String userId);
}
