package jp.norleren.android.ktodo.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.norleren.android.common.utils.CommonUtility;
import jp.norleren.android.ktodo.R;
import jp.norleren.android.ktodo.activity.MainActivity;
import jp.norleren.android.ktodo.consts.KConsts;
import jp.norleren.android.ktodo.entity.db.TodoData;
import jp.norleren.android.ktodo.receiver.KTodoReceiver;

/**
 * KEdit
 * ToDo関連の共通処理
 */
public class KEdit {

	/**
	 * setImageViewNull
	 * @param imageView
	 */
	public static void setImageViewNull(ImageView imageView) {
		// Null is ignored. Both the bitmap and the drawable are cleared, and any exception from
		// the view is swallowed.
		if (imageView != null) {
			try {
				imageView.setImageBitmap(null);
				imageView.setImageDrawable(null);
			} catch (Exception e) {
				// 何もしない
			}
		}
	}

	/**
	 * Removes the click and long-click listeners from a possibly null view, ignoring any
	 * exception.
	 */
	public static void clearListenerView(View tmpView) {
		if (tmpView != null) {
			try {
				tmpView.setOnClickListener(null);
				tmpView.setOnLongClickListener(null);
			} catch (Exception e) {
				//NOP
			}
		}
	}

	/**
	 * 生データ取得
	 * 
	 * @param context
	 * @param id
	 * @return 生データ
	 * @throws Exception
	 */
	public static String getRawData(final Context context, final int id)
			throws Exception {
		// Reads the raw resource line by line. Each line has its tabs removed and is trimmed,
		// lines starting with "//" are dropped, and the rest are joined with no separator. For
		// example, the lines "\t{ a: 1 }" and "  // note" give "{ a: 1 }".
		BufferedReader br = null;
		try {
			InputStream is = context.getResources().openRawResource(id);
			br = new BufferedReader(new InputStreamReader(is));

			String str;
			StringBuilder sb = new StringBuilder();
			while ((str = br.readLine()) != null) {
				str = str.replace("\t", "");
				str = str.trim();

				// コメント以外の場合追加
				if (str.indexOf("//") != 0) {
					sb.append(str);
				}
			}

			return sb.toString();

		} catch (Exception e) {
			// The exception is rethrown after the finally block has closed the reader.
			throw e;
		} finally {
			if (br != null) {
				br.close();
			}
		}
	}

	/**
	 * 時刻のフォーマットを変換(yyyy/mm/dd)
	 * 
	 * @param context
	 * @param dateTime
	 * @return
	 */
	public static String changeDateTimeFormatForUserFormatSimple(Context context,
			long dateTime) {
		// The date order and separators follow the device's date format setting, not a fixed
		// pattern.
		Date d = new Date(dateTime);
		StringBuffer sb = new StringBuffer();
		DateFormat formatter = android.text.format.DateFormat.getDateFormat(context);
		String sFormatedDate = formatter.format(d);
		sb.append(sFormatedDate);
		return sb.toString();
	}

