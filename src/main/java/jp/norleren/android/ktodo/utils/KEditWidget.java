/*
 * Static helpers for the app's home-screen widgets: they check whether any widget from the app's
 * providers is placed, read and write per-widget settings, and turn stored colour numbers into
 * color resource ids. Each widget's settings live in their own private SharedPreferences file
 * named "Widget_" plus the widget id. The colour getters read their numbers through
 * getWidgetPrefData, so they reflect whatever updateWidgetPref last committed for that id, and
 * after deleteWidgetPref they fall back to their defaults. The preference readers and writers are
 * static synchronized, so they share one lock on the class, and every method catches Exception and
 * returns a default or does nothing.
 */
package jp.norleren.android.ktodo.utils;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import jp.norleren.android.ktodo.R;
import jp.norleren.android.ktodo.provider.KTodoProvider2x1;
import jp.norleren.android.ktodo.provider.KTodoProvider2x2;
import jp.norleren.android.ktodo.provider.KTodoProvider2x3;
import jp.norleren.android.ktodo.provider.KTodoProvider4x1;
import jp.norleren.android.ktodo.provider.KTodoProvider4x2;
import jp.norleren.android.ktodo.provider.KTodoProvider4x3;
import jp.norleren.android.ktodo.provider.KTodoProviderCal4x3;

public class KEditWidget {

	/**
	 * ウィジェットが存在するか確認する
	 * @param context
	 * @param widgetSize
	 * @return
	 */
	public static boolean checkWidgetExist(Context context, int widgetSize) {
		// Stays false unless the chosen provider reports at least one placed widget id.
		boolean ret = false;
		try {
			
			// A null context gives false straight away, before getApplicationContext is reached.
			if(context == null) {
				return false;
			}
			// Both the ComponentName and the AppWidgetManager below are built from this
			// application context.
			Context appContext = context.getApplicationContext();
			ComponentName componentNameProvider = null;
	        // The size codes do not follow the grid order: 1 is 2x2, 2 is 2x1, 3 is 4x1, 4 is 4x2,
	        // 5 is 2x3, 6 is 4x3 and 7 is the calendar 4x3. Any other code, such as 0 or 8, leaves
	        // the provider null, so no lookup runs and the result is false.
	        if (widgetSize == 2){
	            componentNameProvider = new ComponentName(appContext, KTodoProvider2x1.class);          
	        } else if (widgetSize == 1){
	            componentNameProvider = new ComponentName(appContext, KTodoProvider2x2.class);
	        } else if (widgetSize == 5){
	            componentNameProvider = new ComponentName(appContext, KTodoProvider2x3.class);
	        } else if (widgetSize == 3){
	            componentNameProvider = new ComponentName(appContext, KTodoProvider4x1.class);
	        } else if (widgetSize == 4){
	            componentNameProvider = new ComponentName(appContext, KTodoProvider4x2.class);
	        } else if (widgetSize == 6){
	            componentNameProvider = new ComponentName(appContext, KTodoProvider4x3.class);
	        } else if (widgetSize == 7){
	            componentNameProvider = new ComponentName(appContext, KTodoProviderCal4x3.class);
	        }
	        int[] appWidgetIds = null;
	        if(componentNameProvider != null) {
	            // getAppWidgetIds returns the ids currently bound to this one provider.
	            appWidgetIds = AppWidgetManager.getInstance(appContext).getAppWidgetIds(componentNameProvider);
	        }
	        // An empty id array means no instance of that provider is on the home screen.
	        if(appWidgetIds != null && appWidgetIds.length > 0 ) {
	        	ret = true;
	        }
		} catch (Exception e) {
			// A failure while asking the widget manager is reported as "no widget".
			ret = false;
		}
		
		return ret;
	}

