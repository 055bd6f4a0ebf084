/*
 * Converts loosely typed values, mostly strings and entries of Map<String, Object>, into numbers,
 * strings, maps and lists, and reports failure with -1, "" or null instead of throwing. Stream
 * helpers drain an InputStream in 1024-byte chunks, and a serialization pair round-trips objects
 * through Java object streams. The last methods map a hotel group to an int type: numeric groups
 * stay numbers, encstring packs lowercase names of up to six letters, and decInt unpacks them.
 */
package com.selvavik.hotel.webhacker;

import android.text.TextUtils;
import android.util.Log;

import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Preferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TypeUtils {

	private static final String TAG = "TypeUtils";
	private final static int BUFFER_SIZE = 1024;

	/**
	 * These are returned on any parse failure. Because -1 is also a valid result, an input of "-1"
	 * cannot be told apart from bad input.
	 */
	private static final int INT_CONVERT_ERROR = -1;
	private static final long LONG_CONVERT_ERROR = -1;
	private static final double DOUBLE_CONVERT_ERROR = -1.0d;
	private static final float FLOAT_CONVERT_ERROR = -1.0f;

	public static final int ORTHERTYPE = 1000;

	/**
	 * Null or empty input gives -1 without logging. Unparsable text such as "3.5" is logged and
	 * also gives -1.
	 */
	public static int StringToInt(String number) {
		int tempNumber = INT_CONVERT_ERROR;
		if (TextUtils.isEmpty(number)) {
			return tempNumber;
		}
		try {
			tempNumber = Integer.parseInt(number);

		} catch (NumberFormatException e) {
			Log.e(TAG, e.toString());
		}
		return tempNumber;
	}

	/**
	 * Parses the value's toString(), so Integer 12 and "12" both give 12, while Double 12.0
	 * becomes "12.0" and gives -1. The argument must be non-null.
	 */
	public static int ObjToInt(Object number) {
		int tempNumber = INT_CONVERT_ERROR;
		try {
			tempNumber = Integer.parseInt(number.toString());
		} catch (NumberFormatException e) {
			Log.e(TAG, e.toString());
		}
		return tempNumber;
	}

	public static double StringToDouble(String number) {
		double temp = DOUBLE_CONVERT_ERROR;
		if (TextUtils.isEmpty(number)) {
			return temp;
		}
		try {
			temp = Double.parseDouble(number);
		} catch (NumberFormatException e) {
			Log.e(TAG, e.toString());
		}
		return temp;
	}

	public static float StringToFloat(String number) {
		float temp = FLOAT_CONVERT_ERROR;
		if (TextUtils.isEmpty(number)) {
			return temp;
		}
		try {
			temp = Float.parseFloat(number);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return temp;
	}

	/**
	 * Long.parseLong throws NumberFormatException for null and empty text too, so those inputs end
	 * as -1 without a separate check.
	 */
	public static long StringToLong(String number) {
		long tempNumber = LONG_CONVERT_ERROR;
		try {
			tempNumber = Long.parseLong(number);
		} catch (NumberFormatException e) {
			Log.e(TAG, e.toString());
		}
		return tempNumber;
	}

	/**
	 * Every Exception is caught, so a null argument also yields -1.
	 */
	public static long ObjToLong(Object number) {
		long tempNumber = LONG_CONVERT_ERROR;
		try {
			tempNumber = Long.parseLong(number.toString());
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return tempNumber;
	}

	/**
	 * 将HashMap中的值转化为字符串值。
	 * 
	 * @param dataMap
	 * @param key
	 * @return 若KEY不存在或无值，则返回 为""
	 */
	public static String StrFromObjMap(Map<String, Object> dataMap, String key) {
		if (dataMap != null && dataMap.containsKey(key)) {
			Object value = dataMap.get(key);
			if (null == value) {
				return "";
			}
			return value.toString();
		}
		return "";
	}
	
	/**
	 * 从Map中获取另一个Map。
	 * 
	 * @param dataMap
	 * @param key
	 * @return
	 */
	public static Map<String, Object> MapFromObjMap(Map<String, Object> dataMap, String key) {
		// The cast is unchecked and only tests that the value is some Map. Wrong key or value
		// types show up later as ClassCastException where the entries are used.
		if (dataMap != null && dataMap.containsKey(key)) {
			Object value = dataMap.get(key);
			if ((value != null) && value instanceof Map<?, ?>) {
				Map<String, Object> obj = (Map<String, Object>) value;
				return obj;
			}
		}
		return null;
	}

	/**
	 * 从Map中获取List<Map>。
	 * 
	 * @param map
	 * @param key
	 * @return
	 */
	public static List<Map<String, Object>> MapArrayFromObjMap(Map<String, Object> map, String key) {
		if (map != null && map.containsKey(key)) {
			Object value = map.get(key);
			if ((value != null) && value instanceof List<?>) {
				List<Map<String, Object>> obj = (List<Map<String, Object>>) value;
				return obj;
			}
		}
		return null;
	}
	
	/**
	 * 从Map中获取List。
	 * 
	 * @param map
	 * @param key
	 * @return
	 */
	public static <T> List<T> ArrayFromObjMap(Map<String, Object> map, String key) {
		if (map != null && map.containsKey(key)) {
			Object value = map.get(key);
			if ((value != null) && value instanceof List<?>) {
				List<T> obj = (List<T>) value;
				return obj;
			}
		}
		return null;
	}

	/**
	 * 将HashMap中的值转化为整数值。
	 * 
	 * @param dataMap
	 * @param key
	 * @return 若KEY不存在或无值，则返回 -1
	 */
	public static int IntFromObjMap(Map<String, Object> dataMap, String key) {
		int temp = INT_CONVERT_ERROR;
		if (dataMap != null && dataMap.containsKey(key)) {
			Object value = dataMap.get(key);
			if (null == value) {
				return temp;
			}

			// Any non-null value goes through toString and StringToInt, so missing, null and
			// unparsable values all give -1.
			return StringToInt(value.toString());
		}
		return temp;
	}

	/**
	 * 把输入流转化为字符串
	 * 
	 * @param inputStream
	 *            获取的流
	 * @return String 返回的字符串
	 */
	public static String convertInputStreamToString(InputStream inputStream) {
		return convertInputStreamToString(inputStream, "UTF-8");
	}

	/**
	 * 把输入流转化为字符串
	 * 
	 * @param inputStream
	 *            获取的流
	 * @param charsetName
	 * @return String 返回的字符串
	 */
	public static String convertInputStreamToString(InputStream inputStream, String charsetName) {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		int len;
		try {
			while ((len = inputStream.read(buffer)) != -1) {
				byteBuffer.write(buffer, 0, len);
			}
			// An unknown charset name throws UnsupportedEncodingException, which is an
			// IOException, so the method returns "". inputStream is never closed here, so the
			// caller keeps ownership of it.
			if (TextUtils.isEmpty(charsetName)) {
				charsetName = "UTF-8";
			}
			return new String(byteBuffer.toByteArray(), charsetName);
		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			try {
				byteBuffer.close();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}
		}

		return "";
	}

	/**
	 * 把输入流转化为字节数组
	 * 
	 * @param inputStream
	 *            获取的流
	 * @return 返回的字节流
	 */
	public static byte[] convertInputStreamToBytes(InputStream inputStream) {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		int len;
		try {
			while ((len = inputStream.read(buffer)) != -1) {
				byteBuffer.write(buffer, 0, len);
			}
			return byteBuffer.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				byteBuffer.close();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}
		}

		return null;
	}

	public static int StringToInt(String number, int defaultVal) {
		int tempInt = defaultVal;
		if (TextUtils.isEmpty(number)) {
			return tempInt;
		}
		try {
			tempInt = Integer.parseInt(number);
		} catch (NumberFormatException e) {
			Log.e(TAG, e.toString());
		}
		return tempInt;
	}

	public static byte[] serializableToBytes(Serializable serializable) {
		byte[] bytes = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		ObjectOutputStream objectOutputStream = null;
		try {
			byteArrayOutputStream = new ByteArrayOutputStream();
			objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			objectOutputStream.writeObject(serializable);
			bytes = byteArrayOutputStream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (byteArrayOutputStream != null) {
					byteArrayOutputStream.close();
				}
				if (objectOutputStream != null) {
					objectOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return bytes;
	}

	/**
	 * Returns null when bytes is null, is not a valid object stream, or names a missing class,
	 * because every Exception is caught.
	 */
	public static Object bytesToserializable(byte[] bytes) {
		Object object = null;
		ByteArrayInputStream byteArrayInputStream = null;
		ObjectInputStream objectInputStream = null;
		try {
			byteArrayInputStream = new ByteArrayInputStream(bytes);
			objectInputStream = new ObjectInputStream(byteArrayInputStream);
			object = objectInputStream.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (byteArrayInputStream != null) {
					byteArrayInputStream.close();
				}
				if (objectInputStream != null) {
					objectInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return object;
	}

	/**
	 * Elements are copied into a new ArrayList, so later adds or removes leave the array
	 * untouched. The element objects themselves are shared.
	 */
	public static <T> List<T> arrayToArrayList(T[] array) {
		if (null == array) {
			return null;
		}
		if (array.length <= 0) {
			return new ArrayList<T>();
		}
		List<T> list = new ArrayList<T>();
		for (T t : array) {
			list.add(t);
		}
		return list;
	}

	public static boolean isArrayMapDataValid(Map<String, Object> dataMap, String listKey) {
		if (dataMap != null && dataMap.size() > 0) {
			if (dataMap != null && dataMap.containsKey(listKey)) {
				List<Map<String, Object>> datas = MapArrayFromObjMap(dataMap, listKey);
				// Only the first element is checked: the list must be non-empty, and its first map
				// must be non-null and non-empty.
				if (datas != null && datas.size() > 0 && datas.get(0) != null && datas.get(0).size() > 0) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The letter at position i (0-5), with a value of 1-26 where 'a' is 1, fills nibble 5-i.
	 * Values 16-26 also set bit 31-i and store value-16. Example "abc": 1<<20 | 2<<16 | 3<<12 =
	 * 0x123000 = 1191936.
	 */
	public static int encstring(String _key) {
		if(!TextUtils.isEmpty(_key)) {
			int _v = 0;
			char[] _c = _key.toCharArray();
			for(int i = 0; i < _c.length; i++) {
				int _i = _c[i] - 96;
				if(_i > 0 && _i <= 26 && i <= 5) {
					if(_i>=16) {
						_v |= 1 << (31 - i);
						_i -= 16;
					}
					_v |= _i << ((5 - i) * 4);
				} else 	if(com.selvavik.hotel.data.Constants.DEBUG) {
					throw new RuntimeException("配置文件名只能为纯数字或6位纯小写字母");
				} else {
					return -1;
				}
				
			}
			return _v;
		}
		return -1;
	}
	
	/**
	 * Each letter is nibble 5-i plus 96, or plus 112 when bit 31-i is set. 0x123000 yields "abc"
	 * followed by three '`' characters for the empty positions, so only six-letter keys come back
	 * exactly.
	 */
	public static String decInt(int _v) {
		StringBuilder _s = new StringBuilder();
		for(int i = 0; i < 6; i++) {
			int l = (_v >> ((5 - i) * 4)) & 0x0f;
			if(((1 << (31 - i)) & _v) == 0) {
				l += 97;
			} else {
				l += 97 + 16;
			}
			_s.append((char)(l - 1));
		}
		return _s.toString();
	}
	
	public static int hotelGroupTotype(String hotelgroup) {
		// Reads the binding stored under "bindchannel_" + hotelgroup, with hotelgroup itself as
		// the default. A stored "12" returns 12, letters go through encstring, and an empty result
		// gives -1.
		String _r = Preferences.getString(InnmallAppContext.context, "bindchannel_" + hotelgroup, hotelgroup);
		if(!TextUtils.isEmpty(_r)) {
			int _i = StringToInt(_r);
			if(_i== -1) {
				return encstring(_r);
			}
			return _i;
		}
		return -1;
	}

	/**
	 * Values 0-999 become three digits, e.g. 7 gives "007"; anything else goes to decInt. Letter
	 * codes never land in 0-999: a first letter 'a'-'o' makes the code at least 1<<20, and 'p'-'z'
	 * makes it negative.
	 */
	public static String typeToHotelGroup(int type) {
		if(type >= 0 && type <= 999) {
			StringBuilder _s = new StringBuilder(String.valueOf(type));
			while (_s.length()<3) {
				_s = _s.insert(0, "0");
			}
			return _s.toString();
		}
		return decInt(type);
	}
	
}
