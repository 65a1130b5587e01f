package jp.norleren.android.ktodo.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

import jp.norleren.android.common.activity.BaseActivity;
import jp.norleren.android.common.fragment.BaseFragment;
import jp.norleren.android.common.mng.ImageManager;
import jp.norleren.android.common.utils.ApplicationUtils;
import jp.norleren.android.common.utils.CommonEdit;
import jp.norleren.android.common.utils.CommonUtility;
import jp.norleren.android.common.utils.ImageUtils;
import jp.norleren.android.ktodo.R;
import jp.norleren.android.ktodo.entity.db.HandMemoData;
import jp.norleren.android.ktodo.entity.db.ImageMemoData;
import jp.norleren.android.ktodo.entity.db.TodoData;
import jp.norleren.android.ktodo.utils.KEdit;
import jp.norleren.android.ktodo.utils.KEditColor;
import jp.norleren.android.ktodo.utils.KEditDbTodo;
import jp.norleren.android.ktodo.view.KTodoPenView;

/**
 * findView, setListener, init and setColor override BaseFragment hooks, and this class calls them
 * itself in a fixed order from onCreateView and onResume. Most view accesses first check for null,
 * so a layout without a given id leaves that part undrawn.
 */
public class FuncTodoConfirmFragment extends BaseFragment {
	
	public static final String TAG = "FuncTodoConfirmFragment";
	
	private ViewGroup mLayoutRoot = null;
	private ViewGroup mLayoutTodo = null;
	
	private ViewGroup mLayoutLineTitle = null;
	private ViewGroup mLayoutLineType = null;
	private ViewGroup mLayoutLineEtc = null;
	private ViewGroup mLayoutTodoColor = null;
	
	private Button mBtnEdit = null;
	private Button mBtnDelete = null;
	private Button mBtnShare = null;
	
	private Button mBtnEditStatusCompletion = null;
	private Button mBtnEditStatusCancel = null;
	private Button mBtnEditStatusNone = null;
	
	/**
	 * Three hand memo slots. Index i of each of these arrays refers to the same slot, and slot i
	 * shows entry i of the record's hand memo list.
	 */
	private KTodoPenView[] mConfPenHandMemos = new KTodoPenView[3];
	private ImageView[] mConfImgHandMemos = new ImageView[3];
	private ViewGroup[] mConfLayoutHandMemos = new ViewGroup[3];
	
	/**
	 * findView loops over the length of each id array and writes the view array at the same index,
	 * so no id array may be longer than its view array.
	 */
	private int[] mConfPenViewIds = { R.id.pen_view_confirm_hand_memo_1,
									  R.id.pen_view_confirm_hand_memo_2,
									  R.id.pen_view_confirm_hand_memo_3};
	
	private int[] mConfImgHandMemoIds = { R.id.img_view_confirm_hand_memo_1,
					  				  	  R.id.img_view_confirm_hand_memo_2,
					  				  	  R.id.img_view_confirm_hand_memo_3};
	
	private int[] mConfLayoutHandMemoIds = { R.id.layout_confirm_hand_memo_1,
									  		 R.id.layout_confirm_hand_memo_2,
									  		 R.id.layout_confirm_hand_memo_3};
	
	private ImageView mImgPic = null;
	private ImageView mImgIcon = null;
	private ImageView mImgStampStatus = null;
	
	private TextView mTextTitleTitle = null;
	private TextView mTextTitleType = null;
	private TextView mTextTitleDate = null;
	private TextView mTextTitleTime = null;
	private TextView mTextTitlePeriodFrom = null;
	private TextView mTextTitlePeriodTo = null;
	private TextView mTextTitleDayOfWeek = null;
	
	private TextView mTextTodoTitle = null;
	private TextView mTextTodoContent = null;
	private TextView mTextTodoType = null;
	private TextView mTextTodoDate = null;
	private TextView mTextTodoTimeFrom = null;
	private TextView mTextTodoTimeTo = null;
	private TextView mTextTodoPeriodFrom = null;
	private TextView mTextTodoPeriodTo = null;
	private TextView mTextTodoDayOfWeek = null;
	
	private ViewGroup mLayoutTodoType = null;
	private ViewGroup mLayoutTodoDate = null;
	private ViewGroup mLayoutTodoTime = null;
	private ViewGroup mLayoutTodoPeriodFrom = null;
	private ViewGroup mLayoutTodoPeriodTo = null;
	private ViewGroup mLayoutTodoDayOfWeek = null;
	
	/**
	 * Id string read from the arguments under "key_todo_id". It stays null when no bundle arrives
	 * and becomes "" when the value is not an int; onResume treats both as an error and loads
	 * nothing.
	 */
	private String mTodoId = null;
	/**
	 * Created by initTodoData, filled by copyTodoData from the task, changed by the status buttons
	 * and read by updateUI, setType and makeShareText; onDestroy clears and drops it.
	 */
	private TodoData mTodoData = null;
	/**
	 * The loader tied to this fragment, or null. startTodoTask replaces it and stopTodoTask
	 * cancels and drops it.
	 */
	private TodoTask mTodoTask = null;
	
	/**
	 * Stamp animation, loaded on first use in updateUI and dropped in onPause, so it is loaded
	 * again after the next resume.
	 */
	private Animation mScaleAnime = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// setBundleData sets mTodoId and resets the record before any view exists. findView must
    	// run before setListener because the listeners are attached to the buttons it finds, and
    	// init then resets the pen views and the record.
    	View view = inflater.inflate(R.layout.func_todo_confirm, container, false);
    	Bundle bundle = getArguments();
    	
    	setBundleData(bundle);
    	
