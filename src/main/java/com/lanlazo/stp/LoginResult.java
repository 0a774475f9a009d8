package com.lanlazo.stp;

import java.io.Serializable;

/**
 * 登录结果. Id 0 means success, -1 a timeout; other values are error codes from the counter.
 */
public class LoginResult implements Serializable {

    private static final long serialVersionUID = 2473580941538106421L;

    private int id;
    private String status;

    public LoginResult(int id, String status) {
        this.id = id;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    /**
     * @return the message text
     */
    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "LoginResult [id=" + id + ", status=" + status + "]";
    }

}
