package com.lanlazo.stp.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Sorted ascending, with elements that compare equal kept in insertion order. */
public class TreeListTest {

    /** Compares by price only; equals is Object's, as in OrderContext. */
    private static class Item implements Comparable<Item> {
        final int price;
        final String name;

        Item(int price, String name) {
            this.price = price;
            this.name = name;
        }

        public int compareTo(Item o) {
            return Integer.compare(price, o.price);
        }

        public String toString() {
            return name;
        }
    }

    @Test
    public void equalElementsKeepInsertionOrder() {
        TreeList<Item> list = new TreeList<Item>();
        list.add(new Item(2, "b1"));
        list.add(new Item(1, "a"));
        list.add(new Item(2, "b2"));
        list.add(new Item(3, "c"));
        list.add(new Item(2, "b3"));
        assertEquals("[a, b1, b2, b3, c]", list.toString());
    }
}