    	findView(view);
    	setListener();
    	init();
		return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
    	super.onResume();
    	// Each resume first redraws from mTodoData without animation, which on the first show is
    	// the record as reset by init, and then reloads it from the database; the task redraws
    	// again when it finishes. Any failure, including a missing activity, ends in an error
    	// toast.
    	try {
	    	Context context = getActivity().getApplicationContext();
	    	
	    	CommonUtility.hideKeyboard(context, mLayoutRoot);
	    	
	    	setColor();
	    	setFontSize();
	    	
	    	setHeaderText(ts(R.string.str_func_title_todo_confirm));
	    	updateUI(false);
	    	
	    	// An id that is null or "" (no bundle, or a value rejected by setBundleData) gets an
	    	// error toast instead of a load.
	    	if (mTodoId != null && mTodoId.length() != 0) {
	    		// TodoデータをDBより読み込み
	    		startTodoTask();
	    	} else {
	    		ToastShow(R.string.str_error);
	    	}
    	} catch (Exception e) {
    		log(TAG, e.toString());
    		ToastShow(R.string.str_error);
    	}
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	try {
    		// Cancelling here means a load still running at pause never reaches onPostExecute;
    		// AsyncTask calls onCancelled instead, which does not redraw, and the next onResume
    		// starts a new task.
    		mScaleAnime = null;
    		
	    	stopTodoTask();
    	} catch (Exception e) {
    		log(TAG, e.toString());
    		ToastShow(R.string.str_error);
    	}
    }
    
    public void clearView() {
    	try {
			// The root is handed to unbindDrawables before the references are dropped. Only the
			// slots of the three memo arrays are emptied; the arrays keep their length so findView
			// can fill them again.
			CommonUtility.unbindDrawables(mLayoutRoot);
			
			mLayoutTodo = null;
			mLayoutRoot = null;
			
			mLayoutLineTitle = null;
			mLayoutLineType = null;
			mLayoutLineEtc = null;
			mLayoutTodoColor = null;
			
			if (mConfPenHandMemos != null) {
				for (int i = 0; i < mConfPenHandMemos.length; i++) {
					mConfPenHandMemos[i] = null;
				}
			}
			
			if (mConfImgHandMemos != null) {
				for (int i = 0; i < mConfImgHandMemos.length; i++) {
					mConfImgHandMemos[i] = null;
				}
			}
			
			if (mConfLayoutHandMemos != null) {
				for (int i = 0; i < mConfLayoutHandMemos.length; i++) {
					mConfLayoutHandMemos[i] = null;
				}
			}
			
			mBtnEdit = null;
			mBtnDelete = null;
			mBtnShare = null;
			
			mBtnEditStatusCompletion = null;
			mBtnEditStatusCancel = null;
			mBtnEditStatusNone = null;
			
			mImgPic = null;
			mImgIcon = null;
			mImgStampStatus = null;
			
			mTextTitleTitle = null;
			mTextTitleType = null;
			mTextTitleDate = null;
			mTextTitleTime = null;
			mTextTitlePeriodFrom = null;
			mTextTitlePeriodTo = null;
			mTextTitleDayOfWeek = null;
			
			mTextTodoTitle = null;
			mTextTodoContent = null;
			mTextTodoType = null;
			mTextTodoDate = null;
			mTextTodoTimeFrom = null;
			mTextTodoTimeTo = null;
			mTextTodoPeriodFrom = null;
			mTextTodoPeriodTo = null;
			mTextTodoDayOfWeek = null;
			
			mLayoutTodoType = null;
			mLayoutTodoDate = null;
			mLayoutTodoTime = null;
			mLayoutTodoPeriodFrom = null;
			mLayoutTodoPeriodTo = null;
			mLayoutTodoDayOfWeek = null;
			
			mScaleAnime = null;
    	} catch (Exception e) {
        	log(TAG, e.toString());
    		ToastShow(R.string.str_error);
    	}
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
			// Listeners are removed before clearView nulls the buttons, because clearListener can
			// only reach buttons that are still referenced.
			clearListener();

	    	clearView();
		} catch (Exception e) {
			log(TAG, e.toString());
			ToastShow(R.string.str_error);
		}
    }    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            clearListener();
            
	    	clearView();
	    	
	    	if (mTodoData != null) {
	    		mTodoData.clear();
	    	}
	    	
	    	mTodoData = null;
		} catch (Exception e) {
			log(TAG, e.toString());
			ToastShow(R.string.str_error);
		}
    }

    @Override
    public void findView(View view) {
        // Each lookup is cast to its expected type. A view of another type throws
        // ClassCastException, which is caught: the toast shows the exception text and the fields
        // after it stay unset.
        super.findView(view);
        
        try {
        	mLayoutLineTitle = (ViewGroup)view.findViewById(R.id.layout_line_title);
        	mLayoutLineType = (ViewGroup)view.findViewById(R.id.layout_line_type);
        	mLayoutLineEtc = (ViewGroup)view.findViewById(R.id.layout_line_etc);
        	mLayoutTodoColor = (ViewGroup)view.findViewById(R.id.layout_todo_color);
        	
            for (int i=0; i<mConfPenViewIds.length; i++) {
            	mConfPenHandMemos[i] = (KTodoPenView)view.findViewById(mConfPenViewIds[i]);
            }
            
            for (int i=0; i<mConfImgHandMemoIds.length; i++) {
            	mConfImgHandMemos[i] = (ImageView)view.findViewById(mConfImgHandMemoIds[i]);
            }
            
            for (int i=0; i<mConfLayoutHandMemoIds.length; i++) {
            	mConfLayoutHandMemos[i] = (ViewGroup)view.findViewById(mConfLayoutHandMemoIds[i]);
            }            
            
        	mTextTitleTitle = (TextView)view.findViewById(R.id.text_title_title);
        	mTextTitleType = (TextView)view.findViewById(R.id.text_title_type);
        	mTextTitleDate = (TextView)view.findViewById(R.id.text_title_date);
        	mTextTitleTime = (TextView)view.findViewById(R.id.text_title_time);
        	mTextTitlePeriodFrom = (TextView)view.findViewById(R.id.text_title_period_from);
        	mTextTitlePeriodTo = (TextView)view.findViewById(R.id.text_title_period_to);
        	mTextTitleDayOfWeek = (TextView)view.findViewById(R.id.text_title_day_of_week);
            
        	mLayoutRoot = (ViewGroup)view.findViewById(R.id.layout_root);
        	mLayoutTodo = (ViewGroup)view.findViewById(R.id.layout_todo);
        	
            mTextTodoTitle = (TextView)view.findViewById(R.id.text_todo_title);
            mTextTodoContent = (TextView)view.findViewById(R.id.text_todo_content);
            mTextTodoType = (TextView)view.findViewById(R.id.text_todo_type);
            mTextTodoDate = (TextView)view.findViewById(R.id.text_todo_date);
            mTextTodoPeriodFrom = (TextView)view.findViewById(R.id.text_todo_period_from);
            mTextTodoPeriodTo = (TextView)view.findViewById(R.id.text_todo_period_to);
            mTextTodoDayOfWeek = (TextView)view.findViewById(R.id.text_todo_day_of_week);
            mTextTodoTimeFrom = (TextView)view.findViewById(R.id.text_todo_time_from);
            mTextTodoTimeTo = (TextView)view.findViewById(R.id.text_todo_time_to);
            mLayoutTodoType = (ViewGroup)view.findViewById(R.id.layout_type);
            mLayoutTodoDate = (ViewGroup)view.findViewById(R.id.layout_date);
            mLayoutTodoTime = (ViewGroup)view.findViewById(R.id.layout_time);
            mLayoutTodoPeriodFrom = (ViewGroup)view.findViewById(R.id.layout_period_from);
            mLayoutTodoPeriodTo = (ViewGroup)view.findViewById(R.id.layout_period_to);
            mLayoutTodoDayOfWeek = (ViewGroup)view.findViewById(R.id.layout_day_of_week);
            
            mImgPic = (ImageView)view.findViewById(R.id.img_pic);
            mImgIcon = (ImageView)view.findViewById(R.id.img_todo_icon);
            mImgStampStatus = (ImageView)view.findViewById(R.id.img_stamp_status);
            
            mBtnEdit = (Button)view.findViewById(R.id.btn_edit);
            mBtnDelete = (Button)view.findViewById(R.id.btn_delete);
            mBtnShare = (Button)view.findViewById(R.id.btn_share);
            
            mBtnEditStatusCompletion = (Button)view.findViewById(R.id.btn_edit_status_completion);
            mBtnEditStatusCancel = (Button)view.findViewById(R.id.btn_edit_status_cancel);
            mBtnEditStatusNone = (Button)view.findViewById(R.id.btn_edit_status_none);        
        } catch (Exception e) {
            log(TAG, e.toString());
            ToastShow(ts(R.string.str_error) + ":" + e.toString());
        }
	}

    @Override
	public void setBundleData(Bundle bundle) {
    	if (bundle != null) {
	    	try {
	    		initTodoData();
	    		
			    mTodoId = bundle.getString("key_todo_id");

			    // The parse result is thrown away; only the exception matters. "12" passes, while
			    // "12a", or "3000000000", which is beyond int range, throws NumberFormatException
			    // and the catch sets mTodoId to "".
			    if (mTodoId != null && mTodoId.length() != 0) {
			    	// 数値であることの確認
			    	Integer.parseInt(mTodoId);
			    }
	    	} catch (Exception e) {
	    		// Any failure here, including one from initTodoData, leaves "" rather than null;
	    		// onResume treats both as a missing id.
	    		mTodoId = "";
	    	}
    	}
	}
    
    @Override
    public void setListener() {
        super.setListener();
        try {
        	// Completion stores status 9, which updateUI draws as the done stamp with animation.
        	// The database is written before mTodoData, so when updateStatus throws, the record
        	// and screen keep the old status and only a toast appears. A tap while the status is
        	// already 9 does nothing.
        	if (mBtnEditStatusCompletion != null) {
        		mBtnEditStatusCompletion.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View view) {
				    	try {
				    		if (mTodoData != null && mTodoData.getStatus() != 9) {
						    	Context context = getActivity().getApplicationContext();
				    			// The database row is chosen by the record's own id, not by
				    			// mTodoId.
				    			int nTodoId = mTodoData.getId();
				    			
				    			KEditDbTodo.updateStatus(context, nTodoId, 9);
				    			mTodoData.setStatus(9);
				    			
				    			updateUI(true);
				    		}
				    	} catch (Exception e) {
				    		ToastShow(R.string.str_error);
				    	}
				    }
			    });
        	}
        	
        	// Cancel stores status 10, which updateUI draws as the cancel stamp with animation,
        	// with the same write order and the same no-op on a repeated tap as completion.
        	if (mBtnEditStatusCancel != null) {
        		mBtnEditStatusCancel.setOnClickListener(new View.OnClickListener() {
			       	@Override
				    public void onClick(View view) {
			       		try {
				       		if (mTodoData != null && mTodoData.getStatus() != 10) {
						    	Context context = getActivity().getApplicationContext();		       				
				       			int nTodoId = mTodoData.getId();

				       			KEditDbTodo.updateStatus(context, nTodoId, 10);
				       			mTodoData.setStatus(10);
				       			
				       			updateUI(true);
				       		}
				    	} catch (Exception e) {
				    		ToastShow(R.string.str_error);
				    	}				    	
				    }
			    });
        	}
        	
        	// Clearing stores status 0. updateUI is called without animation; for status 0 it
        	// shows the space drawable and would not animate anyway.
        	if (mBtnEditStatusNone != null) {
        		mBtnEditStatusNone.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View view) {
				    	try {
				    		if (mTodoData != null && mTodoData.getStatus() != 0) {
						    	Context context = getActivity().getApplicationContext();				    			
				    			int nTodoId = mTodoData.getId();
				    			
				    			KEditDbTodo.updateStatus(context, nTodoId, 0);
				    			mTodoData.setStatus(0);
				    			
				    			updateUI(false);
				    		}
				    	} catch (Exception e) {
				    		ToastShow(R.string.str_error);
				    	}
				    }
			    });        		
        	}
        	
        	if (mBtnEdit != null) {
        		mBtnEdit.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View view) {
				    	try {
				    		// The edit screen is reached through BaseActivity.process with code 2,
				    		// with the id under the same "key_todo_id" key this fragment reads.
				    		// Any exception here is dropped silently.
				    		if (mTodoId != null && mTodoId.length() > 0) {
				    			BaseActivity activity = (BaseActivity)getActivity();
				    			
				    			Bundle bundle = new Bundle();
				    			bundle.putString("key_todo_id", mTodoId);
				    			
				    			activity.process(2, bundle);
				    		}
				    	} catch (Exception e) {
				    	}
				    }
			    });
        	}
        	
        	if (mBtnDelete != null) {
        		mBtnDelete.setOnClickListener(new View.OnClickListener() {
			       	@Override
				    public void onClick(View view) {
			       		try {
				       		// Only opens the confirmation dialog; the row is deleted by the
				       		// dialog's yes button.
				       		if (mTodoId != null && mTodoId.length() > 0) {
				       			ShowDialogDeleteConfirm();
				       		}
				    	} catch (Exception e) {
				    	}				    	
				    }
			    });
        	}
        	
        	if (mBtnShare != null) {
        		mBtnShare.setOnClickListener(new View.OnClickListener() {
			       	@Override
				    public void onClick(View view) {
			       		try {
			       			showShareDialog();
				    	} catch (Exception e) {
				    	}				    	
				    }
			    });        		
        	}
        	
        } catch (Exception e) {
        	log(TAG, e.toString());
    		ToastShow(R.string.str_error);
        }
    }
    
    @Override
    public void clearListener() {
        super.clearListener();
        try {
        	// Every button is checked for null, so when onDestroy calls this after onDestroyView
        	// has run clearView, no listener is touched.
        	if (mBtnEditStatusCompletion != null) {
        		mBtnEditStatusCompletion.setOnClickListener(null);
        	}
        	
        	if (mBtnEditStatusCancel != null) {
	        	mBtnEditStatusCancel.setOnClickListener(null);
        	}
        	
        	if (mBtnEditStatusNone != null) {
	        	mBtnEditStatusNone.setOnClickListener(null);        		
        	}
        	
        	if (mBtnEdit != null) {
        		mBtnEdit.setOnClickListener(null);
        	}
        	
        	if (mBtnDelete != null) {
        		mBtnDelete.setOnClickListener(null);
        	}
        	
        	if (mBtnShare != null) {
        		mBtnShare.setOnClickListener(null);
        	}
        } catch (Exception e) {
        	log(TAG, e.toString());
    		ToastShow(R.string.str_error);
        }
    }
    
    @Override
    public void init() {
    	super.init();
    	try {
	    	// setWriteFlg(false) is passed to each pen view that findView found; a slot whose id
	    	// is missing from the layout is skipped.
	    	if (mConfPenHandMemos != null) {
		    	for (int i=0; i<mConfPenHandMemos.length; i++) {
		    		if (mConfPenHandMemos[i] != null) {
			    		mConfPenHandMemos[i].setWriteFlg(false);
		    		}
		    	}
	    	}
	    	
	    	// The record is reset a second time after setBundleData, which also makes sure it
	    	// exists when no bundle was passed.
	    	initTodoData();
    	} catch (Exception e) {
    		log(TAG, e.toString());
    		ToastShow(R.string.str_error);
    	}
    }
	
    public void initTodoData() {
    	// An existing instance is kept and re-initialised, so copyTodoData and the task always
    	// write into the same object.
    	if (mTodoData == null) {
    		mTodoData = TodoData.getInstance();
    	}
    	
    	mTodoData.init();
    }
    
	/**
	 * Runs on the main thread from onPostExecute. Resetting and then copying into the existing
	 * object keeps the listeners and updateUI reading the same instance.
	 */
	public void copyTodoData(final TodoData data) {
		initTodoData();
		mTodoData.copy(data);
	}

    /**
     * Synchronized on the fragment. Values from mTodoData are copied into locals with defaults of
     * "" and 0, so a null record draws an empty title, hidden content and status 0. The whole body
     * sits in one try with an empty catch, so an exception stops the redraw part way with no
     * message and later sections keep their old state.
     */
    public synchronized void updateUI(boolean animationFlg) {
        try {
        	Context context = getActivity().getApplicationContext();
        	Resources res = context.getResources();
        	int index = 0;

        	List<ImageMemoData> image_datas = null;
        	List<HandMemoData> memo_datas = null;
        	
        	String strTitle = null;
        	String strContent = null;
        	
        	int nStatus = 0;
        	int nLevel = 0;
        	int nIcon = 0;
        	int nColor = 0;
        	
        	if (mTodoData != null) {
        		image_datas = mTodoData.getImageMemos();
        		memo_datas = mTodoData.getHandMemos();
        		
        		strTitle = mTodoData.getTitle();
        		strContent = mTodoData.getMemo();
        		
        		nStatus = mTodoData.getStatus();
        		nLevel = mTodoData.getLevel();
        		nIcon = mTodoData.getIcon();
        		nColor = mTodoData.getColorId();
        	}
        	
        	if (strTitle == null) {
        		strTitle = "";
        	}

        	if (strContent == null) {
        		strContent = "";
        	}
        	
        	if (mTextTodoTitle != null) {
        		mTextTodoTitle.setText(strTitle);
        		
        		// Level 1 draws the title in red; every other level, including the default 0,
        		// draws it in black.
        		if (nLevel == 1) {
        			mTextTodoTitle.setTextColor(res.getColor(R.color.red));
        		} else {
        			mTextTodoTitle.setTextColor(res.getColor(R.color.black));
        		}
        	}
        	
        	if (mTextTodoContent != null) {
	    		// Empty content hides the text view with GONE so it takes no room.
	    		if (strContent == null || strContent.length() == 0) {
	    			mTextTodoContent.setText("");
	    			mTextTodoContent.setVisibility(View.GONE);
	    		} else {
	    			mTextTodoContent.setText(strContent);
	    			mTextTodoContent.setVisibility(View.VISIBLE);
	    		}
        	}
        	
    		if (mImgIcon != null) {
    			// KEdit maps the stored icon number and color number to resource ids.
    			int iconId = KEdit.getIconImageId(nIcon);
    			mImgIcon.setImageResource(iconId);
    		}
    		
    		if (mLayoutTodoColor != null) {
    			int colorId = KEdit.getTodoColorId(nColor);
    			mLayoutTodoColor.setBackgroundColor(res.getColor(colorId));
    		}
    		
    		// Status picks the stamp: 9 gives the done icon chosen by KEditColor, 10 the cancel
    		// stamp, and any other value the space drawable, which also replaces a stamp left from
    		// an earlier status.
    		int imgIconId = R.drawable.space;
    		
    		if (nStatus == 9) {
    			imgIconId = KEditColor.getDoneIconId(context);
    		} else if (nStatus == 10) {
    			imgIconId = R.drawable.stamp_cancel;
    		}
    		
    		if (mImgStampStatus != null) {
    			mImgStampStatus.setImageResource(imgIconId);
    			// Animates only for a non-zero status when the caller asks for it. The buttons for
    			// 9 and 10 pass true, while loads and resumes pass false, so the stamp then
    			// appears without motion.
    			if (nStatus != 0 && animationFlg) {
    				if (mScaleAnime == null) {
    					mScaleAnime = AnimationUtils.loadAnimation(context, R.anim.scale_anime);
    				}
    				
    				mImgStampStatus.startAnimation(mScaleAnime);
    			}
    		}
        	
    		// 曜日
        	setDayOfWeek();
        	
            // 画面描画設定.
            setType();
            
            // Pictures and memos are sized to 80% of windowSize[0]; for example 1080 gives a
            // viewWidth of 864.0.
            int[] windowSize = ApplicationUtils.getWindowPixcelSize(context);
            float viewWidth = windowSize[0] * 0.8F;
            int[] dataSize = null;
            Bitmap bm = null;
            byte[] imageBytes = null;
            ImageManager img_mng = null;
        	
        	if (mImgPic != null) {
        		// The old bitmap is removed first so a record without a picture does not keep the
        		// previous one.
        		mImgPic.setImageBitmap(null);
        		
        		// Only the first image memo is shown (index stays 0), and only when the list is
        		// non-empty.
        		if (image_datas !=null && image_datas.size() != 0) {
                    if (mTodoId != null && mTodoId.length() > 0) {
                    	img_mng = ImageManager.getInstance();
                    	// IMG_MNG_GET is called without a bitmap. A non-null result skips decoding
                    	// the image bytes. IMG_MNG_PUT is passed the decoded bitmap and its return
                    	// value replaces bm.
                    	bm = img_mng.controllImage(ImageManager.IMG_MNG_GET, mTodoId, null);
                    }
                    
                    // On a cache miss, the bytes of the first image memo are decoded for
                    // viewWidth. Without an id nothing is cached, and empty bytes leave bm null so
                    // the view is hidden below.
                    if (bm == null) {
    	        		imageBytes = image_datas.get(index).getImageMemo();
    	        		
	                    if (imageBytes != null && imageBytes.length > 0) {
		    	        	bm = KEdit.decodeBitmap(imageBytes, viewWidth);

		                    if (bm != null && mTodoId != null && mTodoId.length() > 0) {
		                    	img_mng = ImageManager.getInstance();
		                    	bm = img_mng.controllImage(ImageManager.IMG_MNG_PUT, mTodoId, bm);
		                    }
		    	        }
                    }
    	        	
    	        	if (bm == null) {
    	        		mImgPic.setVisibility(View.GONE);
    	        	} else {
    	        		dataSize = new int[2];
	    	        	dataSize[0] = bm.getWidth();
	    	        	dataSize[1] = bm.getHeight();
	    	        	
	    	        	// A bitmap reporting no size is treated as 1x1, which gives a square
	    	        	// instead of an infinite or NaN height.
	    	        	if (dataSize[0] <= 0 || dataSize[1] <= 0) {
	    	        		dataSize[0] = 1;
	    	        		dataSize[1] = 1;
	    	        	}
	    	        	
	    	        	mImgPic.getLayoutParams().width = (int)(viewWidth);
	    	        	// Height keeps the aspect ratio: a 400x300 bitmap at a width of 864.0 gets
	    	        	// (int)(864.0 * 0.75) = 648.
	    	        	mImgPic.getLayoutParams().height = (int)(viewWidth * ((float)dataSize[1]/dataSize[0])); 
	    	        	mImgPic.setImageBitmap(bm);
	    	        	mImgPic.setVisibility(View.VISIBLE);
	    	        }
        		} else {
        			mImgPic.setVisibility(View.GONE);
        		}
	        }

        	// Records which memo slots received content; only those containers become visible in
        	// the last loop.
        	boolean[] bLayouts = new boolean[mConfLayoutHandMemos.length];
        	String memo = null;
        	String[] memos = null;
        	
        	for (int i=0; i<bLayouts.length; i++) {
        		bLayouts[i] = false;
        	}
        	
	        if (mConfPenHandMemos != null) {
		    	for (int i=0; i<mConfPenHandMemos.length; i++) {
		    		// A slot is filled only if its pen view exists and the record has at least i+1
		    		// hand memos; with two memos, slot 2 is skipped and its container hidden.
		    		if (mConfPenHandMemos[i] != null && memo_datas != null && memo_datas.size() > i) {
	        			memo = memo_datas.get(i).getHandMemo();
	        			
	        			imageBytes = memo_datas.get(i).getImageMemo();
	        			
	        			// Reset for each slot so the split from the previous slot is not reused
	        			// when this one has no stroke string.
	        			memos = null;
	        			if (memo != null) {
	        		    	memos = memo.split("_");
	        			}
	        			 
		        		// A slot shows when its stroke string splits on "_" into more than one
		        		// part, or when it has image bytes. "a_b" gives two parts and shows, while
		        		// "abc" or "" gives one part and, with no image bytes, leaves the slot
		        		// hidden.
		        		if ((memos != null && memos.length > 1) ||
		        			(imageBytes != null && imageBytes.length > 0)) {
			        		mConfPenHandMemos[i].setDrawListStr(memo, false);
			        		
			   		    	// データのサイズを取得
			        		dataSize = mConfPenHandMemos[i].getDataViewSize();
			   		    	// The size comes from the pen view after setDrawListStr, and a zero
			   		    	// width or height becomes 1x1, a square at viewWidth. The pen view and
			   		    	// the image view of a slot get the same width and height.
			   		    	if (dataSize[0] == 0 || dataSize[1] == 0) {
			   		    		dataSize[0] = 1;
			   		    		dataSize[1] = 1;
			   		    	}
			   		    	
			   		    	mConfPenHandMemos[i].getLayoutParams().width = (int)(viewWidth);
			   		    	mConfPenHandMemos[i].getLayoutParams().height = (int)(viewWidth * ((float)dataSize[1]/dataSize[0]));
			        		
		   		    		mConfImgHandMemos[i].getLayoutParams().width = (int)(viewWidth);
		   		    		mConfImgHandMemos[i].getLayoutParams().height = (int)(viewWidth * ((float)dataSize[1]/dataSize[0]));
		   		    		
		   		    		if (imageBytes != null && imageBytes.length != 0) {
		    	        		// bm may still hold the main picture from above; resetting it
		    	        		// keeps that bitmap out of a memo slot when no id is set and the
		    	        		// cache is not asked.
		    	        		bm = null;
		    	        		
			                    if (mTodoId != null && mTodoId.length() > 0) {
			                    	img_mng = ImageManager.getInstance();
			                    	bm = img_mng.controllImage(ImageManager.IMG_MNG_GET, mTodoId + "_memo_" + String.valueOf(i), null);
			                    }
			                    
			                    if (bm == null) {
			    	        		
		                    	    bm = KEdit.decodeBitmap(imageBytes, viewWidth);
	
				        			if (bm != null && mTodoId != null && mTodoId.length() > 0) {
				                    	img_mng = ImageManager.getInstance();
				                    	bm = img_mng.controllImage(ImageManager.IMG_MNG_PUT, mTodoId + "_memo_" + String.valueOf(i), bm);
				        			}
			                    }
			                    
		   		    			mConfImgHandMemos[i].setImageBitmap(bm);
		   		    			
		   		    			// If decoding fails, only the image view is hidden; the pen view
		   		    			// still shows the strokes.
		   		    			if (bm != null) {
		   		    				mConfImgHandMemos[i].setVisibility(View.VISIBLE);
		   		    			} else {
		   		    				mConfImgHandMemos[i].setVisibility(View.GONE);
		   		    			}
		   		    		} else {
		   		    			mConfImgHandMemos[i].setVisibility(View.GONE);
		   		    		}
			        		
			        		// Forces the pen view to redraw with the strokes just set.
			        		mConfPenHandMemos[i].invalidate();
			        		
			        		bLayouts[i] = true;
		        		}
		    		}
		    	}
	        }

        	// Containers without content are set to GONE, so a slot that showed a memo for an
        	// earlier record is hidden when the new record has fewer memos.
        	if (mConfLayoutHandMemos != null) {
        		for (int i=0; i<mConfLayoutHandMemos.length; i++) {
        			if (i < bLayouts.length && bLayouts[i]) {
        				mConfLayoutHandMemos[i].setVisibility(View.VISIBLE);
        			} else {
        				mConfLayoutHandMemos[i].setVisibility(View.GONE);
        			}
        		}
        	}
        	
        } catch (Exception e) {
        	
        }
	}    
    
    public void setType() {
		try {
			Context context = getActivity().getApplicationContext();
			
			String strDayOfWeek = null;
			int nType = 0;
			long lDate = 0;
			long lPeriodFrom = 0;
			long lPeriodTo = 0;
			
	    	String strType = null;
	    	String strDate = null;
	    	String strTimeFrom = null;
	    	String strTimeTo = null;
	    	
	    	String strPeriodFrom = null;
	    	String strPeriodTo = null;

	    	// Every optional row (date, time, period from, period to, day of week) is hidden
	    	// first, so no row stays visible from an earlier type; the type row itself is not
	    	// touched.
	    	if (mLayoutTodoDate != null) {
	    		mLayoutTodoDate.setVisibility(View.GONE);
	    	}
	    	
	    	if (mLayoutTodoTime != null) {
	    		mLayoutTodoTime.setVisibility(View.GONE);
	    	}
	    	
	    	if (mLayoutTodoPeriodFrom != null) {
	    		mLayoutTodoPeriodFrom.setVisibility(View.GONE);
	    	}
	    	
	    	if (mLayoutTodoPeriodTo != null) {
	    		mLayoutTodoPeriodTo.setVisibility(View.GONE);
	    	}
	    	
	    	if (mLayoutTodoDayOfWeek != null) {
	    		mLayoutTodoDayOfWeek.setVisibility(View.GONE);
	    	}
	    	
	    	// Without a record, the type stays 0 and its name stays empty, so no optional row
	    	// becomes visible below.
	    	if (mTodoData != null) {
	    		strDayOfWeek = mTodoData.getDayOfWeek();
	    		nType = mTodoData.getType();
	    		lDate = mTodoData.getDate();
	    		lPeriodFrom = mTodoData.getPeriodFrom();
	    		lPeriodTo = mTodoData.getPeriodTo();
	    		
	    		strType = KEdit.getTypeName(context, nType);
	    	}

	    	// Types 1 and 6 format lDate, type 2 formats both period ends, and other types leave
	    	// these texts empty. A negative value is not formatted and stays "".
	    	if (nType == 1 || nType == 6) {
            	if (lDate >= 0) {
            		// ユーザーが選択したフォーマットに変換.
            		strDate = CommonEdit.changeDateFormatForUserFormat(context, lDate);
            	}
	    	} else if (nType == 2) {
            	if (lPeriodFrom >= 0) {
            		// ユーザーが選択したフォーマットに変換.
            		strPeriodFrom = CommonEdit.changeDateFormatForUserFormat(context, lPeriodFrom);
            	}
            	
            	if (lPeriodTo >= 0) {
            		strPeriodTo = CommonEdit.changeDateFormatForUserFormat(context, lPeriodTo);
            	}
	    	}
	    	
        	// Times come from the period start and end for every type, so the same two values feed
        	// both the period dates and the time texts.
        	if (lPeriodFrom >= 0) {
        		strTimeFrom = KEdit.getTimeStr(lPeriodFrom);
        	}
        	
        	if (lPeriodTo >= 0) {
        		strTimeTo = KEdit.getTimeStr(lPeriodTo);
        	}
        	
        	// Each missing text becomes "" so that setText always replaces the previous record's
        	// value.
        	if (strType == null) {
        		strType = "";
        	}
        	
        	if (strDate == null) {
        		strDate = "";
        	}
        	
        	if (strTimeFrom == null) {
        		strTimeFrom = "";
        	}

        	if (strTimeTo == null) {
        		strTimeTo = "";
        	}

        	if (strPeriodFrom == null) {
        		strPeriodFrom = "";
        	}

        	if (strPeriodTo == null) {
        		strPeriodTo = "";
        	}
        	
    	    if (mTextTodoType != null) {
    	    	mTextTodoType.setText(strType);
    	    }
    	    
    	    if (mTextTodoDate != null) {
    	    	mTextTodoDate.setText(strDate);
    	    }
    	    
    	    if (mTextTodoTimeFrom != null) {
    	    	mTextTodoTimeFrom.setText(strTimeFrom);
    	    }

    	    if (mTextTodoTimeTo != null) {
    	    	mTextTodoTimeTo.setText(strTimeTo);
    	    }
    	    
            if (mTextTodoPeriodFrom != null) {
            	mTextTodoPeriodFrom.setText(strPeriodFrom);
            }
            
            if (mTextTodoPeriodTo != null) {
            	mTextTodoPeriodTo.setText(strPeriodTo);
            }
    	    
    		setDayOfWeek();
    		
            // Type 1 or 6 shows the date row, 2 both period rows and 3 the day-of-week row, and
            // any non-zero type also shows the time row. For example, type 3 shows the day-of-week
            // and time rows, and type 0 shows none of these rows.
            if (nType == 1 || nType == 6) {
            	if (mLayoutTodoDate != null) {
            		mLayoutTodoDate.setVisibility(View.VISIBLE);
            	}
            } else if (nType == 2) {
            	if (mLayoutTodoPeriodFrom != null) {
                	mLayoutTodoPeriodFrom.setVisibility(View.VISIBLE);
            	}
            	
            	if (mLayoutTodoPeriodTo != null) {
            		mLayoutTodoPeriodTo.setVisibility(View.VISIBLE);
            	}
            } else if (nType == 3) {
            	if (mLayoutTodoDayOfWeek != null) {
                	mLayoutTodoDayOfWeek.setVisibility(View.VISIBLE);    		
                }
            }
            
            if (nType != 0) {
            	if (mLayoutTodoTime != null) {
            		mLayoutTodoTime.setVisibility(View.VISIBLE);
            	}
            }
		} catch (Exception e) {
			// Errors here end in a toast; they never reach the silent catch of updateUI.
			ToastShow(R.string.str_error);
		}
	}
    
    /**
     * Converts the stored day-of-week string to display text through KEdit; null becomes "". It
     * does nothing while the text view field is null, and any exception is dropped, leaving the
     * previous text.
     */
    public void setDayOfWeek() {
    	if (mTodoData != null && mTextTodoDayOfWeek != null) {
    		try {
    			Context context = getActivity().getApplicationContext();
		    	String strDayOfWeek = mTodoData.getDayOfWeek();
		    	String strDayOfWeekDisp = KEdit.getDayOfWeekStr(context, strDayOfWeek);
		    	
		    	if (strDayOfWeekDisp == null) {
		    		strDayOfWeekDisp = "";
		    	}
		    	
		    	mTextTodoDayOfWeek.setText(strDayOfWeekDisp);
	    	} catch (Exception e) {
	    	}
    	}
    }
    
    /**
     * [削除確認]ダイアログを表示する.
     */
    public void ShowDialogDeleteConfirm() {
		BaseActivity activity = (BaseActivity)getActivity();
		
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

			// アラートダイアログのタイトルを設定します
			alertDialogBuilder.setTitle(ts(R.string.str_dialog_delete_title));
			// アラートダイアログのメッセージを設定します
			alertDialogBuilder.setMessage(ts(R.string.str_dialog_delete_message));
			// アラートダイアログの肯定ボタンがクリックされた時に呼び出されるコールバックリスナーを登録します
			alertDialogBuilder.setPositiveButton(tc(R.string.str_yes), new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int whichButton) {
			        try {
				        // deleteTodoData reports its own failures with a toast and returns
				        // normally, so the screen goes back whether or not the row was deleted.
				        deleteTodoData();
				        
						processBack();
			        } catch (Exception e) {
			        	
			        }
			    }
			});
			
			// アラートダイアログの否定ボタンがクリックされた時に呼び出されるコールバックリスナーを登録します
			alertDialogBuilder.setNegativeButton(tc(R.string.str_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			// アラートダイアログのキャンセルが可能かどうかを設定します
			alertDialogBuilder.setCancelable(true);
			
			// The dialog is shown only while the activity is not finishing, since showing a window
			// for a finishing activity can fail with a bad window token.
			if (!activity.isFinishing()) {
				AlertDialog alertDialog = alertDialogBuilder.create();
				// アラートダイアログを表示します
				alertDialog.show();
			}
		} catch (Exception e) {
			log("Err", e.toString());
		}
    }
    
    public void processBack() {
    	try {
    		BaseActivity activity = (BaseActivity)getActivity();
			// Asks BaseActivity.process to act on code 10 with no bundle; exceptions, such as one
			// from a null activity, are dropped.
			activity.process(10, null);
    	} catch (Exception e) {
    	}
    }
    
    public void deleteTodoData() {
	    try {
	    	// An empty id returns before the database is touched.
	    	if (mTodoId == null || mTodoId.length() == 0) {
	    		return;
	    	}
	    	
		    BaseActivity activity = (BaseActivity)getActivity();
		    Context context = activity.getApplicationContext();
		    // setBundleData already checked that mTodoId parses as an int. Any failure here, in
		    // parsing or in the database, shows the database error toast instead of the finish
		    // toast.
		    int nTodoId = Integer.parseInt(mTodoId);
		    
		    KEditDbTodo.deleteData(context, nTodoId);
		    
		    ToastShow(R.string.str_finish_delete);
	    } catch (Exception e) {
	    	ToastShow(R.string.str_error_db);
	    }
    }

    // todo取得タスク停止
    private void stopTodoTask() throws Exception {
        try {
            // cancel(true) also interrupts the background thread if it is running.
            if (mTodoTask != null && !mTodoTask.isCancelled()) {
            	mTodoTask.cancel(true);
            }
            
            // Cleared even when the task was already cancelled, so startTodoTask always builds a
            // new one; errors are logged and rethrown to onPause, which catches them.
            mTodoTask = null;

        } catch (Exception e) {
            log("Err", "stopListTask:" + e.toString());
            throw e;
        }
    }

    // todo取得タスク実行
    private void startTodoTask() throws Exception {
        try {
             if (mTodoId != null && mTodoId.length() != 0) {
                if (mTodoTask == null || !mTodoTask.getProcessFlg()) {
                    stopTodoTask();
    
                    mTodoTask = new TodoTask(this);
                    mTodoTask.execute();
                }
            }
            
        } catch (Exception e) {
            log("Err", "startListTask:" + e.toString());
            ToastShow(R.string.str_error);
            throw e;
        }
    }
    
    @Override
    public void setColor() {
        try {
            BaseActivity activity = (BaseActivity)getActivity();
    		Context context = activity.getApplicationContext();
    		Resources res = context.getResources();
    		
    		// All six buttons share one background and one text color from KEditColor, and the
    		// three line layouts share one background; onResume calls this each time, so a change
    		// takes effect on return to the screen.
    		int nBtnResId = KEditColor.getBtnBackground(context);
    		int nBtnColorId = KEditColor.getBtnTextColor(context);
    		
    		if (mBtnEdit != null) {
    			mBtnEdit.setBackgroundResource(nBtnResId);
        		mBtnEdit.setTextColor(res.getColor(nBtnColorId));
    		}
    		
    		if (mBtnDelete != null) {
    			mBtnDelete.setBackgroundResource(nBtnResId);
    			mBtnDelete.setTextColor(res.getColor(nBtnColorId));
    		}
    		
    		if (mBtnShare != null) {
    			mBtnShare.setBackgroundResource(nBtnResId);
    			mBtnShare.setTextColor(res.getColor(nBtnColorId));
    		}
    		
    		if (mBtnEditStatusCompletion != null) {
    			mBtnEditStatusCompletion.setBackgroundResource(nBtnResId);
    			mBtnEditStatusCompletion.setTextColor(res.getColor(nBtnColorId));
    		}
    		
    		if (mBtnEditStatusCancel != null) {
    			mBtnEditStatusCancel.setBackgroundResource(nBtnResId);
    			mBtnEditStatusCancel.setTextColor(res.getColor(nBtnColorId));
    		}
    		
    		if (mBtnEditStatusNone != null) {
    			mBtnEditStatusNone.setBackgroundResource(nBtnResId);        		
        		mBtnEditStatusNone.setTextColor(res.getColor(nBtnColorId));
    		}
    		
    		int nLineColorId = KEditColor.getLineBackground(context);
    		
    		if (mLayoutLineTitle != null) {
    			mLayoutLineTitle.setBackgroundResource(nLineColorId);
    		}
    		
    		if (mLayoutLineType != null) {
    			mLayoutLineType.setBackgroundResource(nLineColorId);
    		}
    		
    		if (mLayoutLineEtc != null) {
    			mLayoutLineEtc.setBackgroundResource(nLineColorId);
    		}
        } catch (Exception e) {
        	ToastShow(R.string.str_error);
        }
    }    
    

    public void setFontSize() {
    	try {
    		Context context = getActivity().getApplicationContext();
    		Resources res = context.getResources();
    		
    		int nFontNormal = res.getInteger(R.integer.int_font_size_sp_base_normal);
    		int nFontTitle = res.getInteger(R.integer.int_font_size_sp_base_title);
    	
		    // The stored font setting adds a tenth of its value in sp to each base size.
		    int nFontNo = CommonUtility.getPrefernceIntData(context, "pref_key_font_size", 0);

			// With a base of 16 and a setting of 20, text is 16 + 2.0 = 18.0 sp; the default 0
			// keeps the base sizes. Title labels use the title base and record values the normal
			// base, and exceptions are dropped, leaving sizes not yet set as they were.
			float fTitleSize = nFontTitle + ((float)nFontNo/10);
			float fNormalSize = nFontNormal + ((float)nFontNo/10);
			
			if (mTextTitleTitle != null) {
				mTextTitleTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fTitleSize);
			}
			
			if (mTextTitleType != null) {
				mTextTitleType.setTextSize(TypedValue.COMPLEX_UNIT_SP, fTitleSize);
			}
			
			if (mTextTitleDate != null) {
				mTextTitleDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, fTitleSize);
			}
			
			if (mTextTitleTime != null) {
				mTextTitleTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, fTitleSize);		
			}
			
			if (mTextTitlePeriodFrom != null) {
				mTextTitlePeriodFrom.setTextSize(TypedValue.COMPLEX_UNIT_SP, fTitleSize);
			}
			
			if (mTextTitlePeriodTo != null) {
				mTextTitlePeriodTo.setTextSize(TypedValue.COMPLEX_UNIT_SP, fTitleSize);
			}
			
			if (mTextTitleDayOfWeek != null) {
				mTextTitleDayOfWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, fTitleSize);
			}   
			
			if (mTextTodoTitle != null) {
				mTextTodoTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fNormalSize);
			}
			
			if (mTextTodoContent != null) {
				mTextTodoContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, fNormalSize);
			}
			
			if (mTextTodoType != null) {
				mTextTodoType.setTextSize(TypedValue.COMPLEX_UNIT_SP, fNormalSize);
			}
			
			if (mTextTodoDate != null) {
				mTextTodoDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, fNormalSize);
			}
			
			if (mTextTodoTimeFrom != null) {
				mTextTodoTimeFrom.setTextSize(TypedValue.COMPLEX_UNIT_SP, fNormalSize);
			}
			
			if (mTextTodoTimeTo != null) {
				mTextTodoTimeTo.setTextSize(TypedValue.COMPLEX_UNIT_SP, fNormalSize);
			}
			
			if (mTextTodoPeriodFrom != null) {
				mTextTodoPeriodFrom.setTextSize(TypedValue.COMPLEX_UNIT_SP, fNormalSize);
			}
			
			if (mTextTodoPeriodTo != null) {
				mTextTodoPeriodTo.setTextSize(TypedValue.COMPLEX_UNIT_SP, fNormalSize);
			}
			
			if (mTextTodoDayOfWeek != null) {
				mTextTodoDayOfWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, fNormalSize);
			}
    	} catch (Exception e) {
    		
    	}
    }
    
    public void setHeaderText(String str) {
    	try {
	    	Bundle bundle = new Bundle();
	    	// A null text sends a bundle without "key_header_text"; code 11 hands the bundle to
	    	// BaseActivity.
	    	if (str != null) {
	    		bundle.putString("key_header_text", str);
	    	}
	    	
	    	BaseActivity activity = (BaseActivity)getActivity();
	    	activity.process(11, bundle);
    	} catch (Exception e) {
    		ToastShow(R.string.str_error);
    	}
    }
    
    /**
     * Builds lines ending in "\n": the title; the type name for a non-zero type; the date for
     * types 1 and 6; "from〜to" for type 2 when both dates are non-empty; the day of week for type
     * 3; and "from〜to" times when both are non-empty. For example, a type 3 record with both times
     * set gives four lines. Any exception, including a null record, returns "" instead of partial
     * text.
     */
    public String makeShareText() {
    	String ret = "";
    	
	    StringBuffer sb = new StringBuffer();
	    
		try {
			BaseActivity activity = (BaseActivity)getActivity();
			Context context = activity.getApplicationContext();
			
			int nType = mTodoData.getType();
			long lDate = mTodoData.getDate();
			long lPeriodFrom = mTodoData.getPeriodFrom();
			long lPeriodTo = mTodoData.getPeriodTo();
			String strDayOfWeek = mTodoData.getDayOfWeek();
			
			String strTodoType = null;
			String strTodoDate = null;
			String strTodoPeriodFrom = null;
			String strTodoPeriodTo = null;
			String strTodoDayOfWeek = null;
			String strTimeFrom = null;
			String strTimeTo = null;
	
			if (nType != 0) {
				strTodoType = KEdit.getTypeName(context, nType);
			}
			
			if (nType == 1) {
				strTodoDate = CommonEdit.changeDateFormatForUserFormat(context, lDate);
			} else if (nType == 2) {
				strTodoPeriodFrom = CommonEdit.changeDateFormatForUserFormat(context, lPeriodFrom);
				strTodoPeriodTo = CommonEdit.changeDateFormatForUserFormat(context, lPeriodTo);
			} else if (nType == 6) {
				strTodoDate = CommonEdit.changeDateFormatForUserFormat(context, lDate);
			} else if (nType == 3) {
				strTodoDayOfWeek = KEdit.getDayOfWeekStr(context, strDayOfWeek);
			}
			
			// Unlike setType, which also formats a value of 0, times here need a value above 0, so
			// a time of 0 is left out of the shared text.
			if (lPeriodFrom > 0) {
				strTimeFrom = KEdit.getTimeStr(lPeriodFrom);
			}
			
			if (lPeriodTo > 0) {
				strTimeTo = KEdit.getTimeStr(lPeriodTo);
			}
			
			sb.append(mTodoData.getTitle());
			sb.append("\n");
			
			if (strTodoType != null && strTodoType.length() > 0) {
				sb.append(strTodoType);
				sb.append("\n");
			}
			
			if (strTodoDate != null && strTodoDate.length() > 0) {
				sb.append(strTodoDate);
				sb.append("\n");
			}
			
			if (strTodoPeriodFrom != null && strTodoPeriodFrom.length() > 0 &&
				strTodoPeriodTo != null && strTodoPeriodTo.length() > 0) {
				sb.append(strTodoPeriodFrom);
				sb.append("〜");
				sb.append(strTodoPeriodTo);
				sb.append("\n");
			}
			
			if (strTodoDayOfWeek != null && strTodoDayOfWeek.length() > 0) {
				sb.append(strTodoDayOfWeek);
				sb.append("\n");
			}
			
			if (strTimeFrom != null && strTimeFrom.length() > 0 &&
				strTimeTo != null && strTimeTo.length() > 0) {
				sb.append(strTimeFrom);
				sb.append("〜");
				sb.append(strTimeTo);
				sb.append("\n");
			}
		} catch (Exception e) {
			return ret;
		}
		
		ret = sb.toString();
		
		return ret;
    }
    
    public void textShare() {
    	if (mTodoData != null) {
    		try {
    			String strShare = makeShareText();
    			
    			// Empty text sends nothing. Otherwise an ACTION_SEND of text/plain lets the user
    			// pick a receiving app.
    			if (strShare != null && strShare.length() > 0) {
			    	Intent intent = new Intent();  
			    	intent.setAction(Intent.ACTION_SEND);
			    	intent.setType("text/plain");  
			    	intent.putExtra(Intent.EXTRA_TEXT, strShare);  
			    	
			    	startActivity(intent); 
    			}
    		} catch (Exception e) {
    			ToastShow(R.string.str_error);
    		}
    	}
    }
    
    public void imageShare() {
    	try {
			Context context = getActivity().getApplicationContext();
			
			// The view is saved first; a null or empty path, from a failed save or a missing
			// layout, ends here after any toast from saveView.
			String path = saveTodo();
			if (path == null || path.length() == 0) {
				return;
			}
			
			// filepath
	        Uri requestFile = Uri.fromFile(new File(path));
	        // The file goes as a file Uri under EXTRA_STREAM with read permission granted.
	        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
	        // application context, not from an activity.
	        Intent intent = new Intent(Intent.ACTION_SEND);
	        intent.setType("image/jpg");
	        intent.putExtra(Intent.EXTRA_STREAM, requestFile);
	        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(intent);
    	} catch (Exception e) {
    		ToastShow(R.string.str_error);
    	}
    }
    
    /** 
     * [共有]ダイアログ. 
     */  
    public void showShareDialog(){  
        try {
        	BaseActivity activity = (BaseActivity)getActivity();
        	
        	// Four entries: send text, save the image and share it, save the image only, and copy
        	// the text.
        	final CharSequence[] items = {ts(R.string.str_share_todo_text),
        			ts(R.string.str_share_todo_save_image_to_share),
        			ts(R.string.str_share_todo_save_image),
        			ts(R.string.str_share_todo_copy_text)};
        	
        	if (items == null || items.length == 0) {
        		return;
        	}

        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        	alertDialogBuilder.setTitle(ts(R.string.str_share_todo));
	        	
	    	alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {				    	
			    	// The action is picked by comparing items[which] with the value for each
			    	// resource id, not by position, so the array order can change without changing
			    	// what each entry does.
			    	if (items[which].equals(tc(R.string.str_share_todo_text))) {
			    		textShare();
			    	} else if (items[which].equals(tc(R.string.str_share_todo_save_image))) {
			    		saveTodo();
			    	} else if (items[which].equals(tc(R.string.str_share_todo_save_image_to_share))) {
			    		imageShare();
			    	} else if (items[which].equals(tc(R.string.str_share_todo_copy_text))) {
			    		Context context = getActivity().getApplicationContext();
			    		String str = makeShareText();
			    		// Copies the same text that textShare sends.
			    		ApplicationUtils.cripboardCopy(context, str);
			    	}
			    }
			});
					
			alertDialogBuilder.setNegativeButton(tc(R.string.str_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			
			// アラートダイアログのキャンセルが可能かどうかを設定します
			alertDialogBuilder.setCancelable(true);
			
			if (!activity.isFinishing()) {
				AlertDialog alertDialog = alertDialogBuilder.create();
				// アラートダイアログを表示します
				alertDialog.show();
			}
        } catch (Exception e) {
        	ToastShow(R.string.str_error);
        }
    }
    
    public String saveTodo() {
		Resources res = null;
		String path = null;
		
		try {
			Context context = getActivity().getApplicationContext();
	    	res = context.getResources();
		
			if (mLayoutTodo != null) {
				
		    	// The capture area is given a white background before drawing and set back to
		    	// R.color.none in finally, so the image is opaque and the screen returns to its
		    	// normal look even when saving fails. res stays null only if getting it failed, in
		    	// which case nothing was changed.
		    	mLayoutTodo.setBackgroundColor(res.getColor(R.color.white));
	
		    	Calendar cal = Calendar.getInstance();
		        // The file name carries the current time as 14 digits in yyyyMMddHHmmss, so saves
		        // in different seconds get different names, while two saves within one second get
		        // the same name.
		        String strTime = CommonEdit.changeDateFormat(cal.getTimeInMillis(), "yyyyMMddHHmmss");
		        
		        String targetFile = "weatherdata_" + strTime + ".jpg";
		        
		    	path = saveView(mLayoutTodo, targetFile);
			}
		} catch (OutOfMemoryError e) {

		} catch (Exception e) {

		} finally {
			if (res != null) {
				try {
					if (mLayoutTodo != null) {
						mLayoutTodo.setBackgroundColor(res.getColor(R.color.none));
					}
				} catch (Exception e) {
					
				}
			}
		}
		
		// The saved path, or null when there is no layout or any step, including an
		// OutOfMemoryError, failed.
		return path;
    }
    
    public String saveView(final ViewGroup view, final String targetFileName) {
    	String savedPath = null;
    	
    	Bitmap bm = null;
    	Context context = null;
    	
    	try {
    		if (view != null) {
        		context = getActivity().getApplicationContext();
    		
        		Canvas canvas = new Canvas();
            	
                // The bitmap takes the view's current size. A view that has not been laid out has
                // a width or height of 0, and createBitmap then throws IllegalArgumentException,
                // which is caught with the error toast. At 4 bytes per pixel, an 864x1500 view
                // needs about 5.2 MB, and OutOfMemoryError is caught too.
                bm = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bm);
                view.draw(canvas);

	            if (bm != null) {
	            	// 保存.
	            	savedPath = ImageUtils.saveBitmap(context, targetFileName, bm);
	            	
	            	if (savedPath != null && savedPath.length() != 0) {
	            		ToastShow(getText(R.string.str_saved).toString()
	    			                 + "\n" + savedPath);
	    	        } else {
	    	        	ToastShow(R.string.str_err_saved);
	    	        }
	            }
    		}
        } catch (OutOfMemoryError e) {
        	ToastShow(R.string.str_error);
        	savedPath = null;
        } catch (Exception e) {
    		ToastShow(R.string.str_error);
    		savedPath = null;
        } finally {
        	try {
		        // Recycled after saveBitmap has returned, whether saving worked or not; the caller
		        // only gets the path.
		        if (bm != null && !bm.isRecycled()) {
		            bm.recycle();
		            bm = null;
		        }
        	} catch (OutOfMemoryError e) {

    		} catch (Exception e) {

    		}
        }
        
        return savedPath;
    }
    
    /**************************************************************************************
     * Todoデータ取得タスク
     *************************************************************************************/
    private class TodoTask extends AsyncTask<String, Void, Integer> {
        /**
         * PROCESS_NG makes onPostExecute show an error, but the screen is still redrawn.
         */
        private static final int PROCESS_OK = 1;
        private static final int PROCESS_NG = 0;
        
        /**
         * The fragment is reached through this reference, which is set to null when the task ends
         * or is cancelled.
         */
        private WeakReference<FuncTodoConfirmFragment> mParent;
        /**
         * True from onPreExecute until onPostExecute or onCancelled; startTodoTask reads it
         * through getProcessFlg.
         */
        private boolean mProcessFlg;
        /**
         * The record read in the background, handed to the fragment only in onPostExecute.
         */
        private TodoData mTaskData = null;

        public TodoTask(FuncTodoConfirmFragment parent) {
            mProcessFlg = false;

            mParent = new WeakReference<FuncTodoConfirmFragment>(parent);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProcessFlg = true;
        }

        @Override
        protected Integer doInBackground(String... params) {
            // OK is the default, so when the fragment is already gone no read happens and OK is
            // still returned with mTaskData null. The id is the outer fragment's mTodoId as it
            // stands when this runs; an exception, such as a null activity or a failed read or
            // parse, gives PROCESS_NG.
            int iRet = PROCESS_OK;
            Context context = null;
            FuncTodoConfirmFragment parent = null;
            
            try {
                if (mParent != null) {
                    parent = mParent.get();
                }
                
                if (parent != null) {
                    // アプリケーションコンテキストを取得
                    context = parent.getActivity().getApplicationContext();
                    
                    // This runs on the background thread. Only the record is read here; it is
                    // copied into mTodoData through copyTodoData, which resets it first, in
                    // onPostExecute on the main thread, where the screen is redrawn.
                    mTaskData = KEditDbTodo.getData(context, Integer.parseInt(mTodoId));
                }
            } catch (Exception e) {
                iRet = PROCESS_NG;
            }

            return iRet;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            
            FuncTodoConfirmFragment parent = null;
            
            try {
            	// A failed read shows a toast but does not stop here, so the screen is redrawn
            	// from what mTodoData already holds.
            	if (result.intValue() == PROCESS_NG) {
            		ToastShow(R.string.str_error);
            	}

            	if (mParent != null) {
	                parent = mParent.get();
	            }

	            if (parent == null) {
	            	ToastShow(R.string.str_error);
	                return;
	            }
	
	            // Only a successful read replaces the shown record.
	            if (result.intValue() == PROCESS_OK) {
	            	parent.copyTodoData(mTaskData);
	            }
	            // UI更新
	            parent.updateUI(false);
            } catch (Exception e) {

            } finally {
            	// Clearing the flag lets startTodoTask treat this task as finished, and dropping
            	// the reference stops the task holding the fragment after it ends.
            	mProcessFlg = false;
            	mParent = null;
                
            }
        }

        @Override
        protected void onCancelled() {
            FuncTodoConfirmFragment parent = null;

            try {
                // Only resets the state and releases the fragment; nothing is redrawn, so the
                // screen keeps what it showed before the pause.
                mProcessFlg = false;

                if (mParent != null) {
                    parent = mParent.get();
                }

                if (parent == null) {
                	ToastShow(R.string.str_error);
                    return;
                }
            } catch (Exception e) {

            } finally {
            	mProcessFlg = false;
            	mParent = null;
                
            }
        }

        /**
         * Read by startTodoTask so a second load is not started while this one runs.
         */
        public boolean getProcessFlg() {
            return mProcessFlg;
        }
    }      
}