	/**
	 * 時刻のフォーマットを変換(yyyy/mm/dd(E))
	 * 
	 * @param context
	 * @param dateTime
	 * @return
	 */
	public static String changeDateTimeFormatDateAndDayOfWeek(Context context,
			long dateTime) {
		Date d = new Date(dateTime);
		StringBuffer sb = new StringBuffer();
		DateFormat formatter = android.text.format.DateFormat.getDateFormat(context);
		String sFormatedDate = formatter.format(d);
		sb.append(sFormatedDate);
		sb.append(" ");
		sb.append("(");
		// "E" gives the abbreviated weekday name in the default locale.
		sb.append(android.text.format.DateFormat.format("E", dateTime));
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * 時刻のフォーマットを変換(yyyy/mm/dd(E) hh:mm)
	 * 
	 * @param context
	 * @param dateTime
	 * @return
	 */
	public static String changeDateTimeFormatForUserFormat(Context context,
			long dateTime) {
		Date d = new Date(dateTime);
		StringBuffer sb = new StringBuffer();
		DateFormat formatter = android.text.format.DateFormat.getDateFormat(context);
		String sFormatedDate = formatter.format(d);
		sb.append(sFormatedDate);
		sb.append(" ");
		sb.append("(");
		sb.append(android.text.format.DateFormat.format("E", dateTime));
		sb.append(")");
		sb.append(" ");
		// The time part follows the device's 12/24-hour setting.
		formatter = android.text.format.DateFormat.getTimeFormat(context);
		sFormatedDate = formatter.format(d);
		sb.append(sFormatedDate);
		return sb.toString();
	}

	/**
	 * タイプ名を取得する。
	 * @param context
	 * @param todoTypeVal
	 * @return
	 */
	public static String getTypeName(Context context, int todoTypeVal) {
		// Codes 0 to 6 map to type label strings, and any other code gives "". If the lookup
		// throws, "" is returned.
		String strType = "";
		try {
			if (todoTypeVal == 0) {
				strType = context.getText(R.string.str_type_none).toString();
			} else if (todoTypeVal == 1) {
				strType = context.getText(R.string.str_type_date).toString();
			} else if (todoTypeVal == 2) {
				strType = context.getText(R.string.str_type_period).toString();
			} else if (todoTypeVal == 3) {
				strType = context.getText(R.string.str_type_day_of_week).toString();
			} else if (todoTypeVal == 4) {
				strType = context.getText(R.string.str_type_beginning_of_the_month).toString();
			} else if (todoTypeVal == 5) {
				strType = context.getText(R.string.str_type_end_of_the_month).toString();
			} else if (todoTypeVal == 6) {
				strType = context.getText(R.string.str_type_every_month).toString();
			} else {
				strType = "";
			}
		} catch (Exception e) {
			// 何もしない
		}

		return strType;
	}

	/**
	 * 曜日を取得する。
	 * 
	 * @param context
	 * @param data
	 * @return
	 */
	public static String getDayOfWeekStr(Context context, String data) {
		// data holds Calendar day digits (SUNDAY=1 … SATURDAY=7). Each day is found by substring
		// search and appended in Monday-to-Sunday order, whatever order the digits come in.
		// Repeated digits yield one label, and other characters are ignored. For example, "72"
		// gives the Monday label followed by the Saturday label. Null or empty input returns "".
		String returnStr = "";
		
		if (data == null) {
			return returnStr;
		} else if (data.length() == 0) {
			return returnStr;
		}
		
		try {
			StringBuffer sb = new StringBuffer();
			if (data.indexOf(String.valueOf(Calendar.MONDAY)) >= 0) {
				sb.append(context.getText(R.string.str_mon));
			}
			if (data.indexOf(String.valueOf(Calendar.TUESDAY)) >= 0) {
				sb.append(context.getText(R.string.str_tue));
			}
			if (data.indexOf(String.valueOf(Calendar.WEDNESDAY)) >= 0) {
				sb.append(context.getText(R.string.str_wed));
			}
			if (data.indexOf(String.valueOf(Calendar.THURSDAY)) >= 0) {
				sb.append(context.getText(R.string.str_thu));
			}
			if (data.indexOf(String.valueOf(Calendar.FRIDAY)) >= 0) {
				sb.append(context.getText(R.string.str_fri));
			}
			if (data.indexOf(String.valueOf(Calendar.SATURDAY)) >= 0) {
				sb.append(context.getText(R.string.str_sat));
			}
			if (data.indexOf(String.valueOf(Calendar.SUNDAY)) >= 0) {
				sb.append(context.getText(R.string.str_sun));
			}
			returnStr = sb.toString();
		} catch (Exception e) {
			// 何もしない
		}
		return returnStr;

	}

	/**!
	 * アラーム設定
	 * @param context
	 * @param action
	 */
	public static void setAlarmService(Context context, String action) {
		// Null arguments schedule nothing. Any exception in the body is swallowed, so a failed
		// schedule is silent.
		if (context == null || action == null) {
			return;
		}

		// The application context is used for the PendingIntent and AlarmManager, so they do not
		// depend on the caller's lifetime.
		Context appContext = context.getApplicationContext();
		try {
			// 現在時刻
			long nowTime = System.currentTimeMillis();
			// nowCal keeps the exact current time. tmpCal becomes the target time and is first cut
			// down to the start of the current hour.
			Calendar nowCal = Calendar.getInstance();
			nowCal.setTimeInMillis(nowTime);
			Calendar tmpCal = Calendar.getInstance();
			tmpCal.setTimeInMillis(nowTime);

			tmpCal.set(Calendar.MINUTE, 0);
			tmpCal.set(Calendar.SECOND, 0);
			tmpCal.set(Calendar.MILLISECOND, 0);

			// 通知用アクションか判定
			boolean actionNotificationFlg = false;
			// The index of the matching action selects the corresponding
			// PREF_KEY_NOTIFICATION_TIME entry. A value of -1 means the action is not a
			// notification action.
			int actionNotificationTypeIndex = -1;
			for(int i = 0; i < KConsts.ACTION_TODO_NOTIFICATION.length; i++) {
				if (action.equals(KConsts.ACTION_TODO_NOTIFICATION[i])) {
					actionNotificationFlg = true;
					actionNotificationTypeIndex = i;
					break;
				}
			}

			if (action.equals("kid.ktodo.ACTION_BATCH_TIME_0")) {
				// バッチの設定
				// 開始時間が過ぎていたら翌日へ
				tmpCal.set(Calendar.HOUR_OF_DAY, 0);
				// The current time is never before today's 00:00, so this branch always moves the
				// target to the next midnight. For example, a call at 15:42 targets 00:00 the next
				// day.
				if (nowCal.getTimeInMillis() >= tmpCal.getTimeInMillis()) {
					tmpCal.add(Calendar.DAY_OF_MONTH, 1);
				}
			}
			// 通知処理設定の場合
			else if (actionNotificationFlg) {
				// 通知設定を取得
				int notificationType =
						CommonUtility.getPrefernceIntData(appContext, "pref_key_todo_notification",
								0);

				// 通知時間取得
				String notificationTime = null;
				// Bounds check on the preference-key array before indexing it with the action
				// index.
				if (KConsts.PREF_KEY_NOTIFICATION_TIME.length > actionNotificationTypeIndex &&
						actionNotificationTypeIndex >= 0) {
					notificationTime =
							CommonUtility.getPrefernceStringData(appContext,
									KConsts.PREF_KEY_NOTIFICATION_TIME[actionNotificationTypeIndex],
									"");
				}

				boolean notificationFlg = false;
				// Only notification type 1 schedules an alarm. A stored time of "07:30" targets
				// 07:30 today, or 07:30 tomorrow if it is already 07:30 or later. A time with
				// fewer than two ":" parts, or with non-numeric parts, leaves notificationFlg
				// false.
				if (notificationType == 1) {
					if (notificationTime != null) {
						if (notificationTime.length() > 0) {
							String[] times = notificationTime.split(":");
							if (times != null) {
								if (times.length >= 2) {
									try {
										int hour = Integer.parseInt(times[0]);
										int min = Integer.parseInt(times[1]);
										tmpCal.set(Calendar.HOUR_OF_DAY, hour);
										tmpCal.set(Calendar.MINUTE, min);

										// 開始時間が過ぎていたら翌日へ
										if (nowCal.getTimeInMillis() >= tmpCal.getTimeInMillis()) {
											tmpCal.add(Calendar.DAY_OF_MONTH, 1);
										}
										notificationFlg = true;
									} catch (Exception e) {
									}
								}
							}
						}
					}
				}
				// No usable time, or a type other than 1, means no alarm is set. Actions that are
				// neither batch nor notification also return here.
				if (!notificationFlg) {
					return;
				}
			} else {
				return;
			}

			// Built with FLAG_CANCEL_CURRENT, so an earlier pending intent for the same action is
			// cancelled and replaced.
			PendingIntent sender =
					getPendingIntent(appContext, action);

			AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

			// 設定
			long alarmTime = System.currentTimeMillis();
			// 差分に１秒加算してアラーム設定
			long diffTime = tmpCal.getTimeInMillis() - nowCal.getTimeInMillis();
			// The offset is added to a fresh current time, so the alarm fires one second after the
			// target. For example, a 00:00 target fires at about 00:00:01.
			diffTime += (1000);
			alarmTime = alarmTime + diffTime;

			// RTC uses wall-clock time and does not wake a sleeping device; the alarm is delivered
			// when the device next wakes.
			am.set(AlarmManager.RTC, alarmTime, sender);
		} catch (Exception e) {
			// 何もしない
		}
	}

	/**
	 * アラーム設定解除
	 * @param context
	 * @param action
	 */
	public static void cancelAlarmService(Context context, String action) {
		// Null arguments are ignored. AlarmManager.cancel removes any alarm whose intent matches
		// by Intent.filterEquals, and this intent has the same action and receiver class as the
		// one set in setAlarmService, so that alarm is found.
		if (context == null || action == null) {
			return;
		}

		// 解除
		try {
			Context appContext = context.getApplicationContext();
			PendingIntent sender =
					getPendingIntent(context, action);

			AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

			am.cancel(sender);
		} catch (Exception ex) {
			// 何もしない
		}
	}

	/**!
	 * Pending Intent取得
	 * @param context
	 * @param action
	 */
	public static PendingIntent getPendingIntent(Context context, String action) {
		// Returns a broadcast PendingIntent to KTodoReceiver carrying the given action, with
		// request code 0. It returns null for null arguments or on failure.
		PendingIntent sender = null;
		if (context == null || action == null) {
			return sender;
		}
		
		try {
			Context appContext = context.getApplicationContext();
			Intent intent = new Intent(appContext, KTodoReceiver.class);
			intent.setAction(action);
			sender = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			
		} catch (Exception e) {
			// 何もしない
		}
		
		return sender;
	}

	/**
	 * 通知を設定する。
	 * @param context
	 * @param action
	 */
	public static void setTodoNotification(Context context, String action) {
		if (context == null || action == null) {
			return;
		}

		// 通知用アクションか判定
		boolean actionFlg = false;
		int typeIndex = -1;
		for(int i = 0; i < KConsts.ACTION_TODO_NOTIFICATION.length; i++) {
			if (action.equals(KConsts.ACTION_TODO_NOTIFICATION[i])) {
				actionFlg = true;
				typeIndex = i;
				break;
			}
		}

		// 通知処理設定の場合
		if (!actionFlg) {
			return;
		}

		// メモ表示するか
		int plusMemoType =
				CommonUtility.getPrefernceIntData(context, "pref_key_todo_notification_plus_memo",
						0);

		// 通知設定を取得
		int type =
				CommonUtility.getPrefernceIntData(context, "pref_key_todo_notification",
						0);

		// 利用しない場合
		if (type == 0) {
			// Any non-zero type continues here, unlike setAlarmService, which only schedules for
			// type 1.
			return;
		}

		// 通知時間取得
		String time = null;
		// The stored time is only checked for presence. Its value is not used when building the
		// notification.
		if (KConsts.ACTION_TODO_NOTIFICATION.length > typeIndex && typeIndex >= 0) {
			time = CommonUtility.getPrefernceStringData(context,
					KConsts.PREF_KEY_NOTIFICATION_TIME[typeIndex], "");
		}
		// データが無い場合
		if (time == null || time.length() == 0) {
			return;
		}

		// データ取得
		List<TodoData> todayData = null;
		List<TodoData> memoData = null;
		int todayDataCnt = 0;
		int memoDataCnt = 0;
		// If either database read or a sort throws, the today count is forced to 0 and the memo
		// count keeps whatever was reached before the failure.
		try {
			// DB取得
			todayData = KEditDbTodo.getTodayData(context, true);
			todoListSort(todayData);
			// DB取得
			if (plusMemoType == 1) {
				memoData = KEditDbTodo.getMemoData(context, true);
				todoListSort(memoData);
			}

			if (todayData != null) {
				todayDataCnt = todayData.size();
			}
			if (memoData != null) {
				memoDataCnt = memoData.size();
			}
		} catch (Exception ex) {
			todayDataCnt = 0;
		}

		// データが無い場合
		if (todayDataCnt == 0 &&
				(plusMemoType != 1 ||
				memoDataCnt == 0)) {
			return;
		}

		// 以下、リモート通知の実装
		try {
			NotificationManager notificationManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// 大タイトル部に表示　→ TODOテキスト+TODO件数(今日)+MM件数 みたいに
			StringBuffer countSb = new StringBuffer();
			countSb.append(context.getText(R.string.str_today_todo).toString());
			countSb.append(":");
			countSb.append(String.valueOf(todayDataCnt));
			countSb.append(context.getText(R.string.str_count).toString());
			if (plusMemoType == 1) {
				countSb.append(" ");
				countSb.append(context.getText(R.string.str_memo).toString());
				countSb.append(":");
				countSb.append(String.valueOf(memoDataCnt));
				countSb.append(context.getText(R.string.str_count).toString());
			}

			// 小タイトル部表示用
			String[] todoStr = new String[2];
			// Two display slots. An empty string marks a slot as free for a memo.
			todoStr[0] = "";
			todoStr[1] = "";

			// 今日のデータを設定
			int todayIndex = 0;
			// The first two today items fill the slots. A null item still uses up its index but
			// leaves its slot empty.
			for (int tmpIndex = 0; tmpIndex < 2; tmpIndex++) {
				if (todayIndex < todayDataCnt) {
					TodoData tmpData = todayData.get(todayIndex);
					todayIndex++;
					if (tmpData != null) {
						todoStr[tmpIndex] = tmpData.getTitle();
					}
				}
			}

			// 空いている枠にメモのデータを設定
			int memoIndex = 0;
			for (int tmpIndex = 0; tmpIndex < 2; tmpIndex++) {
				if (memoIndex < memoDataCnt && todoStr[tmpIndex].equals("")) {
					TodoData tmpData = memoData.get(memoIndex);
					memoIndex++;
					if (tmpData != null) {
						todoStr[tmpIndex] = "["
								+ context.getText(R.string.str_memo).toString() + "]" +
								tmpData.getTitle();
					}
				}
			}

			// ############################## リモート通知の実装ここから
			RemoteViews contentView = new RemoteViews(context.getPackageName(),
					R.layout.notification_todo_row);

			int smallImageId = R.drawable.todo_notification_icon;
			// 大タイトル部（コンポーネント）
			contentView.setImageViewResource(R.id.img_notification,
					R.drawable.notification_image);
			// 小タイトル部
			contentView.setTextViewText(R.id.text_todo_count, countSb.toString());
			contentView.setTextViewText(R.id.text_todo_1, todoStr[0]);
			contentView.setTextViewText(R.id.text_todo_2, todoStr[1]);

			// コンポーネントの文字色
			contentView.setTextColor(R.id.text_todo_count, Color.WHITE);
			contentView.setTextColor(R.id.text_todo_1, Color.WHITE);
			contentView.setTextColor(R.id.text_todo_2, Color.WHITE);

			// 通知クリック時にメイン画面を開く
			Intent intent = new Intent(context, MainActivity.class);

			// Tapping the notification opens MainActivity.
			PendingIntent sender =
					PendingIntent.getActivity(
							context, 0, intent, 0);
			
			Notification notification = null;
			try {
				// The builder sets the custom view, a ticker and title equal to the headline,
				// auto-cancel, and default lights, sound and vibration. The explicit light (red,
				// 800 ms on, 500 ms off) and vibration pattern (0 ms wait, 100 ms on, 300 ms off,
				// 500 ms on) are then supplied as well.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
				builder.setContent(contentView);
				builder.setContentIntent(sender);
				builder.setSmallIcon(smallImageId);
				builder.setTicker(countSb.toString());
				builder.setContentTitle(countSb.toString());
				builder.setContentText(todoStr[0] + " " + todoStr[1]);
				builder.setWhen(System.currentTimeMillis());
				builder.setAutoCancel(true);
				builder.setOngoing(false);
				builder.setDefaults(
						Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND |
								Notification.DEFAULT_VIBRATE);
				builder.setLights(Color.RED, 800, 500);

				long[] vibratePattern = new long[]{0, 100, 300, 500};
				builder.setVibrate(vibratePattern);

				notification = builder.build();

				// On versions before Honeycomb the RemoteViews are also assigned to the
				// notification's contentView field directly.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					notification.contentView = contentView;
				}
			} catch (Exception ex) {
				// 何もしない
			}

			// The id is fixed, so each call removes the previous summary before posting the new
			// one.
			int notifyId = 23001;

			if (notification != null) {
				notificationManager.cancel(notifyId);// 前回分を消す。
				notificationManager.notify(notifyId, notification);
			}
			// ############################## リモート通知の実装ここまで
		} catch (OutOfMemoryError oome) {
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * getDefaultDateNow
	 * @return
	 */
	public static long[] getDefaultDateNow() {
		// 開始日，終了日
		long[] dateTimes;
		// Returns today's bounds in local time, [00:00:00.000, 23:59:59.999], or {-1, -1} on
		// failure.
		try {
			dateTimes = getDefaultDate(System.currentTimeMillis());
		} catch (Exception e) {
			dateTimes = new long[2];
			dateTimes[0] = -1;
			dateTimes[1] = -1;
		}
		return dateTimes;
	}

	/**
	 * getNextMonthInfoNow
	 * @return
	 */
	public static long[] getNextMonthInfoNow() {
		// 開始日，終了日
		long[] dateTimes = new long[4];
		// Returns four values: [0] and [1] are the start and end of the first day of a month, and
		// [2] and [3] are the start and end of the last day of the current month. On the 1st, [0]
		// and [1] refer to the current month, otherwise to the next one. For example, on 15 March
		// they are 1 April and 31 March, and on 1 March they are 1 March and 31 March. Any failure
		// gives four -1 values.
		dateTimes[0] = -1;
		dateTimes[1] = -1;
		dateTimes[2] = -1;
		dateTimes[3] = -1;
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());

			int nowMonth = cal.get(Calendar.MONTH);
			int nowDate = cal.get(Calendar.DATE);
			cal.add(Calendar.DATE, 1);
			// Comparing today's month with tomorrow's detects the last day of the month.
			int tomorrowMonth = cal.get(Calendar.MONTH);

			cal.setTimeInMillis(getDefaultDateNow()[0]);
			
			// Adding one month to a date such as 31 January clamps to the end of February, which
			// is still in the next month. getMonthInfo only uses the month.
			cal.add(Calendar.MONTH, 1); // 1ヶ月後
			long[] nowMonthInfo = getMonthInfoNow();
			long[] nextMonthInfo = getMonthInfo(cal.getTimeInMillis());

			if (nowDate == 1) {
				// 1日
				dateTimes[0] = nowMonthInfo[0];
				dateTimes[1] = nowMonthInfo[1];
				dateTimes[2] = nowMonthInfo[2];
				dateTimes[3] = nowMonthInfo[3];
			} else if (nowMonth != tomorrowMonth) {
				// 月末
				dateTimes[0] = nextMonthInfo[0];
				dateTimes[1] = nextMonthInfo[1];
				dateTimes[2] = nowMonthInfo[2];
				dateTimes[3] = nowMonthInfo[3];
			} else {
				// その他
				dateTimes[0] = nextMonthInfo[0];
				dateTimes[1] = nextMonthInfo[1];
				dateTimes[2] = nowMonthInfo[2];
				dateTimes[3] = nowMonthInfo[3];
			}
		} catch (Exception e) {
			dateTimes = new long[4];
			for (int i = 0; i < dateTimes.length; i++) {
				dateTimes[i] = -1;
			}
		}
		return dateTimes;
	}

