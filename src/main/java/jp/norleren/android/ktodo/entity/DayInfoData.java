package jp.norleren.android.ktodo.entity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 記念日情報クラス（R.raw.day の全データ）<br>
 * The raw data is one JSON object whose names are the keys "MMDD" (e.g. "0229") and whose values
 * are the objects read by {@link DayData#parse(String, JSONObject)}.
 */
public class DayInfoData {
	/** インスタンス */
	private static DayInfoData mInstance = null;

	/** 記念日データ（キー順） */
	private final Map<String, DayData> mDayMap = new TreeMap<String, DayData>();

	/**
	 * インスタンス取得
	 *
	 * @return DayInfoData 共通インスタンス
	 */
	public static synchronized DayInfoData getInstance() {
		if (mInstance == null) {
			mInstance = new DayInfoData();
		}
		return mInstance;
	}

	/**
	 * 生成用コンストラクタ
	 */
	private DayInfoData() {
	}

	/**
	 * JSON ⇒ データ設定（前回の内容は破棄する）
	 *
	 * @param str
	 *            KEdit.getRawData で読み込んだ文字列
	 */
	public synchronized void parse(String str) throws Exception {
		mDayMap.clear();
		if (str == null || str.length() == 0) {
			return;
		}
		JSONObject root = new JSONObject(str);
		Iterator<String> keys = root.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			JSONObject obj = root.optJSONObject(key);
			if (obj != null) {
				DayData data = DayData.getInstance();
				data.parse(key, obj);
				mDayMap.put(key, data);
			}
		}
	}

	/**
	 * 日付からキーを取得する
	 *
	 * @param dateMillis
	 *            日付（ミリ秒）
	 * @return キー（MMDD）
	 */
	public String getKey(long dateMillis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(dateMillis);
		return makeKey(cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 今日のクイズデータ（正解1件＋他の日2件を混ぜたもの）を取得する
	 *
	 * @param month
	 *            月（1..12）
	 * @param day
	 *            日
	 * @return クイズデータ。その日のデータがなければ空リスト
	 */
	public synchronized List<DayData> getTodayQuizData(int month, int day) {
		List<DayData> list = DayData.getInstanceList();
		String answerKey = makeKey(month, day);
		DayData answer = mDayMap.get(answerKey);
		if (answer == null) {
			return list;
		}
		list.add(answer.clone());

		// 他の日から2件をランダムに選ぶ
		List<String> others = new ArrayList<String>(mDayMap.keySet());
		others.remove(answerKey);
		Collections.shuffle(others);
		for (int i = 0; i < 2 && i < others.size(); i++) {
			list.add(mDayMap.get(others.get(i)).clone());
		}
		Collections.shuffle(list);
		return list;
	}

	/**
	 * 保存したキーからクイズデータを取得する
	 *
	 * @param keys
	 *            キー
	 * @return クイズデータ（キーの順、見つからないキーは除く）
	 */
	public synchronized List<DayData> getTodayQuizData(String[] keys) {
		List<DayData> list = DayData.getInstanceList();
		if (keys != null) {
			for (String key : keys) {
				DayData data = (key == null) ? null : mDayMap.get(key.trim());
				if (data != null) {
					list.add(data.clone());
				}
			}
		}
		return list;
	}

	/**
	 * 指定日の記念日データを取得する
	 *
	 * @param month
	 *            月（1..12）
	 * @param day
	 *            日
	 * @return 記念日データ。なければ null
	 */
	public synchronized DayData getQuizData(int month, int day) {
		DayData data = mDayMap.get(makeKey(month, day));
		return (data == null) ? null : data.clone();
	}

	/**
	 * キー（MMDD）を作成する
	 */
	private static String makeKey(int month, int day) {
		return String.format(Locale.US, "%02d%02d", month, day);
	}
}
