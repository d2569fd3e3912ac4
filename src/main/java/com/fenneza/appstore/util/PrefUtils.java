/*
 * Wraps the app's default SharedPreferences, which getPrefs creates on first use and caches.
 * putObject stores any serializable object as a Base64 string of its Java serialization, and
 * getObject reads it back the same way. Writes go through commit, so each put returns whether the
 * write succeeded.
 */
package com.fenneza.appstore.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.fenneza.appstore.FennezaApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public final class PrefUtils {
    private static SharedPreferences prefs;

    public static SharedPreferences getPrefs() {
	if (prefs == null) {
	    prefs = PreferenceManager.getDefaultSharedPreferences(FennezaApplication.context);
	}
	return prefs;
    }

    /**
     * 获取布尔值，默认为true
     * 
     * @param key
     * @return
     */
    public static boolean getBooleanDefaultTrue(String key) {
	// A missing key reads as true.
	return getPrefs().getBoolean(key, true);
    }

    /**
     * 保存对象
     * 
     * @param key
     * @param value
     * @return
     */
    public static boolean putObject(String key, Object value) {
	SharedPreferences prefs = getPrefs();
	// 使用ByteArrayOutputStream构造一个虚位型输出流，长度为3000，总是自动增长
	String base64String = null;
	if (value != null) {
	    ByteArrayOutputStream array = new ByteArrayOutputStream(3000);
	    try {
		// 封装二进制输出流
		ObjectOutputStream out = new ObjectOutputStream(array);
		// A value that is not Serializable raises NotSerializableException, an IOException, and
		// ends in the branch below.
		out.writeObject(value);
	    } catch (IOException e) {
		e.printStackTrace();
		// Nothing is stored from a failed write.
		return false;
	    }
	    base64String = Base64.encodeToString(
	    // 将虚位型输出流转化为byte数组
		    array.toByteArray(),
		    // 返回byte数组的Base64编码形式
		    Base64.DEFAULT);
	}
	// A null value writes a null string under key, which getObject then reads back as null.
	SharedPreferences.Editor editor = prefs.edit();
	editor.putString(key, base64String);
	// commit writes synchronously, so a put made on the main thread waits for the disk.
	return editor.commit();
    }

    /**
     * 保存布尔值
     * 
     * @param key
     * @param value
     * @return
     */
    public static boolean putBoolean(String key, boolean value) {
	SharedPreferences.Editor editor = getPrefs().edit();
	editor.putBoolean(key, value);
	return editor.commit();
    }

    public static Object getObject(String key) {
	SharedPreferences prefs = getPrefs();
	Object object = null;
	// 读取字符串
	String base64String = prefs.getString(key, null);
	// A missing or empty string gives null without any decoding.
	if (base64String != null && !base64String.equals("")) {
	    // 对Base64格式的字符串进行解码
	    byte[] base64Bytes = Base64.decode(base64String.getBytes(),
	    // 此处的;DEFAULT;的作用是按照默认的标准进行解码
	    // 在编码时使用的 Base64.DEFAULT 的作用是按照默认的标准进行编码
		    Base64.DEFAULT);
	    // 使用编码规定将byte数组转换为字节数组输入流
	    ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
	    // Any read failure is printed and also yields null, so a caller cannot tell a failure from
	    // a missing key.
	    try {
		// 使用字节数组键入流构造对象流
		ObjectInputStream ois = new ObjectInputStream(bais);
		// 读取反序列化对象
		object = ois.readObject();
	    } catch (StreamCorruptedException e) {
		e.printStackTrace();
	    } catch (IOException e) {
		e.printStackTrace();
	    } catch (ClassNotFoundException e) {
		e.printStackTrace();
	    }
	}
	return object;
    }
}