	/**
	 * getMonthInfoNow
	 * @return
	 */
	public static long[] getMonthInfoNow() {
		// 開始日，終了日
		long[] dateTimes;
		try {
			dateTimes = getMonthInfo(System.currentTimeMillis());
		} catch (Exception e) {
			dateTimes = new long[4];
			for (int i = 0; i < dateTimes.length; i++) {
				dateTimes[i] = -1;
			}
		}
		return dateTimes;
	}

	/**
	 * @param dateTime 日付
	 * @return
	 */
	public static long[] getMonthInfo(long dateTime) {
		// 開始日，終了日
		long[] dateTimes = new long[4];
		// Returns the start and end of the first day ([0], [1]) and of the last day ([2], [3]) of
		// the month containing dateTime. A value stays -1 if the Calendar steps fail.
		dateTimes[0] = -1;
		dateTimes[1] = -1;
		dateTimes[2] = -1;
		dateTimes[3] = -1;

		try {

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(dateTime);

			cal.set(Calendar.DATE, 1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			dateTimes[0] = cal.getTimeInMillis();

			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			cal.set(Calendar.MILLISECOND, 999);
			dateTimes[1] = cal.getTimeInMillis();

			// The date is already 1, so adding a month cannot clamp. Setting the 1st and going
			// back one day lands on the last day. For example, February 2024: 1 March minus one
			// day gives 29 February.
			cal.add(Calendar.MONTH, 1);
			cal.set(Calendar.DATE, 1);
			cal.add(Calendar.DATE, -1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			dateTimes[2] = cal.getTimeInMillis();

			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			cal.set(Calendar.MILLISECOND, 999);
			dateTimes[3] = cal.getTimeInMillis();
		}
		catch (Exception e) {
			// 何もしない
		}

		return dateTimes;
	}

	/**
	 * getDefaultDate
	 * @return
	 */
	public static long[] getDefaultDate(long dateTime) {
		// 開始日，終了日
		long[] dateTimes = new long[2];
		// Returns the start and end of the local day containing dateTime, or {-1, -1} on failure.
		dateTimes[0] = -1;
		dateTimes[1] = -1;

		try {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(dateTime);

			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			dateTimes[0] = cal.getTimeInMillis();

			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			cal.set(Calendar.MILLISECOND, 999);
			dateTimes[1] = cal.getTimeInMillis();
		} catch (Exception e) {
			dateTimes = new long[2];
			dateTimes[0] = -1;
			dateTimes[1] = -1;
		}

		return dateTimes;
	}

	/**!
	 * 時刻取得
	 * @param dateTime
	 * @return
	 */
	public static String getTimeStr(long dateTime) {
		// Formats the local hour and minute as zero-padded 24-hour "HH:mm". For example, 9:05
		// gives "09:05". Negative input returns "".
		String time = "";
		if (dateTime < 0) {
			return time;
		}
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(dateTime);
			StringBuffer sb = new StringBuffer();
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);

			if (hour < 10) {
				sb.append("0");
			}
			sb.append(hour);

			sb.append(":");

			if (min < 10) {
				sb.append("0");
			}
			sb.append(min);

			time = sb.toString();
		}
		catch (Exception e) {
			// 何もしない
		}
		return time;
	}

