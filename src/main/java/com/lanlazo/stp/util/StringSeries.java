/*
 * Offers a String-only wrapper around a Series, where index 0 is always the newest element and
 * each add pushes older ones to higher indices. Most methods delegate to the wrapped series. head,
 * delete and subSeries build new series by adding source elements from the highest index down, so
 * order is kept. The sort, min and max helpers read through get(i) and write back through set(i).
 */
package com.lanlazo.stp.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;

/**
 * 字符串序列集合，底层使用了优化的{@link FixedSeries}集合。
 * 
 * 提供了更好的扩展性，如提供更简单的构造函数，默认赋予了{@link Integer#MAX_VALUE}为容量 ，让用户无需管理，始终以队列尾部为
 * <code>new</code>数据的第一个元素，更方便使用下标取值。
 * 
 * 取值示意图： <code>
 * // 索引[ 0 ][ 1 ][ 2 ][ 3 ][ 4 ][ 5 ]
 *         1     2     3     4     5
 * </code>
 * 
 * 在此基础上新增一个元素之后，如： <code>
 * series.add( 6 );
 * // 索引[ 0 ][ 1 ][ 2 ][ 3 ][ 4 ][ 5 ]
 *         6     1     2     3     4     5
 * </code>
 * 
 * 用户无需管理容量，也无需知晓是否达到容量， 由返回值决定是否丢弃之前的记录，可以将其封装成一个类：
 * 
 * <pre>
 * public class MyList {
 * 	private StringSeries all = new StringSeries();
 * 
 * 	public void add(String str) {
 * 		String r = all.add(str);
 *        if (r != null) {
 *        	// 丢弃旧记录
 *            ......
 *        }
 *    }
 * }
 * </pre>
 */
public class StringSeries implements Iterable<String>, Serializable {

    /** 版本号 */
    private static final long serialVersionUID = -4968506502776023708L;

    /** 底层使用的序列集合 */
    private Series<String> series;

    /** 创建一个容量最大的序列 */
    public StringSeries() {
        series = new FixedSeries<String>();
    }

    /** 创建一个指定容量的序列 */
    public StringSeries( int initialCapacity ) {
        series = new FixedSeries<String>( initialCapacity );
    }

    /**
     * 返回此序列中元素的数量。
     * 
     * @return 此序列中元素的数量
     */
    public int size() {
        return series.size();
    }

    /**
     * 获取一个新建立的序列，返回值序列包含的元素为此序列的前N个元素。
     * 
     * @param length
     *            指定N的值
     * @return 返回前N个元素
     */
    public StringSeries head( int length ) {
        // Adding from index length-1 down to 0 keeps the order: for a series [z, m, f], head(2)
        // adds m and then z, giving [z, m].
        StringSeries result = new StringSeries( length );
        for ( int i = length - 1; i >= 0; i-- ) {
            result.add( series.get( i ) );
        }
        return result;
    }

    /**
     * 获取一个新建立的序列，返回值序列包含的元素为此序列去掉前N个元素之后剩余的元素。
     * 
     * @param length
     *            指定N的值
     * @return 返回去掉前N个元素之后的序列
     */
    public StringSeries delete( int length ) {
        // The capacity is size - length, and the elements from index length onward are copied,
        // highest first. With five elements, delete(2) adds get(4), get(3), get(2), so the result
        // starts with the old get(2).
        StringSeries result = new StringSeries( this.size() - length );
        for ( int i = this.size() - length - 1; i >= 0; i-- ) {
            result.add( series.get( i + length ) );
        }
        return result;
    }

    /**
     * 将指定的元素添加到此序列的集合第一个位置。<br/>
     * 如果此序列已经到达或超出了所设定的容量，则序列集合尾部的元素被丢弃。
     * 
     * @param element
     *            要添加到此序列的第一个位置的元素
     * @return 添加之后的元素
     */
    public String add( String o ) {
        return series.add( o );
    }

    /**
     * 返回此序列中指定位置上的元素。
     * 
     * @return 此序列中指定位置上的元素
     */
    public String get() {
        // Index 0 is the element added most recently.
        return series.get( 0 );
    }

    /**
     * 返回此序列中指定位置上的元素。
     * 
     * @param index
     *            要返回元素的索引
     * @return 此序列中指定位置上的元素
     */
    public String get( int i ) {
        return series.get( i );
    }

    /**
     * 将此序列第一个位置上的元素替换成指定的元素。
     * 
     * @param element
     *            要存储在指定位置上的元素
     * @return 替换之前在指定位置上的元素
     */
    public String set( String o ) {
        return series.set( 0, o );
    }

    /**
     * 在此序列中的指定位置上的元素替换成指定的元素。
     * 
     * @param index
     *            要替换的元素的索引
     * @param element
     *            要存储在指定位置上的元素
     * @return 替换之前在指定位置上的元素
     */
    public String set( int i, String o ) {
        return series.set( i, o );
    }

