/*
 * Enumerates the contract kinds with a numeric id and a Chinese display name; valueOf(int) maps
 * ids back to constants.
 */
package com.lanlazo.stp.entity;

public enum ContractType {
    FUTURES(0, "期货"),//期货
	OPTIONS(1, "期权"),//期权
	STOCK(5, "股票"), //个股
	STOCKOPTIONS(6, "个股期权"), //个股期权
	SPOT(10, "现货"); //现货

    private int id;
    private String name;

    private ContractType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Linear search over the constants; ids are 0, 1, 5, 6 and 10, and any other id returns null.
     */
    public static ContractType valueOf(int id) {
        for (ContractType o : ContractType.values()) {
            if (o.getId() == id) {
                return o;
            }
        }
        return null;
    }


}
