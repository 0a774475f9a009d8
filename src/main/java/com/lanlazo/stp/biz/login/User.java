/*
 * A user row with its accounts and per-user system properties; the accounts list and the
 * properties holder are created with the object, and getSystemProperties recreates the holder when
 * deserialization has left the transient field null.
 */
package com.lanlazo.stp.biz.login;

import com.lanlazo.stp.biz.base.CommonDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户
 * 
 */
public class User extends CommonDto {
    private static final long serialVersionUID = 1L;

    private String username;
    private String password;
    private String name;
    /** "9" admin, "1" normal user **/
    private String role;
    /** Trading accounts of the user, never null **/
    private ArrayList<Account> accounts = new ArrayList<Account>();
    /** Not Serializable, so rebuilt empty by the getter after deserialization **/
    private transient SystemProperties systemProperties = new SystemProperties();

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Returns the live list, not a copy, so callers that add to it change the user.
     */
    public List<Account> getAccounts() {
        return accounts;
    }

    public SystemProperties getSystemProperties() {
        if (systemProperties == null) {
            systemProperties = new SystemProperties();
        }
        return systemProperties;
    }

    /**
     * Goes through the getter so it also works after deserialization.
     */
    public void addSystemProperty(String key, String value) {
        getSystemProperties().add(key, value);
    }

    @Override
    public String toString() {
        // Reads the field directly, so a deserialized user whose getter has not yet been called
        // prints null properties; the password is left out.
        return "User [primaryKey=" + getPrimaryKey() + ", username=" + username + ", name=" + name + ", role=" + role
                + ", accounts=" + accounts + ", systemProperties=" + systemProperties + "]";
    }
}