    /** 将序列中的元素转换成数组。数组中的顺序与索引一致( 索引0的元素在前 )。 */
    public String[] toArray() {
        // Built through get(i) rather than the wrapped series' toArray, so this array runs newest
        // first, the reverse of the order that Series.toArray defines.
        String[] arr = new String[this.size()];
        for ( int i = 0; i < this.size(); i++ ) {
            arr[i] = this.get( i );
        }
        return arr;
    }

    /** 判断序列中是否没有数据 */
    public boolean isEmpty() {
        return series.isEmpty();
    }

    /** 返回该序列的最大容量是否已满。 */
    public boolean isFull() {
        return series.isFull();
    }

    /**
     * 返回此序列的容量。容量大小由创建此序列时设定，如果没有指定，则使用 {@link Integer#MAX_VALUE}
     * 
     * @return 此序列的容量
     */
    public int capacity() {
        return series.capacity();
    }

    /** 移除此序列中所有的元素。 */
    public void clear() {
        series.clear();
    }

    /**
     * 返回此序列的迭代器。
     * 
     * @return 此序列的迭代器
     */
    @Override
    public Iterator<String> iterator() {
        return series.iterator();
    }

    /**
     * 获取列表中的最大值( 不建议大量数据时使用 )
     * 
     * @return 列表中的最大值
     */
    public String max() {
        // Uses String's natural ordering; a null element makes compareTo throw
        // NullPointerException.
        String value = this.get( 0 );
        for ( int i = 1; i < this.size(); i++ ) {
            String o = this.get( i );
            if ( o.compareTo( value ) > 0 ) {
                value = o;
            }
        }
        return value;
    }

    /**
     * 获取列表中的最小值( 不建议大量数据时使用 )
     * 
     * @return 列表中的最小值
     */
    public String min() {
        String value = this.get( 0 );
        for ( int i = 1; i < this.size(); i++ ) {
            String o = this.get( i );
            if ( o.compareTo( value ) < 0 ) {
                value = o;
            }
        }
        return value;
    }

    /**
     * 获取列表中的最小值和最大值( 不建议大量数据时使用 )
     * 
     * @return 列表中的最小值和最大值
     */
    public String[] minmax() {
        String s0 = this.get( 0 );
        String min = s0;
        String max = s0;
        // Both bounds are updated in one pass. The series in main, holding x, c, d, d, f, m and z,
        // yields [c, z].
        for ( int i = 1; i < this.size(); i++ ) {
            String o = this.get( i );
            if ( o.compareTo( min ) < 0 ) {
                min = o;
            }
            if ( o.compareTo( max ) > 0 ) {
                max = o;
            }
        }
        return new String[] { min, max };
    }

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
    public StringSeries subSeries( int fromIndex, int length ) {
        // start is one past the last source index. For fromIndex 1 and length 2 the loop adds
        // get(2) and then get(1), so the result reads [get(1), get(2)].
        int start = fromIndex + length;
        StringSeries subSeries = new StringSeries( length );
        for ( int i = start - 1; i >= fromIndex; i-- ) {
            subSeries.add( this.get( i ) );
        }
        return subSeries;
    }

    /** 将此序列转换为一个array，并执行{@link Arrays#sort(Object[])}操作，根据字符顺序升序排列 */
    public void sort() {
        // Sorting a copy and writing it back by index leaves the smallest string at index 0: [b,
        // a, c] becomes [a, b, c].
        String[] arr = this.toArray();
        Arrays.sort( arr );
        for ( int i = 0; i < arr.length; i++ ) {
            this.set( i, arr[i] );
        }
    }

    /** 将此序列转换为一个array，并执行{@link Arrays#sort(Object[])}操作，根据字符顺序倒序排列 */
    public void sortDesc() {
        String[] arr = this.toArray();
        Arrays.sort( arr );
        for ( int i = 0; i < arr.length; i++ ) {
            // Writing the ascending array from the last index backwards puts the largest string at
            // index 0, so [b, a, c] becomes [c, b, a].
            this.set( arr.length - i - 1, arr[i] );
        }
    }

    @Override
    public int hashCode() {
        // Hash and equality both come from the wrapped series, so two wrappers compare exactly as
        // their series do.
        return series.hashCode();
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) {
            return true;
        }
        if ( o instanceof StringSeries ) {
            StringSeries other = (StringSeries) o;
            return other.series.equals( this.series );
        }
        return false;
    }

    /** 模拟、测试Java代码运行时的经过 */
    public static void main( String[] args ) {
        StringSeries s = new StringSeries();
        s.add( "x" );
        s.add( "c" );
        s.add( "d" );
        s.add( "d" );
        s.add( "f" );
        s.add( "m" );
        s.add( "z" );
        System.out.println( Arrays.toString( s.minmax() ) );
    }

    @Override
    public String toString() {
        return series.toString();
    }

}
