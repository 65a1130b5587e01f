package jp.norleren.android.ktodo.fragment;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import jp.norleren.android.common.activity.BaseActivity;
import jp.norleren.android.common.fragment.BaseFragment;
import jp.norleren.android.common.utils.CommonEdit;
import jp.norleren.android.common.utils.CommonUtility;
import jp.norleren.android.ktodo.R;
import jp.norleren.android.ktodo.consts.KConsts;
import jp.norleren.android.ktodo.entity.PrefData;
import jp.norleren.android.ktodo.utils.KEdit;
import jp.norleren.android.ktodo.utils.KEditColor;
import jp.norleren.android.ktodo.utils.KEditDbHandMemo;
import jp.norleren.android.ktodo.utils.KEditDbImageMemo;
import jp.norleren.android.ktodo.utils.KEditDbTodo;

/**
 * Implements the icon dialog's listener so a chosen completion stamp comes back to this fragment
 * and can be saved and shown.
 */
public class FuncSettingFragment extends BaseFragment
								implements SelectIconDialogFragment.SelectIconDialogListener {
	/**
	 * Upper end of the font seek bar. initFontSize sets it before setting the progress, so a
	 * progress up to 100 is not cut down to whatever maximum the layout declared.
	 */
	private static final int SEEK_BAR_FONT_SIZE_MAX = 100;
	/**
	 * Offset between seek-bar progress and the stored font preference: stored 0 sits at progress
	 * 20, so the bar covers stored values from -20 to 80.
	 */
	private static final int SEEK_BAR_FONT_SIZE_INIT_PROGRESS = 20;
	private SeekBar mSeekBarFontSize;
	private TextView mTextFontSizeSample;
	/**
	 * Color choice rows. Index i here matches index i in mImageColorIds and mColorIds; findView
	 * puts i into each row's tag and the click handler uses it to look up the color number.
	 */
	private int[] mLayoutColorIds = new int[] {
			R.id.layout_color_blue,
			R.id.layout_color_pink,
			R.id.layout_color_green,
			R.id.layout_color_yellow,
			R.id.layout_color_orange,
			R.id.layout_color_red,
			R.id.layout_color_purple,
			R.id.layout_color_brown,
			R.id.layout_color_navy,
			R.id.layout_color_gray
	};

	/**
	 * Checkmark image for each color row, in the same order as mLayoutColorIds;
	 * setCheckboxColorInfo switches these between check_on and check_off.
	 */
	private int[] mImageColorIds = new int[] {
			R.id.img_check_color_blue,
			R.id.img_check_color_pink,
			R.id.img_check_color_green,
			R.id.img_check_color_yellow,
			R.id.img_check_color_orange,
			R.id.img_check_color_red,
			R.id.img_check_color_purple,
			R.id.img_check_color_brown,
			R.id.img_check_color_navy,
			R.id.img_check_color_gray
	};

	/**
	 * Color number stored under pref_key_color_no for each row. The numbers do not follow the row
	 * order: the fourth row (index 3) stores 5 and the last row (index 9) stores 4, so never
	 * derive the number from the index.
	 */
	private int[] mColorIds = new int[] {
			1,	// 青色
			2,	// ピンク色
			3,	// 緑色
			5,	// 黄色
			6,	// オレンジ色
			7,	// 赤色
			8,	// 紫色
			9,	// 茶色
			10, // 紺色
			4	// グレー色
	};
	/**
	 * Both arrays are sized from their id arrays, so adding an id to one of them grows the
	 * matching view array with it.
	 */
	private ViewGroup[] mLayoutColor = new ViewGroup[mLayoutColorIds.length];
	private ImageView[] mImageCheckColor = new ImageView[mImageColorIds.length];


	/**
	 * The scroll view is the view passed when hiding the keyboard in onResume and the root whose
	 * drawables clearView unbinds.
	 */
	private ScrollView mScrollView = null;
	private Button mBtnAllDeleteData = null;

	private ImageView mSelectStamp = null;
	private Button mBtnSelectIcon = null;

	/**
	 * Time text, edit button and clear button for each notification slot; the three id arrays run
	 * in parallel, and slot i also uses entry i of KConsts.PREF_KEY_NOTIFICATION_TIME and
	 * KConsts.ACTION_TODO_NOTIFICATION.
	 */
	private int[] mTextNotificationTimeId = {
			R.id.text_notification_time_1,
			R.id.text_notification_time_2,
			R.id.text_notification_time_3
	};

	private int[] mBtnNotificationTimeEditId = {
			R.id.btn_edit_notification_time_1,
			R.id.btn_edit_notification_time_2,
			R.id.btn_edit_notification_time_3
	};

	private int[] mBtnNotificationTimeClearId = {
			R.id.btn_clear_notification_time_1,
			R.id.btn_clear_notification_time_2,
			R.id.btn_clear_notification_time_3
	};

	/**
	 * These arrays hold three entries each, taken from the id arrays, while onResume loops over
	 * KConsts.NOTIFICATION_TYPE; the two counts must agree for every slot to be filled.
	 */
	private TextView[] mTextNotificationTime = new TextView[mTextNotificationTimeId.length];
	private Button[] mBtnNotificationEdit = new Button[mBtnNotificationTimeEditId.length];
	private Button[] mBtnNotificationClear = new Button[mBtnNotificationTimeClearId.length];

	private CheckBox mTodoNotificationPlusMemo = null;
	private CheckBox mTodoNotification = null;
	private CheckBox mDisplayMiniMemo = null;
	private CheckBox mDisplayComment = null;

	/**
	 * Container of the display-comment option; onResume shows it only when the language_type
	 * string resource is "ja" and hides it otherwise.
	 */
	private ViewGroup mLayoutDiaplayComment = null;

	/**
	 * Retention-period rows and their checkmarks, in the same order as RETENTION_PERIOD_NO, which
	 * gives the number stored for each row.
	 */
	private int[] mLayoutRetentionPeriodIds = new int[] {
			R.id.layout_retention_period_50,
			R.id.layout_retention_period_100,
			R.id.layout_retention_period_200,
			R.id.layout_retention_period_300
	};

	private int[] mImageRetentionPeriodIds = new int[] {
			R.id.img_check_retention_period_50,
			R.id.img_check_retention_period_100,
			R.id.img_check_retention_period_200,
			R.id.img_check_retention_period_300
	};

	/**
	 * Stored under pref_key_todo_retention_period. Here the number is index plus one, so tapping
	 * the third row (tag 2) stores 3.
	 */
	private int[] RETENTION_PERIOD_NO = new int[] {
			1,	// 50項目
			2,	// 100項目
			3,	// 200項目
			4,	// 300項目
	};

	/**
	 * Filled by findView and emptied by clearView; no entry is valid before onCreateView or after
	 * teardown.
	 */
	private ViewGroup[] mLayoutRetentionPeriod = new ViewGroup[mLayoutRetentionPeriodIds.length];
	private ImageView[] mImageCheckRetentionPeriod = new ImageView[mImageRetentionPeriodIds.length];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated with attachToRoot false, because the fragment manager adds the
		// returned view to the container itself.
		View view = inflater.inflate(R.layout.func_setting, container, false);
		// findView has to run first: setListener only attaches handlers to fields findView has
		// filled, and it skips any view that was not found.
		findView(view);
		// Handlers are attached once per created view, while the control values are loaded later
		// in onResume; setting those values in code does not trigger the OnClickListeners.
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
        try {
			// Every step in this block reads the current preferences again, so returning from the
			// icon dialog or from another screen shows the latest values. The first exception
			// stops the steps after it and shows an error toast.
			setHeaderText(ts(R.string.str_func_title_setting));
			Context applicationContext = getActivity().getApplicationContext();
			// Hides any soft keyboard left open by the previous screen, using the scroll view's
			// window.
			CommonUtility.hideKeyboard(applicationContext, mScrollView);
			// Restyles the buttons first, then updates the stamp image, the font bar and the
			// checkmarks from their stored values.
			setColor();
			setImageSelectStamp();
			// initFontSize calls setProgress after setListener has attached the bar's change
			// listener, so this can also run setFontSize, which writes the bar's value back as
			// progress minus 20.
			initFontSize();
			setCheckboxColorInfo();
			setCheckboxRetentionPeriodInfo();
			setCheckboxNotification();
			setCheckboxNotificationPlusMemo();
			setCheckboxDisplayComment();
			setCheckboxDisplayMiniMemo();
			// The comment option is offered only for one language: the string resource decides
			// which language the running build uses.
			String langStr = ts(R.string.language_type);
			if (mLayoutDiaplayComment != null) {
				if (langStr.equals( "ja")) {
					mLayoutDiaplayComment.setVisibility(View.VISIBLE);
				} else {
					mLayoutDiaplayComment.setVisibility(View.GONE);
				}
			}
			// Loads the time text for each notification slot; setNotificationTime skips indexes
			// outside the key table.
			for (int i=0;i<KConsts.NOTIFICATION_TYPE.length;i++) {
				setNotificationTime(i);
			}
        } catch(Exception e) {
        	// The log tag and message name the method, so the failing step can be found from the
        	// exception text.
        	log("Err", "onResume:" + e.toString());
        	ToastShow(R.string.str_error);
        }
	}

	@Override
	public void onPause() {
        super.onPause();
	}

	/**
	 * Drops image and view references after the listeners are gone. It is called from both
	 * onDestroyView and onDestroy, and on the second call the fields are already null, so the
	 * null-checked loops do nothing; any exception is swallowed here.
	 */
	public void clearView() {
		try {
			if (mImageCheckColor != null) {
				for (int i=0;i<mImageCheckColor.length;i++) {
					KEdit.setImageViewNull(mImageCheckColor[i]);
				}
			}
			// Unbinds drawables under the scroll view before the references are cleared, while the
			// view tree can still be reached through mScrollView.
			CommonUtility.unbindDrawables(mScrollView);
			BaseActivity activity = (BaseActivity) getActivity();
			if (activity != null) {
				FragmentManager fm =activity.getSupportFragmentManager();
				// Closes the icon-selection dialog if it is open, so it does not keep a listener
				// reference to this fragment after the view is gone.
				SelectIconDialogFragment.clearDialogFragment(fm);
			}

			// Each slot is nulled while the array itself is kept, so a later findView can fill the
			// same arrays again when the view is recreated.
			if (mImageCheckColor != null) {
				for (int i=0;i<mImageCheckColor.length;i++) {
					mImageCheckColor[i] = null;
				}
			}
			if (mLayoutColor != null) {
				for (int i=0;i<mLayoutColor.length;i++) {
					mLayoutColor[i] = null;
				}
			}
			if (mLayoutRetentionPeriod != null) {
				for (int i=0;i<mLayoutRetentionPeriod.length;i++) {
					mLayoutRetentionPeriod[i] = null;
				}
			}
			if (mImageCheckRetentionPeriod != null) {
				for (int i=0;i<mImageCheckRetentionPeriod.length;i++) {
					mImageCheckRetentionPeriod[i] = null;
				}
			}

			mTextFontSizeSample = null;
			mSeekBarFontSize = null;
			mBtnAllDeleteData = null;

			mTodoNotification = null;
			mTodoNotificationPlusMemo = null;
			mDisplayMiniMemo = null;
			mDisplayComment = null;

			mSelectStamp = null;
			mBtnSelectIcon = null;

			if (mTextNotificationTime != null) {
				for (int i=0;i<mTextNotificationTime.length;i++) {
					mTextNotificationTime[i] = null;
				}
			}
			if (mBtnNotificationClear != null) {
				for (int i=0;i<mBtnNotificationClear.length;i++) {
					mBtnNotificationClear[i] = null;
				}
			}
			if (mBtnNotificationEdit != null) {
				for (int i=0;i<mBtnNotificationEdit.length;i++) {
					mBtnNotificationEdit[i] = null;
				}
			}
			mLayoutDiaplayComment = null;
			mScrollView = null;
		} catch(Exception e) {
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
        try {
    		// Listeners are removed before clearView nulls the fields, because clearListener
    		// reaches the views only through those fields.
    		clearListener();
			clearView();
        } catch(Exception e) {
        }
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		try {
    		// This runs again after onDestroyView; with the fields already null the work mostly
    		// falls through, and any failure here is logged and shown as a toast.
    		clearListener();
			clearView();
		} catch(Exception e) {
        	log("Err", "onDestroy:" + e.toString());
        	ToastShow(R.string.str_error);
		}
	}

	@Override
	public void findView(View rootView) {
		// Each indexed array is filled by position and tagged with that position as an Integer;
		// the click handlers cast the tag back, so a non-Integer tag would fail inside their try
		// blocks.
		super.findView(rootView);
		try {
			int i;
			// A slot is reset to null before the lookup, so an id array shorter than its view
			// array leaves the extra slots empty.
			if (mLayoutRetentionPeriod != null) {
				for (i=0;i<mLayoutRetentionPeriod.length;i++) {
					mLayoutRetentionPeriod[i] = null;
					if (mLayoutRetentionPeriodIds != null && mLayoutRetentionPeriodIds.length > i) {
						mLayoutRetentionPeriod[i] = (ViewGroup)rootView.findViewById(mLayoutRetentionPeriodIds[i]);
					}
					if (mLayoutRetentionPeriod[i] != null) {
						// The tag is the row index, not the stored number; the click handler turns
						// it into the number through RETENTION_PERIOD_NO.
						mLayoutRetentionPeriod[i].setTag(i);
					}
				}
			}

			if (mImageCheckRetentionPeriod != null) {
				for (i=0;i<mImageCheckRetentionPeriod.length;i++) {
					mImageCheckRetentionPeriod[i] = null;
					if (mImageRetentionPeriodIds != null && mImageRetentionPeriodIds.length > i) {
						mImageCheckRetentionPeriod[i] = (ImageView)rootView.findViewById(mImageRetentionPeriodIds[i]);
					}
				}
			}
			if (mLayoutColor != null) {
				for (i=0;i<mLayoutColor.length;i++) {
					if (mLayoutColorIds != null && mLayoutColorIds.length > i) {
						mLayoutColor[i] = (ViewGroup)rootView.findViewById(mLayoutColorIds[i]);
						if (mLayoutColor[i] != null) {
							// Here too the tag is the index; mColorIds maps it to the color number
							// that is saved.
							mLayoutColor[i].setTag(i);
						}
					} else {
						mLayoutColor[i] = null;
					}
				}
			}
			if (mImageCheckColor != null) {
				for (i=0;i<mImageCheckColor.length;i++) {
					if (mImageColorIds != null && mImageColorIds.length > i) {
						mImageCheckColor[i] = (ImageView)rootView.findViewById(mImageColorIds[i]);
					} else {
						mImageCheckColor[i] = null;
					}
				}
			}

			mTodoNotificationPlusMemo = (CheckBox)rootView.findViewById(R.id.checkbox_notification_plus_memo);
			mTodoNotification = (CheckBox)rootView.findViewById(R.id.checkbox_todo_notification);
			mDisplayMiniMemo = (CheckBox)rootView.findViewById(R.id.checkbox_display_mini_memo);
			mDisplayComment = (CheckBox)rootView.findViewById(R.id.checkbox_display_comment);

			mTextFontSizeSample = (TextView)rootView.findViewById(R.id.text_font_size_sample);
			mSeekBarFontSize = (SeekBar)rootView.findViewById(R.id.seekbar_font_size);


			// Edit and clear buttons carry their slot index as a tag, so one handler class serves
			// all three slots.
			if (mBtnNotificationEdit != null) {
				for (i=0;i<mBtnNotificationEdit.length;i++) {
					if (mBtnNotificationTimeEditId != null && mBtnNotificationTimeEditId.length > i) {
						mBtnNotificationEdit[i] = (Button)rootView.findViewById(mBtnNotificationTimeEditId[i]);
					} else {
						mBtnNotificationEdit[i] = null;
					}
					if (mBtnNotificationEdit[i] != null) {
						mBtnNotificationEdit[i].setTag(i);
					}
				}
			}

			if (mBtnNotificationClear != null) {
				for (i=0;i<mBtnNotificationClear.length;i++) {
					if (mBtnNotificationTimeClearId != null && mBtnNotificationTimeClearId.length > i) {
						mBtnNotificationClear[i] = (Button)rootView.findViewById(mBtnNotificationTimeClearId[i]);
					} else {
						mBtnNotificationClear[i] = null;
					}
					if (mBtnNotificationClear[i] != null) {
						mBtnNotificationClear[i].setTag(i);
					}
				}
			}

			if (mTextNotificationTime != null) {
				for (i=0;i<mTextNotificationTime.length;i++) {
					if (mTextNotificationTimeId != null && mTextNotificationTimeId.length > i) {
						mTextNotificationTime[i] = (TextView)rootView.findViewById(mTextNotificationTimeId[i]);
					} else {
						mTextNotificationTime[i] = null;
					}
				}
			}
			// The rest of these views are single controls; a missing id leaves the field null, and
			// the later methods check for that before using it.
			mSelectStamp = (ImageView)rootView.findViewById(R.id.img_stamp_status);
			mBtnSelectIcon = (Button)rootView.findViewById(R.id.btn_select_icon);
			mBtnAllDeleteData = (Button)rootView.findViewById(R.id.btn_all_delete);
			mScrollView = (ScrollView)rootView.findViewById(R.id.scroll_view);

			mLayoutDiaplayComment = (ViewGroup)rootView.findViewById(R.id.layout_setting_display_comment);
		} catch(Exception e) {
        	log("Err", "findView:" + e.toString());
        	ToastShow(R.string.str_error);
		}
	}

	@Override
	public void setListener() {
		super.setListener();
		try {
			// Opens the icon picker; the selected id comes back through
			// onDialogSelectIconPositiveButtonClick.
			if (mBtnSelectIcon != null) {
				mBtnSelectIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							showDialogSelectIcon();
						} catch(Exception e) {
				        	ToastShow(R.string.str_error);
						}
					}
				});
			}
			// Only onProgressChanged acts, saving the value and resizing the sample on every step
			// of the drag, so the preference is updated before the finger lifts.
			if (mSeekBarFontSize != null) {
				mSeekBarFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
						try {
							// setFontSize has to run before updateUiFontSize, because the sample
							// size is read back from the preference rather than from the bar.
							setFontSize();
							updateUiFontSize();
						} catch(Exception e) {
				        	ToastShow(R.string.str_error);
						}
					}
				});
			}
			int i;
			// Rows whose view was not found get no listener.
			if (mLayoutRetentionPeriod != null) {
				for (i=0;i<mLayoutRetentionPeriod.length;i++) {
					if (mLayoutRetentionPeriod[i] != null) {
						mLayoutRetentionPeriod[i].setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									// Tag 0 to 3 picks the stored value from RETENTION_PERIOD_NO;
									// a tag outside the table is ignored and nothing is written.
									Integer index = (Integer)v.getTag();
									if (index != null &&
										RETENTION_PERIOD_NO != null &&
										RETENTION_PERIOD_NO.length > index.intValue()) {
										int selectNo = RETENTION_PERIOD_NO[index.intValue()];
										setRetentionPeriodInfo(selectNo);
									}
								} catch(Exception e) {
								}
							}
						});
					}
				}
			}
			// The same index-to-number lookup as for retention, but through mColorIds, where
			// numbers and positions differ.
			if (mLayoutColor != null) {
				for (i=0;i<mLayoutColor.length;i++) {
					if (mLayoutColor[i] != null) {
						mLayoutColor[i].setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									Integer index = (Integer)v.getTag();
									if (index != null &&
										mColorIds != null &&
										mColorIds.length > index.intValue()) {
										// For example, tapping the gray row (tag 9) stores color
										// number 4 and the yellow row (tag 3) stores 5.
										int colorNo = mColorIds[index.intValue()];
										setColorInfo(colorNo);
									}
								} catch(Exception e) {
								}
							}
						});
					}
				}
			}
			// Deletion does not start on the tap; it first asks for confirmation in a dialog.
			if (mBtnAllDeleteData != null) {
				mBtnAllDeleteData.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialogDeleteAllData();
					}
				});
			}
			// The three option checkboxes store 1 when checked and 0 when unchecked under their
			// own preference keys, and nothing else is triggered.
			if (mTodoNotificationPlusMemo != null) {
				mTodoNotificationPlusMemo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mTodoNotificationPlusMemo != null) {
							try {
								Context applicationContext = getActivity().getApplicationContext();
								int type = 0;
								if (mTodoNotificationPlusMemo.isChecked()) {
									type = 1;
								}
								CommonUtility.setPrefernceIntData(applicationContext, "pref_key_todo_notification_plus_memo", type);
							} catch(Exception e) {
							}
						}
					}
				});
			}
			if (mTodoNotification != null) {
				mTodoNotification.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mTodoNotification != null) {
							try {
								Context applicationContext = getActivity().getApplicationContext();
								int type = 0;
								if (mTodoNotification.isChecked()) {
									type = 1;
								}
								// Checking schedules every notification action and unchecking
								// cancels all of them. The preference is written before the
								// alarm calls, because setAlarmService schedules nothing unless
								// it already reads 1.
								CommonUtility.setPrefernceIntData(applicationContext, "pref_key_todo_notification", type);
								if (type == 1) {
									for (int i=0;i<KConsts.ACTION_TODO_NOTIFICATION.length;i++) {
										KEdit.setAlarmService(
												applicationContext,
												KConsts.ACTION_TODO_NOTIFICATION[i]);

									}
								} else {
									for (int i=0;i<KConsts.ACTION_TODO_NOTIFICATION.length;i++) {
										KEdit.cancelAlarmService(
												applicationContext,
												KConsts.ACTION_TODO_NOTIFICATION[i]);

									}
								}
							} catch(Exception e) {
							}
						}
					}
				});
			}
			// The display-comment value is saved even while its row is hidden for non-"ja"
			// languages.
			if (mDisplayComment != null) {
				mDisplayComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mDisplayComment != null) {
							try {
								Context applicationContext = getActivity().getApplicationContext();
								int type = 0;
								if (mDisplayComment.isChecked()) {
									type = 1;
								}
								CommonUtility.setPrefernceIntData(applicationContext, "pref_key_display_comment", type);
							} catch(Exception e) {
							}
						}
					}
				});
			}
			if (mDisplayMiniMemo != null) {
				mDisplayMiniMemo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mDisplayMiniMemo != null) {
							try {
								Context applicationContext = getActivity().getApplicationContext();
								int type = 0;
								if (mDisplayMiniMemo.isChecked()) {
									type = 1;
								}
								CommonUtility.setPrefernceIntData(applicationContext, "pref_key_display_mini_memo", type);
							} catch(Exception e) {
							}
						}
					}
				});
			}

			int j;
			// The edit handler reads the slot from the tag and opens the time picker for that slot
			// without reading any preference first.
			if (mBtnNotificationEdit != null) {
				for (j=0;j<mBtnNotificationEdit.length;j++) {
					if (mBtnNotificationEdit[j] != null) {
						mBtnNotificationEdit[j].setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// There is no try block in this handler;
								// showNotificationTimeDialog catches its own errors.
								Integer index = (Integer)v.getTag();
								if (index != null) {
									int typeIndex = index.intValue();
									showNotificationTimeDialog(typeIndex);
								}
							}
						});
					}
				}
			}
			if (mBtnNotificationClear != null) {
				for (j=0;j<mBtnNotificationClear.length;j++) {
					if (mBtnNotificationClear[j] != null) {
						mBtnNotificationClear[j].setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									Integer index = (Integer)v.getTag();
									if (index != null) {
										int typeIndex = index.intValue();
										Context applicationContext = getActivity().getApplicationContext();
										// Clearing stores an empty string, which
										// setNotificationTime shows as the not-set text and which
										// showNotificationTimeDialog treats as no saved time.
										CommonUtility.setPrefernceStringData(applicationContext, KConsts.PREF_KEY_NOTIFICATION_TIME[typeIndex], "");
										// The text is refreshed before the alarm is cancelled, so
										// the display is already updated even if the cancel call
										// throws.
										setNotificationTime(typeIndex);
										// Only this slot's alarm action is cancelled; the other
										// slots keep their schedules.
										KEdit.cancelAlarmService(
												applicationContext,
												KConsts.ACTION_TODO_NOTIFICATION[typeIndex]);
									}
								} catch(Exception e) {
						        	ToastShow(R.string.str_error);
								}
							}
						});
					}
				}
			}

		} catch(Exception e) {
        	log("Err", "setListener:" + e.toString());
        	ToastShow(R.string.str_error);
		}
	}

	@Override
	public void clearListener() {
		super.clearListener();
		try {
			if (mSeekBarFontSize != null) {
				mSeekBarFontSize.setOnSeekBarChangeListener(null);
			}
			int i;
			// Color rows are cleared through KEdit.clearListenerView, while the other controls set
			// their OnClickListener to null directly.
			if (mLayoutColor != null) {
				for (i=0;i<mLayoutColor.length;i++) {
					KEdit.clearListenerView(mLayoutColor[i]);
				}
			}
			if (mLayoutRetentionPeriod != null) {
				for (i=0;i<mLayoutRetentionPeriod.length;i++) {
					if (mLayoutRetentionPeriod[i] != null) {
						mLayoutRetentionPeriod[i].setOnClickListener(null);
					}
				}
			}
			if (mBtnAllDeleteData != null) {
				mBtnAllDeleteData.setOnClickListener(null);
			}
			if (mTodoNotificationPlusMemo != null) {
				mTodoNotificationPlusMemo.setOnClickListener(null);
			}
			if (mTodoNotification != null) {
				mTodoNotification.setOnClickListener(null);
			}
			if (mDisplayComment != null) {
				mDisplayComment.setOnClickListener(null);
			}
			if (mDisplayMiniMemo != null) {
				mDisplayMiniMemo.setOnClickListener(null);
			}

			if (mBtnNotificationEdit != null) {
				for (i=0;i<mBtnNotificationEdit.length;i++) {
					if (mBtnNotificationEdit[i] != null) {
						mBtnNotificationEdit[i].setOnClickListener(null);
					}
				}
			}
			if (mBtnNotificationClear != null) {
				for (i=0;i<mBtnNotificationClear.length;i++) {
					if (mBtnNotificationClear[i] != null) {
						mBtnNotificationClear[i].setOnClickListener(null);
					}
				}
			}

		} catch(Exception e) {
        	log("Err", "clearListener:" + e.toString());
        	ToastShow(R.string.str_error);
		}
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void setColor() {
		super.setColor();
		try {
			BaseActivity activity = (BaseActivity) getActivity();
			Context applicationContext = activity.getApplicationContext();
			Resources res = applicationContext.getResources();
			// Both values are resource ids: the background is used as a drawable resource, and the
			// text color is resolved through Resources.getColor.
			int btnBgColor = KEditColor.getBtnBackground(applicationContext);
			int btnTextColor = KEditColor.getBtnTextColor(applicationContext);
			if (mBtnAllDeleteData != null) {
				mBtnAllDeleteData.setBackgroundResource(btnBgColor);
				mBtnAllDeleteData.setTextColor(res.getColor(btnTextColor));
			}

			if (mBtnSelectIcon != null) {
				mBtnSelectIcon.setBackgroundResource(btnBgColor);
				mBtnSelectIcon.setTextColor(res.getColor(btnTextColor));
			}
			// The edit and clear buttons of every notification slot get the same style as the two
			// single buttons.
			if (mBtnNotificationEdit != null) {
				for (int i=0;i<mBtnNotificationEdit.length;i++) {
					if (mBtnNotificationEdit[i] != null) {
						mBtnNotificationEdit[i].setBackgroundResource(btnBgColor);
						mBtnNotificationEdit[i].setTextColor(res.getColor(btnTextColor));
					}
				}
			}
			if (mBtnNotificationClear != null) {
				for (int i=0;i<mBtnNotificationClear.length;i++) {
					if (mBtnNotificationClear[i] != null) {
						mBtnNotificationClear[i].setBackgroundResource(btnBgColor);
						mBtnNotificationClear[i].setTextColor(res.getColor(btnTextColor));
					}
				}
			}
		} catch(Exception e) {
        	log("Err", "setColor:" + e.toString());
        	ToastShow(R.string.str_error);
		}
	}

	/**
	 * Saves a new theme color and restyles the app. It does nothing when the number already
	 * matches the stored one (default 1), which avoids a pointless repaint.
	 */
	public void setColorInfo(int colorNo) {
		try {
			BaseActivity activity = (BaseActivity) getActivity();
			Context applicationContext = activity.getApplicationContext();
			int saveColorNo = CommonUtility.getPrefernceIntData(applicationContext, "pref_key_color_no", 1);
			// After the write, the checkmarks are updated, then the activity restyles itself, then
			// this fragment's buttons; each step reads the color that was just saved.
			if (saveColorNo != colorNo) {
				CommonUtility.setPrefernceIntData(applicationContext, "pref_key_color_no", colorNo);
				setCheckboxColorInfo();
				activity.setColor();
				setColor();
			}
		} catch(Exception e) {
        	log("Err", "setColorInfo:" + e.toString());
        	ToastShow(R.string.str_error);
		}
	}

	/**
	 * Puts check_on on the row whose mapped color number equals the stored one (default 1) and
	 * check_off on all the others.
	 */
	public void setCheckboxColorInfo() {
		try {
			BaseActivity activity = (BaseActivity) getActivity();
			Context applicationContext = activity.getApplicationContext();
			int colorNo = CommonUtility.getPrefernceIntData(applicationContext, "pref_key_color_no", 1);
			if (mImageCheckColor != null) {
				int tmpColorNo;
				for (int i=0;i<mImageCheckColor.length;i++) {
					if (mImageCheckColor[i] != null) {
						// If mColorIds has no entry for a row, that row counts as color 1.
						tmpColorNo = 1;
						if (mColorIds != null &&
							mColorIds.length > i) {
							tmpColorNo = mColorIds[i];
						}
						// Example: stored 5 gives check_on only at index 3, the yellow row.
						if (colorNo == tmpColorNo) {
							mImageCheckColor[i].setImageResource(R.drawable.check_on);
						} else {
							mImageCheckColor[i].setImageResource(R.drawable.check_off);
						}
					}
				}
			}
		} catch(Exception e) {
        	log("Err", "setCheckboxColorInfo:" + e.toString());
        	ToastShow(R.string.str_error);
		}
	}

	/**
	 * Stores a new retention number only when it differs from the saved one (default 1), then
	 * redraws the checkmarks.
	 */
	public void setRetentionPeriodInfo(int periodNo) {
		try {
			BaseActivity activity = (BaseActivity) getActivity();
			Context applicationContext = activity.getApplicationContext();
			int saveNo = CommonUtility.getPrefernceIntData(applicationContext, "pref_key_todo_retention_period", 1);
			if (saveNo != periodNo) {
				CommonUtility.setPrefernceIntData(applicationContext, "pref_key_todo_retention_period", periodNo);
				setCheckboxRetentionPeriodInfo();
			}
		} catch(Exception e) {
        	log("Err", "setColorInfo:" + e.toString());
        	ToastShow(R.string.str_error);
		}
	}

	/**
	 * Marks the row whose RETENTION_PERIOD_NO value matches the stored number; an unmapped row
	 * counts as 1, the same as the default.
	 */
	public void setCheckboxRetentionPeriodInfo() {
		try {
			BaseActivity activity = (BaseActivity) getActivity();
			Context applicationContext = activity.getApplicationContext();
			int periodNo = CommonUtility.getPrefernceIntData(applicationContext, "pref_key_todo_retention_period", 1);
			if (mImageCheckRetentionPeriod != null) {
				int tmpPeriodNo;
				for (int i=0;i<mImageCheckRetentionPeriod.length;i++) {
					if (mImageCheckRetentionPeriod[i] != null) {
						// Example: a stored 3 turns on the third row (index 2) and turns off the
						// other three.
						tmpPeriodNo = 1;
						if (RETENTION_PERIOD_NO != null &&
							RETENTION_PERIOD_NO.length > i) {
							tmpPeriodNo = RETENTION_PERIOD_NO[i];
						}
						if (periodNo == tmpPeriodNo) {
							mImageCheckRetentionPeriod[i].setImageResource(R.drawable.check_on);
						} else {
							mImageCheckRetentionPeriod[i].setImageResource(R.drawable.check_off);
						}
					}
				}
			}
		} catch(Exception e) {
        	log("Err", "setCheckboxRetentionPeriodInfo:" + e.toString());
        	ToastShow(R.string.str_error);
		}
	}

	/**
	 * Sets the checkbox from pref_key_todo_notification_plus_memo: only 1 checks it, and the
	 * default 0 leaves it unchecked.
	 */
	public void setCheckboxNotificationPlusMemo() {
		if (mTodoNotificationPlusMemo != null) {
			try {
				BaseActivity activity = (BaseActivity) getActivity();
				Context applicationContext = activity.getApplicationContext();
				int type = CommonUtility.getPrefernceIntData(applicationContext, "pref_key_todo_notification_plus_memo", 0);
				// setChecked does not fire the OnClickListener, so loading the value here writes
				// nothing back.
				if (type == 1) {
					mTodoNotificationPlusMemo.setChecked(true);
				} else {
					mTodoNotificationPlusMemo.setChecked(false);
				}
			}catch(Exception e) {
				log("Err", "setCheckboxNotificationPlusMemo:" + e.toString());
				ToastShow(R.string.str_error);
			}
		}
	}

	/**
	 * Sets the master notification checkbox: only 1 checks it, and the default is 0.
	 */
	public void setCheckboxNotification() {
		if (mTodoNotification != null) {
			try {
				BaseActivity activity = (BaseActivity) getActivity();
				Context applicationContext = activity.getApplicationContext();
				int type = CommonUtility.getPrefernceIntData(applicationContext, "pref_key_todo_notification", 0);
				if (type == 1) {
					mTodoNotification.setChecked(true);
				} else {
					mTodoNotification.setChecked(false);
				}
			}catch(Exception e) {
				log("Err", "setCheckboxNotification:" + e.toString());
				ToastShow(R.string.str_error);
			}
		}
	}

	/**
	 * Unlike the other options, display-comment defaults to 1, so it shows as checked until the
	 * user turns it off.
	 */
	public void setCheckboxDisplayComment() {
		if (mDisplayComment != null) {
			try {
				BaseActivity activity = (BaseActivity) getActivity();
				Context applicationContext = activity.getApplicationContext();
				int type = CommonUtility.getPrefernceIntData(applicationContext, "pref_key_display_comment", 1);
				if (type == 1) {
					mDisplayComment.setChecked(true);
				} else {
					mDisplayComment.setChecked(false);
				}
			}catch(Exception e) {
				log("Err", "setCheckboxDisplayComment:" + e.toString());
				ToastShow(R.string.str_error);
			}
		}
	}

	/**
	 * Sets the mini-memo checkbox from its preference: only 1 checks it, and the default is 0.
	 */
	public void setCheckboxDisplayMiniMemo() {
		if (mDisplayMiniMemo != null) {
			try {
				BaseActivity activity = (BaseActivity) getActivity();
				Context applicationContext = activity.getApplicationContext();
				int type = CommonUtility.getPrefernceIntData(applicationContext, "pref_key_display_mini_memo", 0);
				if (type == 1) {
					mDisplayMiniMemo.setChecked(true);
				} else {
					mDisplayMiniMemo.setChecked(false);
				}
			}catch(Exception e) {
				log("Err", "setCheckboxDisplayMiniMemo:" + e.toString());
				ToastShow(R.string.str_error);
			}
		}
	}

	/**
	 * Shows the saved "HH:mm" time for one slot, or the not-set text when nothing is stored.
	 */
	public void setNotificationTime(int typeIndex) {
		try {
			// The bound comes from the KConsts key table, not from mTextNotificationTime; an index
			// past the text array throws here, and the catch below shows an error toast.
			if (typeIndex >= 0 && typeIndex < KConsts.PREF_KEY_NOTIFICATION_TIME.length) {
				BaseActivity activity = (BaseActivity) getActivity();
				Context applicationContext = activity.getApplicationContext();
				String str = CommonUtility.getPrefernceStringData(applicationContext, KConsts.PREF_KEY_NOTIFICATION_TIME[typeIndex], "");
				// Both null and an empty string count as not set, the state the clear button
				// leaves behind.
				if (str != null && str.length() != 0) {
					mTextNotificationTime[typeIndex].setText(str);
				} else {
					mTextNotificationTime[typeIndex].setText(R.string.str_no_set);
				}
			}
		}catch(Exception e) {
			log("Err", "setNotificationTime:" + e.toString());
			ToastShow(R.string.str_error);
		}
	}

	/**
	 * Builds a Bundle with the title under key_header_text and passes it to the hosting activity's
	 * process method. A null title sends an empty bundle, and errors are swallowed.
	 */
	public void setHeaderText(String titleStr) {
		try {
			Bundle args = new Bundle();
			if (titleStr != null) {
				args.putString("key_header_text", titleStr);
			}
			((BaseActivity) getActivity()).process(11, args);
		}catch(Exception e) {
		}
	}

	/**
	 * Sets the bar's maximum and position from the stored offset and sizes the sample text; it
	 * does not write the preference itself.
	 */
	public void initFontSize() {
		try {
			BaseActivity activity = (BaseActivity) getActivity();
			Context applicationContext = activity.getApplicationContext();

			Resources res = applicationContext.getResources();
			// タイトルのフォントサイズ
			int baseFontSizeTitle = res.getInteger(R.integer.int_font_size_sp_base_title);
			// ノーマルのフォントサイズ
			int baseFontSizeNormal = res.getInteger(R.integer.int_font_size_sp_base_normal);

			// The stored value is an offset from the base size, in tenths of an sp; 0 means the
			// base size from R.integer.int_font_size_sp_base_normal.
			int tmpFontSize = CommonUtility.getPrefernceIntData(applicationContext, "pref_key_font_size", 0);
			// Example: stored 15 gives progress 35, and stored -20 gives progress 0.
			int initProgress = tmpFontSize + SEEK_BAR_FONT_SIZE_INIT_PROGRESS;
			if (mSeekBarFontSize != null) {
				mSeekBarFontSize.setMax(SEEK_BAR_FONT_SIZE_MAX);
				mSeekBarFontSize.setProgress(initProgress);
			}

			if (mTextFontSizeSample != null) {
				// Dividing by 10f keeps the fraction: stored 15 makes the sample base plus 1.5 sp,
				// and stored -20 makes it base minus 2 sp.
				float fontSize = baseFontSizeNormal + tmpFontSize / 10f;
				mTextFontSizeSample.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			}
		} catch(Exception e) {
        }
	}

	/**
	 * Turns the bar position into the stored offset, the reverse of initFontSize.
	 */
	public void setFontSize() {
		try {
			BaseActivity activity = (BaseActivity) getActivity();
			Context applicationContext = activity.getApplicationContext();

			if (mSeekBarFontSize != null) {
				int progress = mSeekBarFontSize.getProgress();
				// Example: progress 0 stores -20, progress 20 stores 0 and progress 100 stores 80.
				int fontSize = progress - SEEK_BAR_FONT_SIZE_INIT_PROGRESS;	// ０を中心にする。
				CommonUtility.setPrefernceIntData(applicationContext, "pref_key_font_size", fontSize);
			}
		} catch(Exception e) {
        }
	}

	/**
	 * Resizes the sample from the stored offset, so it has to run after setFontSize has saved the
	 * new value.
	 */
	public void updateUiFontSize() {
		try {
			BaseActivity activity = (BaseActivity) getActivity();
			Context applicationContext = activity.getApplicationContext();

			Resources res = applicationContext.getResources();

			// ノーマルのフォントサイズ
			int baseFontSizeNormal = res.getInteger(R.integer.int_font_size_sp_base_normal);

			// A missing preference reads as 0, which leaves the sample at the base size.
			int tmpFontSize = CommonUtility.getPrefernceIntData(applicationContext, "pref_key_font_size", 0);

			if (mTextFontSizeSample != null) {
				float fontSize = baseFontSizeNormal + tmpFontSize / 10f;
				mTextFontSizeSample.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			}
		} catch(Exception e) {
        }
	}

	/**
	 * Shows the completion stamp for the saved icon number by looking it up in
	 * KConsts.DONE_TODO_ICON_ITEMS.
	 */
	public void setImageSelectStamp() {
		if (mSelectStamp != null) {
			try {
				// The icon number is read through CommonEdit under the same key that
				// onDialogSelectIconPositiveButtonClick writes.
				int selectNo = CommonEdit.getPrefernceIntData(getActivity().getApplicationContext(),
						"pref_key_done_icon_no",
						0);
				// Fallback image, kept when no table row matches the saved number.
				int imageId = R.drawable.stamp_completion_00;
				int len = KConsts.DONE_TODO_ICON_ITEMS.length;
				int tmpIconNo = 0;
				// Each row is {iconNo, drawableId}; rows that are null or shorter than two entries
				// are skipped, and the first row whose number matches wins.
				for (int i=0;i<len;i++) {
					if (KConsts.DONE_TODO_ICON_ITEMS[i] != null &&
						KConsts.DONE_TODO_ICON_ITEMS[i].length >= 2) {
						tmpIconNo = KConsts.DONE_TODO_ICON_ITEMS[i][0];
						if (tmpIconNo == selectNo) {
							imageId = KConsts.DONE_TODO_ICON_ITEMS[i][1];
							break;
						}
					}
				}
				mSelectStamp.setImageResource(imageId);
			} catch(Exception e) {
			}
		}
	}

	/**
	 * Asks for confirmation before the irreversible wipe; only the positive button calls
	 * deleteAllData.
	 */
	public void showDialogDeleteAllData() {
		final BaseActivity activity = (BaseActivity) getActivity();
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			alertDialogBuilder.setTitle(ts(R.string.str_dialog_all_delete_title));
			alertDialogBuilder.setMessage(ts(R.string.str_dialog_all_delete_message));
			// A failure inside deleteAllData is already handled there, so this catch only guards
			// the call.
			alertDialogBuilder.setPositiveButton(tc(R.string.str_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					try {
						deleteAllData();
					} catch(Exception e) {
					}
				}
			});
			// Cancel just closes the dialog, and since the dialog is cancelable, back or an
			// outside tap also dismisses it without deleting.
			alertDialogBuilder.setNegativeButton(tc(R.string.str_cancel),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});

			alertDialogBuilder.setCancelable(true);
			// The dialog is not shown while the activity is finishing, since it would have no live
			// window to attach to.
			if (!activity.isFinishing()) {
				alertDialogBuilder.create().show();
			}
		} catch (Exception e) {
			log("Err", e.toString());
		}
	}

	public void deleteAllData() {
		try {
			Context applicationContext = getActivity().getApplicationContext();
			// The three deletes are not grouped: if a later one throws, the earlier ones stay done
			// and the database error toast is shown.
			KEditDbTodo.deleteAllData(applicationContext);
			KEditDbHandMemo.deleteAllData(applicationContext);
			KEditDbImageMemo.deleteAllData(applicationContext);
	        ToastShow(R.string.str_finish_delete);
		} catch(Exception e) {
			ToastShow(R.string.str_error_db);
		}
	}

	/**
	 * Opens a 24-hour time picker for one slot, starting at the saved time or, when none is saved,
	 * at the current time.
	 */
	public void showNotificationTimeDialog(final int typeIndex) {
		try {
			final BaseActivity activity = (BaseActivity) getActivity();
			Context applicationContext = activity.getApplicationContext();
			// typeIndex is not range-checked here; a bad index throws and the outer catch closes
			// silently.
			String value = CommonUtility.getPrefernceStringData(applicationContext, KConsts.PREF_KEY_NOTIFICATION_TIME[typeIndex], "");
			Calendar cal;
			int hourOfDay;
			int minute;
			// The saved text is split on ':' into hour and minute. Example: "07:05" gives 7 and 5,
			// and "08" gives 8 with minute 0.
			if (value != null && value.length() != 0) {
				String[] values = value.split(":");
				hourOfDay = 0;
				minute = 0;
				// Each Integer.valueOf result is unboxed into the int fields.
				try {
					hourOfDay = Integer.valueOf(values[0]);
					if (values.length > 1) {
						minute = Integer.valueOf(values[1]);
					}
				}catch(Exception e) {
					// Any parse failure resets the hour to 0, and the minute keeps whatever it
					// held, so the picker still opens.
					hourOfDay = 0;
				}
			} else {
				// With nothing saved, the picker starts at the current local hour and minute.
				cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
				hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
				minute = cal.get(Calendar.MINUTE);
			}

			// The final true selects 24-hour mode, matching the two-digit hour format saved in
			// onTimeSet.
			TimePickerDialog timePickerDialog = new TimePickerDialog(
					getActivity(),
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							BaseActivity activity = (BaseActivity) getActivity();
							Context applicationContext = activity.getApplicationContext();
							PrefData prefData = (PrefData)activity.getApplication();
							StringBuffer sb = new StringBuffer();
							// Each part is zero-padded to two digits, and a negative part becomes
							// "00". Example: 9 and 5 are saved as "09:05", and 14 and 30 as
							// "14:30".
							if (hourOfDay < 0) {
								sb.append("00");
							} else if (hourOfDay < 10) {
								sb.append("0");
								sb.append(String.valueOf(hourOfDay));
							} else {
								sb.append(String.valueOf(hourOfDay));
							}
							sb.append(":");
							if (minute < 0) {
								sb.append("00");
							} else if (minute < 10) {
								sb.append("0");
								sb.append(String.valueOf(minute));
							} else {
								sb.append(String.valueOf(minute));
							}
							// The time is stored and displayed before any alarm is set, so the
							// alarm code reads the new value.
							String key = KConsts.PREF_KEY_NOTIFICATION_TIME[typeIndex];
							CommonUtility.setPrefernceStringData(applicationContext, key, sb.toString());
							setNotificationTime(typeIndex);
							// A new time is scheduled only while the master notification
							// preference is 1; otherwise it is just saved and is picked up when
							// the checkbox is turned on.
							if (CommonUtility.getPrefernceIntData(applicationContext, "pref_key_todo_notification", 0) == 1) {
								KEdit.setAlarmService(applicationContext, KConsts.ACTION_TODO_NOTIFICATION[typeIndex]);
							}
						}
					},
					hourOfDay,
					minute,
					true);
			// A canceled picker leaves the saved time and the alarms unchanged.
			timePickerDialog.setCancelable(true);
			timePickerDialog.setTitle(ts(R.string.str_title_dialog_notification_time));
			timePickerDialog.setMessage(ts(R.string.str_message_dialog_notification_time));


			if (!activity.isFinishing()) {
				timePickerDialog.show();
			}
		}catch(Exception e) {
		}
	}

	/**
	 * Opens the icon-selection dialog fragment with this fragment as its listener, unless the
	 * activity is already finishing.
	 */
	public void showDialogSelectIcon() {
		try {
			BaseActivity activity = (BaseActivity) getActivity();
			Context applicationContext = activity.getApplicationContext();
			if (!activity.isFinishing()) {
				FragmentManager fragmentManager = activity.getSupportFragmentManager();
				// Passing this lets the dialog call back into
				// onDialogSelectIconPositiveButtonClick when an icon is confirmed.
				SelectIconDialogFragment.showDialogFragment(fragmentManager, this, 1);
			}
		} catch(Exception e) {
        	ToastShow(R.string.str_error);
		}
	}

    /**
     * Saves the confirmed icon id under pref_key_done_icon_no and refreshes the stamp image;
     * errors are swallowed.
     */
    @Override
    public void onDialogSelectIconPositiveButtonClick(int selectId) {
    	try {
			CommonEdit.setPrefernceData(getActivity().getApplicationContext(),
					"pref_key_done_icon_no",
					selectId);
			// The refresh reads the preference that was just written, so the stamp image changes
			// right away without waiting for onResume.
			setImageSelectStamp();
    	}catch(Exception e) {
    	}
    }
}
