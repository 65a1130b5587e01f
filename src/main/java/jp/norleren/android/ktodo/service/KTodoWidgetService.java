/*
 * Android started service that redraws the app's home-screen widgets and handles taps on them.
 * onStartCommand dispatches on the intent action. The all-update action redraws every placed
 * widget of the seven provider classes. The update actions redraw one widget id. The open and
 * config actions launch an activity for that id. Each redraw reads that widget's preferences and
 * takes one of two paths: size number 7 builds a 42-cell month grid through getMonthData and draws
 * it with updateWidgetforMonthCalendar, and every other size draws a to-do list from getTodoData
 * as HTML text in updateWidget. Both renderers call setOnClick, so taps come back to this service
 * as new start commands.
 */
package jp.norleren.android.ktodo.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;

import jp.norleren.android.common.utils.CommonEdit;
import jp.norleren.android.common.utils.Holiday;
import jp.norleren.android.ktodo.R;
import jp.norleren.android.ktodo.activity.MainActivity;
import jp.norleren.android.ktodo.activity.WidgetConfigActivity;
import jp.norleren.android.ktodo.entity.CalendarItemData;
import jp.norleren.android.ktodo.entity.db.TodoData;
import jp.norleren.android.ktodo.provider.KTodoProvider2x1;
import jp.norleren.android.ktodo.provider.KTodoProvider2x2;
import jp.norleren.android.ktodo.provider.KTodoProvider2x3;
import jp.norleren.android.ktodo.provider.KTodoProvider4x1;
import jp.norleren.android.ktodo.provider.KTodoProvider4x2;
import jp.norleren.android.ktodo.provider.KTodoProvider4x3;
import jp.norleren.android.ktodo.provider.KTodoProviderCal4x3;
import jp.norleren.android.ktodo.utils.KEdit;
import jp.norleren.android.ktodo.utils.KEditDbTodo;
import jp.norleren.android.ktodo.utils.KEditWidget;

/**
 * Holds no instance state besides the constant tag, so each call reads what it needs from
 * preferences, resources and the database, and the public methods can run in any order.
 */
public class KTodoWidgetService extends Service{

	public static final String TAG		= "KTodoWidgetService";

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY is returned on every path. A sticky restart delivers a null intent, and
		// that case simply stops the service again.
		final int returnCd = START_STICKY;

		if( intent == null ) {
			stopSelf();
			return returnCd;
		}
		// Every path inside the try, including the early returns for a missing action or widget
		// id, passes through the finally block and its stopSelf.
		try {
			String action = intent.getAction();
			if( action == null ) {
				return returnCd;
			}

			Context context = getApplicationContext();
			// The all-update action needs no widget id, so it is tested before the id lookup
			// below.
			if( action.equals("kid.ktodo.ACTION_ALL_UPDATE") ){
				allWidgetUpdate(context);
				return returnCd;
			}

			// Every other action targets one widget and does nothing when the widget id extra is
			// absent.
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
			if( appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID ) {
				return returnCd;
			}

			if( action.equals("kid.ktodo.ACTION_OPEN_ACTIVITY") ){
				goMainActivity(context,appWidgetId);
			}
			else if( action.equals("kid.ktodo.ACTION_WIDGET_CONFIG") ){
				goWidgetConfigActivity(context,appWidgetId);
			}
			else if( action.equals("kid.ktodo.ACTION_DISPLAY_UPDATE") ){
				// The display-update and update actions lead to the same single-widget redraw.
				oneWidgetUpdate(context,appWidgetId);
			}
			else if( action.equals("kid.ktodo.ACTION_UPDATE") ){
				oneWidgetUpdate(context,appWidgetId);
			}
		}
		catch(Exception e) {

		}
		finally {
			stopSelf();
		}

