/*
 * Header of spot exchange messages, turned into request text by reflection. getRequestEle builds a
 * GBK-encoded dom4j tree with a request root and a head child, then adds one element per declared
 * field, named after the field and holding its text. getReuqestValue renders any object's declared
 * fields as name=value# pairs and skips blank values. Both depend on getFieldValue to turn each
 * field into a string by its type.
 */
package com.lanlazo.stp.trader;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 金交所现货报文头基类
 * 
 */
public class SGESpotHead {

	private String h_exch_code; //交易所代码

	protected String h_bank_no; //银行代码

	protected String h_user_id; //用户代码

	protected String h_branch_id; //分行标识

	protected String h_fact_date; //银行交易日期，yyyymmdd

	protected String h_fact_time; //银行申请时间，hhmmss

	protected String h_exch_date; //交易所交易日期

	protected String h_serial_no; // 认证序列号

	protected String h_rsp_code; //响应码

	protected String h_rsp_msg; //响应信息
	

	public SGESpotHead() {}
	/**
	 * Copies all ten header fields, including h_exch_code, which has no setter; a null head throws
	 * NullPointerException.
	 */
	public SGESpotHead(SGESpotHead head) {
		this.h_exch_code = head.getH_exch_code();

		this.h_bank_no = head.getH_bank_no();

		this.h_user_id = head.getH_user_id();

		this.h_branch_id = head.getH_branch_id();

		this.h_fact_date = head.getH_fact_date();

		this.h_fact_time = head.getH_fact_time();

		this.h_exch_date = head.getH_exch_date();

		this.h_serial_no = head.getH_serial_no();

		this.h_rsp_code = head.getH_rsp_code();

		this.h_rsp_msg = head.getH_rsp_msg();
	}
	
	/**
	 * Apart from copying, this constructor is the only way to set h_exch_code.
	 */
	public SGESpotHead(String h_exch_code) {
		this.h_exch_code = h_exch_code;
	}

	public String getH_bank_no() {
		return h_bank_no;
	}

	public void setH_bank_no(String h_bank_no) {
		this.h_bank_no = h_bank_no;
	}

	public String getH_user_id() {
		return h_user_id;
	}

	public void setH_user_id(String h_user_id) {
		this.h_user_id = h_user_id;
	}

	public String getH_branch_id() {
		return h_branch_id;
	}

	public void setH_branch_id(String h_branch_id) {
		this.h_branch_id = h_branch_id;
	}

	public String getH_fact_date() {
		return h_fact_date;
	}

	public void setH_fact_date(String h_fact_date) {
		this.h_fact_date = h_fact_date;
	}

	public String getH_fact_time() {
		return h_fact_time;
	}

	public void setH_fact_time(String h_fact_time) {
		this.h_fact_time = h_fact_time;
	}

	public String getH_exch_date() {
		return h_exch_date;
	}

	public void setH_exch_date(String h_exch_date) {
		this.h_exch_date = h_exch_date;
	}

	public String getH_serial_no() {
		return h_serial_no;
	}

	public void setH_serial_no(String h_serial_no) {
		this.h_serial_no = h_serial_no;
	}

	public String getH_rsp_code() {
		return h_rsp_code;
	}

	public void setH_rsp_code(String h_rsp_code) {
		this.h_rsp_code = h_rsp_code;
	}

	public String getH_rsp_msg() {
		return h_rsp_msg;
	}

	public void setH_rsp_msg(String h_rsp_msg) {
		this.h_rsp_msg = h_rsp_msg;
	}

	public String getH_exch_code() {
		return h_exch_code;
	}

	@Override
	public String toString() {
		return "LANLAZOSpotReqHead [h_exch_code=" + h_exch_code
				+ ", h_bank_no=" + h_bank_no + ", h_user_id=" + h_user_id
				+ ", h_branch_id=" + h_branch_id + ", h_fact_date="
				+ h_fact_date + ", h_fact_time=" + h_fact_time
				+ ", h_exch_date=" + h_exch_date + ", h_serial_no="
				+ h_serial_no + ", h_rsp_code=" + h_rsp_code
				+ ", h_rsp_msg=" + h_rsp_msg
				+ "]";
	}
	
	/**
	 * Builds a new document on each call and returns its request element; getDocument() on it
	 * reaches the whole tree. Fields come from getDeclaredFields of the runtime class, so a
	 * subclass instance writes only its own fields (static ones included) and not the h_ fields
	 * declared here, in an order the JVM does not fix.
	 */
	public Element getRequestEle() {
		Document document = DocumentHelper.createDocument();
		document.setXMLEncoding("GBK");
		Element request = document.addElement("request");
		Element head = request.addElement("head");
		Field[] declaredFields = this.getClass().getDeclaredFields();
		for (Field field : declaredFields) {
			field.setAccessible(true);

			String fieldValue = null;
			try {
				fieldValue = getFieldValue(this, field);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Element addElement = head.addElement(field.getName());
			addElement.setText(fieldValue);
		}

		return request;
	}

	/**
	 * Writes name=value# for each non-blank field declared by obj's own class; fields a="1" and
	 * b=" " give "a=1#", with the trailing separator kept. Read failures propagate to the caller.
	 */
	public String getReuqestValue(Object obj) throws Exception {
		Field[] fields = obj.getClass().getDeclaredFields();
		StringBuffer sb = new StringBuffer();
		for (Field field : fields) {
			field.setAccessible(true);
			String fieldValue = getFieldValue(obj, field);
			if (!isBlank(fieldValue)) {
				sb.append(join(new String[] { field.getName(), fieldValue }, "="))
				.append("#");
			}
		}
		return sb.toString();
	}
	/**
	 * Null elements print as nothing, and the separator goes only between items: {"a", null, "c"}
	 * with "=" gives "a==c". A null or empty array gives an empty string.
	 */
	public static String join(Object[] arr, String separator) {
		if (arr == null || arr.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder(arr.length * 10);
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == null) {
				sb.append("");
			} else {
				sb.append(arr[i]);
			}
			if (i != arr.length - 1) {
				sb.append(separator);
			}
		}
		return sb.toString();
	}
	public String getFieldValue(Object obj, Field field)
			throws Exception {
		String fieldType = field.getType().getName();
		// Primitive fields are boxed by get, so only null reference fields reach the empty-string
		// branch.
		if (field.get(obj) != null) {
			if (fieldType.equals("java.lang.String")) {
				return (String) field.get(obj);
			} else if (fieldType.equals("char")) {
				// Only the zero char maps to an empty string, since char is unsigned.
				return field.getChar(obj) <= 0 ? "" : ""
						+ field.getChar(obj);
			} else if (fieldType.equals("int")) {
				return "" + field.getInt(obj);
			} else if (fieldType.equals("long")) {
				return "" + field.getLong(obj);
			} else if (fieldType.equals("double")) {
				// Pattern "#" with up to 20 fraction digits prints plain decimals without exponent
				// or grouping: 1.0E10 gives "10000000000" and 1234.5 gives "1234.5".
				NumberFormat nf = new DecimalFormat("#");
				nf.setMaximumIntegerDigits(20);
				nf.setMaximumFractionDigits(20);
				return nf.format(field.getDouble(obj));
			} else if (fieldType.equals("java.math.BigDecimal")) {
				return field.get(obj).toString();
			} else {
				return field.get(obj).toString();
			}
		} else
			return "";

	}
	/**
	 * Strings of only whitespace count as blank.
	 */
	public boolean isBlank(String input) {
		return input == null || "".equals(input.trim());
	}
}
