/*
 * Builds an XML call message: GenCommond writes the XML header and a call element whose method
 * attribute joins the interface and method names with @, then ParseParameters appends one element
 * per argument. It recurses for arrays, lists and List-typed fields. Text values go inside CDATA
 * sections after escapeCData splits any embedded terminator. For example, the arguments {5, "x"}
 * become <Integer>5</Integer> <String><![CDATA[x]]></String>, each element followed by a space.
 */
package com.teldemex.mobisynapse.Command;

import android.util.Log;

import com.teldemex.isharesync.util.LogUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.List;

public class CommandFactory {
	
	private static final String xmlValueBegin = "<![CDATA[";
	private static final String xmlValueEnd = "]]>";

	/**
	 * Splits each ]]> so a value can sit inside one CDATA wrapper: a]]>b becomes
	 * a]]]]><![CDATA[>b, which once wrapped reads back as a]] followed by >b.
	 */
	private static String escapeCData(String value) {
		return value.replace(xmlValueEnd, "]]" + xmlValueEnd + xmlValueBegin + ">");
	}

	/**
	 * Generate command of parameters
	 * @param interfaceName
	 * @param methodName
	 * @param paramValue
	 * @return 
	 */
	public static String GenCommond(String interfaceName, String methodName, Object[] paramValue) {
		StringBuilder temStringBuilder = new StringBuilder(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		temStringBuilder.append("\n");
		temStringBuilder.append("<call method=\"" + interfaceName + "@"
				+ methodName + "\">");
		temStringBuilder.append("\n");
		// A null or empty array leaves the call element with no parameter content, only the two
		// line breaks.
		if (paramValue != null && paramValue.length > 0) {
			temStringBuilder.append(ParseParameters(paramValue));
		}
		temStringBuilder.append("\n");
		temStringBuilder.append("</call>");
		return temStringBuilder.toString();
	}

	/**
	 * Generate command of paramValue
	 * Numbers, Strings, Booleans, arrays and lists are written directly; other
	 * objects are written field by field through reflection.
	 * A failing parameter is logged and skipped.
	 * @param paramValue
	 * @return
	 */
	private static String ParseParameters(Object[] paramValue) {
		StringBuilder cmdBuilder = new StringBuilder();
		if (paramValue != null && paramValue.length > 0) {
			for (int i = 0; i < paramValue.length; i++) {
				try {
					if (paramValue[i].getClass().isPrimitive()
							|| paramValue[i] instanceof Number) {
						// The tag is the runtime class's simple name, so 5 gives
						// <Integer>5</Integer> and 5L gives <Long>5</Long>.
						cmdBuilder.append("<"
								+ paramValue[i].getClass().getSimpleName() + ">"
								+ paramValue[i] + "</"
								+ paramValue[i].getClass().getSimpleName()
								+ "> ");
					} else if (paramValue[i].getClass().getSimpleName()
							.equals("String")) {
						cmdBuilder.append("<"
								+ paramValue[i].getClass().getSimpleName() + ">"
								+ xmlValueBegin + escapeCData(paramValue[i].toString())
								+ xmlValueEnd + "</"
								+ paramValue[i].getClass().getSimpleName()
								+ "> ");
					} else if (paramValue[i].getClass().isArray()
							|| paramValue[i] instanceof List) { // for List
						// Elements of an array or List are written recursively, in order, inside
						// one <List> wrapper, each with its own type tag; a List is first copied
						// to an array.
						cmdBuilder.append("<List>");
						cmdBuilder
								.append(ParseParameters(paramValue[i] instanceof List
										? ((List<?>) paramValue[i]).toArray()
										: (Object[]) paramValue[i]));
						cmdBuilder.append("</List> ");
					} else if (paramValue[i].getClass().getSimpleName()
							.equals("Boolean")) {
						cmdBuilder.append("<"
								+ paramValue[i].getClass().getSimpleName() + ">"
								+ paramValue[i] + "</"
								+ paramValue[i].getClass().getSimpleName()
								+ "> ");
					} else {		//for custom class
						cmdBuilder.append("<"
								+ paramValue[i].getClass().getSimpleName()
										+ ">");
						Object obj = paramValue[i];
						// Only fields declared on the runtime class itself are read, not inherited
						// ones, and any static fields declared there are included; each field is
						// made accessible so private fields can be read.
						Field propInfos[] = obj.getClass()
								.getDeclaredFields();
						for (int j = 0; j < propInfos.length; j++) {
							Field prop = propInfos[j];
							prop.setAccessible(true);
							// Date fields are formatted as yyyy-MM-dd HH:mm:ss in the device's
							// default time zone, and null dates are omitted.
							if (prop.getType().getSimpleName().equals("Date")) {
								if (prop.get(obj) == null) {
									continue;
								}
								cmdBuilder
										.append("<property name = \""
												+ prop.getName()
												+ "\" type = \""
												+ prop.getType()
														.getSimpleName()
												+ "\">"
												+ xmlValueBegin
												+ new SimpleDateFormat(
														"yyyy-MM-dd HH:mm:ss")
														.format(prop.get(obj))
												+ xmlValueEnd
												+ "</property>");

							} else if (prop.getType().getSimpleName()
									.equals("List")) {
								// A List field always gets a property element, even when it is
								// null: the nested call then fails on the null element, logs it
								// and adds nothing inside.
								cmdBuilder
										.append("<property name = \""
												+ prop.getName()
												+ "\" type = \""
												+ prop.getType()
														.getSimpleName()
												+ "\">");
								cmdBuilder.append(ParseParameters(
										new Object[] { prop.get(obj) }));
								cmdBuilder.append("</property>");
							} else {
								if (prop.get(obj) == null) {
									continue;
								}
								// Every other non-null field is written through toString() inside
								// an escaped CDATA section, with the field's declared type name as
								// the type attribute.
								cmdBuilder
										.append("<property name = \""
												+ prop.getName()
												+ "\" type = \""
												+ prop.getType()
														.getSimpleName()
												+ "\">"
												+ xmlValueBegin
												+ escapeCData(prop.get(obj).toString())
												+ xmlValueEnd
												+ "</property>");
							}
						}
						cmdBuilder.append("</" + paramValue[i].getClass().getSimpleName() + ">");
					}
				} catch (Exception ex) {
					LogUtil.log("iShareSync", Log.ERROR,
							"CommandFactory->ParseParameters exception:", ex);
				}
			}
		}
		return cmdBuilder.toString();
	}
}