		return returnCd;
	}

	/**
	 * Redraws every placed widget in one pass. The today, tomorrow and memo queries run once and
	 * are shared by all list widgets, so several widgets showing the same type cost one read
	 * instead of one each. The month grid is only built when checkWidgetExist(context, 7) returns
	 * true, 7 being the size number that routes a widget to the calendar renderer.
	 */
	public void allWidgetUpdate(Context context){
		if( context == null ) {
			return;
		}
		try {

			ComponentName thisWidget2x1 = new ComponentName(context, KTodoProvider2x1.class);
			ComponentName thisWidget2x2 = new ComponentName(context, KTodoProvider2x2.class);
			ComponentName thisWidget2x3 = new ComponentName(context, KTodoProvider2x3.class);
			ComponentName thisWidget4x1 = new ComponentName(context, KTodoProvider4x1.class);
			ComponentName thisWidget4x2 = new ComponentName(context, KTodoProvider4x2.class);
			ComponentName thisWidget4x3 = new ComponentName(context, KTodoProvider4x3.class);
			ComponentName thisWidgetCal4x3 = new ComponentName(context, KTodoProviderCal4x3.class);

			// One id array per provider class. Null entries are skipped by the loops below.
			int[][] appWidgetIds = {
				AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget2x1),
				AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget2x2),
				AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget2x3),
				AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget4x1),
				AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget4x2),
				AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget4x3),
				AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidgetCal4x3)
			};

			List<TodoData> todayData = getTodoData(context,1);
			List<TodoData> tomorrowData = getTodoData(context,2);
			List<TodoData> memoData = getTodoData(context,3);

			// Today items followed by memo items, each part in the order getTodoData sorted it.
			// This gives the same result as getTodoData(context, 5) without querying the database
			// a second time.
			List<TodoData> todayMemoData = TodoData.getInstanceList();
			if( todayData != null ) {
				todayMemoData.addAll(todayData);
			}
			if( memoData != null ) {
				todayMemoData.addAll(memoData);
			}

			// Stays null when the check below fails. updateWidgetforMonthCalendar then draws all
			// 42 cells blank.
			List<CalendarItemData> calendarData = null;

			if( KEditWidget.checkWidgetExist(context, 7) ){
				List<TodoData> monthData = KEditDbTodo.getOneMonthData(context, KEdit.getMonthInfoNow()[0]);
				KEdit.todoListSort(monthData);
				calendarData = getMonthData(context,monthData);
			}

			if( appWidgetIds != null ){
				for(int[] tmpAppWidgetIds : appWidgetIds ) {

					if( tmpAppWidgetIds != null ){
						for(int appWidgetId : tmpAppWidgetIds){
							int sizeType = KEditWidget.getWidgetPrefData(context,appWidgetId, "pref_key_widget_size_no", 1);
							int todoType = KEditWidget.getWidgetPrefData(context,appWidgetId, "pref_key_widget_todo_type", 1);
							if( sizeType == 7 ){
								updateWidgetforMonthCalendar(context, appWidgetId, calendarData);
							}
							else if( todoType == 2 ) {
								updateWidget(context, appWidgetId, tomorrowData);
							}
							else if( todoType == 3 ) {
								updateWidget(context, appWidgetId, memoData);
							}
							else if( todoType == 4 ) {
								// Type 4 passes null on purpose; updateWidget reads that widget's
								// sticky text preference instead.
								updateWidget(context, appWidgetId, null);
							}
							else if( todoType == 5 ) {
								updateWidget(context, appWidgetId, todayMemoData);
							}
							else{
								updateWidget(context, appWidgetId, todayData);
							}
						}
					}

				}
			}

			// Clearing is harmless here because updateWidget has already copied each title into
			// the RemoteViews text before the loop ends.
			if( todayData != null ) {
				todayData.clear();
			}
			if( todayMemoData != null ) {
				todayMemoData.clear();
			}
			if( tomorrowData != null ) {
				tomorrowData.clear();
			}
			if( memoData != null ) {
				memoData.clear();
			}

		}
		catch(Exception e) {

		}
	}

	/**
	 * Same routing as the per-widget branch of allWidgetUpdate, but it queries only the data this
	 * one widget needs. Unlike allWidgetUpdate, it always rebuilds the calendar data for a size-7
	 * widget.
	 */
	public void oneWidgetUpdate(Context context,int appWidgetId){
		if( context == null ) {
			return;
		}
		try {
			int sizeType = KEditWidget.getWidgetPrefData(context,appWidgetId, "pref_key_widget_size_no", 1);
			int todoType = KEditWidget.getWidgetPrefData(context,appWidgetId, "pref_key_widget_todo_type", 1);

			if( sizeType == 7 ){
				List<TodoData> monthData = KEditDbTodo.getOneMonthData(context, KEdit.getMonthInfoNow()[0]);
				KEdit.todoListSort(monthData);
				List<CalendarItemData> calendarData = getMonthData(context,monthData);

				updateWidgetforMonthCalendar(context, appWidgetId, calendarData);
			}
			else{
				List<TodoData> todoData = getTodoData(context,todoType);

				updateWidget(context,appWidgetId,todoData);

				if( todoData != null ) {
					todoData.clear();
				}
			}

		}
		catch(Exception e) {

		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public List<TodoData> getTodoData(Context context,int todoType){
		List<TodoData> todoData = null;
		try {
			if( todoType == 2 ) {
				// 明日のデータを取得
				long[] todayInfo = KEdit.getDefaultDateNow();
				// Calendar.add rolls over month and year, so the start of Dec 31 becomes the start
				// of Jan 1 of the next year before the one-day query.
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(todayInfo[0]);
				cal.add(Calendar.DAY_OF_MONTH, 1);
				todoData = KEditDbTodo.getOneDayData(context, cal.getTimeInMillis());
			}
			else if( todoType == 3 ) {
				// メモを取得
				todoData = KEditDbTodo.getMemoData( context, true );
			}
			else if( todoType == 4 ) {
				// 無し(付箋のみ)
				todoData = null;
			}
			else if( todoType == 5 ) {
				// 今日+メモを取得
				List<TodoData> todayData = KEditDbTodo.getTodayData( context, true );
				List<TodoData> memoData = KEditDbTodo.getMemoData( context, true );

				// Fresh list so the two query results are concatenated without changing either of
				// them.
				todoData = TodoData.getInstanceList();
				if( todayData != null && todayData.size() > 0 ) {
					KEdit.todoListSort(todayData);
					todoData.addAll(todayData);
				}
				if( memoData != null && memoData.size() > 0 ) {
					KEdit.todoListSort(memoData);
					todoData.addAll(memoData);
				}
			}
			else{
				// 今日の日付で存在チェック
				todoData = KEditDbTodo.getTodayData( context, true );
			}

			if( todoType != 5 ) {
				KEdit.todoListSort(todoData);
			}

		}
		catch(Exception e) {
			// On failure any partial list is dropped and null is returned, so callers treat it the
			// same as having no data.
			if( todoData != null ) {
				todoData = null;
			}
		}
		return todoData;
	}

	/**
	 * Builds 42 cells (6 rows of 7, Sunday first) for the current month. A day's index is the
	 * weekday column of day 1 plus (day - 1). Each filled cell gets its date, a holiday flag, a
	 * today flag and, when an item in monthData matches, that item's color and icon. On an
	 * exception the list is cleared and returned empty, never null.
	 */
	public List<CalendarItemData> getMonthData(Context context,List<TodoData> monthData){
		List<CalendarItemData> calData = CalendarItemData.getInstanceList();

		try {
			Resources res = context.getResources();
			String langStr = res.getString(R.string.language_type);

			long[] todayInfo = KEdit.getDefaultDateNow();
			long[] monthInfo = KEdit.getMonthInfoNow();
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(monthInfo[0]);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH)+1;

			int tmpDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			int[] holidays = null;
			// Holiday days are looked up only when the language resource is "ja" and the year is
			// after 2007. The month passed is the zero-based Calendar month.
			if( langStr.equals("ja") && year > 2007 ){
				holidays = Holiday.listHoliDays(year,cal.get(Calendar.MONTH));
			}

			// 表示用カレンダー格納エリア準備
			for(int i=0;i<42;i++){
				// All 42 placeholders are added first so calData.get(calIndex) is valid for every
				// grid position. Cells before day 1 and after the last day stay as untouched
				// placeholders.
				calData.add(CalendarItemData.getInstance());
			}

			// 空いているエリアの開始位置を求める
			int calIndex=0;
			// Sunday maps to column 0 through Saturday to column 6. For example, a month whose
			// first day is a Wednesday starts filling at index 3.
			if( tmpDayOfWeek == Calendar.SUNDAY ){
				calIndex = 0;
			}
			else if( tmpDayOfWeek == Calendar.MONDAY ){
				calIndex = 1;
			}
			else if( tmpDayOfWeek == Calendar.TUESDAY ){
				calIndex = 2;
			}
			else if( tmpDayOfWeek == Calendar.WEDNESDAY ){
				calIndex = 3;
			}
			else if( tmpDayOfWeek == Calendar.THURSDAY ){
				calIndex = 4;
			}
			else if( tmpDayOfWeek == Calendar.FRIDAY ){
				calIndex = 5;
			}
			else if( tmpDayOfWeek == Calendar.SATURDAY ){
				calIndex = 6;
			}

			int tmpMonth = month;
			// Month length, used by the monthly rule to move late days onto the last day.
			int monthDayCount = KEdit.getDayOfMonthCount( monthInfo[0] );

			// Steps one day per cell until Calendar rolls into the next month. A 31-day month
			// starting on a Wednesday fills indices 3 through 33.
			while( calIndex < 42){
				tmpMonth = cal.get(Calendar.MONTH)+1;

				if( month != tmpMonth ) {
					break;
				}

				if( calData.size() <= calIndex ){
					break;
				}

				CalendarItemData tmpCalData = calData.get(calIndex);
				tmpCalData.setDate(cal.getTimeInMillis());

				int tmpDay = cal.get(Calendar.DAY_OF_MONTH);
				boolean holidayCheckFlg = false;
				if( langStr.equals("ja") ) {
					if (holidays != null && holidays.length > 0) {
						for (int holiday : holidays) {
							if (holiday == tmpDay) {
								// 祝日判定
								holidayCheckFlg = true;
								break;
							}
						}
					}
				}
				tmpCalData.setHolidayFlg(holidayCheckFlg);


				// 既にTodoデータがあるかチェック
				boolean flg = false;
				// Calendar.add keeps the time of day of monthInfo[0] as it steps. Each cell time
				// is tested against today's inclusive range todayInfo[0]..todayInfo[1], and
				// dateInfo holds the cell day's own start and end.
				long tmpCalTimeInMillis = cal.getTimeInMillis();
				long[] dateInfo = KEdit.getDefaultDate(tmpCalTimeInMillis);

				// 今日の場合
				if( tmpCalTimeInMillis >= todayInfo[0] && tmpCalTimeInMillis <= todayInfo[1] ){
					tmpCalData.setTodayFlg(true);
				}

				if( monthData != null && monthData.size() > 0 ) {
					// These defaults are only copied into the cell when some item matches.
					int colorId = 0;
					int iconImageId = R.drawable.icon_000_1;

					for (TodoData todoData : monthData) {
						if( todoData == null ){
							continue;
						}

						// Type 0 items only ever mark today's cell.
						if (todoData.getType() == 0) {
							// 今日だけ
							if( tmpCalTimeInMillis >= todayInfo[0] && tmpCalTimeInMillis <= todayInfo[1] ){
								flg = true;
								colorId = todoData.getColorId();
								iconImageId = KEdit.getIconImageId(todoData.getIcon());
								break;
							}
						}
						else if (todoData.getType() == 1) {
							// 日にち指定データチェック
							// 日付チェック
							if( todoData.getDate() >= dateInfo[0] && todoData.getDate() <= dateInfo[1] ){
								// 日付内
								flg = true;
								colorId = todoData.getColorId();
								iconImageId = KEdit.getIconImageId(todoData.getIcon());
								break;
							}
							// 過ぎたもの
							else if( todoData.getStatus() == 0 ){
								// Items with status 0 dated before the cell's day are carried onto
								// today's cell only; on any other cell, continue skips them.
								if( todoData.getDate() < dateInfo[0] ){
									// 今日だけ
									if( tmpCalTimeInMillis < todayInfo[0] || tmpCalTimeInMillis > todayInfo[1] ){
										continue;
									}
									flg = true;
									colorId = todoData.getColorId();
									iconImageId = KEdit.getIconImageId(todoData.getIcon());
									break;
								}
							}
						}
						else if (todoData.getType() == 2) {
							// 期間指定データチェック
							// 日付チェック
							if( dateInfo[1] >= todoData.getPeriodFrom() && dateInfo[0] <= todoData.getPeriodTo() ){
								// 日付内
								flg = true;
								// Reached when the period overlaps the cell day, meaning the day
								// ends at or after periodFrom and starts at or before periodTo. A
								// period from the 10th to the 12th marks cells 10, 11 and 12.
								colorId = todoData.getColorId();
								iconImageId = KEdit.getIconImageId(todoData.getIcon());
								break;
							}
							// 過ぎたもの
							else if( todoData.getStatus() == 0 ){
								// As with type 1, items with status 0 whose period ended before
								// the cell's day are shown on today's cell only.
								if( todoData.getPeriodTo() < dateInfo[0] ){
									// 今日だけ
									if( tmpCalTimeInMillis < todayInfo[0] || tmpCalTimeInMillis > todayInfo[1] ){
										continue;
									}
									flg = true;
									colorId = todoData.getColorId();
									iconImageId = KEdit.getIconImageId(todoData.getIcon());
									break;
								}
							}
						}
						else if (todoData.getType() == 3) {
							// 曜日指定(一致しても後続データの確認を続ける)
							if( todoData.getCreateDate() <= dateInfo[1] && todoData.getDayOfWeek().indexOf( String.valueOf(tmpCalData.getDayOfWeek())) >= 0 ){
								// The createDate test keeps repeating items off days before they
								// were created. The weekday test looks for the cell's Calendar
								// weekday number as a substring of the item's getDayOfWeek string.
								flg = true;
								colorId = todoData.getColorId();
								iconImageId = KEdit.getIconImageId(todoData.getIcon());
							}
						}
						else if (todoData.getType() == 6) {
							// 毎月
							if( todoData.getCreateDate() > dateInfo[1] ){
								continue;
							}

							Calendar dataCal = Calendar.getInstance();
							dataCal.setTimeInMillis(todoData.getDateInfo());

							int dataDay = dataCal.get(Calendar.DAY_OF_MONTH);
							// A day past the month's end falls on its last day. For example, an
							// item on the 31st in a 30-day month matches the 30th, because
							// monthDayCount (30) equals the cell day and is below 31.
							if( dataDay == tmpCalData.getDay() || (monthDayCount == tmpCalData.getDay() && monthDayCount < dataDay)){
								flg = true;
								colorId = todoData.getColorId();
								iconImageId = KEdit.getIconImageId(todoData.getIcon());
								break;
							}
						}
						else if (todoData.getType() == 4) {
							if( todoData.getCreateDate() > dateInfo[1] ){
								continue;
							}

							// Type 4 marks only day 1 of each month, from the item's creation
							// onward.
							if( 1 == tmpCalData.getDay() ){
								flg = true;
								colorId = todoData.getColorId();
								iconImageId = KEdit.getIconImageId(todoData.getIcon());
								break;
							}
						}
						else if (todoData.getType() == 5) {
							// Type 5 marks cells whose date lies within
							// monthInfo[2]..monthInfo[3], again only from the item's creation
							// onward.
							if( todoData.getCreateDate() <= dateInfo[1] && monthInfo[2] <= tmpCalData.getDate() && monthInfo[3] >= tmpCalData.getDate() ){
								flg = true;
								colorId = todoData.getColorId();
								iconImageId = KEdit.getIconImageId(todoData.getIcon());
								break;
							}
						}
					}

					// Only set when monthData has items; otherwise the cell keeps the flag value
					// it was created with.
					tmpCalData.setTodoExistFlg(flg);

					if( flg ){
						tmpCalData.setColorId(colorId);
						tmpCalData.setIconImageId(iconImageId);
					}
				}

				// Advance date and grid index together so the two stay in step.
				cal.add(Calendar.DAY_OF_MONTH, 1);
				calIndex++;
			}
		}
		catch(Exception e) {
			// An empty list makes the renderer draw every cell blank instead of a half-built
			// month.
			if( calData != null ) {
				calData.clear();
			}
		}

		return calData;
	}

	/**
	 * Builds the calendar layout into RemoteViews and pushes it. It sets the title as month name,
	 * two spaces and year, colors the weekday header, fills 42 day cells in the same row-major
	 * order as getMonthData, and hides the sixth row when no day falls in it. A null calendarData,
	 * or one shorter than 42, leaves the missing cells blank.
	 */
	public void updateWidgetforMonthCalendar(Context context,int appWidgetId,List<CalendarItemData> calendarData){
		try {

			Resources res = context.getResources();

			long[] monthInfo = KEdit.getMonthInfoNow();
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(monthInfo[0]);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH)+1;

			int widgetSizeNo = KEditWidget.getWidgetPrefData(context,appWidgetId, "pref_key_widget_size_no", 2);
			int widgetBackgroundColorId = KEditWidget.getWidgetBackground(context,appWidgetId);
			int widgetTextBackgroundColorId = KEditWidget.getWidgetBackgroundText(context,appWidgetId);
			int lineColorId = KEditWidget.getWidgetLineColorId(context,appWidgetId);
			int titleBackgroundColorId = KEditWidget.getCalendarTitleBackground(context,appWidgetId);
			int widgetTextColorId = KEditWidget.getWidgetTextColor(context,appWidgetId);
			int widgetTodoType = KEditWidget.getWidgetPrefData(context,appWidgetId, "pref_key_widget_todo_type", 1);
			int baseFontSize = KEditWidget.getWidgetPrefData(context,appWidgetId, "pref_key_widget_font_size", 0);

			int textColor = res.getColor(widgetTextColorId);

			// カレンダー用レイアウトを選択
			int layoutWidgetId = R.layout.widget_cal_4x3;
			if( widgetSizeNo == 7 ){
				layoutWidgetId = R.layout.widget_cal_4x3;
			}

			// ウィジェット描画用のRemoteViewsを作成
			RemoteViews views = new RemoteViews( getPackageName(), layoutWidgetId);

			// クリックイベントを追加
			setOnClick(context,views,appWidgetId);

			// 各種設定を反映
			views.setInt(R.id.layout_widget_root,     "setBackgroundResource", widgetBackgroundColorId );		// 背景画像
			views.setInt(R.id.layout_title, "setBackgroundResource", titleBackgroundColorId );		// タイトル背景

			views.setInt(R.id.layout_widget_line_title_1, "setBackgroundResource", lineColorId );		// 罫線へ背景色を指定
			views.setInt(R.id.layout_widget_line_title_2, "setBackgroundResource", lineColorId );		// 罫線へ背景色を指定

			// カレンダー用の情報セット
			// 曜日情報用背景
			int[] layoutViewDayOfWeekIds = {
				R.id.layout_cal_day_of_week_0,
				R.id.layout_cal_day_of_week_1,
				R.id.layout_cal_day_of_week_2,
				R.id.layout_cal_day_of_week_3,
				R.id.layout_cal_day_of_week_4,
				R.id.layout_cal_day_of_week_5,
				R.id.layout_cal_day_of_week_6,
			};

			// 曜日情報
			int[] textViewDayOfWeekIds = {
				R.id.text_cal_day_of_week_0,
				R.id.text_cal_day_of_week_1,
				R.id.text_cal_day_of_week_2,
				R.id.text_cal_day_of_week_3,
				R.id.text_cal_day_of_week_4,
				R.id.text_cal_day_of_week_5,
				R.id.text_cal_day_of_week_6,
			};

			// 背景用Viewid
			int[] layoutWeekIds = {
				R.id.layout_cal_0_,
				R.id.layout_cal_1_,
				R.id.layout_cal_2_,
				R.id.layout_cal_3_,
				R.id.layout_cal_4_,
				R.id.layout_cal_5_
			};

			// 日にち表示用背景
			int[] layoutViewDayIds = {
				R.id.layout_cal_0_0,
				R.id.layout_cal_0_1,
				R.id.layout_cal_0_2,
				R.id.layout_cal_0_3,
				R.id.layout_cal_0_4,
				R.id.layout_cal_0_5,
				R.id.layout_cal_0_6,
				R.id.layout_cal_1_0,
				R.id.layout_cal_1_1,
				R.id.layout_cal_1_2,
				R.id.layout_cal_1_3,
				R.id.layout_cal_1_4,
				R.id.layout_cal_1_5,
				R.id.layout_cal_1_6,
				R.id.layout_cal_2_0,
				R.id.layout_cal_2_1,
				R.id.layout_cal_2_2,
				R.id.layout_cal_2_3,
				R.id.layout_cal_2_4,
				R.id.layout_cal_2_5,
				R.id.layout_cal_2_6,
				R.id.layout_cal_3_0,
				R.id.layout_cal_3_1,
				R.id.layout_cal_3_2,
				R.id.layout_cal_3_3,
				R.id.layout_cal_3_4,
				R.id.layout_cal_3_5,
				R.id.layout_cal_3_6,
				R.id.layout_cal_4_0,
				R.id.layout_cal_4_1,
				R.id.layout_cal_4_2,
				R.id.layout_cal_4_3,
				R.id.layout_cal_4_4,
				R.id.layout_cal_4_5,
				R.id.layout_cal_4_6,
				R.id.layout_cal_5_0,
				R.id.layout_cal_5_1,
				R.id.layout_cal_5_2,
				R.id.layout_cal_5_3,
				R.id.layout_cal_5_4,
				R.id.layout_cal_5_5,
				R.id.layout_cal_5_6,
			};

			// 日にち表示
			int[] textViewDayIds = {
				R.id.text_cal_day_0_0,
				R.id.text_cal_day_0_1,
				R.id.text_cal_day_0_2,
				R.id.text_cal_day_0_3,
				R.id.text_cal_day_0_4,
				R.id.text_cal_day_0_5,
				R.id.text_cal_day_0_6,
				R.id.text_cal_day_1_0,
				R.id.text_cal_day_1_1,
				R.id.text_cal_day_1_2,
				R.id.text_cal_day_1_3,
				R.id.text_cal_day_1_4,
				R.id.text_cal_day_1_5,
				R.id.text_cal_day_1_6,
				R.id.text_cal_day_2_0,
				R.id.text_cal_day_2_1,
				R.id.text_cal_day_2_2,
				R.id.text_cal_day_2_3,
				R.id.text_cal_day_2_4,
				R.id.text_cal_day_2_5,
				R.id.text_cal_day_2_6,
				R.id.text_cal_day_3_0,
				R.id.text_cal_day_3_1,
				R.id.text_cal_day_3_2,
				R.id.text_cal_day_3_3,
				R.id.text_cal_day_3_4,
				R.id.text_cal_day_3_5,
				R.id.text_cal_day_3_6,
				R.id.text_cal_day_4_0,
				R.id.text_cal_day_4_1,
				R.id.text_cal_day_4_2,
				R.id.text_cal_day_4_3,
				R.id.text_cal_day_4_4,
				R.id.text_cal_day_4_5,
				R.id.text_cal_day_4_6,
				R.id.text_cal_day_5_0,
				R.id.text_cal_day_5_1,
				R.id.text_cal_day_5_2,
				R.id.text_cal_day_5_3,
				R.id.text_cal_day_5_4,
				R.id.text_cal_day_5_5,
				R.id.text_cal_day_5_6,
			};

			// todoデータ存在のイメージ
			int[] imageViewIds = {
				R.id.img_cal_day_0_0,
				R.id.img_cal_day_0_1,
				R.id.img_cal_day_0_2,
				R.id.img_cal_day_0_3,
				R.id.img_cal_day_0_4,
				R.id.img_cal_day_0_5,
				R.id.img_cal_day_0_6,
				R.id.img_cal_day_1_0,
				R.id.img_cal_day_1_1,
				R.id.img_cal_day_1_2,
				R.id.img_cal_day_1_3,
				R.id.img_cal_day_1_4,
				R.id.img_cal_day_1_5,
				R.id.img_cal_day_1_6,
				R.id.img_cal_day_2_0,
				R.id.img_cal_day_2_1,
				R.id.img_cal_day_2_2,
				R.id.img_cal_day_2_3,
				R.id.img_cal_day_2_4,
				R.id.img_cal_day_2_5,
				R.id.img_cal_day_2_6,
				R.id.img_cal_day_3_0,
				R.id.img_cal_day_3_1,
				R.id.img_cal_day_3_2,
				R.id.img_cal_day_3_3,
				R.id.img_cal_day_3_4,
				R.id.img_cal_day_3_5,
				R.id.img_cal_day_3_6,
				R.id.img_cal_day_4_0,
				R.id.img_cal_day_4_1,
				R.id.img_cal_day_4_2,
				R.id.img_cal_day_4_3,
				R.id.img_cal_day_4_4,
				R.id.img_cal_day_4_5,
				R.id.img_cal_day_4_6,
				R.id.img_cal_day_5_0,
				R.id.img_cal_day_5_1,
				R.id.img_cal_day_5_2,
				R.id.img_cal_day_5_3,
				R.id.img_cal_day_5_4,
				R.id.img_cal_day_5_5,
				R.id.img_cal_day_5_6,
			};

			// The weekday header cells share the title background.
			for(int i=0;i<layoutViewDayOfWeekIds.length;i++) {
				views.setInt(layoutViewDayOfWeekIds[i], "setBackgroundResource", titleBackgroundColorId );
			}

			// 土日以外の曜日を特定色に
			for(int i=0;i<textViewDayOfWeekIds.length;i++) {
				// Columns 0 and 6 keep the colors from the layout; only columns 1 to 5 take the
				// configured text color.
				if( textViewDayOfWeekIds[i] != R.id.text_cal_day_of_week_0 && textViewDayOfWeekIds[i] != R.id.text_cal_day_of_week_6 ) {
					views.setTextColor(textViewDayOfWeekIds[i], textColor);
				}
			}

			// タイトル設定
			StringBuffer titleSb = new StringBuffer();

			// Exactly one of these matches because month is 1 to 12.
			if( month == 1 ){ titleSb.append(res.getString(R.string.str_month_1)); }
			if( month == 2 ){ titleSb.append(res.getString(R.string.str_month_2)); }
			if( month == 3 ){ titleSb.append(res.getString(R.string.str_month_3)); }
			if( month == 4 ){ titleSb.append(res.getString(R.string.str_month_4)); }
			if( month == 5 ){ titleSb.append(res.getString(R.string.str_month_5)); }
			if( month == 6 ){ titleSb.append(res.getString(R.string.str_month_6)); }
			if( month == 7 ){ titleSb.append(res.getString(R.string.str_month_7)); }
			if( month == 8 ){ titleSb.append(res.getString(R.string.str_month_8)); }
			if( month == 9 ){ titleSb.append(res.getString(R.string.str_month_9)); }
			if( month == 10 ){ titleSb.append(res.getString(R.string.str_month_10)); }
			if( month == 11 ){ titleSb.append(res.getString(R.string.str_month_11)); }
			if( month == 12 ){ titleSb.append(res.getString(R.string.str_month_12)); }

			titleSb.append("  ");
			titleSb.append(year);

			views.setTextViewText( R.id.text_widget_title, titleSb.toString() );	// タイトル
			views.setTextColor(R.id.text_widget_title,textColor);					// タイトル

			boolean endWeekFlg = false;

			// Index i maps to row i/7 and column i%7 in all three id arrays. For example, i = 10
			// is text_cal_day_1_3.
			for(int i=0;i<textViewDayIds.length;i++) {

				CalendarItemData tmpData = null;

				if( calendarData != null && calendarData.size() > i ){
					tmpData = calendarData.get(i);
				}

				// 日にち
				String dayStr = "";
				// Cells without data or without a to-do get a blank drawable, so every image view
				// receives a resource.
				int imageId = R.drawable.space;
				if( tmpData != null ){
					if( tmpData.getDay() > 0 ){
						dayStr = String.valueOf(tmpData.getDay());
					}

					if( tmpData.isTodoExistFlg() ){
						imageId = tmpData.getIconImageId();
					}
				}
				views.setTextViewText(textViewDayIds[i], dayStr);

				// Color priority is Sunday, then Saturday, then holiday, then the default. A
				// holiday on a Sunday keeps the Sunday color.
				int tmpTextColor = 0xFF000000;
				// 日曜
				if( tmpData != null && tmpData.getDayOfWeek() == Calendar.SUNDAY ){
					tmpTextColor = 0xFFFF0000;
				}
				// 土曜日
				else if( tmpData != null && tmpData.getDayOfWeek() == Calendar.SATURDAY ){
					tmpTextColor = 0xFF0000FF;
				}
				// 祝日判定
				else if( tmpData != null && tmpData.isHolidayFlg() ){
					tmpTextColor = res.getColor(R.color.holiday);
				}
				views.setTextColor(textViewDayIds[i], tmpTextColor);

				views.setImageViewResource(imageViewIds[i],imageId);

				// Index 35 is the first cell of the sixth row, and the row is shown only when a
				// day lands there. A 31-day month starting on a Saturday puts the 30th at 6 + 29 =
				// 35, so the row is visible; one starting on a Wednesday ends at 33, so the row is
				// hidden.
				if( i == 35){
					if( tmpData != null && tmpData.getDay() > 0 ){
						endWeekFlg = true;
					}
				}

				// 背景色
				int dayBackgroundColorId = 0;
				// Today's background overrides the others. Filled days and blank cells get two
				// different shades.
				if( tmpData != null && tmpData.isTodayFlg() ){
					dayBackgroundColorId = R.color.semitransparent_pink_2;
				}
				else{
					if( tmpData != null && tmpData.getDay() > 0 ) {
						dayBackgroundColorId = R.color.semitransparent_white_1;
					}
					else{
						dayBackgroundColorId = R.color.semitransparent_white_2;
					}
				}

				views.setInt( layoutViewDayIds[i], "setBackgroundResource", dayBackgroundColorId );
			}

			if( endWeekFlg ){
				views.setViewVisibility(R.id.layout_cal_5_,View.VISIBLE);		// 6週目の行
			}
			else{
				views.setViewVisibility(R.id.layout_cal_5_, View.GONE);		// 6週目の行
			}


			// フォントサイズ
			int baseFontSizeTitle = res.getInteger(R.integer.int_widget_font_size_sp_base_title);
			int baseFontSizeNormal = res.getInteger(R.integer.int_widget_font_size_sp_base_normal);
			// With a font preference of 10, the title is the base title size + 4 and the cells are
			// the base normal size + 2. The list widget below uses only the /10 step with no added
			// offset.
			float fontSizeTitle = baseFontSizeTitle + (baseFontSize/5.0f) + 2;
			float fontSizeNormal = baseFontSizeNormal + (baseFontSize/10.0f) + 1;

			views.setFloat(R.id.text_widget_title, "setTextSize", fontSizeTitle);		// 文字サイズ指定

			for(int i=0;i<textViewDayOfWeekIds.length;i++) {
				views.setFloat(textViewDayOfWeekIds[i], "setTextSize", fontSizeNormal);		// 文字サイズ指定
			}
			for(int i=0;i<textViewDayIds.length;i++) {
				views.setFloat(textViewDayIds[i], "setTextSize", fontSizeNormal);		// 文字サイズ指定
			}

			// ウィジェットを更新
			AppWidgetManager awm = AppWidgetManager.getInstance(context);
			// Replaces the whole widget content for this id with the views built above.
			awm.updateAppWidget(appWidgetId, views);
		}
		catch(Exception e) {

		}
	}

	public void updateWidget(Context context,int appWidgetId,List<TodoData> todoData){
		try {
			Resources res = context.getResources();

			int widgetSizeNo = KEditWidget.getWidgetPrefData(context,appWidgetId, "pref_key_widget_size_no", 2);
			int widgetBackgroundColorId = KEditWidget.getWidgetBackground(context,appWidgetId);
			int widgetTextBackgroundColorId = KEditWidget.getWidgetBackgroundText(context,appWidgetId);
			int lineColorId = KEditWidget.getWidgetLineColorId(context,appWidgetId);
			int widgetTextColorId = KEditWidget.getWidgetTextColor(context,appWidgetId);
			int widgetTodoType = KEditWidget.getWidgetPrefData(context,appWidgetId, "pref_key_widget_todo_type", 1);
			int baseFontSize = KEditWidget.getWidgetPrefData(context,appWidgetId, "pref_key_widget_font_size", 0);

			int textColor = res.getColor(widgetTextColorId);

			// レイアウトを選択
			int layoutWidgetId = R.layout.widget_2x1;				// デフォルト
			// Any size number not listed here keeps the widget_2x1 default.
			if( widgetSizeNo == 2 ){
				layoutWidgetId = R.layout.widget_2x1;
			}
			else if( widgetSizeNo == 1 ){
				layoutWidgetId = R.layout.widget_2x2;
			}
			else if( widgetSizeNo == 5 ){
				layoutWidgetId = R.layout.widget_2x3;
			}
			else if( widgetSizeNo == 3 ){
				layoutWidgetId = R.layout.widget_4x1;
			}
			else if( widgetSizeNo == 4 ){
				layoutWidgetId = R.layout.widget_4x2;
			}
			else if( widgetSizeNo == 6 ){
				layoutWidgetId = R.layout.widget_4x3;
			}

			// ウィジェット描画用のRemoteViewsを作成
			RemoteViews views = new RemoteViews( getPackageName(), layoutWidgetId);

			// クリックイベントを追加
			setOnClick(context,views,appWidgetId);

			// 各種設定を反映
			views.setTextColor(R.id.text_widget_title,textColor);							// タイトル文字色
			views.setTextColor(R.id.text_widget_todo_list,textColor);						// Todo文字色

			views.setInt( R.id.layout_widget_root,     "setBackgroundResource", widgetBackgroundColorId );		// 背景画像
			views.setInt( R.id.text_widget_todo_list, "setBackgroundResource", widgetTextBackgroundColorId );		// テキスト背景色
			views.setInt( R.id.text_widget_title, "setBackgroundResource", widgetTextBackgroundColorId );		// テキスト背景色

			views.setInt( R.id.layout_widget_line_title, "setBackgroundResource",lineColorId);			// 罫線イメージ

			// フォントサイズ
			int baseFontSizeTitle = res.getInteger(R.integer.int_widget_font_size_sp_base_title);
			int baseFontSizeNormal = res.getInteger(R.integer.int_widget_font_size_sp_base_normal);
			// Both texts grow by a tenth of the preference, so a preference of 20 adds 2 to each
			// base size.
			float fontSizeTitle = baseFontSizeTitle + (baseFontSize/10.0f);
			float fontSizeNormal = baseFontSizeNormal + (baseFontSize/10.0f);

			views.setFloat(R.id.text_widget_title, "setTextSize", fontSizeTitle);										// 文字サイズ指定
			views.setFloat(R.id.text_widget_todo_list, "setTextSize", fontSizeNormal);										// 文字サイズ指定


			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());

			CommonEdit.changeDateFormatForUserFormat(context, cal.getTimeInMillis());

			StringBuffer sb = new StringBuffer();

			if( widgetTodoType == 4 ) {
				// 付箋から読み込む
				// 常時データはなし、付箋のみ
				String stickyStr = KEditWidget.getWidgetPrefData(context,appWidgetId, "pref_key_widget_todo_sticky_text", "");

				// The font tag depends only on whether the configured text color resource is
				// R.color.white; every other configured color gets the second tag.
				if( widgetTextColorId == R.color.white ){
					sb.append("<font color=#ffffff>");
				}
				else{
					sb.append("<font color=#000000>");
				}

				if( stickyStr != null && stickyStr.length() != 0 ){
					// Newlines become <br> because Html.fromHtml treats raw newlines as ordinary
					// whitespace.
					stickyStr = stickyStr.replace("\n","<br>");
					sb.append(stickyStr);
				}
				else{
					sb.append(res.getText(R.string.str_empty).toString());
				}

				sb.append("</font>");
			}
			else{
				// Todoから読み込む
				if( todoData == null || todoData.size() == 0){
					// 日付対象がない
					if( widgetTextColorId == R.color.white ){
						sb.append("<font color=#ffffff>");
					}
					else{
						sb.append("<font color=#000000>");
					}
					sb.append(res.getText(R.string.str_empty).toString());
					sb.append("</font>");
				}
				else{
					// データの設定
					for(TodoData tmpTodoData : todoData){
						// Null items and empty titles are skipped. A list made up only of such
						// entries renders as blank text, without the empty-state string.
						if( tmpTodoData == null ){
							continue;
						}

						String title = tmpTodoData.getTitle();
						int level = tmpTodoData.getLevel();

						if( title == null || title.length() == 0){
							continue;
						}

						title = title.replace("\n","<br>");

						// Level 1 items get their own pair of colors, one for white text and one
						// for other text colors.
						if( level == 1 ) {
							// 高優先度
							if( widgetTextColorId == R.color.white ){
								sb.append("<font color=#ff7f7f>");
							}
							else{
								sb.append("<font color=#ff4c4c>");
							}
						}
						else {
							// それ以外
							if( widgetTextColorId == R.color.white ){
								sb.append("<font color=#ffffff>");
							}
							else{
								sb.append("<font color=#000000>");
							}
						}
						// Each item is written as a bullet, its title, the closing font tag and a
						// line break, so the text also ends with a break.
						sb.append("・");
						sb.append(title);
						sb.append("</font>");
						sb.append("<br>");
					}
				}

			}

			// The title defaults to the today label, which covers type 1 and any unknown type.
			String titleStr = res.getText(R.string.str_widget_todo_type_today).toString();
			if( widgetTodoType == 2 ) {
				titleStr = res.getText(R.string.str_widget_todo_type_tomorrow).toString();
			}
			else if( widgetTodoType == 3 ) {
				titleStr = res.getText(R.string.str_widget_todo_type_memo).toString();
			}
			else if( widgetTodoType == 4 ) {
				titleStr = res.getText(R.string.str_widget_todo_type_sticky).toString();
			}
			else if( widgetTodoType == 5 ) {
				titleStr = res.getText(R.string.str_widget_todo_type_today_and_memo).toString();
			}

			views.setTextViewText( R.id.text_widget_title, titleStr );						// タイトル

			views.setTextViewText( R.id.text_widget_todo_list, Html.fromHtml(sb.toString()));			// Todoリストセット

			// 画像も設定
			final int[] imageIds = {
				R.drawable.widget_image00,
				R.drawable.widget_image01,
				R.drawable.widget_image02,
				R.drawable.widget_image03,
				R.drawable.widget_image04,
				R.drawable.widget_image05,
				R.drawable.widget_image06,
				R.drawable.widget_image07,
			};

			// The index from getRandam is reset to 0 if it falls outside 0..7, so the array access
			// always stays in bounds.
			int imageIdIndex = CommonEdit.getRandam(0,(imageIds.length - 1));
			if( imageIdIndex < 0 || imageIdIndex >= imageIds.length ) {
				imageIdIndex = 0;
			}

			views.setImageViewResource(
				R.id.img_widget_chara,imageIds[imageIdIndex]
			);

			// ウィジェットを更新
			AppWidgetManager awm = AppWidgetManager.getInstance(context);
			awm.updateAppWidget(appWidgetId, views);
		}
		catch(Exception e) {

		}
	}

	/**
	 * Wires two tap targets to PendingIntents that start this service with a widget id.
	 * layout_todo sends the open-activity action and img_widget_config sends the config action,
	 * and onStartCommand handles both.
	 */
	public void setOnClick(Context context,RemoteViews views, int widgetId){

		if(context == null || views == null ) {
			return;
		}

		try {
			Intent intentOpenActivity = new Intent(context, KTodoWidgetService.class);
			intentOpenActivity.setAction("kid.ktodo.ACTION_OPEN_ACTIVITY");
			intentOpenActivity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

			Intent intentWidgetConfig = new Intent(context, KTodoWidgetService.class);
			intentWidgetConfig.setAction("kid.ktodo.ACTION_WIDGET_CONFIG");
			intentWidgetConfig.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

			Intent intentUpdate = new Intent();
			intentUpdate.setAction("kid.ktodo.ACTION_UPDATE");
			intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

			// The widget id is the request code because PendingIntent matching ignores extras.
			// With a shared request code, all widgets using the same action would share one
			// PendingIntent carrying the first widget's id.
			PendingIntent pendingIntentOpenActivity = PendingIntent.getService(context,widgetId,intentOpenActivity,0);
			PendingIntent pendingIntentWidgetConfig = PendingIntent.getService(context,widgetId,intentWidgetConfig,0);

			views.setOnClickPendingIntent(R.id.layout_todo, pendingIntentOpenActivity);
			views.setOnClickPendingIntent(R.id.img_widget_config, pendingIntentWidgetConfig);

		}
		catch(Exception e) {

		}
	}

	/**
	 * [機能]Main Activityを起動する
	 *
	 */
	synchronized public void goMainActivity(Context context,int appWidgetId) {
		try {

			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// NEW_TASK is needed to start an activity from a non-activity context such as the
			// application context passed in by onStartCommand.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		catch (Exception e) {

			// If the launch throws, a short toast with the error string is shown instead.
			Toast.makeText(
				this,
				getResources().getString(R.string.str_error),
				Toast.LENGTH_SHORT
			).show();
		}
	}

	/**
	 * [機能]ウィジェット設定Activityを起動する
	 *
	 */
	synchronized public void goWidgetConfigActivity(Context context,int appWidgetId) {
		try {

			Intent intent = new Intent(context, WidgetConfigActivity.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Same launch pattern as goMainActivity, aimed at the configuration screen for this
			// widget id.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		catch (Exception e) {

			Toast.makeText(
				this,
				getResources().getString(R.string.str_error),
				Toast.LENGTH_SHORT
			).show();
		}
	}

}
