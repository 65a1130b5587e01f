package jp.norleren.android.ktodo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import jp.norleren.android.ktodo.consts.KConsts;
import jp.norleren.android.ktodo.service.KTodoWidgetService;
import jp.norleren.android.ktodo.utils.KEdit;
import jp.norleren.android.ktodo.utils.KEditDbTodo;
import jp.norleren.android.ktodo.utils.KEditWidget;

public class KTodoReceiver extends BroadcastReceiver 
{
    public void onReceive(Context context, Intent intent)
    {
    	try
    	{
    		if((context != null) && (intent != null))
    		{
    			context.getApplicationContext();
    			String sAction = intent.getAction();
    			if(sAction != null)
    			{
    				boolean actionNotificationFlg = false;
    				// Scans every notification action without breaking early. The flag ends true
    				// if the incoming action matches any one of them.
    				for(int i = 0; i < KConsts.ACTION_TODO_NOTIFICATION.length; i++)
    				{
    					if(sAction.equals(KConsts.ACTION_TODO_NOTIFICATION[i]) == true)
    					{
    						actionNotificationFlg = true;
    					}
    				}
    				if(sAction.equals(Intent.ACTION_BOOT_COMPLETED) == true)
    				{
    					batchTime(context);
    					KEdit.setAlarmService(context, "kid.ktodo.ACTION_BATCH_TIME_0");
    					for(int i = 0; i < KConsts.ACTION_TODO_NOTIFICATION.length; i++)
    					{
	    					KEdit.setAlarmService(context, KConsts.ACTION_TODO_NOTIFICATION[i]);
	    				}
    				}
    				// This starts a new if chain, not an else. A boot action also reaches here and
    				// then matches none of the branches below.
    				if(sAction.equals(Intent.ACTION_PACKAGE_REPLACED) == true)
    				{
                        String dataString = intent.getDataString();
                        // Replacements of other packages are ignored. Only this app's own data
                        // string triggers the refresh and re-registration.
                        if((dataString != null) && (dataString.equals("package:jp.norleren.android.ktodo")) == true) 
                        {
                        	// アップデート完了．
                    		updateWidget(context);
        					
        					// バッチ処理，通知アラームの再登録．
        					KEdit.setAlarmService(context, "kid.ktodo.ACTION_BATCH_TIME_0");
        					for(int i = 0; i < KConsts.ACTION_TODO_NOTIFICATION.length; i++)
        					{
    	    					KEdit.setAlarmService(context, KConsts.ACTION_TODO_NOTIFICATION[i]);
    	    				}
                        }
    				}
    				else if(sAction.equals("kid.ktodo.ACTION_BATCH_TIME_0") == true)
    				{
    					batchTime(context);
    					KEdit.setAlarmService(context, "kid.ktodo.ACTION_BATCH_TIME_0");
    				}
    				else if(actionNotificationFlg == true)
    				{
						// The action string itself selects which notification to show and which
						// alarm to register again.
						KEdit.setTodoNotification(context, sAction);
						
						KEdit.setAlarmService(context, sAction);
    				}
    			}
    		}
    	}
    	catch(OutOfMemoryError oe)
    	{
    	}
    	catch(Exception e)
    	{
    	}
	}
	
	public void batchTime(Context context)
	{
    	try
	    {
    		// The batch runs off the main thread, so onReceive returns before processBatch
    		// completes.
    		UpdateTask task = new UpdateTask(context);
	        task.execute();
		}
		catch(OutOfMemoryError oe)
    	{
    	}
    	catch(Exception e)
    	{
    	}
	}
	
    private class UpdateTask extends AsyncTask<String, Void, Integer> 
	{
	    private static final int PROCESS_NG = 0;
	    private static final int PROCESS_OK = 1;
	    /**
	     * The weak reference keeps the task from holding the context alive. If it has been
	     * collected, the batch is skipped.
	     */
	    private WeakReference<Context> mContext;

	    public UpdateTask(Context context)
	    {
	        mContext = new WeakReference<Context>(context);
	    }
	
	    @Override
	    protected void onPreExecute()
	    {
	    	super.onPreExecute();
	    }
	
	    @Override
	    protected Integer doInBackground(String... document) 
	    {
    		int iRet;
        	try
    		{
		    	if(mContext == null)
	        	{return PROCESS_NG;} 
	        	Context tempContext = mContext.get();
	        	if(tempContext == null)
	        	{return PROCESS_NG;} 
	        	
	        	KEditDbTodo.processBatch(tempContext);
	    		
	    		iRet = PROCESS_OK;
	    	}
	    	catch(OutOfMemoryError oe)
    		{
    			iRet = PROCESS_NG;
    		}
	    	catch(Exception e)
    		{
    			iRet = PROCESS_NG;
    		}
        	
            // onPostExecute ignores this result, so the widget refresh is attempted whether the
            // batch succeeded or failed.
            return iRet;
	    }
	    
	    @Override
	    protected void onPostExecute(Integer iRet) 
	    {
	    	super.onPostExecute(iRet);

	    	try
	    	{
	        	if(mContext == null)    		
	        		{return;} 
	    		
	        	Context tempContext = mContext.get();
		        if(tempContext == null)    		
		        	{return;} 
		        
		        updateWidget(tempContext);
	        }
	    	catch(Exception e)
	    	{
	    	}
			finally
			{
				// Runs on every exit path, dropping the reference once the refresh attempt is
				// done.
				mContext = null;
			}
	    }
	
	    @Override
	    protected void onCancelled() 
	    {
	    	mContext = null;
	    }
	}
	
	public void updateWidget(Context context)
	{
		try
		{
			// Avoids starting the service when no widget is placed.
			if((context != null) && (KEditWidget.checkWidgetExist(context) == true))
			{
				// ウィジェットが存在する時のみ．
				Intent updateIntent = new Intent(context, KTodoWidgetService.class);
				updateIntent.setAction("kid.ktodo.ACTION_ALL_UPDATE");
				context.startService(updateIntent);
			}
		}
		catch(OutOfMemoryError oe)
    	{
    	}
    	catch(Exception e)
    	{
    	}
	}
}
