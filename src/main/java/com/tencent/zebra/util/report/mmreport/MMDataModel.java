/*
 * One statistics record: a string-keyed map of values plus two timestamps. It is Serializable so
 * that MMDataCacheService can store lists of records on disk. Every record starts with the appid
 * entry preset, and callers add the other entries with addValue using the get...key names. The
 * static equals compares loosely typed map values, and toString dumps the instance fields through
 * reflection for logging.
 */
package com.tencent.zebra.util.report.mmreport;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class MMDataModel implements Serializable{

	private long stime;
	
	private long stimeInMillis;
	
	/**
	 * Every value stored here must itself be Serializable, or saving the record list fails.
	 */
	private Map<String, Object> dataMap = new HashMap<String, Object>();
	
	public MMDataModel(){
		// Preset in every new record; addValue with the same key replaces it.
		dataMap.put(MMDataModel.getAppidkey(), 1000076);
	}
	
	/**
	 * A repeated key overwrites the old value; a null value is allowed by HashMap.
	 */
	public void addValue(String key, Object value){
		dataMap.put(key, value);
	}
	
	public Object getValue(String key){
		return dataMap.get(key);
	}

	/**
	 * Returns true only when both values are Integers, or both are Strings, and they are equal.
	 * Null, mixed types and other types all give false; for example, equals(5, 5L) is false
	 * because 5L is a Long.
	 */
	public static boolean equals(Object a, Object b){
		if(a == null || b == null){
			return false;
		}
		try{
			if(a instanceof Integer && b instanceof Integer){
				Integer aInt = (Integer)a;
				Integer bInt = (Integer)b;
				return aInt.equals(bInt);
			}
			else if(a instanceof String && b instanceof String){
				String as = (String)a;
				String bs = (String)b;
				return as.equals(bs);
			}
		}catch(Exception e){
			
		}
		return false;
	}
	
	@Override
	public String toString() {
		// Produces text such as "MMDataModel###stime=0;stimeInMillis=0;dataMap={appid=...};". The
		// long fields are always printed because they are boxed and never null, but the field
		// order follows getDeclaredFields and is not guaranteed.
		StringBuffer sb = new StringBuffer();
		sb.append(getClass().getSimpleName()).append("###");
		try{
			Field[] fs = getClass().getDeclaredFields();
			if(fs != null && fs.length != 0){
				for(Field f : fs){
					if(f != null){
						boolean isFinal = false;
						boolean isStatic = false;
						boolean access = f.isAccessible();
						try {
							isFinal = Modifier.isFinal(f.getModifiers());
							isStatic = Modifier.isStatic(f.getModifiers());
							if(!isFinal && !isStatic){
								f.setAccessible(true);
								Object o = f.get(this);
								if(o != null){
									sb.append(f.getName()).append("=")
											.append(o).append(";");
								}
							}
						}catch (Exception e) {
							e.printStackTrace();
						}finally{
							// Restores the original accessibility even when reading the field
							// failed.
							f.setAccessible(access);
						}
						
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	public static String getAppidkey(){
		return "appid";
	}
	
	public static String getReleaseversionkey(){
		return "releaseversion";
	}
	
	public static String getCommandidkey(){
		return "commandid";
	}
	
	public static String getApnkey(){
		return "apn";
	}
	
	public static String getResultcodekey(){
		return "resultcode";
	}
	
	/**
	 * This map key is separate from the stime field; setStime does not write it into dataMap.
	 */
	public static String getStimekey(){
		return "stime";
	}
	
	public static String getDevicekey(){
		return "device";
	}
	
	public static String getSdkversionkey(){
		return "sdkversion";
	}
	
	public static String getTmcostkey(){
		return "tmcost";
	}
	
	public static String getFrequencykey(){
		return "frequency";
	}
	
	/**
	 * The class has no getter for this field, so the value shows up only through toString and
	 * serialization.
	 */
	public void setStime(long stime){
		this.stime = stime;
	}

	public long getStimeInMillis() {
		return stimeInMillis;
	}

	public void setStimeInMillis(long stimeInMillis) {
		this.stimeInMillis = stimeInMillis;
	}
	
}