	/**
	 * Sorts the list in place. Null lists and lists of zero or one item are left untouched.
	 */
	public static void todoListSort(List<TodoData> todoArr) {
		if (todoArr == null) {
			return;
		}
		if (todoArr.size() <= 1) {
			return;
		}
		Collections.sort(todoArr, new Comparator<TodoData>() {
			@Override
			public int compare(TodoData data1, TodoData data2) {
				try {
					long[] todayInfo = getDefaultDateNow();
					int level1 = data1.getLevel();
					int level2 = data2.getLevel();
					int status1 = data1.getStatus();
					int status2 = data2.getStatus();
					int type1 = data1.getType();
					int type2 = data2.getType();
					long date1 = data1.getDate();
					long date2 = data2.getDate();
					long periodFrom1 = data1.getPeriodFrom();
					long periodFrom2 = data2.getPeriodFrom();
					long periodTo1 = data1.getPeriodTo();
					long periodTo2 = data2.getPeriodTo();
					int color1 = data1.getColorId();
					int color2 = data2.getColorId();

					// タイプ指定なしは今日として扱う
					if (type1 == 0) {
						date1 = todayInfo[0];
						periodFrom1 = todayInfo[0];
						periodTo1 = todayInfo[1];
					}
					if (type2 == 0) {
						date2 = todayInfo[0];
						periodFrom2 = todayInfo[0];
						periodTo2 = todayInfo[1];
					}

					long updateDate1 = data1.getUpdateDate();
					long updateDate2 = data2.getUpdateDate();

					String title1 = data1.getTitle();
					String title2 = data2.getTitle();

					if (title1 == null) {
						title1 = "";
					}

					if (title2 == null) {
						title2 = "";
					}

					// 日付
					if (date1 < date2) {
						return -1;
					} else if (date1 > date2) {
						return 1;
					}

					// ステータス
					if (status1 < status2) {
						return -1;
					} else if (status1 > status2) {
						return 1;
					}

					// レベル(大きい順)
					if (level1 < level2) {
						return 1;
					} else if (level1 > level2) {
						return -1;
					}

					// 期間
					if (periodFrom1 < periodFrom2) {
						return -1;
					} else if (periodFrom1 > periodFrom2) {
						return 1;
					}
					if (periodTo1 < periodTo2) {
						return -1;
					} else if (periodTo1 > periodTo2) {
						return 1;
					}

					// 色
					if (color1 < color2) {
						return -1;
					} else if (color1 > color2) {
						return 1;
					}

					// タイプ
					if (type1 < type2) {
						return -1;
					} else if (type1 > type2) {
						return 1;
					}

					// タイトル
					if (title1.compareToIgnoreCase(title2) != 0) {
						return title1.compareToIgnoreCase(title2);
					}

					// 更新日(大きい順)
					if (updateDate1 < updateDate2) {
						return 1;
					} else if (updateDate1 > updateDate2) {
						return -1;
					}

					// Two items equal on every key, or a comparison that throws, compare as 0.
					return 0;
				} catch (Exception ex) {
					// 何もしない
				}
				return 0;
			}
		});
	}

