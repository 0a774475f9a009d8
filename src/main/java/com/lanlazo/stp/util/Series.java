package com.lanlazo.stp.util;

import java.io.Serializable;

/**
 * 序列集合接口
 * 
 * 此集合可以类比{@link java.util.List}<T>接口为理解模型，其中 {@link #add(Object)}
 * 操作 可以类比{@link java.util.List#add(Object)}操作，将新增数据加入到集合的第一个位置
 * 之后，可以在指定位置取得历史数据<br/>
 * 
 * 和{@link java.util.List}<T>接口不同的是，它提供了一个容量的说明，如果超出了容量
 * ，最早加入的记录将被剔除，即实现流水线格式的效果 ，并规定{@link #iterator()}取得的数据是从 最新到最早的。<br/>
 * 此接口用于实现金融数据的高效处理，如：
 * 
 * <pre>
 * // 例如此的数据集合：
 * // 索引[ 0 ][ 1 ][ 2 ][ 3 ][ 4 ][ 5 ]
 *         1     2     3     4     5
 * 
 * // 执行 series.add( 6 ); 之后，如下所示：
 * // 索引[ 0 ][ 1 ][ 2 ][ 3 ][ 4 ][ 5 ]
 *         6     1     2     3     4     5
 * 
 * // 执行 series.add( 7 ); 之后，如下所示：
 * // 索引[ 0 ][ 1 ][ 2 ][ 3 ][ 4 ][ 5 ]
 *         7     6     1     2     3     4
 * </pre>
 * 
 * 
 * @param <T>
 *            泛型指定的类型之援用数据类型( Integer、Double、object、Long...... )<br/>
 *            该定时队列不允许存放基本数据类型( int、double、long...... )。
 */
public interface Series<T> extends Iterable<T>, Serializable {

	/**
	 * 返回此序列中元素的数量。
	 * 
	 * @return 此序列中元素的数量
	 */
	public int size();

	/**
	 * 将指定的元素添加到此序列的集合第一个位置。<br/>
	 * 如果此序列已经到达或超出了所设定的容量，则序列集合尾部的元素被丢弃。
	 * 
	 * @param element
	 *            要添加到此序列的第一个位置的元素
	 * @return 添加之后的元素
	 */
	public T add(T element);

	/**
	 * 返回此序列中指定位置上的元素。
	 * 
	 * @return 此序列中指定位置上的元素
	 */
	public T get();

	/**
	 * 返回此序列中指定位置上的元素。
	 * 
	 * @param index
	 *            要返回元素的索引
	 * @return 此序列中指定位置上的元素
	 */
	public T get(int index);

	/**
	 * 将此序列第一个位置上的元素替换成指定的元素。
	 * 
	 * @param element
	 *            要存储在指定位置上的元素
	 * @return 替换之前在指定位置上的元素
	 */
	public T set(T element);

	/**
	 * 在此序列中的指定位置上的元素替换成指定的元素。
	 * 
	 * @param index
	 *            要替换的元素的索引
	 * @param element
	 *            要存储在指定位置上的元素
	 * @return 替换之前在指定位置上的元素
	 */
	public T set(int index, T element);

	/** 移除此序列中所有的元素。 */
	public void clear();

	/** 判断序列中是否没有数据 */
	public boolean isEmpty();

	/** 将序列中的元素转换成数组。元素到数组中的顺序自左至右( 尾部的元素在前，首部的元素居后 )。 */
	public Object[] toArray();

	/**
	 * 将序列中的元素转换成数组。元素到数组中的顺序自左至右( 尾部的元素在前，首部的元素居后 )。
	 * 返回序列数据的类型由指定的数组a的运行时间类型决定 。
	 * 
	 * @param a
	 *            数组
	 * @return 类型为数组 a 运行时间类型，内元素为序列中元素的数组
	 */
	public T[] toArray(T[] a);

	/**
	 * 返回此序列的容量。容量大小由创建此序列时设定，如果没有指定，则使用 {@link Integer#MAX_VALUE}
	 * 
	 * @return 此序列的容量
	 */
	public int capacity();

	/** 返回该序列的容量是否已满。 */
	public boolean isFull();

	/**
	 * 根据起始索引和序列内连续元素的数量获取子集合。<br/>
	 * 根据序列的{@link #get(int)}索引方式取得；
	 * 
	 * @param fromIndex
	 *            子序列在原数据集合中的起始索引
	 * @param size
	 *            子序列要生成的数据最大量
	 * @return 从原序列中截取的子序列
	 */
	public Series<T> subSeries(int fromIndex, int size);

}
