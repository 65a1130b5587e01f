/*
 * Shows one ad area in a fragment, served by a nend banner, a row of nend icon views, or a Google
 * AdMob banner. onCreateView binds views in findView, which picks a nend type at random, attaches
 * callbacks in setListener and starts loading in init, where a non-"ja" language switches to
 * Google. Any nend failure callback calls setGoogleAdmob, which makes Google the type for the rest
 * of the fragment's life. onResume and onPause resume and pause whichever source is active, and
 * onDestroy detaches callbacks before releasing the views. mAdmobInf gates almost every step.
 */
package jp.norleren.android.ktodo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;


import jp.norleren.android.common.fragment.BaseFragment;
import jp.norleren.android.common.utils.CommonEdit;
import jp.norleren.android.common.utils.CommonUtility;
import jp.norleren.android.ktodo.R;

import net.nend.android.NendAdIconLoader;
import net.nend.android.NendAdIconView;
import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;
import net.nend.android.NendIconError;

public class AdmobFragment extends BaseFragment{
	//------------------------------------------------------------------------------------------
	// 定数定義
	//------------------------------------------------------------------------------------------
	public static final int ADMOB_INF_OFF = 0;
	/**
	 * With OFF, setListener, clearListener, stopAdView, setAdView, destroyAdView and setColor
	 * return at once, and visibleAdmobFeild hides the field.
	 */
	public static final int ADMOB_INF_ON = 1;

	/**
	 * Values held in mAdmobType. findView picks one of the two nend types, and init or any nend
	 * failure replaces it with GOOGLE.
	 */
	public static final int ADMOB_TYPE_NEND_VIEW = 1;
	public static final int ADMOB_TYPE_NEND_ICON = 2;
	public static final int ADMOB_TYPE_GOOGLE = 3;
	
	// nendアイコン広告用のキー
	private static final String NEND_ICON_APP_KEY = "YOUR_NEND_API_KEY";
	private static final int NEND_ICON_SPOT_ID = 107752;
	
	private AdView mAdView = null;
	private ViewGroup mLayoutAdmob = null;
	private NendAdView mNendAdView = null;

	private ViewGroup mLayoutAdmobFeild = null;
	
	private NendAdIconLoader mNendIconLoader = null;
	private ViewGroup mLayoutNendIconView = null;
	/**
	 * Holds one view id per icon slot. mNendIconView is sized from this array, so the two always
	 * have the same length.
	 */
	private int[] mNendIconIds = {
			R.id.nend_icon_1,
			R.id.nend_icon_2,
			R.id.nend_icon_3,
			R.id.nend_icon_4,
			R.id.nend_icon_5,
	};
	private NendAdIconView[] mNendIconView = new NendAdIconView[mNendIconIds.length];
	
	/**
	 * This is only a starting value; findView overwrites it on each onCreateView.
	 */
	private int mAdmobType = ADMOB_TYPE_NEND_ICON;
	private int mAdmobInf = ADMOB_INF_ON;
	
