/*
 * Turns an XML command from the desktop into a reflective static call on a class in the service
 * package, and returns whatever that call returns. invoke checks the XML prolog and answers a bare
 * OK handshake with the device id. Otherwise it reads the root's method attribute as class@method,
 * builds argument values and their types from the child elements through parseParameters, and
 * appends the Context as the last argument. The method is then looked up by exactly those types.
 * The two parseParameters overloads recurse into each other: the list form handles scalar, array,
 * list and domain-object tags, and the element form fills a domain object through its setters.
 */
package com.teldemex.mobisynapse.core;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.teldemex.isharesync.util.LogUtil;
import com.teldemex.mobisynapse.util.DateUtil;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class ServiceInvoke {
	
	/**
	 * A child tag that is not one of the built-in type names is taken as a simple class name under
	 * this prefix.
	 */
	private static final String DOMAIN_PACKAGE = "com.teldemex.mobisynapse.domain.";
	// The desktop may call only the services of this package.
	private static final String SERVICE_PACKAGE = "com.teldemex.mobisynapse.service.";

	/**
	 * The result is "false" for null input or a missing prolog, and the device id or "OK" for the
	 * handshake. Otherwise it is the service method's return value, or null when one of the caught
	 * exceptions occurs.
	 */
	public static Object invoke(String commondXml,Context context){
		Object returnXml = null;
		if(commondXml == null ||
				!commondXml.trim().startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				){
			returnXml =  "false";
		}else{
			// Unlike the prolog check above, this match is exact and not trimmed.
			if ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>OK".equals(commondXml)){
				returnXml = null;
				try{
					// Any exception from the telephony lookup is ignored; a null or empty id falls
					// back to "OK".
					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					returnXml = tm.getDeviceId();
				}catch(Exception e){};
				if (returnXml == null || "".equals(returnXml))
					returnXml="OK";
			}else{
				try{
					Document document;
					SAXReader reader = new SAXReader();
					// 不解析外部实体
					try{
						// A parser that does not support one of these features throws
						// SAXException, which is ignored, and parsing goes on.
						reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					}catch(SAXException e){}
					document = reader.read(new StringReader(commondXml));
					Element rootElm = document.getRootElement();
					Attribute methodAttr = rootElm.attribute("method");
					String methodName = methodAttr.getValue();
					// For example, "com.teldemex.mobisynapse.service.SMSService@updateSms" yields
					// the class name before the @ and the method name updateSms after it.
					String[] tmp = methodName.split("@");
					String className = tmp[0];
					methodName = tmp[1];

					List<Element> elements = rootElm.elements();
					Object[] objs =null;
					Class[] paramTypes=null;

					// With n child elements, slots 0 to n-1 come from the XML and slot n holds the
					// Context. For example, children String and Int32 give the parameter types
					// (String, int, Context).
					if (null != elements && elements.size()>0){
						objs = new Object[elements.size()+1]; //参数对象 
						paramTypes = new Class[elements.size()+1];//参数类型
						parseParameters(elements,objs,paramTypes);

						objs[elements.size()]=context;
						paramTypes[elements.size()]=Context.class;
					}else{
						objs = new Object[1]; //参数对象 
						objs[0] = context;

						paramTypes = new Class[1];
						paramTypes[0] = Context.class;
					}

					// A class outside the prefix is rejected the same way as an unknown class, so
					// the caller gets null.
					if (!className.startsWith(SERVICE_PACKAGE))
						throw new ClassNotFoundException(className);
					Class serviceClz = Class.forName(className);
					// getDeclaredMethod needs the exact parameter types, so each tag must map to
					// the type the service declares; for instance Int32 matches an int parameter
					// but not an Integer one.
					Method method = serviceClz.getDeclaredMethod(methodName,paramTypes);

					LogUtil.log("iShareSync", Log.DEBUG,"===================>Will call:" + className + "'s method:" + methodName);

					// Method.invoke ignores the receiver for a static method, so passing the Class
					// object works only for static service methods.
					returnXml = method.invoke(serviceClz,objs);
				}catch (ClassNotFoundException e){
					LogUtil.log("iShareSync", Log.ERROR,"===================>" + e.toString());
				}catch (SecurityException e){
					LogUtil.log("iShareSync", Log.ERROR,"===================>" + e.toString());
				}catch (NoSuchMethodException e){
					LogUtil.log("iShareSync", Log.ERROR,"===================>" + e.toString());
				}catch (IllegalArgumentException e){
					LogUtil.log("iShareSync", Log.ERROR,"===================>" + e.toString());
				}catch (IllegalAccessException e){
					LogUtil.log("iShareSync", Log.ERROR,"===================>" + e.toString());
				}catch (InvocationTargetException e){
					LogUtil.log("iShareSync", Log.ERROR,"===================>" + e.toString());
				}catch (DocumentException e){
					LogUtil.log("iShareSync", Log.ERROR,"===================>" + e.toString());
				}
			}
		}
		
		
		return returnXml;
	}

	/**
	 * Writes child i into objs[i] and paramTypes[i], so both arrays must be at least as long as
	 * elements; each child's tag name selects the conversion.
	 */
	private static void parseParameters(List<Element> elements, Object[] objs,Class[] paramTypes) {
		if (null == elements || elements.size()<=0) return;
		
		for(int i=0;i<elements.size();i++){
			String type = elements.get(i).getName();
			if (type.equals("String")){
				paramTypes[i]=String.class;
				objs[i]=elements.get(i).getData().toString();
			}else if (type.equals("Int32")){
				paramTypes[i]=int.class; //！这里需要注意；int==int.class；而Integer != int.class；同样；long==long.class；而Long != long.class
				objs[i]=Integer.parseInt(elements.get(i).getData().toString());

			}else if (type.equals("Boolean")){
				paramTypes[i]=boolean.class;
				objs[i]=Boolean.parseBoolean(elements.get(i).getData().toString());

			}else if (type.equals("Double")){
				// Unlike Int32 and Boolean, which map to primitives, Double maps to the boxed
				// type, so the target must declare a Double parameter.
				paramTypes[i]=Double.class;
				objs[i]=Double.parseDouble(elements.get(i).getData().toString());

			}else if (type.equals("Array")){ //目前只有String类型的Array
				List<Element> subElements = elements.get(i).elements();

				// An empty array, or one whose first child is String, becomes a String[] filled by
				// recursion. For example, two String children "a" and "b" give {"a","b"}.
				if (subElements.size()==0 || subElements.get(0).getName().equals("String")){
					paramTypes[i]=String[].class;

					String[] subObjs = new String[subElements.size()];
					Class[]  subParamTypes= new Class[subElements.size()];
					parseParameters(subElements,subObjs,subParamTypes);

					objs[i]=subObjs;
				}
			}else if (type.equals("List")){
				// The children are parsed recursively and copied in order into an ArrayList, so
				// one list may mix element kinds. The declared type is the raw List interface.
				paramTypes[i]=List.class;

				List<Element> subElements = elements.get(i).elements();//这里就是参数里头的元素list集
				
				Object[] subObjs = new Object[subElements.size()];
				Class[]  subParamTypes= new Class[subElements.size()];
				parseParameters(subElements,subObjs,subParamTypes);
				 
                List tmpList=new ArrayList();
				for(int j=0;subObjs != null && j < subObjs.length;j++){
					tmpList.add(subObjs[j]);
				}
				objs[i]=tmpList;
				
			}else {
				try {
					// For example, a Contact tag resolves to
					// com.teldemex.mobisynapse.domain.Contact and is built by the element
					// overload.
					Class clazz = Class.forName(DOMAIN_PACKAGE+elements.get(i).getName());
					paramTypes[i]=clazz;

					objs[i]=parseParameters(elements.get(i),clazz);
				} catch (ClassNotFoundException e) {
					LogUtil.log("iShareSync", Log.ERROR,"ServiceInvoke->parseParameters exception:", e);
				}
			}
		}
	}

	/**
	 * Builds the object with its no-argument constructor. Each child names a field with a
	 * capitalized first letter, and the field's declared type picks both the setter signature and
	 * the conversion. The field and setter must be declared in clazz itself. Any exception is
	 * logged and the object is returned as filled so far, or null if construction failed.
	 */
	private static Object parseParameters(Element element, Class clazz) {
		Object parsed  = null;
		try {
			parsed = clazz.newInstance();

			List<Element> subElements = element.elements(); 
			for(int j=0;j<subElements.size();j++){
				String fieldname = subElements.get(j).getName();
				String setterName = "set" + fieldname;
				// For example, the tag PhoneNumber gives the setter setPhoneNumber and the field
				// phoneNumber.
				fieldname = String.valueOf(fieldname.charAt(0)).toLowerCase() + fieldname.substring(1, fieldname.length());//把大字母转回小字母
				Class fieldType = clazz.getDeclaredField(fieldname).getType();
				Method method = clazz.getDeclaredMethod(setterName,fieldType);

				if (fieldType.getName().equals("java.lang.String")){
					// An element without data sets an empty string instead of null.
					method.invoke(parsed,(subElements.get(j).getData()==null? "":subElements.get(j).getData().toString()));

				}else if (fieldType.getName().equals("int") || fieldType.getName().equals("java.lang.Integer")){ //!!!!!这里类型可以匹配成int也可以是Integer
					method.invoke(parsed,Integer.parseInt(subElements.get(j).getData().toString()));

				}else if (fieldType.getName().equals("long")) {
					method.invoke(parsed,Long.parseLong(subElements.get(j).getData().toString()));
				}else if (fieldType.getName().equals("java.lang.Long")) { //!!!!!!同样可以匹配成Long型和long型
					method.invoke(parsed,Long.parseLong(subElements.get(j).getData().toString()));
				}else if (fieldType.getName().equals("float")) {
					method.invoke(parsed,Float.parseFloat(subElements.get(j).getData().toString()));

				}else if (fieldType.getName().equals("boolean")) {
					method.invoke(parsed,Boolean.parseBoolean(subElements.get(j).getData().toString()));
				}else if (fieldType.getName().equals("java.lang.Boolean")) {
					method.invoke(parsed,Boolean.parseBoolean(subElements.get(j).getData().toString()));

				}else if (fieldType.getName().equals(Date.class.getName())){
					method.invoke(parsed,DateUtil.getDateTimeFromStr(subElements.get(j).getData().toString(), "yyyy-MM-dd HH:mm:ss").getTime());

				}else if (fieldType.getName().equals("java.util.List")){
					// The element class comes from the first child's tag, and every child is
					// parsed as that class. An empty list leaves the setter uncalled.
					List<Element> subElements1 = subElements.get(j).elements();
					if (null != subElements1 && subElements1.size()>0){
						List tmpList = new ArrayList(subElements1.size());
						Class subClass = Class.forName(DOMAIN_PACKAGE+subElements1.get(0).getName());
						for(int k=0;k<subElements1.size();k++){
							tmpList.add(parseParameters(subElements1.get(k),subClass));
						}
						method.invoke(parsed,tmpList);
					}
				}  
			}
		} catch (Exception e) {
			LogUtil.log("iShareSync", Log.ERROR,"ServiceInvoke->parseParameters exception:", e);
		}

		return parsed;
	}

	
}
