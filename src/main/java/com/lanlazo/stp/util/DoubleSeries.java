/*
 * Wraps a FixedSeries<Double> behind a primitive-double API. Copies are built by reading source
 * indices from high to low and adding each one to a new series. Sorting reads everything into a
 * double[], sorts it and writes it back by index.
 */
package com.lanlazo.stp.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;

public class DoubleSeries implements Iterable<Double>,Serializable{

	
	private static final long serialVersionUID = -6716202952060189994L;
	private Series<Double> series;

	
	
	public DoubleSeries(){
		series = new FixedSeries<Double>();
	}
	public DoubleSeries(int initialCapacity){
		series = new FixedSeries<Double>(initialCapacity);
	}

	public int size(){
		return series.size();
	}
	
	/**
	 * head(3) reads indices 2, 1, 0 into a series of capacity 3.
	 */
	public DoubleSeries head(int length){
		DoubleSeries result = new DoubleSeries(length);
		for(int i=length-1;i>=0;i--){
			result.add(series.get(i));
		}
		return result;
	}
	
	/**
	 * main below calls delete(2) on six values: the result has capacity 4 and reads indices 5, 4,
	 * 3, 2, so indices 0 and 1 are left out.
	 */
	public DoubleSeries delete(int length){
		DoubleSeries result = new DoubleSeries(this.size()-length);
		for(int i=this.size()-length-1;i>=0;i--){
			result.add(series.get(i+length));
		}
		return result;
	}
	public double add(double o){
		return series.add(o);
	}
	public double get(){
		return series.get(0);
	}
	public double get(int i) {
		return series.get(i);
	}
	public double set(double o){
		return series.set(0, o);
	}	
	public double set(int i,double o){
		return series.set(i, o);
	}

	public double[] toArray(){
		double[] arr = new double[size()];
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
	public Iterator<Double> iterator() {
		return series.iterator();
	}
	
	
	/**
	 * Uses >, which is false for any NaN, so a NaN is returned only if it sits at index 0; the
	 * series must not be empty.
	 */
	public double max(){
		double value =get(0);
		for(int i=1;i<size();i++){
			double o = get(i);
			if(o>value){
				value = o;
			}
		}
		return value;
	}
	public double min(){
		double value = get(0);
		for(int i=1;i<size();i++){
			double o = get(i);
			if(o<value){
				value = o;
			}
		}
		return value;
	}
	public double[] minmax(){
		double value1 = get(0);
		double value2 = get(0);
		for(int i=1;i<size();i++){
			double o = get(i);
			if(o<value1){
				value1 = o;
			}
			if(o>value2){
				value2 = o;
			}
		}
		return new double[]{value1,value2};
	}	
	
	/**
	 * Reads fromIndex+length-1 down to fromIndex, so subSeries(1, 2) reads 2 then 1.
	 */
	public DoubleSeries subSeries(int fromIndex,int length){
		int start = fromIndex+length; 
		DoubleSeries subSeries = new DoubleSeries(length);
		for(int i=start-1; i>=fromIndex;i--){
			subSeries.add(this.get(i));
		}
		return subSeries;
	}

	/**
	 * Arrays.sort on double[] puts -0.0 before 0.0 and NaN last, and the result is written back
	 * from index 0.
	 */
	public void sort(){
		double[] arr = this.toArray();
		Arrays.sort(arr);
		
		for(int i=0;i<arr.length;i++){
			set(i, arr[i]);
		}
		
	}
	/**
	 * Index 0 receives the largest value, so a NaN, if present, ends up at index 0.
	 */
	public void sortDesc(){
		double[] arr = this.toArray();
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
		if(o instanceof DoubleSeries){
			DoubleSeries other = (DoubleSeries)o;
			return other.series.equals(series);
		}
		return false;
	}
	@Override
	public String toString() {
		return series.toString();
	}
	
	public static void main(String[] args) {
		DoubleSeries s = new DoubleSeries();
		s.add(20);
		s.add(5);
		s.add(9);
		s.add(30);
		s.add(100);
		s.add(78);
		System.out.println(s);
		System.out.println(s.delete(2));
	}
}
