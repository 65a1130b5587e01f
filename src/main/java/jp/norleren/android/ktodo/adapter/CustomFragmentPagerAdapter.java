package jp.norleren.android.ktodo.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.norleren.android.common.activity.BaseActivity;
import jp.norleren.android.common.fragment.BaseFragment;
import jp.norleren.android.ktodo.R;
import jp.norleren.android.ktodo.entity.PrefData;
import jp.norleren.android.ktodo.fragment.FuncDateTodoFragment;
import jp.norleren.android.ktodo.fragment.FuncTodoCalendarFragment;
import jp.norleren.android.ktodo.fragment.FuncTodoQuizFragment;

public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {

	
	public static final int POSITION_QUIZ = 0;
	public static final int POSITION_ALL = 1;
	public static final int POSITION_CALENDAR = 2;
	
	private List<String> titleList = new ArrayList<String>();
    private List<BaseFragment> mFragmentList = null;
    
	/**
	 * Held weakly, so updateTitle does nothing once the activity has been collected.
	 */
	private WeakReference<BaseActivity> mParent = null;

    public CustomFragmentPagerAdapter(BaseActivity activity, FragmentManager fm) {
        super(fm);
        String langStr = activity.ts(R.string.language_type);
        
        mParent = new WeakReference<BaseActivity>(activity);
        
        if(mFragmentList == null) {
            mFragmentList = new ArrayList<BaseFragment>();
        }
        
    
    	if(titleList == null) {
    		titleList = new ArrayList<String>();
    	}
    	titleList.clear();
		
		String tmpStr = null;
		
		// クイズのタブは日本語の場合のみ
		if(langStr.equals("ja")) {
			tmpStr = activity.ts(R.string.str_todo_quiz);
			titleList.add(tmpStr);
		}
		
		tmpStr = activity.ts(R.string.str_todo_list);
		titleList.add(tmpStr);

		tmpStr = activity.ts(R.string.str_calendar);
		titleList.add(tmpStr);
    	
    	// One null placeholder per title keeps getCount equal to the tab count and lets getItem
    	// fill slots by index.
    	for(int i = 0; i < titleList.size(); i++) {
    		mFragmentList.add(null);
    	}

    }
    
    @Override
    public Fragment getItem(int position) {
    	BaseFragment fragment = null;
    	
    	// With two titles (no quiz), position 0 matches POSITION_ALL-1 and position 1 matches
    	// POSITION_CALENDAR-1; the quiz check becomes -1 and never matches.
    	int hoseiCount = 0;
    	
    	// クイズのタブが無い場合は位置を1つずらす
    	if(titleList != null && titleList.size() == 2) {
    		hoseiCount = -1;
    	}

		// Positions past the slot list, or any position after dataClear, return null.
		if(mFragmentList != null && mFragmentList.size() > position) {
	    	fragment = mFragmentList.get(position);
	    	
	    	if(fragment == null) {
				// 未生成の場合は新規作成する
				
		    	if(position == CustomFragmentPagerAdapter.POSITION_QUIZ + hoseiCount) {
		    		// Quiz

					fragment = new FuncTodoQuizFragment();
					Bundle bundle = new Bundle();
					fragment.setBundleData(bundle);
		    	} else if(position == CustomFragmentPagerAdapter.POSITION_ALL + hoseiCount) {
		    		// TODO一覧

					fragment = new FuncDateTodoFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("key_date_type", 1);
					fragment.setBundleData(bundle);
		    	} else if(position == CustomFragmentPagerAdapter.POSITION_CALENDAR + hoseiCount) {
		    		// カレンダー

					fragment = new FuncTodoCalendarFragment();
					Bundle bundle = new Bundle();
					// Truncates the current time to the first day of this month at 00:00:00.000 in
					// the default time zone; a time on the 17th at 15:42 becomes the 1st at
					// midnight.
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(System.currentTimeMillis());
					cal.set(Calendar.DAY_OF_MONTH, 1);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
	            	
					bundle.putLong("key_calendar_month", cal.getTimeInMillis());
					fragment.setBundleData(bundle);
		    	}
				
				// If caching the fragment throws, null is returned instead of an uncached
				// fragment.
				try {
					mFragmentList.set(position, fragment);
				} catch(Exception e) {
					fragment = null;
				}
	    	}
		}
		
        return fragment;
    }

    @Override
    public int getCount() {
		return mFragmentList == null ? 0 : mFragmentList.size();
    }
    
    
	/**
	 * Reloads each title from resources into its existing slot; the language is not re-checked, so
	 * the number of tabs stays as the constructor set it.
	 */
	public void updateTitle() {
		if(mParent != null) {
			BaseActivity activity = mParent.get();
			if(activity != null) {
				PrefData prefData = (PrefData)(activity.getApplicationContext());
				
		    	int hoseiCount = 0;
		    	
		    	if(titleList != null && titleList.size() == 2) {
		    		hoseiCount = -1;
		    	}

		    	for(int i = 0; i < titleList.size(); i++) {
		    		
		    		if(i == CustomFragmentPagerAdapter.POSITION_QUIZ + hoseiCount) {
		    			String tmpStr = activity.ts(R.string.str_todo_quiz);
		    			
		        		titleList.set(i, tmpStr);
		    		}
		    		if(i == CustomFragmentPagerAdapter.POSITION_ALL + hoseiCount) {
		    			String tmpStr = activity.ts(R.string.str_todo_list);
		        		titleList.set(i, tmpStr);
		    		}
		    		if(i == CustomFragmentPagerAdapter.POSITION_CALENDAR + hoseiCount) {
		    			String tmpStr = activity.ts(R.string.str_calendar);
		        		titleList.set(i, tmpStr);
		    		}
		    	}
			}
		}
	}

    @Override
    public CharSequence getPageTitle(int position) {
    	String title = null;
		if(titleList == null) {
			title = "--";
		} else {
			if(titleList.size() > position) {
				title = titleList.get(position);
		        }
		    if(title == null || title.length() == 0) {
		    	title = "--";
		    }
		}
		return title;
    }
    
    /**
     * Emptying the slot list makes getCount return 0, but both lists stay non-null.
     */
    public void clearItem() {
		if(titleList != null) {
			titleList.clear();
		}
		if(mFragmentList != null) {
			mFragmentList.clear();
		}
    }
    public BaseFragment getFragment(int position) {
    	return (mFragmentList != null && mFragmentList.size() > position) ? mFragmentList.get(position) : null;
    }
    
    
    /**
     * Nulls the lists and the parent after clearing them; later calls to updateTitle, getItem,
     * getCount and getPageTitle handle the nulls.
     */
    public void dataClear(FragmentManager fm) throws Exception {
    	try {
    		this.clearItem();
    		

    		mParent = null;

    		mFragmentList = null;
    		titleList = null;
		} catch(Exception e) {
			throw e;
		}
    }
       
    
	@Override
	public void notifyDataSetChanged() {
		updateTitle();
		
		if(mFragmentList != null) {
	    	for(int i = 0; i < mFragmentList.size(); i++) {
	    		BaseFragment fragment = mFragmentList.get(i);
	    		if(fragment != null) {
		    		fragment.onResume();
	    		}
	    	}
		}
		
		super.notifyDataSetChanged();
	}
}