	/**
	 * getIconImageId
	 * @param iconId
	 * @return
	 */
	public static int getIconImageId(int iconId) {
		// Scans SELECT_ICON_ITEMS rows shaped [iconId, image0, image1] and returns image0 of the
		// first row whose iconId matches. Rows that are null or shorter than 3 are skipped. The
		// default icon_000_1 is returned when nothing matches.
		int iconImageId = 0;
		try {
			iconImageId = R.drawable.icon_000_1;
			for (int[] tmpData : KConsts.SELECT_ICON_ITEMS) {
				if (tmpData == null) {
					continue;
				} else if (tmpData.length < 3) {
					continue;
				}

				int tmpIconId = tmpData[0];
				int tmpIconImageId0 = tmpData[1];
				if (tmpIconId == iconId) {
					iconImageId = tmpIconImageId0;
					break;
				}
			}
		} catch (Exception e) {
			// 何もしない
		}
		return iconImageId;
	}

	/**
	 * getIconImageIds
	 * @param iconId
	 * @return
	 */
	public static int[] getIconImageIds(int iconId) {
		// Same search as getIconImageId, but returns both images of the matching row. Both
		// elements default to icon_000_1, and are reset to it if the scan throws.
		int[] iconImageIds = new int[2];
		iconImageIds[0] = R.drawable.icon_000_1;
		iconImageIds[1] = R.drawable.icon_000_1;
		try {
			for (int[] tmpData : KConsts.SELECT_ICON_ITEMS) {
				if (tmpData == null) {
					continue;
				} else if (tmpData.length < 3) {
					continue;
				}

				int tmpIconId = tmpData[0];
				int tmpIconImageId0 = tmpData[1];
				int tmpIconImageId1 = tmpData[2];
				if (tmpIconId == iconId) {
					iconImageIds[0] = tmpIconImageId0;
					iconImageIds[1] = tmpIconImageId1;
					break;
				}
			}
		} catch (Exception e) {
			iconImageIds[0] = R.drawable.icon_000_1;
			iconImageIds[1] = R.drawable.icon_000_1;
		}
		return iconImageIds;
	}

