/*
 * Static helpers that build model objects from a response's JSON array by reflection, and that
 * parse or format dates with the pattern "yyyy-MM-dd HH:mm:ss" when no other pattern is given.
 */
package com.sydanex.framework.httpclient.util;

import com.sydanex.framework.httpclient.http.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.sydanex.framework.httpclient.model.SopException;

import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ModelUtil{

	@SuppressWarnings("unchecked")
	public static <T> List<T> construct(Class<?> clz,Response res) throws SopException{
		try {
			JSONArray list=res.asJSONArray();
			int size=list.length();
			List<T> li=new ArrayList<T>(size);
			for(int i=0;i<size;i++){
		        Constructor<?> cons = clz.getDeclaredConstructor(JSONObject.class);
		        Object o=cons.newInstance(list.getJSONObject(i));
		        if(o!=null){
		        	li.add((T)o);
		        }
			}
			return li;
		} catch (JSONException jsone) {
			throw new SopException(jsone);
		} catch(Exception te){
			throw new SopException(te);
		}
	} 
	public static Date parseDate(String str,String format){  
		// Null or empty input yields null instead of an exception.
		if(str==null||"".equals(str)){
			return null;
		}
		String dateFormat = "yyyy-MM-dd HH:mm:ss";
		// A non-blank format is used trimmed; null or blank keeps the default.
		if(format!=null&&!"".equals(format.trim())){
			dateFormat = format.trim();
		}
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.CHINA);  
	    try {  
	        return sdf.parse(str);  
	    } catch (ParseException pe) {  
	        throw new RuntimeException("Unexpected format("+str+") returned wckj");
	    }  
	}  
	
	public static String dateFormat(Date date,String format){
		String result="";
		// A null date yields an empty string.
		if(date==null){
			return result;
		}
		String dateFormat = "yyyy-MM-dd HH:mm:ss";
		if(format!=null&&!"".equals(format.trim())){
			dateFormat = format.trim();
		}
	    SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.CHINA);  
		try {  
			result= sdf.format(date);
		} catch (Exception pe) {  
	        throw new RuntimeException("Unexpected format("+date.toString()+") returned wckj");
	    }  
		return result;
	}
}
