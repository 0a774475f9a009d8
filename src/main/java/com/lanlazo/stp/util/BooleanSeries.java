/*
 * Wraps a Series<Boolean>, built as a FixedSeries, behind a primitive-boolean API. The copying
 * methods build a new BooleanSeries by reading source indices from high to low and adding each
 * one. Sorting and the extremes use Boolean ordering, where false is less than true. equals,
 * hashCode, toString and iteration all defer to the wrapped series.
 */
package com.lanlazo.stp.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;

public class BooleanSeries implements Iterable<Boolean>,Serializable{

	private static final long serialVersionUID = -4178812365994129958L;

	private Series<Boolean> series;	

	public BooleanSeries(){
		series = new FixedSeries<Boolean>();
	}
	public BooleanSeries(int initialCapacity){
		series = new FixedSeries<Boolean>(initialCapacity);
	}
	
	public int size(){
		return series.size();
	}
	
	/**
	 * Reads indices length-1 down to 0, so head(3) reads 2, 1, 0 into a series of capacity 3.
	 */
	public BooleanSeries head(int length){
		BooleanSeries result = new BooleanSeries(length);
		for(int i=length-1;i>=0;i--){
			result.add(series.get(i));
		}
		return result;
	}
	
	/**
	 * Drops the first length indices: on size 6, delete(2) creates capacity 4 and reads indices 5,
	 * 4, 3, 2.
	 */
	public BooleanSeries delete(int length){
		BooleanSeries result = new BooleanSeries(this.size()-length);
		for(int i=this.size()-length-1;i>=0;i--){
			result.add(series.get(i+length));
		}
		return result;
	}
	
	public boolean add(boolean o){
		return series.add(o);
	}
	public boolean get(){
		return series.get(0);
	}
	public boolean get(int i) {
		return series.get(i);
	}
	public boolean set(boolean o){
		return series.set(0, o);
	}	
	public boolean set(int i,boolean o){
		return series.set(i, o);
	}

	public boolean[] toArray(){
		boolean[] arr = new boolean[size()];
		for(int i=0;i<size();i++){
			arr[i] = get(i);
		}
		return arr;
	}
	
	public boolean isEmpty(){
		return series.isEmpty();
	}
	
	public boolean isFull(){
		return series.isFull();
	}
	
	public int capacity(){
		return series.capacity();
	}
	public void clear(){
		series.clear();
	}

	@Override
	public Iterator<Boolean> iterator() {
		return series.iterator();
	}
	
	
	public void sort(){
		Boolean[] arr = this.toArrayBoxed();
		Arrays.sort(arr);
		
		for(int i=0;i<arr.length;i++){
			set(i, arr[i]);
		}
		
	}
	/**
	 * After the ascending sort, arr[i] goes to index length-1-i, so every true lands before every
	 * false.
	 */
	public void sortDesc(){
		Boolean[] arr = this.toArrayBoxed();
		Arrays.sort(arr);
		
		for(int i=0;i<arr.length;i++){
			set(arr.length-i-1, arr[i]);
		}
	}
	@Override
	public int hashCode() {
		return series.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		if(this==o) return true;
		if(o instanceof BooleanSeries){
			BooleanSeries other = (BooleanSeries)o;
			return other.series.equals(series);
		}
		return false;
	}
	@Override
	public String toString() {
		return series.toString();
	}
	
	/**
	 * Returns true if any element is true; the series must not be empty because get(0) is read
	 * first.
	 */
	public boolean max(){
		Boolean value =get(0);
		for(int i=1;i<size();i++){
			Boolean o = get(i);
			if(o.compareTo(value)>0){
				value = o;
			}
		}
		return value;
	}
	public boolean min(){
		Boolean value = get(0);
		for(int i=1;i<size();i++){
			Boolean o = get(i);
			if(o.compareTo(value)<0){
				value = o;
			}
		}
		return value;
	}
	/**
	 * Returns {min, max}; main below, with true at 0, 3, 6 and 9, prints [false, true].
	 */
	public boolean[] minmax(){
		Boolean value1 = get(0);
		Boolean value2 = get(0);
		for(int i=1;i<size();i++){
			Boolean o = get(i);
			if(o.compareTo(value1)<0){
				value1 = o;
			}
			if(o.compareTo(value2)>0){
				value2 = o;
			}
		}
		return new boolean[]{value1,value2};
	}	
	
	/**
	 * subSeries(2, 3) reads indices 4, 3, 2.
	 */
	public BooleanSeries subSeries(int fromIndex,int length){
		int start = fromIndex+length; 
		BooleanSeries subSeries = new BooleanSeries(length);
		for(int i=start-1; i>=fromIndex;i--){
			subSeries.add(this.get(i));
		}
		return subSeries;
	}
	
	/**
	 * Boxing is needed because Arrays.sort has no boolean[] overload.
	 */
	private Boolean[] toArrayBoxed() {
		Boolean[] arr = new Boolean[size()];
		for(int i=0;i<size();i++){
			arr[i] = get(i);
		}
		return arr;
	}
	
	public static void main(String[] args) {
		BooleanSeries s = new BooleanSeries();
		for(int i=0;i<10;i++){
			s.add(i%3==0);
		}
		System.out.println(Arrays.toString(s.minmax()));
		
	}
	
}
