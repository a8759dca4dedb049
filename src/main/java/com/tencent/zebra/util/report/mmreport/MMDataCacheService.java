/*
 * Keeps one list of MMDataModel records as a Java-serialized file in a cache folder on the SD card
 * or in internal storage. The public methods pass a fixed file name to private keyed versions, and
 * each builds its path through getCachePath and getBaseDir. Saving deletes and recreates the file.
 * Loading deserializes it but accepts only the listed classes. Failures are swallowed, so a load
 * gives null.
 */
package com.tencent.zebra.util.report.mmreport;

import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MMDataCacheService {

	/**
	 * File name inside the cache folder, shared by save, load and delete.
	 */
	private final static String CACHE_MM_DATA = "mm_data";
	/**
	 * The classes the cache is written with. The file is on the shared card, so nothing else is
	 * read back.
	 */
	private final static List<String> CACHE_CLASSES = Arrays.asList(ArrayList.class.getName(),
			HashMap.class.getName(), MMDataModel.class.getName(), Number.class.getName(),
			Integer.class.getName(), Long.class.getName(), String.class.getName());
	
	public static void saveMMData(List<MMDataModel> data){
		saveMMData(data, CACHE_MM_DATA);
	}

	public static List<MMDataModel> getMMData(){
		return getMMData(CACHE_MM_DATA);
	}
	
	public static void deleteMMData(){
		deleteMMData(CACHE_MM_DATA);
	}
	
	/**
	 * 读取缓存数据
	 * 
	 * @param key
	 *            缓存文件名
	 * @return 缓存的数据，不存在或读取失败时为 null
	 */
	@SuppressWarnings("unchecked")
	private static List<MMDataModel> getMMData(String key) {
		File file = new File(getCachePath() + File.separator + key);
		if (file.exists()) {
			ObjectInputStream ois = null;
			List<MMDataModel> cacheData = null;
			try {
				ois = new ObjectInputStream(new FileInputStream(file)) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						// A class name missing from CACHE_CLASSES, even a subclass of a listed
						// type, makes readObject throw, and the catch below turns that into null.
						if (!CACHE_CLASSES.contains(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "not a report cache class");
						}
						return super.resolveClass(desc);
					}
				};
				cacheData = (List<MMDataModel>) ois.readObject();

			} catch (Exception e) {
				// Any failure here, such as a refused class, bad content or an I/O error, gives
				// the same null result as a missing file.
				cacheData = null;
			} finally {
				try {
					if (ois != null) {
						ois.close();
					}
				} catch (Exception e) {
				}

			}
			return cacheData;
		}
		return null;
	}
	
	private static void saveMMData(List<MMDataModel> data, String key) {
		File file = new File(getCachePath() + File.separator + key);
		if (file.exists()) {
			file.delete();
		}
		// The cache folder is made here; nothing else makes it.
		file.getParentFile().mkdirs();
		try {
			// A false result ends the save with nothing written; a thrown IOException does not,
			// and FileOutputStream below then creates the file itself.
			if (!file.createNewFile()) {
				return;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(data);
			oos.flush();

		} catch (Exception e) {

		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void deleteMMData(String key){
		File file = new File(getCachePath() + File.separator + key);
		if (file.exists()) {
			file.delete();
		}
	}
	
	public static String getCachePath() {
		// The base ends in a separator, so the path ends "files/cache/", and callers add another
		// separator before the key.
		return getBaseDir() + "cache/";
	}

	/**
	 * 获取带有分割符的存储根目录
	 * 
	 * 有SD卡时：/sdcard/Android/data/<包名>/files/
	 * 没有SD卡时：应用内部 files 目录
	 * 
	 * @return
	 */
	protected static String getBaseDir() {
		// The choice is made on every call, so if the card appears or goes between a save and a
		// load, they use different folders and the load returns null.
		if (StorageUtil.isSdCardAvailable()) {
			 return "/sdcard/Android/data/"
			 + GlobalConfig.getContext().getPackageName() +
			 "/files/";
		} else {
			return GlobalConfig.getContext().getFilesDir().getAbsolutePath()
					+ "/";
		}
	}
}
