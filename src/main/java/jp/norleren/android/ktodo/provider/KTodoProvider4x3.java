/*
 * Widget provider for the 4x3 layout, which uses size number 6. Each update stamps that number
 * into pref_key_widget_size_no for every id before the base onUpdate requests display refreshes.
 * getWidgetIds returns the ids bound to this class, or null if the lookup fails. onDisabled stops
 * the shared service unless a widget of one of the other size numbers is still present.
 */
package jp.norleren.android.ktodo.provider;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.Toast;

import jp.norleren.android.ktodo.utils.KEditWidget;

/**
 * 4x3 サイズのウィジェット用 Provider
 */
public class KTodoProvider4x3 extends KTodoBaseProvider{
	final int mWidgetSize = 6;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        if(appWidgetIds!=null){ //ウィジェットが存在するとき
        	try {
	        	for(int id : appWidgetIds) {
	        		KEditWidget.updateWidgetPref(context, id, "pref_key_widget_size_no", mWidgetSize);
	        	}
			} catch (Exception e) {
				Toast.makeText(context, "Err(onUpdate)"
						,Toast.LENGTH_SHORT).show();
			}
        }
	    super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public int[] getWidgetIds(Context context) {
		int[] appWidgetIds = null;

		try {
	        ComponentName thisWidget = new ComponentName(context, KTodoProvider4x3.class);
	        appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget);
		} catch (Exception e) {}
		return appWidgetIds;
	}


	@Override
	public void onDisabled(Context context) {
    	try {
		    // すべてのウィジェットが削除状態にあるならServiceを停止する
	    	boolean flg = false;
	    	for(int i=0; i < mWidgets.length; i++) {
	    		if(mWidgets[i] == mWidgetSize) continue;
	    		// インストールされているサイズのウィジェットが存在する限りは停止しない
	    		if(KEditWidget.checkWidgetExist(context, mWidgets[i])) {
	    			flg = true;
	    			break;
	    		}
	    	}

	    	if(flg==false) {
	    		stopAllService(context);
	    	}
    	} catch (Exception e) {}

    	super.onDisabled(context);
	}

}
