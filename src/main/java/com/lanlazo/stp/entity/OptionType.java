/*
 * Distinguishes call and put options, each carrying a one-letter id, a Chinese name and a sign
 * factor of +1 for calls and -1 for puts.
 */
package com.lanlazo.stp.entity;

public enum OptionType {
    CALL("C", "看涨", 1),
    PUT("P", "看跌", -1);

    private String id;
    private String name;
    private int factor;

    private OptionType(String id, String name, int factor) {
        this.id = id;
        this.name = name;
        this.factor = factor;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return name;
    }

    public int getFactor() {
        return this.factor;
    }

    /**
     * Case-insensitive, so "c" and "C" both give CALL; an unknown or null id returns null rather
     * than throwing.
     */
    public static OptionType valueOfId(String id) {
        for (OptionType o : values()) {
            if (o.getId().equalsIgnoreCase(id)) {
                return o;
            }
        }
        return null;
    }
}
