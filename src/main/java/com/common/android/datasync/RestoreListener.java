package com.common.android.datasync;

/**
 * 手动恢复用户数据的结果监听
 */
public interface RestoreListener {
    /**
     * Called when the restore went through; it carries no details.
     */
    void onRestoreSuccess();

    /**
     * @param msg 失败原因，如 {"errorCode":"5"} 或 "no data in server"
     */
    void onRestoreFailed(String msg);
}
