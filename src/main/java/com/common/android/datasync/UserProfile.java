package com.common.android.datasync;

/**
 * 服务器上 User/&lt;userId&gt; 节点：用户数据(明文) 与 更新时间(毫秒)
 * 数据库与 Gson 都按属性名 profile / timestamp 读写
 */
public class UserProfile {
    private String profile;
    private Long timestamp;

    public UserProfile() {
        // 供数据库/Gson 反序列化
    }

    public UserProfile(String profile, Long timestamp) {
        this.profile = profile;
        this.timestamp = timestamp;
    }

    public String getProfile() {
        return profile;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
