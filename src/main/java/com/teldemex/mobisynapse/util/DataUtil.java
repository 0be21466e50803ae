/*
 * Serializes objects into an XML text format. Boolean, Integer and String become one element named
 * by the simple class name. Any other object is written as a <list> whose entries hold one
 * property element per declared field. Each value is read by calling the getX or isX getter
 * matching that field, then wrapped in CDATA. Dates are formatted, List fields recurse without a
 * header, and non-numeric, non-boolean values are Base64-encoded UTF-8. A property whose getter
 * fails is removed by truncating the builder back to where it started. toMd5 returns a lowercase
 * hex MD5 digest.
 */
package com.teldemex.mobisynapse.util;

import android.util.Log;

import com.teldemex.isharesync.util.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataUtil 
{
	/**
	 * Every property value is wrapped between these CDATA markers.
	 */
	private static String xmlValueBegin="<![CDATA[";
	private static String xmlValueEnd="]]>";
	/**
	 * 单一对像转换为String的XML表示。可以单一对像，包括使用Base64编码的字符串对像
	 * @param obj
	 * @return String xml
	 */
	public static String ObjectToXML(Object obj) {
		if (obj==null) return "";
		// E.g. Boolean true gives the XML declaration, a newline, then "<Boolean>true</Boolean>".
		if (obj.getClass().getSimpleName().equals("Boolean"))
		{
	        String objClass = obj.getClass().getSimpleName();
	        StringBuilder sb = new StringBuilder();
	        sb.append("<?xml version=\"1.0\"  encoding=\"UTF-8\"?>");
	        sb.append("\n");
	        sb.append("<" + objClass + ">");
	        sb.append(obj.toString());
	        sb.append("</" + objClass + ">");
	        return  sb.toString();
			
		}
		else if (obj.getClass().getSimpleName().equals("Integer"))
		{
	        String objClass = obj.getClass().getSimpleName();
	        StringBuilder sb = new StringBuilder();
	        sb.append("<?xml version=\"1.0\"  encoding=\"UTF-8\"?>");
	        sb.append("\n");
	        sb.append("<" + objClass + ">");
	        sb.append(obj.toString());
	        sb.append("</" + objClass + ">");
	        return  sb.toString();
		}
		else if (obj.getClass().getSimpleName().equals("String"))
		{
	        StringBuilder sb = new StringBuilder();
            sb.append("<?xml version=\"1.0\"  encoding=\"UTF-8\"?>");
	        sb.append("\n");
			String objClass = obj.getClass().getSimpleName();
			sb.append("<" + objClass + ">");
			//对字符串采用Base64编码。
			try
			{
				// Strings are stored as Base64 of their UTF-8 bytes; if encoding throws, the raw
				// text is written instead.
				sb.append(Base64.encode(obj.toString().getBytes("utf-8")));
			}
			catch(Exception ex)
			{
				sb.append(obj.toString());
			}
			
			
			sb.append("</" + objClass + ">");	
			return  sb.toString();
		}
		else
		{
			// Any other type is wrapped in a one-element list, so the result is a full <list>
			// document with a header.
			List list = new ArrayList(1);
			list.add(obj);
			return ObjectsToXML(list,true);
		}
	}
	
	/**
	 * Opens a list by hand; callers must close it with getXMLNailForList, writing entries in
	 * between.
	 */
	public static String getXMLHeaderForList() 
	{
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\"  encoding=\"UTF-8\"?>");
        sb.append("\n");
        sb.append("<list>");
        sb.append("\n");
	    return  sb.toString();
	}

	public static String getXMLNailForList() 
	{
	    return "</list>";
	}
	

	/**
	 * 单一对象转换为String的XML表示。不考虑编码。没有XML包括符
	 * @param obj
	 * @return String xml
	 */
	public static String ObjectToXMLForNoHeader(Object obj) {

		String xml="";
		// Returns "" for null, and also when reflection outside the per-field loop throws.
		if (obj==null) return "";
		
		try
		{
			Class c = obj.getClass();
	        String objClass = c.getSimpleName();
	        // Only fields declared in the object's own class are read, not inherited ones.
	        Field[] fields = c.getDeclaredFields();
	        StringBuilder sb = new StringBuilder();
	        sb.append("<" + objClass + ">");
	        sb.append("\n");
	    
			for (int j = 0; j < fields.length; j++)
			{
				// Length before this property, so a failure part-way through can be undone with
				// setLength.
				int propStart = sb.length();
				try {
					String fieldname = fields[j].getName();
					String fieldType = fields[j].getType().getName();
					// E.g. field "name" of type String calls getName(), and boolean "active" calls
					// isActive(); a missing getter throws and the property is dropped.
					fieldname =   String.valueOf(fieldname.charAt(0)).toUpperCase() +
							      fieldname.substring(1, fieldname.length());
	
					if (fieldType.equals("boolean") ||fieldType.equals("java.lang.Boolean"))
						fieldname ="is" + fieldname;
					else
						fieldname = "get" + fieldname;
	
						Method method = c.getDeclaredMethod(fieldname);
		
						String tmpValue = "";
		
						// The opening tag is left without '>' so each branch below can close it.
						sb.append("<property name = \""+ fields[j].getName() + "\" type=\"" + fields[j].getType().getSimpleName() + "\"");
		
						if (fieldType.equals("java.util.Date")) {
							Date tmpDate = (Date) method.invoke(obj);
							tmpValue = DateUtil.getStrFromDateTime(tmpDate, "yyyy-MM-dd HH:mm:ss");
							sb.append( ">"+xmlValueBegin+tmpValue+xmlValueEnd+"</property>");
						} else if (fieldType.equals("java.util.List")) {
							List tmpList = (List) method.invoke(obj);
							sb.append(">");
							if (tmpList != null && !tmpList.isEmpty()) {
								sb.append(ObjectsToXML(tmpList,false));
							}
							sb.append("</property>");
							sb.append("\n");
						} else {
							Object tmpObj = method.invoke(obj);
							if (tmpObj != null)
								tmpValue = tmpObj.toString();
							
							//除了数字和布尔类型以外的值都进行Base64编码。
							if (!fieldType.contains("Boolean") && !fieldType.contains("Integer") && !fieldType.contains("Long")
									 && !fieldType.contains("boolean") && !fieldType.contains("int") && !fieldType.contains("long"))
							{
								try
								{
									tmpValue = Base64.encode(tmpValue.getBytes("utf-8"));
								}
								catch(Exception ex)
								{
									
								}
							}
							sb.append(">"+xmlValueBegin+tmpValue+xmlValueEnd+"</property>");
						}
						sb.append("\n");
				} 
				catch (Exception ex) 
				{
					sb.setLength(propStart);
					continue;
				}
			}
			sb.append("</" + objClass + ">");
			sb.append("\n");		
			return  sb.toString();
		}
		catch(Exception ex)
		{
			
		}
		return xml;
		
	}
	
	/**
	 * 多个对像转换为String的XML表示。使用反射
	 * @param list
	 * @param xmlHeader
	 * @return String xml
	 */
	public static String ObjectsToXML(List list, boolean xmlHeader) {
		// Null or empty input gives "".
		if (list == null || list.isEmpty())
			return "";

        StringBuilder sb = new StringBuilder();
        if (xmlHeader)
        {
            sb.append("<?xml version=\"1.0\"  encoding=\"UTF-8\"?>");
            sb.append("\n");
        }
        sb.append("<list>");
        sb.append("\n");

		// Class and fields come from the first element, and every element is read with those
		// getters; an element of another class makes invoke throw, and that property is dropped.
		Class c = list.get(0).getClass();
        String objClass = c.getSimpleName();
        Field[] fields = c.getDeclaredFields();

		for (int i = 0; i < list.size(); i++) {
	        sb.append("<" +objClass  + ">");
	        sb.append("\n");
			Object obj = list.get(i);

			for (int j = 0; j < fields.length; j++) {
				int propStart = sb.length();
				try {
					String fieldname = fields[j].getName();
					String fieldType = fields[j].getType().getName();
					fieldname = String.valueOf(fieldname.charAt(0)).toUpperCase() + fieldname.substring(1, fieldname.length());

					if (fieldType.equals("boolean") || fieldType.equals("java.lang.Boolean"))
					    fieldname = "is" + fieldname;
					else
					    fieldname = "get" + fieldname;

					Method method = null;
					try
					{
						// A missing getter is logged and skipped before anything is appended, so
						// no rollback is needed.
						method = c.getDeclaredMethod(fieldname);	
					}
					catch(NoSuchMethodException ex)
					{
						LogUtil.log("iShareSync", Log.ERROR, "DataUtil ===================>" + ex.toString());
						continue;
					}

					String tmpValue = "";
	
				    sb.append("<property name = \""+ fields[j].getName() + "\" type=\"" + fields[j].getType().getSimpleName() + "\"");
	
					if (fieldType.equals("java.util.Date")) {
	
					    Date tmpDate = (Date) method.invoke(obj);
					    tmpValue = DateUtil.getStrFromDateTime(tmpDate, "yyyy-MM-dd HH:mm:ss");
	
					    sb.append(">"+xmlValueBegin+tmpValue+xmlValueEnd+"</property>");
					    
					} else if (fieldType.equals("java.util.List")) {
					    List tmpList = (List) method.invoke(obj);
					    sb.append(">");
					    if (tmpList != null && !tmpList.isEmpty()) {
					    	sb.append(ObjectsToXML(tmpList,false));
					    }
					    sb.append("</property>");
					    sb.append("\n");
					} 
					else 
					{
					    Object tmpObj = method.invoke(obj);
					    if (tmpObj != null)
					    	tmpValue = tmpObj.toString();
					    
						if (!fieldType.contains("Boolean") && !fieldType.contains("Integer") && !fieldType.contains("Long")
								 && !fieldType.contains("boolean") && !fieldType.contains("int") && !fieldType.contains("long"))
						{
							try
							{
								tmpValue = Base64.encode(tmpValue.getBytes("utf-8"));
							}
							catch(Exception ex)
							{
								
							}
						}

					    sb.append(">"+xmlValueBegin+tmpValue+xmlValueEnd+"</property>");
					}
					sb.append("\n");
			} 
			catch (IllegalArgumentException ex) 
			{
				LogUtil.log("iShareSync", Log.ERROR, "DataUtil===================>" + ex.toString());
				sb.setLength(propStart);
			} 
			catch (IllegalAccessException ex) 
			{
				LogUtil.log("iShareSync", Log.ERROR, "DataUtil===================>" + ex.toString());
				sb.setLength(propStart);
			} 
			catch (InvocationTargetException ex) 
			{
				LogUtil.log("iShareSync", Log.ERROR, "DataUtil===================>" + ex.toString());
				sb.setLength(propStart);
			}
			catch (SecurityException ex) 
			{
				LogUtil.log("iShareSync", Log.ERROR, "DataUtil===================>" + ex.toString());
				sb.setLength(propStart);
			}
		}
		    sb.append("</" + objClass + ">");
		    sb.append("\n");
		}
		sb.append("</list>");
		return  sb.toString();
	}

	public static String toMd5(String password)
	{
		String HashString="";
		try
		{
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(password.getBytes("UTF-8"));
			byte[] byteArray = algorithm.digest();		
			StringBuffer md5StrBuff = new StringBuffer();		
			for (int i = 0; i < byteArray.length; i++) 
			{              
				// Each byte is masked to 0-255 and padded to two hex digits, e.g. 0x0A becomes
				// "0a", giving 32 lowercase characters in all.
				if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)              
		                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));              
				else              
					md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
			HashString = md5StrBuff.toString();
		}

		catch(Exception ex)
		{	
		}
		// "" if hashing fails, including for a null input.
		return HashString;
		
	}
}
