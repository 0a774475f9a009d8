/*
 * Account login-connection states, each carrying a numeric id and a display label.
 */
package com.lanlazo.stp;

public enum AccountStatus {

    LOGIN_SUCCESSFUL(0, "登录成功"),
    LOGIN_FAILED(1, "登录失败"),
    LOGOUT(2, "登出"),
    NOTOPERATING(9, "未连接"),
    DISABLED(20, "已禁用");

    private int id;
    private String name;
    private AccountStatus(int id, String name) {
        this.id = id;
        this.name = name;
    }
    public int getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    
    /**
     * Ids are sparse, not ordinals, so this scans all constants: 9 gives NOTOPERATING, while an
     * unmatched id such as 3 gives null.
     */
    public static AccountStatus valueOf(int id){
        for (AccountStatus o : values()) {
            if(o.getId()==id)return o;
        }
        return null;
    }

}