	//====================================================================
	// Override
	//====================================================================
	
   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set before setListener and init, which both check it.
		mAdmobInf = ADMOB_INF_ON;
		View v = inflater.inflate(R.layout.admob, container, false);
		// Order matters: findView creates the loader or banner that setListener attaches callbacks
		// to, and init starts loading only once those callbacks are in place.
		findView(v);
		setListener();
		init();
        return v;
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
		try{
			// This runs on every resume, so for the Google type each resume issues a fresh ad
			// request through setAdView.
			setColor();
			setAdView();
		}catch(Exception ex){
			log("Err","onResume" + ex.toString()); 
			ToastShow(R.string.str_error_admob);
		}
    }

    @Override
    public void onPause() {
        super.onPause();
		try{
			// Pauses both nend sources while the fragment is not in the foreground; setAdView
			// resumes only the active one.
			stopAdView();
		}catch(Exception ex){
			log("Err","onPause" + ex.toString());
			ToastShow(R.string.str_error_admob);
		}
		
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
		try{
			clearListener();
			// destroyAdView nulls the loader, banner and AdView in its finally block, so later ad
			// calls find nothing to act on.
			destroyAdView();
			CommonUtility.unbindDrawables(mLayoutAdmobFeild);
			if(mNendIconView != null){
				for(NendAdIconView niv : mNendIconView){
				}
			}
			mNendIconLoader = null;
			
		}catch(Exception ex){
			log("Err","onDestroy" + ex.toString());
			ToastShow(R.string.str_error_admob);
		}
    }

    //====================================================================
	// Method
	//====================================================================
	
    @Override
	public void findView(View parentView){
		super.findView(parentView);
		try{
			// レイアウト
			mLayoutAdmobFeild = (ViewGroup) parentView.findViewById(R.id.layout_admob_feild);
			mLayoutAdmob = (ViewGroup) parentView.findViewById(R.id.layout_admob);
			
			// 乱数で広告種別を決定
			int tmpNo = CommonEdit.getRandam(0,7);
			
			if(tmpNo <= 3 ){
				mAdmobType = AdmobFragment.ADMOB_TYPE_NEND_ICON;
			}else{
				mAdmobType = AdmobFragment.ADMOB_TYPE_NEND_VIEW;
			}
			
			if(mAdmobType == AdmobFragment.ADMOB_TYPE_NEND_ICON){
				// The loader is built with the application context rather than the activity.
				Context context = getActivity().getApplicationContext() ;
				mNendIconLoader = new NendAdIconLoader(context, NEND_ICON_SPOT_ID, NEND_ICON_APP_KEY);
		    	// AdをLoadするレイアウトを取得
		    	//nendアイコン用
	        	mLayoutNendIconView = (ViewGroup) parentView.findViewById(R.id.layout_nend_icon);
	        	// アイコンView設定
	        	for(int i = 0; i < mNendIconIds.length; i++){
	    			// A slot is registered with the loader only if its id was found in the layout.
	    			// A missing view leaves that slot null and skips it.
	    			if(mNendIconView != null && mNendIconView.length > i){
	    				mNendIconView[i] = (NendAdIconView) parentView.findViewById(mNendIconIds[i]);
	    			}
	    			if(mNendIconView[i] != null){
		    			mNendIconLoader.addIconView(mNendIconView[i]);
	    			}
	        	}
				
			}else{
				// On the banner path no loader is created, so setListener wires only the banner
				// and init loads only the banner.
				mNendAdView = (NendAdView) parentView.findViewById(R.id.nend_ad_view);
			}

		}catch(Exception ex){
			
		}
	}
   	
    @Override
	public void setListener(){
		super.setListener();
		if(mAdmobInf == ADMOB_INF_OFF){
			return;
		}
		try{
			
    		if(mNendIconLoader != null){
		    		// The switch has only a default branch, so any received icon hides the AdMob
		    		// layout and shows the icon row.
		    		mNendIconLoader.setOnReceiveLisner(new NendAdIconLoader.OnReceiveListner(){
					
					@Override
					public void onReceiveAd(NendAdIconView adIconView) {
						switch(adIconView.getId()){
		    			default:
	    					if(mLayoutAdmob != null){
	    						mLayoutAdmob.setVisibility(View.GONE);
	    					}
	    					if(mLayoutNendIconView != null){
	    						mLayoutNendIconView.setVisibility(View.VISIBLE);
	    					}
		    				break;
		    			}
					}
		    		});
		    		
		    		mNendIconLoader.setOnClickListner(new NendAdIconLoader.OnClickListner() {
						
						@Override
						public void onClick(NendAdIconView arg0) {
						}
					});
		    		// Fallback: a failed icon load switches to Google and pauses the loader so it
		    		// stops fetching.
		    		mNendIconLoader.setOnFailedListner(new NendAdIconLoader.OnFailedListner(){
	
						@Override
						public void onFailedToReceiveAd(NendIconError arg0) {
							
							setGoogleAdmob();
							
							if(mNendIconLoader != null){
								mNendIconLoader.pause();
							}
							if(mLayoutNendIconView != null){
								mLayoutNendIconView.setVisibility(View.GONE);
							}
							
						}
		    		
		    		});
	    		}
    		if(mNendAdView != null){
    			// These banner callbacks mirror the icon ones: a success hides the AdMob layout,
    			// and a failure falls back to Google and pauses and hides the banner.
    			mNendAdView.setListener(new NendAdListener(){
					
					@Override
					public void onFailedToReceiveAd(NendAdView view) {
						try{
							setGoogleAdmob();
							if(mNendAdView != null){
								mNendAdView.pause();
								mNendAdView.setVisibility(View.GONE);
							}
						}catch(Exception ex){
							;
						}
					}
					
					@Override
					public void onReceiveAd(NendAdView view) {
						try{
							if(mLayoutAdmob != null){
								mLayoutAdmob.setVisibility(View.GONE);
							}
							if(mNendAdView != null){
								mNendAdView.setVisibility(View.VISIBLE);
							}
						}catch(Exception ex){
							;
						}
					}
					
					@Override
					public void onClick(NendAdView arg0) {
						
					}
	
					// Only the listed error kinds fall back to Google when the screen is
					// dismissed; any other error leaves the banner as it is.
					@Override
					public void onDismissScreen(NendAdView adView) {
						try{
							NendAdView.NendError nErr = adView.getNendError();
							switch(nErr){
							case AD_SIZE_TOO_LARGE:
							case INVALID_RESPONSE_TYPE:
							case FAILED_AD_REQUEST:
							case FAILED_AD_DOWNLOAD:
							case AD_SIZE_DIFFERENCES:
								setGoogleAdmob();
								if(mNendAdView != null){
									mNendAdView.pause();
									mNendAdView.setVisibility(View.GONE);
								}
								break;
							default:
								break;
							}
						}catch(Exception ex){
							;
						}
						
					}
				});
    		}
		}catch(OutOfMemoryError ome){
			ToastShow(R.string.str_error_admob);
		}catch(Exception ex){
			log("Err","setListener" + ex.toString());
			ToastShow(R.string.str_error_admob);
		}
	}
	/**
	 * Replacing each callback with null drops the anonymous listeners, which hold a reference to
	 * this fragment.
	 */
	@Override
	public void clearListener(){
		super.clearListener();
		if(mAdmobInf == ADMOB_INF_OFF){
			return;
		}
		try{
			if(mNendAdView != null){
				mNendAdView.setListener(null);
			}
			if(mNendIconLoader != null){
				mNendIconLoader.setOnReceiveLisner(null);
				mNendIconLoader.setOnClickListner(null);
				mNendIconLoader.setOnFailedListner(null);
			}
		}catch(Exception ex){
			log("Err","clearListener" + ex.toString());
			ToastShow(R.string.str_error_admob);
		}
	}

    @Override
	public void init(){
		super.init();
		
		try {
			// A language resource other than "ja" overrides the random nend choice before anything
			// loads.
			if (!ts(R.string.language_type).equals("ja")) {
				mAdmobType = ADMOB_TYPE_GOOGLE;
			}
			
			if(mAdmobType == ADMOB_TYPE_NEND_VIEW){
				if(mNendAdView != null){
					mNendAdView.setVisibility(View.VISIBLE);
					mNendAdView.loadAd();
				}
			}else if(mAdmobType == ADMOB_TYPE_NEND_ICON){
				if(mNendIconLoader != null){
					mNendIconLoader.loadAd();
				}
			}else{
				setGoogleAdmob();
			}
			
		}catch(OutOfMemoryError ome){
			ToastShow(R.string.str_error_admob);
		}catch(Exception ex){
			log("Err","onResume" + ex.toString());
			ToastShow(R.string.str_error_admob);
		}
	}

    /**
     * With OFF the field is always hidden; otherwise visibleFlg chooses between VISIBLE and GONE.
     */
    public void visibleAdmobFeild(boolean visibleFlg) throws Exception{
    	if(mLayoutAdmobFeild != null){
    		if(mAdmobInf == ADMOB_INF_OFF){
    			mLayoutAdmobFeild.setVisibility(View.GONE);
    		}else{
	    		if(visibleFlg){
	    			mLayoutAdmobFeild.setVisibility(View.VISIBLE);
	    		}else{
					mLayoutAdmobFeild.setVisibility(View.GONE);
	    		}
    		}
    	}
    }
	
   public void stopAdView() throws Exception{
		if(mAdmobInf == ADMOB_INF_OFF){
			return;
		}

	   if(mNendAdView != null){
			mNendAdView.pause();
		}
		if(mNendIconLoader != null){
			mNendIconLoader.pause();
		}
    }
   
    /**
     * Resumes only the active type. Failures are rethrown, with an OutOfMemoryError turned into a
     * plain Exception, so onResume's catch logs them and shows the toast.
     */
    public void setAdView() throws Exception{
		if(mAdmobInf == ADMOB_INF_OFF){
			return;
		}
		try{
			if(mAdmobType == ADMOB_TYPE_NEND_VIEW){
				if(mNendAdView != null){
					mNendAdView.setVisibility(View.VISIBLE);
					mNendAdView.resume();
				}
			}else if(mAdmobType == ADMOB_TYPE_NEND_ICON){
	    		if(mNendIconLoader != null){
	    			mNendIconLoader.resume();
	    		}
				
			}else{
				setGoogleAdmob();
			}
		}catch(OutOfMemoryError ome){
			throw new Exception("OutOfMemoryError");
		}catch(Exception ex){
	    	throw ex;
	    }
    }
    
    /**
     * Called from init, from every onResume for the Google type, and from nend failure callbacks.
     * Each call makes Google the ad type, issues a fresh ad request and hides both nend views.
     */
    public void setGoogleAdmob(){
		// The type is set first, so later resumes take the Google branch even if the rest of this
		// method throws.
		mAdmobType = ADMOB_TYPE_GOOGLE;
		try{
			if(mLayoutAdmob != null){
				mLayoutAdmob.setVisibility(View.VISIBLE);
			}
			// The AdView is created once and inserted at index 0 of mLayoutAdmob. Later calls
			// reuse it and only request a new ad.
			if(mAdView == null){
				mAdView = new AdView(
						getActivity(),
						AdSize.BANNER,
						ts(R.string.admob_publisher_id));
				mLayoutAdmob.addView(mAdView, 0);
			}
			if(mAdView != null){
				AdRequest adr = new AdRequest();
				mAdView.loadAd(adr);
			}
			if(mLayoutNendIconView != null){
				mLayoutNendIconView.setVisibility(View.GONE);
			}
			if(mNendAdView != null){
				mNendAdView.setVisibility(View.GONE);
			}
		}catch(Exception ex){
			;
		}
    }
    
    public void destroyAdView() throws Exception{
		if(mAdmobInf == ADMOB_INF_OFF){
			return;
		}
	    try{
			if(mAdView != null){
				CommonUtility.unbindDrawables(mAdView);
				mAdView.removeAllViews();
				mAdView.destroy();
			}
			if(mLayoutAdmob != null){
				CommonUtility.unbindDrawables(mLayoutAdmob);
			}
	    }catch(OutOfMemoryError ome){
	    	;
	    }catch(Exception ex){
	    	ToastShow(R.string.str_error_admob);
	    }finally{
			// These fields are cleared even when unbinding fails, so no later call can reach the
			// destroyed ad views.
			mNendAdView = null;
			mAdView = null;
			mNendIconLoader = null;
		}
	}

	@Override
	public void setColor(){
		if(mAdmobInf == ADMOB_INF_OFF){
			return;
		}
	}

}
