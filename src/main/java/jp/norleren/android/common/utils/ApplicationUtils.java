/*
 * Static helpers for an Android app that report location-provider, network, external-storage and
 * sensor availability, convert between dp and pixels, read the window size, and copy text to the
 * clipboard. Display metrics are read once and kept in a shared static field that getPixel, getDip
 * and getWindowPixcelSize all read, and clear() empties it so the next call re-reads the display.
 * The clipboard, window-size and sensor helpers choose a branch by API level at runtime. Many of
 * them catch exceptions and return false, null or zeros instead of throwing.
 */
package jp.norleren.android.common.utils;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;

public class ApplicationUtils {

	/**
	 * Filled lazily by getDisplayMetrics and kept until clear() sets it to null, so a later change
	 * to the display, such as a rotation, is not reflected until then.
	 */
	public static DisplayMetrics mMetrics = null;

	/**
	 * Makes the next getDisplayMetrics call fill a fresh object from the default display.
	 */
	public static void clear() {
		mMetrics = null;
	}

	public static boolean checkGPS(Context context) {
		boolean checkFlg = false;
		try {
			// The setting holds the allowed location providers as a comma-separated list. If it is
			// null, indexOf throws and the catch reports false.
			String sAllow = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			// This is a substring match, so either GPS or network location is enough. For example,
			// "network" alone returns true.
			if (sAllow.indexOf("gps", 0) != -1 || sAllow.indexOf("network", 0) != -1) {
				checkFlg = true;
			}
		} catch (Exception e) {
			checkFlg = false;
		}
		return checkFlg;
	}

	// 一度取得したDisplayMetricsを使い回す
	public static DisplayMetrics getDisplayMetrics(WindowManager windowManager) {
		// Only the first call reads the display. After that, the windowManager argument is ignored
		// and the cached object is returned.
		if (mMetrics == null) {
			mMetrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(mMetrics);
		}
		return mMetrics;
	}

