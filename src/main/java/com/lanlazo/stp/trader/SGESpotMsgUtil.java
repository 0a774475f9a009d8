/*
 * Converts between objects and trade messages, using reflection over an object's fields. Outgoing
 * data is built either as a "name=value#" string or as an XML head/body/record document. The XML
 * can then be framed as an 8-digit length header followed by the encrypted GBK bytes, all as an
 * int array. Incoming XML is parsed from GBK bytes into head or body child elements. Their trimmed
 * text is collected into a name-to-text map, and setFieldValue(Object, Map) converts each entry
 * into the matching declared field. Empty or null text always becomes the type's zero value: "", '
 * ', 0, 0.0, BigDecimal 0 or an empty byte array.
 */
package com.lanlazo.stp.trader;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class SGESpotMsgUtil {

    private static final Object Element = null;

    /**
     * 设置属性
     * @param sValue
     */
    public static void setFieldValue(Object obj, Field field, String sValue) throws Exception {
        // Dispatches on the field's type name, so only the exact types listed are supported.
        // Wrappers such as Integer fall through to the exception. For char, the first byte of the
        // platform-default encoding is stored. For int and long, parsing goes through BigDecimal
        // so decimals are truncated: "12.7" gives 12. Non-numeric text throws
        // NumberFormatException.
        String fieldType = field.getType().getName();
        if(fieldType.equals("java.lang.String")) {
            if(sValue!=null&&sValue.length()>0)
                field.set(obj, sValue);
            else
                field.set(obj, "");
        } else if(fieldType.equals("char")) {
            if(sValue!=null&&sValue.length()>0)
                field.setChar(obj, (char)sValue.getBytes()[0]);
            else
                field.setChar(obj, ' ');
        } else if(fieldType.equals("int")) {
            if(sValue!=null&&sValue.length()>0)
                field.setInt(obj, new BigDecimal(sValue).intValue());
            else
                field.setInt(obj, 0);
        } else if(fieldType.equals("double")) {
            if(sValue!=null&&sValue.length()>0)
                field.setDouble(obj, Double.parseDouble(sValue));
            else
                field.setDouble(obj, 0.0);
        } else if(fieldType.equals("long")) {
            if(sValue!=null&&sValue.length()>0)
                field.setLong(obj, new BigDecimal(sValue).longValue());
            else
                field.setLong(obj, 0);
        } else if(fieldType.equals("java.math.BigDecimal")) {
            if(sValue!=null&&sValue.length()>0)
                field.set(obj, new java.math.BigDecimal(sValue));
            else
                field.set(obj, new java.math.BigDecimal("0"));
        } else if(fieldType.equals("[B")) {
            if(sValue!=null&&sValue.length()>0)
                field.set(obj, sValue.getBytes());
            else
                field.set(obj, "".getBytes());
        } else {
            throw new Exception("未设置对应类型的赋值方法");
        }
    }

    /**
     * 设置属性
     * @param map
     */
    public static void setFieldValue(Object obj, Map<String,String> map) {
        // Only fields declared on the runtime class itself are visited, not inherited ones. Map
        // keys with no matching field are ignored. Any conversion error is swallowed, so that
        // field keeps its previous value and the remaining fields are still set.
        Field fields[] = obj.getClass().getDeclaredFields();
        for(Field f : fields) {
            if(map.containsKey(f.getName())) {
                try{
                    f.setAccessible(true);
                    setFieldValue(obj, f, map.get(f.getName()));
                }catch(Exception e){
                }
            }
        }
    }

    /**
     * 设置属性
     * @param sFieldName
     * @param sValue
     */
    public static void setFieldValue(Object obj, String sFieldName, String sValue) throws Exception {
        // getField only finds public fields, including inherited ones, and throws
        // NoSuchFieldException when the name is absent.
        Field field = obj.getClass().getField(sFieldName);
        if(field!=null) {
            setFieldValue(obj, field, sValue);
        }
    }

    /**
     * 生成请求报文数据
     * @param obj
     * @return 形如 "name=value#name=value#" 的字符串
     * @throws Exception
     */
    public static String getReuqestValue(Object obj) throws Exception
    {
        // Fields whose text is blank are left out, so fields a="1" and b="" produce "a=1#". Every
        // pair, including the last, ends with "#". The pair order is whatever getDeclaredFields
        // returns.
        Field[] fields = obj.getClass().getDeclaredFields();
        StringBuffer sb=new StringBuffer();
        for(Field field:fields) {
            field.setAccessible(true);
            String fieldValue=getFieldValue(obj,field);
            if(isBlank(fieldValue)) {
                continue;
            }
            sb.append(join(new String[]{field.getName(),fieldValue},"=")).append("#");
        }
        return sb.toString();
    }

    /**
     * Null elements become empty text, so ["a", null, "c"] joined with "=" gives "a==c". A null or
     * empty array gives "".
     */
    public static String join(Object [] arr,String separator)
    {
        if(arr == null || arr.length == 0) return "";
        StringBuilder sb = new StringBuilder(arr.length*10);
        for(int i=0;i<arr.length;i++){
            if(arr[i]==null){
                sb.append("");
            }else{
                sb.append(arr[i]);
            }
            if(i!=(arr.length-1))
                sb.append(separator);
        }

        return sb.toString();

    }

    /**
     * 返回属性
     * @return
     */
    public static String getFieldValue(Object obj, Field field) throws Exception {
        // Only a null reference field yields "". Primitive fields are boxed by field.get and so
        // are never null.
        String fieldType = field.getType().getName();
        if(field.get(obj)!=null) {
            if(fieldType.equals("java.lang.String")) {
                return (String)field.get(obj);
            } else if(fieldType.equals("char")) {
                // A char is unsigned, so this only tests for '\0', which is written as "".
                return field.getChar(obj)<=0?"":(""+field.getChar(obj));
            } else if(fieldType.equals("int")) {
                return ""+field.getInt(obj);
            } else if(fieldType.equals("long")) {
                return ""+field.getLong(obj);
            } else if(fieldType.equals("double")) {
                // The "#" pattern with up to 20 fraction digits avoids scientific notation. For
                // example, 1.0E-5 gives "0.00001" and 3.0 gives "3". Digits beyond 20 are rounded
                // with DecimalFormat's default HALF_EVEN mode.
                java.text.NumberFormat nf = new java.text.DecimalFormat("#");
                nf.setMaximumIntegerDigits(20);
                nf.setMaximumFractionDigits(20);
                return nf.format(field.getDouble(obj));
            } else if(fieldType.equals("java.math.BigDecimal")) {
                return field.get(obj).toString();
            } else {
                return field.get(obj).toString();
            }
        }
        return "";
    }

    /**
     * 返回属性
     * @param sFieldName
     * @return
     * @throws Exception
     */
    public static String getFieldValue(Object obj, String sFieldName) throws Exception {
        Field field = obj.getClass().getField(sFieldName);
        return getFieldValue(obj,field);
    }

    /**
     * 生成随机非负整数字符串
     * @return
     */
    public static String getRandomInt() {
        // A new Random is created on each call. A negative draw is returned as its negation.
        Random run = new Random();
        int data = run.nextInt();
        return data<0?String.valueOf(-data):String.valueOf(data);
    }

    /**
     * 判断字符串是否为空
     * @param input
     * @return
     */
    public static boolean isBlank(String input) {
        // Text made only of whitespace counts as blank.
        return input == null || "".equals(input.trim());
    }

    /**
     * 将对象数据生成xml报文格式
     * @return
     * @throws Exception
     */
    public static String objToXmlStr(SGESpotHead obj) throws Exception {
        // Unlike getReuqestValue, every declared field becomes a child of body/record, even when
        // its text is empty. The whole owning document is serialized, not just the request
        // element.
        Element request = obj.getRequestEle();
        Field[] fields = obj.getClass().getDeclaredFields();
        Element body = request.addElement("body");
        Element record = body.addElement("record");
        //1- 将所有属性加入下级节点
        for(Field field:fields) {
            field.setAccessible(true);
            String fieldValue = getFieldValue(obj,field);
            Element addElement = record.addElement(field.getName());
            addElement.setText(fieldValue);
        }
        return request.getDocument().asXML();

    }

    /**
     * 为字符串前面添0来达到固定长度
     * @param str
     * @param lastLength
     * @return
     */
    private static String addLengthTo8(String str, int lastLength)
    {
        // Left-pads with zeros, so "24" with length 8 gives "00000024". The length check uses the
        // trimmed text, but the untrimmed text is what gets appended. Text already at or beyond
        // the target length is returned unchanged.
        int lenDiff = lastLength - str.trim().length();
        if (0 >= lenDiff)
        {
            return str;
        }
        StringBuffer sb = new StringBuffer(lastLength + 1);
        for (int i = 0; i < lenDiff; i++)
        {
            sb.append("0");
        }
        sb.append(str);
        return sb.toString();
    }

    /**
     * 请求报文加密后长度，8的倍数，且定长8位
     * @param request
     * @return
     */
    public static String getReqLength(String request) {
        // The length counts GBK bytes and is rounded up to the next multiple of 8 that is strictly
        // greater. So 20 bytes gives 24, and an exact 16 still gives 24. The result is then
        // zero-padded to 8 digits.
        int length = request.getBytes(java.nio.charset.Charset.forName("gbk")).length;
        length = length / 8 * 8 + 8;
        return addLengthTo8(String.valueOf(length), 8);
    }

    /**
     * DESede加密xml，返回int[]
     * @return
     * @throws Exception
     */
    public static int[] xmlStrEncode(String request) throws Exception{
        // The header is the 8 ASCII digits of the rounded GBK length, placed before the array that
        // MD5Util.getByteToHex builds from the DESedeCoder.encrypt output.
        String length = getReqLength(request);
        int[] head =byteArrToInt(length.getBytes());
        byte[] reqEncode = DESedeCoder.encrypt(request.getBytes("gbk"));
        int[] body = MD5Util.getByteToHex(reqEncode);
        int[] all = arrsAdd(head,body);

        return all;
    }

    /**
     * 两个数组合并成一个数组
     * @param body
     * @param head
     * @return
     */
    public static int[] arrsAdd( int[] head,int[] body){
        // The head values come first, followed by the body values, in one new array.
        int[] all = new int[head.length+body.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(body, 0, all, head.length, body.length);
        return all;

    }

    /**
     * byte[] 转换成int[]
     * @param bytes
     * @return
     */
    public static int[] byteArrToInt(byte[] bytes) {
        // Each byte is sign-extended, so 0xC8 becomes -56. The ASCII digits used for the length
        // header keep their character codes.
        int[] arrs = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            arrs[i] = bytes[i];
        }
        return arrs;

    }

    /**
     * 创建禁止外部实体的解析器
     * @return
     * @throws Exception
     */
    private static SAXReader createSafeReader() throws Exception {
        // Turns off external general and parameter entities and the loading of external DTDs.
        // setFeature throws if the underlying parser does not recognize one of these feature
        // names.
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return reader;
    }

    /**
     * The response is encoded to GBK bytes before parsing. setXMLEncoding only changes the
     * declaration written when the document is serialized again. If the root has no head element,
     * head.elements() throws a NullPointerException.
     */
    public static List<Element> getHeadElements(String response) throws Exception {
        SAXReader reader = createSafeReader();
        Document document = reader.read(new ByteArrayInputStream(response.getBytes("gbk")));
        document.setXMLEncoding("GBK");
        //获得根节点
        Element rootElement = document.getRootElement();

        Element head = rootElement.element("head");
        // 获取根节点下的子节点head节点的所有子节点
        @SuppressWarnings("unchecked")
        List<Element> elements = head.elements();
        return elements;

    }

    /**
     * Returns the children of the first record only. An empty list is returned when body or record
     * is missing.
     */
    public static List<Element> getBodyElements(String response) throws Exception{
        SAXReader reader = createSafeReader();
        Document document = reader.read(new ByteArrayInputStream(response.getBytes("gbk")));
        document.setXMLEncoding("GBK");
        //获得根节点
        Element rootElement = document.getRootElement();

        Element body = rootElement.element("body");
        if(body == null){
            return new ArrayList<Element>();

        }
        Element record = body.element("record");
        if(record == null){
            return new ArrayList<Element>();

        }
        @SuppressWarnings("unchecked")
        List<Element> elements = record.elements();
        return elements;

    }

    /**
     * Returns every record element under body, for responses that carry several rows. A missing
     * body gives an empty list.
     */
    public static List<Element> getRecordElements(String response) throws Exception{
        SAXReader reader = createSafeReader();
        Document document = reader.read(new ByteArrayInputStream(response.getBytes("gbk")));
        document.setXMLEncoding("GBK");
        //获得根节点
        Element rootElement = document.getRootElement();

        Element body = rootElement.element("body");
        if(body == null){
            return new ArrayList<Element>();

        }
        @SuppressWarnings("unchecked")
        List<Element> records = body.elements("record");
        if(records == null){
            return new ArrayList<Element>();

        }
        return records;

    }

    /**
     * 从响应中解析body属性设置到 RepObj下
     * @param message
     * @param repObj
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public static void setRspFieldValue(String message,SGESpotHead repObj) throws Exception{
        // Each child's name maps to its trimmed text, and a repeated name keeps the last value.
        // Conversion then follows setFieldValue(Object, Map), so only fields declared on repObj's
        // runtime class are filled, and bad values are skipped silently.
        List<Element> bodyElements = SGESpotMsgUtil.getBodyElements(message);

        Iterator<Element> it=bodyElements.iterator();
        Map<String,String> repValue=new HashMap<String,String>();
        while(it.hasNext()) {
            Object obj=it.next();
            if(obj==null) {
                continue;
            }
            Element ele=(Element)obj;
            repValue.put(ele.getName(),ele.getTextTrim());
        }

        SGESpotMsgUtil.setFieldValue(repObj,repValue);

    }


    /**
     * Builds a fresh head object from the head children the same way setRspFieldValue fills a
     * response from the body record.
     */
    public static SGESpotHead createHeadFromXml(String message) throws Exception{
        List<Element> headElements = SGESpotMsgUtil.getHeadElements(message);
        SGESpotHead lanlazoSpotHead =new SGESpotHead();
        Iterator<Element> it=headElements.iterator();
        Map<String,String> repValue=new HashMap<String,String>();
        while(it.hasNext()) {
            Object obj=it.next();
            if(obj==null) {
                continue;
            }
            Element ele=(Element)obj;
            repValue.put(ele.getName(),ele.getTextTrim());
        }

        SGESpotMsgUtil.setFieldValue(lanlazoSpotHead,repValue);
        return lanlazoSpotHead;

    }

}
