package com.lanlazo.stp.strategy;

/**
 * 策略状态. Each status carries a numeric id and a display name.
 */
public enum StrategyStatus {

    CREATED(0, "已创建"),
    STARTED(1, "已启动"),
    /**
     * Pause requested, waiting for outstanding order results.
     */
    PAUSING(2, "暂停中"),
    PAUSED(3, "已暂停"),
    STOPPED(4, "已停止"),
    DELETED(5, "已删除");

    private int id;
    private String name;
    private StrategyStatus(int id, String name) {
        this.id = id;
        this.name = name;
    }
    public int getId() {
        return id;
    }
    public String getName() {
        return name;
    }

}
