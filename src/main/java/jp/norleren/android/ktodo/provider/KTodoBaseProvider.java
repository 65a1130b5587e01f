/*
 * Shared widget-provider behaviour that each size-specific subclass inherits; it turns widget
 * lifecycle broadcasts into requests to KTodoWidgetService. onReceive lets the framework route the
 * broadcast to onUpdate, and onUpdate then sends one ACTION_DISPLAY_UPDATE per widget id. An
 * update intent that carries a single id also gets ACTION_UPDATE. onDeleted clears each widget's
 * stored preferences, and subclasses call stopAllService once no widget of any size remains.
 */
package jp.norleren.android.ktodo.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import jp.norleren.android.ktodo.entity.PrefData;
import jp.norleren.android.ktodo.service.KTodoWidgetService;
import jp.norleren.android.ktodo.utils.KEditWidget;

public class KTodoBaseProvider extends AppWidgetProvider {
	PrefData mPrefData = null;
	/**
	 * Size numbers of the subclasses: 2 is 2x1, 1 is 2x2, 5 is 2x3, 3 is 4x1, 4 is 4x2, 6 is 4x3
	 * and 7 is the calendar 4x3. Each subclass's onDisabled walks this list and skips its own
	 * number.
	 */
	int[] mWidgets = {2,1,5,3,4,6,7};

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}


	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	    super.onUpdate(context, appWidgetManager, appWidgetIds);
		try{
	        if(appWidgetIds!=null){ //ウィジェットが存在するとき
	        	for(int id : appWidgetIds) {
	        		init(context, id);
	        	}
	        }
		} catch (Exception e) {
			Toast.makeText(context, "Err(onUpdate)"
					,Toast.LENGTH_SHORT).show();
		}
	}




	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive routes the standard widget actions to onUpdate, onDeleted, onEnabled and
		// onDisabled before the extra check below runs.
		super.onReceive(context, intent);
		if(context==null) return;
		String action = null;
		if(intent!=null) action = intent.getAction();

		if(action!=null) {
			if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
				if(intent!=null) {
					// super has already passed any id array to onUpdate. This branch additionally
					// sends ACTION_UPDATE only when a single id is present.
					int wid = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
					if (wid != AppWidgetManager.INVALID_APPWIDGET_ID) {
						startService(context, wid, "kid.ktodo.ACTION_UPDATE");
					}
				}
			}
		}
	}




	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		try {
			if(appWidgetIds!=null) {
				for (int id : appWidgetIds) {
					// An exception here ends the loop and is discarded, so any ids after the
					// failing one are not processed.
					KEditWidget.deleteWidgetPref(context, id);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	/**
	 * Called once per id from onUpdate to ask the service to redraw that widget.
	 */
	private void init(Context context, int widgetId) {
	    try {
	    	startService(context, widgetId, "kid.ktodo.ACTION_DISPLAY_UPDATE");
	    } catch (Exception e) {}
	}

	/**
	 * Starts the service through an explicit intent on the application context, carrying the
	 * action and the widget id. A null context or action returns at once, and any exception is
	 * discarded.
	 */
	private void startService(Context context, int wid, String action) {
		if(context==null) return;
		if(action==null) return;

		try {
            // インテント生成
            Intent intent = new Intent(context.getApplicationContext(), KTodoWidgetService.class);

            // サービス起動
            intent.setAction(action);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid);
            context.getApplicationContext().startService(intent);
	    } catch (Exception e) {}
	}

	// サービスの停止
	protected void stopService(Context context, int wid, String action) {
		if(context==null) return;
		if(action==null) return;

		try {
            Intent intent = new Intent(context.getApplicationContext(), KTodoWidgetService.class);
            intent.setAction(action);
	    	// stopAllService passes INVALID_APPWIDGET_ID, so its stop intents carry no id extra.
	    	if(wid!=AppWidgetManager.INVALID_APPWIDGET_ID) {
	            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid);
	    	}

	    	// サービス終了
            context.getApplicationContext().stopService(intent);
	    } catch (Exception e) {}

	}

	/**
	 * Sends one stop request per known action string, none of them with a widget id.
	 */
	public void stopAllService(Context context) {
    	try {
    		// すべてのアクションのサービスを停止する
            stopService(context, AppWidgetManager.INVALID_APPWIDGET_ID, "kid.ktodo.ACTION_UPDATE");
            stopService(context, AppWidgetManager.INVALID_APPWIDGET_ID, "kid.ktodo.ACTION_ALL_UPDATE");
            stopService(context, AppWidgetManager.INVALID_APPWIDGET_ID, "kid.ktodo.ACTION_DISPLAY_UPDATE");
            stopService(context, AppWidgetManager.INVALID_APPWIDGET_ID, "kid.ktodo.ACTION_OPEN_ACTIVITY");
            stopService(context, AppWidgetManager.INVALID_APPWIDGET_ID, "kid.ktodo.ACTION_WIDGET_CONFIG");
    	} catch (Exception e) {}
	}

	/**
	 * This version returns null; the subclasses that override it query AppWidgetManager for the
	 * ids bound to their own class.
	 */
	public int[] getWidgetIds(Context context) {
		return null;
	}

}