	// 外部ストレージへの読み書き可能かどうか
	public static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		// Only a full mount counts as writable. MEDIA_MOUNTED_READ_ONLY returns false here but
		// true in isExternalStorageReadable.
		return Environment.MEDIA_MOUNTED.equals(state) ? true : false;
	}

	// 外部ストレージへの読み込み可能かどうか
	public static boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) ? true
				: false;
	}

	public static float getPixel(Context context, float dip) throws Exception {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = getDisplayMetrics(wm);
		// Uses plain density, which the user's font size setting does not change. For example, 16
		// at density 3.0 gives 48 px.
		return dip * metrics.density;
	}

	public static float getDip(Context context, float pixel) throws Exception {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = getDisplayMetrics(wm);
		// Inverse of getPixel with the same cached scale: 48 px at density 3.0 gives 16.
		return pixel / metrics.density;
	}

	/**
	 * <p>
	 * 通信チェック
	 * </p>
	 * @param pContext
	 *            実行Activity
	 * @return true：OK：false：NG
	 */
	public static boolean checkNetworkConnected(Context pContext) {
		ConnectivityManager oQueryManager = null;
		NetworkInfo oNetInfo = null;
		boolean OK_FLG = false;
		try {
			oQueryManager = (ConnectivityManager) pContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			oNetInfo = oQueryManager.getActiveNetworkInfo();
			// With no active network, false is returned without checking further.
			if (oNetInfo != null) {
				if (oQueryManager.getActiveNetworkInfo().isConnected()) {
					// this check us to verify data connection in general
					// returns the type of connectivity (Edge, 3G, WiFi)
					// checks on all type of connectivities are alowed
					OK_FLG = true;
				}
			}
			return OK_FLG;
		} catch (Exception e) {
			return OK_FLG;
		} finally {
			oQueryManager = null;
			oNetInfo = null;
		}
	}

	/**
	 * <p>
	 * クリップボードにコピーする
	 * </p>
	 * @param pContext　コンテキスト
	 * @param pStr　コピーする文字列
	 * @return true：クリップボードへのコピー成功　false：失敗
	 */
	public static boolean cripboardCopy(Context pContext, String pStr) {
		// A null context or null or empty text returns false before the clipboard is touched.
		// Below API 11 the older text clipboard is used; from API 11 on, a ClipData is used.
		if (pContext == null || pStr == null || pStr.equals("")) {
			return false;
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return cripboardCopyBf11(pContext, pStr);
		} else {
			return cripboardCopyAf11(pContext, pStr);
		}
	}

	/**
	 * <p>
	 * クリップボードにコピーする
	 * </p>
	 * @param pContext　コンテキスト
	 * @param pStr　コピーする文字列
	 * @return true：クリップボードへのコピー成功　false：失敗
	 */
	@SuppressWarnings("deprecation")
	private static boolean cripboardCopyBf11(Context pContext, String pStr) {
		android.text.ClipboardManager clip = null;
		boolean flg = false;
		try {
			// If the service is missing or of another type, the exception is caught and false is
			// returned.
			clip = (android.text.ClipboardManager) pContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(pStr);
			flg = true;
		} catch (Exception e) {
			flg = false;
		} finally {
			clip = null;
		}
		return flg;
	}

	/**
	 * <p>
	 * クリップボードにコピーする
	 * </p>
	 * @param pContext　コンテキスト
	 * @param pStr　コピーする文字列
	 * @return true：クリップボードへのコピー成功　false：失敗
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static boolean cripboardCopyAf11(Context pContext, String pStr) {
		android.content.ClipboardManager clip = null;
		boolean flg = false;
		try {
			clip = (android.content.ClipboardManager) pContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// コピーするデータの作成
			ClipData.Item item = new ClipData.Item(pStr);
			// ClipDataオブジェクトを作成
			String[] mimeType = new String[1];
			mimeType[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
			// "data" is the clip's label, and the single MIME type marks the clip as plain text.
			ClipData cd = new ClipData("data", mimeType, item);
			// これにクリップボードに設定
			clip.setPrimaryClip(cd);
			flg = true;
		} catch (Exception e) {
			flg = false;
		} finally {
			clip = null;
		}
		return flg;
	}

	/**
	 * <p>
	 * Windowサイズの取得
	 * </p>
	 * @param aContext
	 *            親コンテキスト
	 * @return Display 0：幅　1：高さ
	 */
	public static int[] getWindowPixcelSize(Context aContext) throws Exception {
		int[] sizeValue = new int[2];
		try {
			WindowManager oWindowManager = null;
			DisplayMetrics oMeertics = null;
			oWindowManager = (WindowManager) aContext
					.getSystemService(Context.WINDOW_SERVICE);
			// The values come from the shared cached metrics. They can therefore differ from
			// getWindowSize, which queries the display on every call.
			oMeertics = getDisplayMetrics(oWindowManager);
			sizeValue[0] = oMeertics.widthPixels;
			sizeValue[1] = oMeertics.heightPixels;
			return sizeValue;
		} catch (Exception e) {
			throw e;
		} finally {
		}
	}

	/**
	 * Windowサイズの取得
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static int[] getWindowSize(Context context) throws Exception {
		// A null context gives null rather than an array. From API 13 on, Display.getSize is used;
		// below that, the older getWidth and getHeight are used.
		if (context == null) {
			return null;
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			return getWindowSizeAf13(context);
		} else {
			return getWindowSizeBf13(context);
		}
	}

	/**
	 * Window幅の取得
	 * @param context
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private static int[] getWindowSizeAf13(Context context) throws Exception {
		if (context == null) {
			return null;
		}
		int[] sizeValue = new int[2];
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		Point size = new Point();
		// getSize fills the Point in place, with x as the width and y as the height.
		disp.getSize(size);
		sizeValue[0] = size.x;
		sizeValue[1] = size.y;
		return sizeValue;
	}

	/**
	 * Window幅の取得
	 * @param context
	 * @return
	 */
	private static int[] getWindowSizeBf13(Context context) throws Exception {
		if (context == null) {
			return null;
		}
		int width = 0;
		int height = 0;
		int[] sizeValue = new int[2];
		// Any failure is swallowed, and the entries not yet set stay 0. For example, a failure in
		// getHeight returns {width, 0}.
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			width = wm.getDefaultDisplay().getWidth();
			sizeValue[0] = width;
			height = wm.getDefaultDisplay().getHeight();
			sizeValue[1] = height;
		} catch (Exception e) {
		} finally {
		}
		return sizeValue;
	}

	/**
	 * Registers the listener on the first humidity sensor at SENSOR_DELAY_FASTEST. Below API 14
	 * nothing is looked up, so nothing is registered. Null arguments also return without
	 * registering, and nothing here unregisters the listener.
	 */
	public static void setHumiditySensor(SensorManager sensorManager, SensorEventListener eventListener) {
		if (sensorManager == null) {
			return;
		}
		if (eventListener == null) {
			return;
		}
		List<Sensor> sensorList = null;
		try {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				sensorList = getHumiditySensorAf14(sensorManager);
			} else {
			}
			// Only index 0 is used, so any further sensors of the same type are ignored.
			if (sensorList != null && sensorList.size() > 0) {
				Sensor sensor = sensorList.get(0);
				sensorManager.registerListener(eventListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Works like setHumiditySensor, but below API 14 it falls back to the TYPE_TEMPERATURE list
	 * instead of doing nothing.
	 */
	public static void setTemperatureSensor(SensorManager sensorManager, SensorEventListener eventListener) {
		if (sensorManager == null) {
			return;
		}
		if (eventListener == null) {
			return;
		}
		List<Sensor> sensorList = null;
		try {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				sensorList = getTemperatureSensorAf14(sensorManager);
			} else {
				sensorList = getTemperatureSensorBf14(sensorManager);
			}
			if (sensorList != null && sensorList.size() > 0) {
				Sensor sensor = sensorList.get(0);
				sensorManager.registerListener(eventListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
			}
		} catch (Exception e) {
		}
	}

	public static boolean checkHumiditySensor(SensorManager sensorManager) {
		boolean returnFlg = false;
		if (sensorManager == null) {
			returnFlg = false;
		} else {
			try {
				List<Sensor> sensorList = null;
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					sensorList = getHumiditySensorAf14(sensorManager);
				} else {
				}
				// Below API 14 sensorList stays null, so this always reports false there.
				if (sensorList == null || sensorList.size() == 0) {
					returnFlg = false;
				} else {
					returnFlg = true;
					sensorList.clear();
				}
				sensorList = null;
			} catch (Exception e1) {
				returnFlg = false;
			}
		}
		return returnFlg;
	}

	/**
	 * Reports whether any temperature sensor is listed. From API 14 on it checks
	 * TYPE_AMBIENT_TEMPERATURE, and below that TYPE_TEMPERATURE.
	 */
	public static boolean checkTemperatureSensor(SensorManager sensorManager) {
		boolean returnFlg = false;
		if (sensorManager == null) {
			returnFlg = false;
		} else {
			try {
				List<Sensor> sensorList = null;
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					sensorList = getTemperatureSensorAf14(sensorManager);
				} else {
					sensorList = getTemperatureSensorBf14(sensorManager);
				}
				if (sensorList == null || sensorList.size() == 0) {
					returnFlg = false;
				} else {
					returnFlg = true;
					sensorList.clear();
				}
				sensorList = null;
			} catch (Exception e1) {
				returnFlg = false;
			}
		}
		return returnFlg;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private static List<Sensor> getHumiditySensorAf14(SensorManager sensorManager) {
		List<Sensor> retList = null;
		try {
			// A null manager or any exception leaves null, which the callers treat as "no sensor".
			retList = sensorManager == null ? null : sensorManager.getSensorList(Sensor.TYPE_RELATIVE_HUMIDITY);
		} catch (Exception e) {
		} finally {
		}
		return retList;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private static List<Sensor> getTemperatureSensorAf14(SensorManager sensorManager) {
		List<Sensor> retList = null;
		// SENSOR_TYPE_AMBIENT_TEMPERATURE - Android 4.x/API level 14で追加された定数。
		// SENSOR_TYPE_TEMPERATURE - Android 2.2にも存在する温度センサの定数。ただし、これは温度センサではないとのこと
		try {
			retList = sensorManager == null ? null : sensorManager.getSensorList(Sensor.TYPE_AMBIENT_TEMPERATURE);
		} catch (Exception e) {
		} finally {
		}
		return retList;
	}

	private static List<Sensor> getTemperatureSensorBf14(SensorManager sensorManager) {
		List<Sensor> retList = null;
		// SENSOR_TYPE_AMBIENT_TEMPERATURE - Android 4.x/API level 14で追加された定数。
		// SENSOR_TYPE_TEMPERATURE - Android 2.2にも存在する温度センサの定数。ただし、これは温度センサではないとのこと
		try {
			// Used only below API 14, where TYPE_AMBIENT_TEMPERATURE is not available.
			retList = sensorManager == null ? null : sensorManager.getSensorList(Sensor.TYPE_TEMPERATURE);
		} catch (Exception e) {
		} finally {
		}
		return retList;
	}

}