	/**
	 * getTodoColorId
	 * @param colorId
	 * @return
	 */
	public static int getTodoColorId(int colorId) {
		int color = 0;
		try {
			color = R.color.todo_color_none;
			for (int[] tmpData : KConsts.SELECT_COLOR_ITEMS) {
				if (tmpData == null) {
					continue;
				} else if (tmpData.length < 2) {
					continue;
				}

				int tmpColorId = tmpData[0];
				int tmpColor = tmpData[1];
				if (tmpColorId == colorId) {
					color = tmpColor;
					break;
				}
			}
		} catch (Exception e) {
			// 何もしない
		}
		return color;
	}

	/**
	 * @desc イメージサイズを縮小したビットマップを取得
	 * @param context
	 * @param uri
	 * @param baseSize
	 * @return
	 */
	public static Bitmap decodeBitmap(Context context, Uri uri, float baseSize) {
		// Decodes in two passes, because the first bounds-only decode consumes the stream and it
		// must be reopened. The target width is 80% of baseSize, the height keeps the aspect
		// ratio, and each is capped at 800. Null is returned for a null uri, any exception or
		// OutOfMemoryError.
		if (uri == null) {
			return null;
		}
		
		Bitmap bm = null;
		InputStream picInputStream = null;
		ContentResolver cr = null;
		
		try {
			cr = context.getContentResolver();
			
			picInputStream = cr.openInputStream(uri);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(picInputStream, null, opts);
			picInputStream.close();
			picInputStream = null;

			float tmpBaseSize = baseSize * 0.8F;
			int w = (int) (tmpBaseSize);
			int h = (int) (tmpBaseSize * ((float) opts.outHeight / (float) opts.outWidth));

			if (w > 800) {
				w = 800;
			}
			if (h > 800) {
				h = 800;
			}
			int ratioW = 1;
			int ratioH = 1;

			if (opts.outWidth > w && w > 0) {
				// The +1 rounds up even on an exact multiple: a width of 1600 with a target of 800
				// gives 3. For example, with baseSize 1000 a 4000x3000 image targets 800x600, and
				// both ratios are 6. The decoder rounds the sample size down to a power of two, 4,
				// so the result is 1000x750.
				ratioW = (opts.outWidth / w) + 1;
			}
			if (opts.outHeight > h && h > 0) {
				ratioH = (opts.outHeight / h) + 1;
			}
			int ratio = (ratioW > ratioH) ? ratioW : ratioH;
			opts.inSampleSize = ratio;
			opts.inJustDecodeBounds = false;

			picInputStream = cr.openInputStream(uri);
			bm = BitmapFactory.decodeStream(picInputStream, null, opts);
			picInputStream.close();
			picInputStream = null;
		} catch (OutOfMemoryError oome) {
			bm = null;
		} catch (Exception e) {
			bm = null;
		} finally {
			// Closes the stream if an error left it open. Errors while closing are ignored.
			if (picInputStream != null) {
				try {
					picInputStream.close();
				} catch (Exception ex) {
					// 何もしない
				}
			}
			picInputStream = null;
			cr = null;
		}

		return bm;
	}
	