	/**
	 * ウィジェットが存在するか確認する
	 * @param context
	 * @return
	 */
	public static boolean checkWidgetExist(Context context) {
		// This overload ignores size and returns true as soon as any of the seven providers has a
		// placed widget.
		boolean ret = false;
		try {
			
			if(context == null) {
				return false;
			}
			Context appContext = context.getApplicationContext();
	        // The array order only sets the order of the queries, and the loop stops at the first
	        // provider that has a widget.
	        ComponentName[] componentNameProviders = {
	        		new ComponentName(appContext, KTodoProvider2x1.class), 
		            new ComponentName(appContext, KTodoProvider2x2.class),
		            new ComponentName(appContext, KTodoProvider2x3.class),
		            new ComponentName(appContext, KTodoProvider4x1.class),
		            new ComponentName(appContext, KTodoProvider4x2.class),
		            new ComponentName(appContext, KTodoProvider4x3.class),
		            new ComponentName(appContext, KTodoProviderCal4x3.class)     
	        };

	        if(componentNameProviders != null) {
		        for (int i = 0, length = componentNameProviders.length; i != length; i++) {
		        	ComponentName componentNameProvider = componentNameProviders[i];
			        if(componentNameProvider != null) {
			            // The manager is fetched again for each provider, and a provider with no
			            // ids lets the loop go on to the next one.
			            int[] appWidgetIds = AppWidgetManager.getInstance(appContext).getAppWidgetIds(componentNameProvider);
			            if(appWidgetIds != null && appWidgetIds.length > 0) {
			            	ret = true;
			            	break;
			            }
			        }
	        	}
	        }
		} catch (Exception e) {
			// An exception can only occur before a match has set ret, because the loop breaks
			// right after setting it, so it gives false.
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * ウィジェットの設定データ（String）を取得する
	 * @param context
	 * @param widgetId
	 * @param prefKey
	 * @param defaultDataStr
	 * @return
	 */
	public static synchronized String getWidgetPrefData(Context context, int widgetId, String prefKey, String defaultDataStr){
		// The caller's default is returned whenever the lookup throws, for example when context is
		// null.
		String returnValue = defaultDataStr;
		try {
			// Widget id 42 reads the file "Widget_42", so widgets never share keys even when the
			// key names are the same.
			SharedPreferences pref = context.getSharedPreferences("Widget_" + widgetId, Context.MODE_PRIVATE);
			// SharedPreferences throws ClassCastException when the key holds a non-String value,
			// which is caught here, so a key written with the int overload reads as the default.
			returnValue = pref.getString(prefKey, defaultDataStr);
		} catch (Exception e) {
		}

		return returnValue;
	}
	
	/**
	 * ウィジェットの設定データ（int）を取得する、存在しない場合には初期値を用いる
	 * @param context
	 * @param widgetId
	 * @param prefKey
	 * @param defaultDataInt
	 * @return
	 */
	public static synchronized int getWidgetPrefData(Context context, int widgetId, String prefKey, int defaultDataInt){
		// Same lookup as the String overload, but a key stored as a String gives defaultDataInt
		// through the caught ClassCastException.
		int returnValue = defaultDataInt;
		try{
			SharedPreferences pref = context.getSharedPreferences("Widget_" + widgetId, Context.MODE_PRIVATE);
			returnValue = pref.getInt(prefKey, defaultDataInt);
		} catch (Exception e) {
		}

		return returnValue;
	}

	/**
	 * ウィジェットの設定データ（String）を更新する
	 * @param context
	 * @param widgetId
	 * @param prefKey
	 * @param strData
	 */
    public static synchronized void updateWidgetPref(Context context, int widgetId, String prefKey, String strData) {
	// If anything throws, nothing is written and the caller is not told.
	try{
	    SharedPreferences pref = context.getSharedPreferences("Widget_" + widgetId, Context.MODE_PRIVATE);
	    if (pref != null){
	    	SharedPreferences.Editor editor = pref.edit();
	    	editor.putString(prefKey, strData);
	    	// commit writes to storage synchronously before returning, and its boolean result is
	    	// not checked.
	    	editor.commit();
	    }
	} catch (Exception e) {
	}
    }

	/**
	 * ウィジェットの設定データ（int）を更新する
	 * @param context
	 * @param widgetId
	 * @param prefKey
	 * @param iData
	 */
    public static synchronized void updateWidgetPref(Context context, int widgetId, String prefKey, int iData) {
	try{
	    // Uses the same per-widget file as the readers, so a value stored with putInt is read back
	    // only by the int getter.
	    SharedPreferences pref = context.getSharedPreferences("Widget_" + widgetId, Context.MODE_PRIVATE);
	    if (pref != null){
	    	SharedPreferences.Editor editor = pref.edit();
	    	editor.putInt(prefKey, iData);
	    	editor.commit();
	    }
	} catch (Exception e) {
	}
    }


	/**
	 * 指定したウィジェットの設定データを削除する
	 * @param context
	 * @param widgetId
	 */
    public static synchronized void deleteWidgetPref(Context context, int widgetId) {
	try{
	    // clear removes every key in this widget's file, so each colour getter afterwards returns
	    // its own default, while the files of other widget ids are not touched.
	    SharedPreferences pref = context.getSharedPreferences("Widget_" + widgetId, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = pref.edit();
	    editor.clear();
	    editor.commit();
	} catch (Exception e) {
	}
    }

	/**
	 * ウィジェットの背景色に対するテキスト色のid（設定画面から変更可能な背景色のみ）
	 * @param context
	 * @param appWidgetId
	 * @return
	 */
    public static int getWidgetBackgroundText(Context context, int appWidgetId) {
    	
    	// Any colour number outside 101 to 104 and 201 to 204, including the unset default 0 and
    	// 999, keeps this text colour.
    	int ret = R.color.background_widget_text_color_etc;
    	
    	try {
	       	// Reads the same key as getWidgetBackground, so the text colour follows the chosen
	       	// background: the 101 to 104 group gets white text and the 201 to 204 group gets gray.
	       	int widgetBackgroundColorNo = getWidgetPrefData(context, appWidgetId, "pref_key_widget_background_color_no", 0);

	       	if(widgetBackgroundColorNo == 101) {
	    		ret = R.color.background_widget_text_color_white;
	    	} else if(widgetBackgroundColorNo == 102) {
	    		ret = R.color.background_widget_text_color_white;
	    	} else if(widgetBackgroundColorNo == 103) {
	    		ret = R.color.background_widget_text_color_white;
	    	} else if(widgetBackgroundColorNo == 104) {
	    		ret = R.color.background_widget_text_color_white;
	    	} else if(widgetBackgroundColorNo == 201) {
	    		ret = R.color.background_widget_text_color_gray;
	    	} else if(widgetBackgroundColorNo == 202) {
	    		ret = R.color.background_widget_text_color_gray;
	    	} else if(widgetBackgroundColorNo == 203) {
	    		ret = R.color.background_widget_text_color_gray;
	    	} else if(widgetBackgroundColorNo == 204) {
	    		ret = R.color.background_widget_text_color_gray;
	    	}
    	} catch (Exception e) {
    		ret = R.color.background_widget_contents_white;
		}
    	
    	return ret;
	}

	/**
	 * ウィジェットの背景色ID
	 * @param context
	 * @param appWidgetId
	 * @return
	 */
    public static int getWidgetBackground(Context context, int appWidgetId) {
    	// An unknown colour number keeps white for both.
    	int ret = R.color.background_widget_contents_white;
    	
    	
    	// Both variants start as white, so a number with no branch below falls through to white
    	// whatever the alpha setting.
    	int colorId = R.color.background_widget_contents_white;
    	int noAlphaColorId = R.color.background_widget_contents_white_no_alpha;
    	
    	try {
	       	// An alpha setting of exactly 1 selects the no_alpha variant, and any other value,
	       	// including the unset default 0, selects the normal one.
	       	int widgetBackgroundAlphaNo = getWidgetPrefData(context, appWidgetId, "pref_key_widget_background_alpha", 0);
	       	int widgetBackgroundColorNo = getWidgetPrefData(context, appWidgetId, "pref_key_widget_background_color_no", 0);

	       	// Numbers 0 to 10 form the base palette, 101 to 104 and 201 to 204 form two further
	       	// sets, and 999 selects none; each branch sets a matching pair of normal and no_alpha
	       	// resources.
	       	if(widgetBackgroundColorNo == 0) {
	    		colorId = R.color.background_widget_contents_white;
	    		noAlphaColorId = R.color.background_widget_contents_white_no_alpha;
	    	} else if(widgetBackgroundColorNo == 1) {
	    		colorId = R.color.background_widget_contents_blue;
	    		noAlphaColorId = R.color.background_widget_contents_blue_no_alpha;
	    	} else if(widgetBackgroundColorNo == 2) {
	    		colorId = R.color.background_widget_contents_pink;
	    		noAlphaColorId = R.color.background_widget_contents_pink_no_alpha;
	    	} else if(widgetBackgroundColorNo == 3) {
	    		colorId = R.color.background_widget_contents_green;
	    		noAlphaColorId = R.color.background_widget_contents_green_no_alpha;
	    	} else if(widgetBackgroundColorNo == 4) {
	    		colorId = R.color.background_widget_contents_gray;
	    		noAlphaColorId = R.color.background_widget_contents_gray_no_alpha;
	    	} else if(widgetBackgroundColorNo == 5) {
	    		colorId = R.color.background_widget_contents_yellow;
	    		noAlphaColorId = R.color.background_widget_contents_yellow_no_alpha;
	    	} else if(widgetBackgroundColorNo == 6) {
	    		colorId = R.color.background_widget_contents_orange;
	    		noAlphaColorId = R.color.background_widget_contents_orange_no_alpha;
	    	} else if(widgetBackgroundColorNo == 7) {
	    		colorId = R.color.background_widget_contents_red;
	    		noAlphaColorId = R.color.background_widget_contents_red_no_alpha;
	    	} else if(widgetBackgroundColorNo == 8) {
	    		colorId = R.color.background_widget_contents_purple;
	    		noAlphaColorId = R.color.background_widget_contents_purple_no_alpha;
	    	} else if(widgetBackgroundColorNo == 9) {
	    		colorId = R.color.background_widget_contents_brown;
	    		noAlphaColorId = R.color.background_widget_contents_brown_no_alpha;
	    	} else if(widgetBackgroundColorNo == 10) {
	    		colorId = R.color.background_widget_contents_navy;
	    		noAlphaColorId = R.color.background_widget_contents_navy_no_alpha;
	    	} else if(widgetBackgroundColorNo == 101) {
	    		colorId = R.color.background_widget_contents_blue2;
	    		noAlphaColorId = R.color.background_widget_contents_blue2_no_alpha;
	    	} else if(widgetBackgroundColorNo == 102) {
	    		colorId = R.color.background_widget_contents_pink2;
	    		noAlphaColorId = R.color.background_widget_contents_pink2_no_alpha;
	    	} else if(widgetBackgroundColorNo == 103) {
	    		colorId = R.color.background_widget_contents_green2;
	    		noAlphaColorId = R.color.background_widget_contents_green2_no_alpha;
	    	} else if(widgetBackgroundColorNo == 104) {
	    		colorId = R.color.background_widget_contents_gray2;
	    		noAlphaColorId = R.color.background_widget_contents_gray2_no_alpha;
	    	} else if(widgetBackgroundColorNo == 201) {
	    		colorId = R.color.background_widget_contents_blue3;
	    		noAlphaColorId = R.color.background_widget_contents_blue3_no_alpha;
	    	} else if(widgetBackgroundColorNo == 202) {
	    		colorId = R.color.background_widget_contents_pink3;
	    		noAlphaColorId = R.color.background_widget_contents_pink3_no_alpha;
	    	} else if(widgetBackgroundColorNo == 203) {
	    		colorId = R.color.background_widget_contents_green3;
	    		noAlphaColorId = R.color.background_widget_contents_green3_no_alpha;
	    	} else if(widgetBackgroundColorNo == 204) {
	    		colorId = R.color.background_widget_contents_gray3;
	    		noAlphaColorId = R.color.background_widget_contents_gray3_no_alpha;
	    	} else if(widgetBackgroundColorNo == 999) {
	    		// Both variants are the same resource here, so the alpha setting makes no
	    		// difference for 999.
	    		colorId = R.color.background_widget_contents_none;
	    		noAlphaColorId = R.color.background_widget_contents_none;
	    	}

	       	// For example, colour number 3 with alpha 1 returns green_no_alpha, and with alpha 0
	       	// it returns green.
	       	if(1 == widgetBackgroundAlphaNo) {
	    		ret = noAlphaColorId;
	    	} else {
	    		ret = colorId;
	    	}
    	} catch (Exception e) {
		}
    	
    	// If a read throws, ret still holds the white resource set at the top.
    	return ret;
	}


	/**
	 * ウィジェットの線色ID
	 * @param context
	 * @param appWidgetId
	 * @return
	 */
    public static int getWidgetLineColorId(Context context, int appWidgetId) {
    	
    	// Blue is both the result for an unset key, whose default number is 1, and for any number
    	// outside 1 to 10.
    	int ret = R.color.background_line_blue;
    	
    	try {
        	// getCalendarTitleBackground reads this same key, so the lines and the calendar title
        	// change colour together.
        	int widgetlineColorNo = getWidgetPrefData(context, appWidgetId, "pref_key_widget_line_color_no", 1);
        	
	    	if(widgetlineColorNo == 1) {
	    		ret = R.color.background_line_blue;
	    	} else if(widgetlineColorNo == 2) {
	    		ret = R.color.background_line_pink;
	    	} else if(widgetlineColorNo == 3) {
	    		ret = R.color.background_line_green;
	    	} else if(widgetlineColorNo == 4) {
	    		ret = R.color.background_line_gray;
	    	} else if(widgetlineColorNo == 5) {
	    		ret = R.color.background_line_yellow;
	    	} else if(widgetlineColorNo == 6) {
	    		ret = R.color.background_line_orange;
	    	} else if(widgetlineColorNo == 7) {
	    		ret = R.color.background_line_red;
	    	} else if(widgetlineColorNo == 8) {
	    		ret = R.color.background_line_purple;
	    	} else if(widgetlineColorNo == 9) {
	    		ret = R.color.background_line_brown;
	    	} else if(widgetlineColorNo == 10) {
	    		ret = R.color.background_line_navy;
	    	}
    	} catch (Exception e) {
    		
    	}
    	
    	
    	return ret;
	}


	/**
	 * ウィジェットの文字色ID
	 * @param context
	 * @param appWidgetId
	 * @return
	 */
    public static int getWidgetTextColor(Context context, int appWidgetId) {
    	
    	// Only 1 gives white; 0, an unset key and any other number give black.
    	int ret = R.color.black;
    	
    	try {
	    	int widgetTextColorNo = getWidgetPrefData(context, appWidgetId, "pref_key_widget_text_color_no", 0);
	        
	    	if(widgetTextColorNo == 0) {
	    		ret = R.color.black;
	    	} else if(widgetTextColorNo == 1) {
	    		ret = R.color.white;
	    	}
    	} catch (Exception e) {
    		
    	}
    	
    	
    	return ret;
	}

	/**
	 * カレンダータイトルタイルのバックグラウンドカラー
	 * @param context
	 * @param appWidgetId
	 * @return
	 */
    public static int getCalendarTitleBackground(Context context, int appWidgetId) {
    	
    	// Blue matches line colour 1, the default when nothing is stored, and also stays for any
    	// number outside 1 to 10.
    	int ret = R.color.btn_blue_off_gradient_start_color;
    	
    	try {
    		// The title tile has no setting of its own and reuses the line colour number; for
    		// example, 7 gives a red line and the red gradient start colour here.
    		int widgetlineColorNo = getWidgetPrefData(context, appWidgetId, "pref_key_widget_line_color_no", 1);
    		
    		if(widgetlineColorNo == 1) {
    			ret = R.color.btn_blue_off_gradient_start_color;
    		} else if(widgetlineColorNo == 2) {
    			ret = R.color.btn_pink_off_gradient_start_color;
    		} else if(widgetlineColorNo == 3) {
    			ret = R.color.btn_green_off_gradient_start_color;
    		} else if(widgetlineColorNo == 4) {
	    		ret = R.color.btn_gray_off_gradient_start_color;
	    	} else if(widgetlineColorNo == 5) {
	    		ret = R.color.btn_yellow_off_gradient_start_color;
	    	} else if(widgetlineColorNo == 6) {
	    		ret = R.color.btn_orange_off_gradient_start_color;
	    	} else if(widgetlineColorNo == 7) {
	    		ret = R.color.btn_red_off_gradient_start_color;
	    	} else if(widgetlineColorNo == 8) {
	    		ret = R.color.btn_purple_off_gradient_start_color;
	    	} else if(widgetlineColorNo == 9) {
	    		ret = R.color.btn_brown_off_gradient_start_color;
	    	} else if(widgetlineColorNo == 10) {
	    		ret = R.color.btn_navy_off_gradient_start_color;
	    	}
    	} catch (Exception e) {
    		
    	}
    	
    	
    	return ret;
	}
}
