/*
 * Value holder for one row of the shared account mapping; the constructor sets all three strings
 * unchecked, and since there are no setters they never change afterwards.
 */
package com.common.android.datasync;

/**
 * 共享数据库中的对应关系：Google账号(MD5) - 用户ID - 应用包名(MD5)
 */
public class GPAccount {
    private String account;
    private String userID;
    private String appPkgName;

    public GPAccount(String account, String userID, String appPkgName) {
        this.account = account;
        this.userID = userID;
        this.appPkgName = appPkgName;
    }

    public String getAccount() {
        return account;
    }

    public String getUserID() {
        return userID;
    }

    public String getAppPkgName() {
        return appPkgName;
    }
}