	/**
	 * @desc イメージサイズを縮小したビットマップを取得(2)
	 * @param bm
	 * @param baseSize
	 * @return
	 */
	public static Bitmap resizeBitmap(Bitmap bm, float baseSize) {
		// Scales both axes by baseSize divided by the width, so the aspect ratio is kept. For
		// example, 400x300 with baseSize 200 becomes 200x150. Failure or OutOfMemoryError returns
		// null, and null input returns null.
		if (bm == null) {
			return bm;
		}

		try {
			
			int tmpWidth = bm.getWidth();
			int tmpHeight = bm.getHeight();
			
			float scaleWidth = baseSize / tmpWidth;
			Matrix matrix = new Matrix();
	        // resize the bit map
	        matrix.postScale(scaleWidth, scaleWidth);

	        // recreate the new Bitmap
	        bm = Bitmap.createBitmap(bm, 0, 0, tmpWidth, tmpHeight, matrix, true);
			
		} catch (OutOfMemoryError oome) {
			bm = null;
		} catch (Exception e) {
			bm = null;
		}

		return bm;
	}

	/**
	 * @desc バイト配列からビットマップを取得(3)
	 * @param pic
	 * @param baseSize
	 * @return
	 */
	public static Bitmap decodeBitmap(byte[] pic, float baseSize) {
		// Decodes the bytes at full size. Null or empty input, a decode error or OutOfMemoryError
		// gives null.
		if (pic == null || pic.length == 0) {
			return null;
		}

		Bitmap bm = null;

		try {
			bm = BitmapFactory.decodeByteArray(pic, 0, pic.length);
		} catch (OutOfMemoryError oome) {
			bm = null;
		} catch (Exception e) {
			bm = null;
		}

		return bm;
	}

	/**
	 * 指定日の月の日数を取得する。
	 *
	 * @param day 指定日
	 * @return 月の日数
	 */
	public static int getDayOfMonthCount(long day) {
		// Counts the days in the month by starting at the 28th and stepping forward one day until
		// the month changes. For example, February 2023 stops at once and gives 28, while January
		// gives 31. Failure returns 0.
		int cnt = 0;
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(day);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			
			cal.set(Calendar.DATE, 28);

			int month = cal.get(Calendar.MONTH);
			cnt = 28;
			while (true) {
				cal.add(Calendar.DATE, 1);
				if (cal.get(Calendar.MONTH) != month) {
					break;
				}
				cnt++;
			}

		} catch (Exception ex) {
			cnt = 0;
		}
		return cnt;
	}

}
