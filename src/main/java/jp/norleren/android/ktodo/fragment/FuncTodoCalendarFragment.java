package jp.norleren.android.ktodo.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

import jp.norleren.android.common.activity.BaseActivity;
import jp.norleren.android.common.fragment.BaseFragment;
import jp.norleren.android.common.utils.CommonUtility;
import jp.norleren.android.common.utils.Holiday;
import jp.norleren.android.ktodo.R;
import jp.norleren.android.ktodo.entity.CalendarItemData;
import jp.norleren.android.ktodo.entity.db.TodoData;
import jp.norleren.android.ktodo.entity.holder.CalendarRowHolder;
import jp.norleren.android.ktodo.utils.KEdit;
import jp.norleren.android.ktodo.utils.KEditColor;
import jp.norleren.android.ktodo.utils.KEditDbTodo;

public class FuncTodoCalendarFragment extends BaseFragment {
    public static final String TAG = "FuncTodoCalendarFragment";
    private ViewGroup mLayoutRoot = null;
    private ListTask mListTask = null;
    private TextView mTextCalendarTitle = null;
    private ViewGroup mLayoutPrev = null;
    private ViewGroup mLayoutNext = null;
    private GridView mCalendarGridView = null;
    /**
     * Header view ids, one per grid column; index i here pairs with mLayoutDayOfWeeks[i], and
     * mTextDayOfWeekIds pairs the same way with mTextDayOfWeeks.
     */
    private int[] mLayoutDayOfWeekIds = {
            R.id.layout_cal_day_of_week_0,
            R.id.layout_cal_day_of_week_1,
            R.id.layout_cal_day_of_week_2,
            R.id.layout_cal_day_of_week_3,
            R.id.layout_cal_day_of_week_4,
            R.id.layout_cal_day_of_week_5,
            R.id.layout_cal_day_of_week_6,
    };
    private int[] mTextDayOfWeekIds = {
            R.id.text_cal_day_of_week_0,
            R.id.text_cal_day_of_week_1,
            R.id.text_cal_day_of_week_2,
            R.id.text_cal_day_of_week_3,
            R.id.text_cal_day_of_week_4,
            R.id.text_cal_day_of_week_5,
            R.id.text_cal_day_of_week_6,
    };
    /**
     * Sized from the id arrays so the lookup loops in findView fill every slot.
     */
    private ViewGroup[] mLayoutDayOfWeeks = new ViewGroup[mLayoutDayOfWeekIds.length];
    private TextView[] mTextDayOfWeeks = new TextView[mTextDayOfWeekIds.length];
    /**
     * The month being shown; -1 means not set yet. It is volatile because getListData reads and
     * may write it on the task's background thread, while clicks and the menu write it on the UI
     * thread.
     */
    private volatile long mTargetDate = -1L;
    private CalendarAdapter mAdapter = null;
    /**
     * The 42 cells backing the adapter; setListData mutates these objects in place rather than
     * replacing the list, so the adapter keeps the same list.
     */
    private List<CalendarItemData> mCalendarDataList = null;

    @Override
    public void setBundleData(Bundle bundle) {
        if(bundle != null) {
            try {
                mTargetDate = bundle.getLong("key_calendar_month", mTargetDate);
                // -1 means no month was passed. The start of the current month is taken from
                // KEdit.getMonthInfoNow. If reading the bundle throws, the previous value is kept.
                if(mTargetDate == -1L) {
                    mTargetDate = KEdit.getMonthInfoNow()[0];
                }
            } catch(Exception e) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findView must run before setListener and init, because both only act on views that
        // findView has already stored.
        View view = inflater.inflate(R.layout.func_todo_calendar, container, false);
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
        // The task is restarted on every resume, so the month is re-read from the database each
        // time the fragment returns to the foreground.
        super.onResume();
        try {
            setColor();
            startListTask();
        } catch(Exception e) {
            log("Err", "onResume:" + e.toString());
            ToastShow(R.string.str_error_admob);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            stopListTask();
        } catch(Exception e) {
        }
    }

    public void clearView() {
        try {
            // Drawables are unbound while the root reference is still held; the fields are nulled
            // only afterwards.
            CommonUtility.unbindDrawables(mLayoutRoot);
            mLayoutRoot = null;
            mLayoutPrev = null;
            mLayoutNext = null;
            mTextCalendarTitle = null;
            mCalendarGridView = null;
            int i = 0;
            for(i=0;i<mLayoutDayOfWeeks.length;i++) {
                mLayoutDayOfWeeks[i] = null;
            }
            for(i=0;i<mTextDayOfWeeks.length;i++) {
                mTextDayOfWeeks[i] = null;
            }
        } catch(Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Listeners are cleared before clearView nulls the views, since clearListener reaches
            // the views through these same fields and skips any that are null.
            clearListener();
            clearView();
            mListTask = null;
            if(mCalendarDataList != null) {
                for(CalendarItemData tmpData:mCalendarDataList) {
                    if(tmpData != null) tmpData.clear();
                }
                mCalendarDataList.clear();
            }
            // Dropping the list makes the next initSettingGridView build a fresh set of 42 cells.
            mCalendarDataList = null;
            mAdapter = null;
        } catch(Exception e) {
            log("Err", "onDestroyView:" + e.toString());
            ToastShow(R.string.str_error_admob);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Same teardown as onDestroyView; every step checks for null, so a second run after
            // onDestroyView finds nothing left to release.
            clearListener();
            clearView();
            mListTask = null;
            if(mCalendarDataList != null) {
                for(CalendarItemData tmpData:mCalendarDataList) {
                    if(tmpData != null) tmpData.clear();
                }
                mCalendarDataList.clear();
            }
            mCalendarDataList = null;
            mAdapter = null;
        } catch(Exception e) {
            log("Err", "onDestroy:" + e.toString());
            ToastShow(R.string.str_error_admob);
        }
        super.onDestroy();
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        try {
            mLayoutRoot = (ViewGroup)view.findViewById(R.id.layout_root);
            mLayoutPrev = (ViewGroup)view.findViewById(R.id.layout_prev);
            mLayoutNext = (ViewGroup)view.findViewById(R.id.layout_next);
            mTextCalendarTitle = (TextView)view.findViewById(R.id.text_calendar_month_title);
            mCalendarGridView = (GridView)view.findViewById(R.id.grid_view_calendar);
            int i = 0;
            for(i=0;i<mLayoutDayOfWeeks.length;i++) {
                // Both id arrays have seven entries, matching the view arrays, so every slot is
                // filled.
                if(mLayoutDayOfWeekIds != null 
                        && mLayoutDayOfWeekIds.length > i) {
                    mLayoutDayOfWeeks[i] = (ViewGroup)view.findViewById(mLayoutDayOfWeekIds[i]);
                }
            }
            for(i=0;i<mTextDayOfWeeks.length;i++) {
                if(mTextDayOfWeekIds != null 
                        && mTextDayOfWeekIds.length > i) {
                    mTextDayOfWeeks[i] = (TextView)view.findViewById(mTextDayOfWeekIds[i]);
                }
            }
        } catch(Exception e) {
            log("Err", "findView:" + e.toString());
            ToastShow(R.string.str_error_admob);
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        try {
            if(mCalendarGridView != null) {
                mCalendarGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        try {
                            // Positions past the list are ignored, and cells whose day is zero or
                            // less do nothing when tapped.
                            if(mCalendarDataList == null 
                                    || mCalendarDataList.size() <= position) return;
                            CalendarItemData tmpData = mCalendarDataList.get(position);
                            if(tmpData.getDay() <= 0) return;
                            BaseActivity activity = (BaseActivity)getActivity();
                            Bundle bundle = new Bundle();
                            
                            // Falls back to KEdit.getDefaultDateNow()[0] if no month has been set
                            // yet.
                            if(mTargetDate == -1L) {
                                long[] dateNow = KEdit.getDefaultDateNow();
                                mTargetDate = dateNow[0];
                            }
                            // Keeps the year, month and time of day of mTargetDate and swaps in
                            // the cell's day; for example, a target at the start of a month and a
                            // tapped cell with day 15 give the 15th of that month.
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(mTargetDate);
                            cal.set(Calendar.DAY_OF_MONTH, tmpData.getDay());
                            long keyDate = cal.getTimeInMillis();
                            
                            // Date type 2 and the chosen time are handed to activity.process(6,
                            // ...).
                            bundle.putInt("key_date_type", 2);
                            bundle.putLong("key_todo_target_date", keyDate);
                            activity.process(6, bundle);
                        } catch(Exception e) {
                            ToastShow(R.string.str_error);
                        }
                    }
                });
            }
            if(mLayoutPrev != null) {
                mLayoutPrev.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Calendar.add rolls the year over, so one month back from January
                            // gives December of the year before; the grid is then rebuilt by a new
                            // task.
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(mTargetDate);
                            cal.add(Calendar.MONTH, -1);
                            mTargetDate = cal.getTimeInMillis();
                            startListTask();
                        } catch(Exception e) {
                        }
                    }
                });
            }
            if(mLayoutNext != null) {
                mLayoutNext.setOnClickListener(new View.OnClickListener()  {
                    @Override
                    public void onClick(View v) {
                        try {
                            // As with the previous-month button: one month forward, so December
                            // moves to January of the next year.
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(mTargetDate);
                            cal.add(Calendar.MONTH, 1);
                            mTargetDate = cal.getTimeInMillis();
                            startListTask();
                        } catch(Exception e) {
                        }
                    }
                });
            }
        } catch(Exception e) {
            log("Err", "setListener:" + e.toString());
            ToastShow(R.string.str_error_admob);
        }
    }

    @Override
    public void clearListener() {
        super.clearListener();
        try {
            if(mCalendarGridView != null) {
                // Passing null removes each listener; this runs during teardown before the views
                // are dropped.
                mCalendarGridView.setOnItemClickListener(null);
            }
            if(mLayoutPrev != null) 
                mLayoutPrev.setOnClickListener(null);
            if(mLayoutNext != null)
                mLayoutNext.setOnClickListener(null);
        } catch(Exception e) {
            log("Err", "clearListener:" + e.toString());
            ToastShow(R.string.str_error_admob);
        }
    }

    @Override
    public void init() {
        super.init();
        try {
            // Any failure is logged and shown as a toast here, after initSettingGridView has
            // rethrown it.
            initSettingGridView();
        } catch(Exception e) {
            log("Err", "init:" + e.toString());
            ToastShow(R.string.str_error_admob);
        }
    }

    public void initSettingGridView() throws Exception {
        try {
            if(mCalendarGridView != null) {
                /* Set Adapter */
                if(mCalendarDataList == null) {
                    mCalendarDataList = CalendarItemData.getInstanceList();
                    for(int i=0;i<42;i++) {
                        mCalendarDataList.add(CalendarItemData.getInstance());
                    }
                }
                mAdapter = new CalendarAdapter(getActivity(), mCalendarDataList);
                mCalendarGridView.setAdapter(mAdapter);
            }
        } catch(Exception e) {
            log("Err", "initSettingListView:" + e.toString());
            ToastShow(R.string.str_error);
            // Rethrown after the toast so that init also logs the failure.
            throw e;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setColor() {
        try {
            BaseActivity activity = (BaseActivity)getActivity();
            Context context = activity.getApplicationContext();
            // Colours are resource ids from KEditColor and are reapplied on every resume. The grid
            // and the weekday headers share one calendar background.
            int colorId = KEditColor.getBtnMaruBackground(context);
            if(mLayoutPrev != null) {
                mLayoutPrev.setBackgroundResource(colorId);
            }
            if(mLayoutNext != null) {
                mLayoutNext.setBackgroundResource(colorId);
            }
            int calendarColorId = KEditColor.getCalendarBackground(context);
            if(mCalendarGridView != null) {
                mCalendarGridView.setBackgroundResource(calendarColorId);
            }
            for(int i=0;i<mLayoutDayOfWeeks.length;i++) {
                if(mLayoutDayOfWeeks[i] != null) {
                    mLayoutDayOfWeeks[i].setBackgroundResource(calendarColorId);
                }
            }
        } catch(Exception e) {
            log("Err", "setColor:" + e.toString());
        }
    }

    @Override
    public void update() {
    }

    @Override
    public void menu() {
        try {
            // Any failure while building the dialog becomes a toast.
            showMenuDialog();
        } catch(Exception e) {
            ToastShow(R.string.str_error);
        }
    }

    public void showMenuDialog() {
        try {
            final BaseActivity activity = (BaseActivity)getActivity();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            final String[] list = new String[] {
                    ts(R.string.str_dialog_item_todo),
                    ts(R.string.str_dialog_item_calendar_init),
            };
            alertDialogBuilder.setTitle(ts(R.string.str_dialog_menu_title));
            alertDialogBuilder.setItems(list,
                    new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                BaseActivity activity = (BaseActivity)getActivity();
                                Bundle bundle = null;
                                // Guards the tapped index against the two-item array.
                                if(list == null || list.length <= which || which < 0) {
                                    return;
                                }
                                String tmpStr = list[which];
                                if(tmpStr == null || tmpStr.length() <= 0) return;
                                // The choice is found by comparing the tapped label with the
                                // resource strings rather than by its index.
                                if(tmpStr.equals(ts(R.string.str_dialog_item_todo))) {
                                    // Todo.
                                    try {
                                        activity.process(2, bundle);
                                    } catch(Exception e) {
                                        ToastShow(ts(R.string.str_error) + ":" + e.toString());
                                    }
                                } else if(tmpStr.equals(ts(R.string.str_dialog_item_calendar_init))) {
                                    // Calendar init.
                                    long[] monthInfo = KEdit.getMonthInfoNow();
                                    // Resets the view to the first moment of the current month and
                                    // reloads it.
                                    mTargetDate = monthInfo[0];
                                    startListTask();
                                }
                            } catch(Exception e) {
                            }
                        }
            });
            alertDialogBuilder.setNegativeButton(tc(R.string.str_cancel), 
                    new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
            });
            alertDialogBuilder.setCancelable(true);
            // The dialog is created only while the activity is not finishing.
            if(activity.isFinishing() == false) {
                alertDialogBuilder.create().show();
            }
        } catch(OutOfMemoryError e) {
            ToastShow(R.string.str_error_outofmemory);
        } catch (Exception e) {
            ToastShow(ts(R.string.str_error) + ":" + e.toString());
        }
    }

    public List<TodoData> getListData() {
        List<TodoData> list = null;
        try {
            Context context = getActivity().getApplicationContext();
            if(mTargetDate == -1L) {
                long[] monthNow = KEdit.getMonthInfoNow();
                mTargetDate = monthNow[0];
            }
            list = KEditDbTodo.getOneMonthData(context, mTargetDate);
            KEdit.todoListSort(list);
        } catch (Exception e) {
        }
        return list;
    }

    private void setListData(List<TodoData> list) {
        try {
            final String langStr = ts(R.string.language_type);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(mTargetDate);
            // The grid is always laid out from the first day of the month, whatever day
            // mTargetDate holds.
            if(cal.get(Calendar.DAY_OF_MONTH) != 1) {
                cal.set(Calendar.DAY_OF_MONTH, 1);
            }

            /* Day of week */
            int tmpDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            /* year,month */
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            // Calendar.MONTH is zero-based, so month becomes 1 to 12 for the title and the loop
            // check. Holiday.listHoliDays still receives the zero-based value.
            month ++;
            int[] holidays = null;
            // Holidays are looked up only for years after 2007; otherwise holidays stays null and
            // no cell is marked.
            if(year > 2007) {
                // Holiday
                holidays = Holiday.listHoliDays(year, cal.get(Calendar.MONTH));
            }

            /* Calendar title */
            if(mTextCalendarTitle != null) {
                // The title is the localised month name followed by the year in parentheses.
                StringBuffer sb = new StringBuffer();
                if(month == 1) {sb.append(ts(R.string.str_month_1));}
                else if(month == 2) {sb.append(ts(R.string.str_month_2));}
                else if(month == 3) {sb.append(ts(R.string.str_month_3));}
                else if(month == 4) {sb.append(ts(R.string.str_month_4));}
                else if(month == 5) {sb.append(ts(R.string.str_month_5));}
                else if(month == 6) {sb.append(ts(R.string.str_month_6));}
                else if(month == 7) {sb.append(ts(R.string.str_month_7));}
                else if(month == 8) {sb.append(ts(R.string.str_month_8));}
                else if(month == 9) {sb.append(ts(R.string.str_month_9));}
                else if(month == 10) {sb.append(ts(R.string.str_month_10));}
                else if(month == 11) {sb.append(ts(R.string.str_month_11));}
                else if(month == 12) {sb.append(ts(R.string.str_month_12));}
                sb.append("(");
                sb.append(year);
                sb.append(")");
                mTextCalendarTitle.setText(sb.toString());
            }

            /* Data */
            if(mCalendarDataList == null) {
                mCalendarDataList = CalendarItemData.getInstanceList();
                for(int i=0;i<42;i++) {
                    mCalendarDataList.add(CalendarItemData.getInstance());
                }
            } else {
                // Existing cells are reset with init() rather than replaced, so the adapter keeps
                // its list.
                for(CalendarItemData tmpData:mCalendarDataList) {
                    if(tmpData == null) continue;
                    tmpData.init();
                }
            }
            // The first day's column, with Sunday as 0. For a month starting on Wednesday,
            // calIndex is 3, and cells 0 to 2 keep the state init() left them in.
            int calIndex = 0;
            if(tmpDayOfWeek == Calendar.SUNDAY) {
                calIndex = 0;
            } else if(tmpDayOfWeek == Calendar.MONDAY) {
                calIndex = 1;
            } else if(tmpDayOfWeek == Calendar.TUESDAY) {
                calIndex = 2;
            } else if(tmpDayOfWeek == Calendar.WEDNESDAY) {
                calIndex = 3;
            } else if(tmpDayOfWeek == Calendar.THURSDAY) {
                calIndex = 4;
            } else if(tmpDayOfWeek == Calendar.FRIDAY) {
                calIndex = 5;
            } else if(tmpDayOfWeek == Calendar.SATURDAY) {
                calIndex = 6;
            }
            
            long[] todayInfo = KEdit.getDefaultDateNow();
            long[] monthInfo = KEdit.getMonthInfo(mTargetDate);
            int monthDayCount = KEdit.getDayOfMonthCount(monthInfo[0]);

            // Each pass writes one cell and then advances cal by one day. The loop returns as soon
            // as cal leaves the month, so trailing cells also keep their reset state. The latest
            // start, column 6 plus 31 days, ends at index 36, so a month always fits in 42 cells.
            for(;calIndex<42;calIndex++) {
                if(month != (cal.get(Calendar.MONTH)+1)) {
                    return;
                }
                if(mCalendarDataList.size() <= calIndex) return;
                CalendarItemData tmpCalData = mCalendarDataList.get(calIndex);
                
                tmpCalData.setDate(cal.getTimeInMillis());
                int tmpDay = cal.get(Calendar.DAY_OF_MONTH);
                
                // for Holiday.
                boolean holidayCheckFlg = false;
                // Holiday marks are applied only when the language_type string is "ja".
                if(langStr.equals("ja")) {
                    if(holidays != null && holidays.length>0) {
                        for(int tmpHoliday:holidays) {
                            if(tmpHoliday == tmpDay) {
                                // holiday
                                holidayCheckFlg = true;
                                break;
                            }
                        }
                    }
                }
                tmpCalData.setHolidayFlg(holidayCheckFlg);
                long tmpCalTimeInMillis = cal.getTimeInMillis();
                
                // dateInfo holds this cell's bounds, with index 0 as the lower bound and index 1
                // as the upper one. todayInfo is compared the same way to test whether this cell
                // is today.
                long[] dateInfo = KEdit.getDefaultDate(tmpCalTimeInMillis);
                if(list != null && list.size() > 0) {
                    // check Data.
                    boolean todoExistFlg = false;
                    int colorId = 0;
                    int iconImageId = R.drawable.icon_000_1;
                    // Most matching types break out, so the first match in sort order gives the
                    // cell its colour and icon. Type 3 instead continues, so a later match
                    // overrides its colour and icon.
                    for(TodoData tmpTodoData:list) {
                        if(tmpTodoData == null) continue;
                        if(tmpTodoData.getType() == 0) {
                            if(tmpCalTimeInMillis >= todayInfo[0]
                               && tmpCalTimeInMillis <= todayInfo[1]) {
                                // set Today flg.
                                todoExistFlg = true;
                                colorId = tmpTodoData.getColorId();
                                iconImageId = KEdit.getIconImageId(tmpTodoData.getIcon());
                                break;
                            }
                            continue;
                        } else if(tmpTodoData.getType() == 1) {
                            if(tmpTodoData.getDate() >= dateInfo[0]
                                && tmpTodoData.getDate() <= dateInfo[1]) {
                                todoExistFlg = true;
                                colorId = tmpTodoData.getColorId();
                                iconImageId = KEdit.getIconImageId(tmpTodoData.getIcon());
                                break;
                            } else if(tmpTodoData.getStatus() == 0
                                    && tmpTodoData.getDate() < dateInfo[0]
                                    && (tmpCalTimeInMillis >= todayInfo[0] && tmpCalTimeInMillis <= todayInfo[1])) {
                                // set today flg.
                                todoExistFlg = true;
                                colorId = tmpTodoData.getColorId();
                                iconImageId = KEdit.getIconImageId(tmpTodoData.getIcon());
                                break;
                            } else {
                                continue;
                            }
                        } else if(tmpTodoData.getType() == 2) {
                            if(dateInfo[1] >= tmpTodoData.getPeriodFrom() 
                               && dateInfo[0] <= tmpTodoData.getPeriodTo()) {
                                todoExistFlg = true;
                                colorId = tmpTodoData.getColorId();
                                iconImageId = KEdit.getIconImageId(tmpTodoData.getIcon());
                                break;
                            } else if(tmpTodoData.getStatus() == 0
                                    && tmpTodoData.getPeriodTo() < dateInfo[0]
                                    && (tmpCalTimeInMillis >= todayInfo[0] && tmpCalTimeInMillis <= todayInfo[1])) {
                                // set today flg.
                                todoExistFlg = true;
                                colorId = tmpTodoData.getColorId();
                                iconImageId = KEdit.getIconImageId(tmpTodoData.getIcon());
                                break;
                            } else {
                                continue;
                            }
                        } else if(tmpTodoData.getType() == 3) {
                            if(tmpTodoData.getCreateDate() > dateInfo[1]) {
                                continue;
                            }
                            // A plain substring test: a day-of-week string containing "3" matches
                            // any cell whose getDayOfWeek is 3.
                            if(tmpTodoData.getDayOfWeek().indexOf(String.valueOf(tmpCalData.getDayOfWeek())) >= 0) {
                            } else {
                                continue;
                            }
                            todoExistFlg = true;
                            colorId = tmpTodoData.getColorId();
                            iconImageId = KEdit.getIconImageId(tmpTodoData.getIcon());
                            continue;
                        } else if(tmpTodoData.getType() == 6) {
                            if(tmpTodoData.getCreateDate() > dateInfo[1]) {
                                continue;
                            }
                            Calendar dataCal = Calendar.getInstance();
                            dataCal.setTimeInMillis(tmpTodoData.getDateInfo());
                            int dataDay = dataCal.get(Calendar.DAY_OF_MONTH);
                            // Matches the cell with the same day of month as getDateInfo. A stored
                            // day beyond this month's length lands on the last day instead; for
                            // example, day 31 shows on the 30th of a 30-day month.
                            if(dataDay == tmpCalData.getDay() 
                                || (monthDayCount == tmpCalData.getDay() 
                                    && monthDayCount < dataDay)) {
                            } else {
                                continue;
                            }
                            todoExistFlg = true;
                            colorId = tmpTodoData.getColorId();
                            iconImageId = KEdit.getIconImageId(tmpTodoData.getIcon());
                        } else if(tmpTodoData.getType() == 4) {
                            if(tmpTodoData.getCreateDate() > dateInfo[1]) {
                                continue;
                            }
                            if(1 != tmpCalData.getDay()) {
                                continue;
                            }
                            todoExistFlg = true;
                            colorId = tmpTodoData.getColorId();
                            iconImageId = KEdit.getIconImageId(tmpTodoData.getIcon());
                        } else if(tmpTodoData.getType() == 5) {
                            if(tmpTodoData.getCreateDate() > dateInfo[1]) {
                                continue;
                            }
                            if(monthInfo[2] > tmpCalData.getDate()
                                || monthInfo[3] < tmpCalData.getDate()) {
                                continue;
                            }
                            todoExistFlg = true;
                            colorId = tmpTodoData.getColorId();
                            iconImageId = KEdit.getIconImageId(tmpTodoData.getIcon());
                        } else {
                            continue;
                        }
                        // Reached after a type 4, 5 or 6 match, ending the search for this cell.
                        break;
                    }
                    // Written for every cell once the list is non-empty, so a cell with no match
                    // is set to false.
                    tmpCalData.setTodoExistFlg(todoExistFlg);
                    if(todoExistFlg == true) {
                        tmpCalData.setColorId(colorId);
                        tmpCalData.setIconImageId(iconImageId);
                    }
                }
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
        } catch(Exception e) {
            ToastShow(ts(R.string.str_error) + ":setListData->" + e.toString());
            log("Err", "setListData:" + e.toString());
        }
    }

    /**
     * The cells were changed in place, so the adapter is notified and the grid's views are rebound
     * to show the new values.
     */
    public void calendarInvalidate() {
        try {
            if(mCalendarGridView != null) {
                if(mAdapter != null) mAdapter.notifyDataSetChanged();
                mCalendarGridView.invalidateViews();
            }
        } catch(Exception e) {
            ToastShow(ts(R.string.str_error) + ":calendarInvalidate->" + e.toString());
        }
    }

    /**
     * Resource id 0 is passed because getView inflates its own cell layout and never uses the
     * adapter's default text view.
     */
    public class CalendarAdapter extends ArrayAdapter<CalendarItemData> {
        private LayoutInflater mInflater;
        public CalendarAdapter(Context context, List<CalendarItemData> objects) {
            this(context, 0, objects);
        }
        public CalendarAdapter(Context context, int textViewResourceId,
            List<CalendarItemData> objects) {
            super(context, textViewResourceId, objects);
            mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            CalendarRowHolder holder;
            // New views get a CalendarRowHolder stored as their tag; recycled views reuse it, so
            // findView runs once per view.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.grid_view_calendar_item, null);
                holder = CalendarRowHolder.getInstance();
                try {
                    holder.findView(view);
                } catch(Exception e) {
                    // nothing to do.
                }
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (CalendarRowHolder)view.getTag();
            }
            try {
                // Guards position against the list size before binding the cell data through the
                // holder.
                if(this.getCount() > position) {
                    CalendarItemData data = this.getItem(position);
                    if(holder != null) {
                        holder.setData(getActivity(), data);
                    }
                }
            } catch(Exception e) {
                log("Err", "getView:" + e.toString());
            }
            return view;
        }
    }

    private class ListTask extends AsyncTask<String, Void, Integer> {
        private static final int PROCESS_NG = 0;
        private static final int PROCESS_OK = 1;
        /**
         * Written on the background thread and read in onPostExecute; AsyncTask makes the result
         * visible to the UI thread.
         */
        private List<TodoData> mTaskDataList = null;
        private boolean mProcessFlg = false;
        String errorStr = null;
        private WeakReference<FuncTodoCalendarFragment> mParent;
        public ListTask(FuncTodoCalendarFragment parent) {
            mParent = new WeakReference<FuncTodoCalendarFragment>(parent);
            errorStr = null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mTaskDataList = null;
            // True from onPreExecute until the task finishes or is cancelled; getProcessFlg
            // reports it.
            mProcessFlg = true;
            try {
                FuncTodoCalendarFragment fragment = null;
                if(mParent != null) {
                    fragment = mParent.get();
                }
                if(fragment == null) {
                    return;
                }
            } catch(Exception e) {
            }
        }
        @Override
        protected Integer doInBackground(String... params) {
            int iRet = PROCESS_OK;
            FuncTodoCalendarFragment fragment = null;
            try {
                if(mParent != null) {
                    fragment = mParent.get();
                }
                if(fragment == null) {
                    return iRet;
                }
                // getListData already catches its own exceptions, so a failed read usually arrives
                // here as a null list with PROCESS_OK.
                mTaskDataList = fragment.getListData();
            } catch (Exception e) {
                iRet = PROCESS_NG;
                errorStr = e.toString();
            }
            return iRet;
        }
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                // A PROCESS_NG result shows a toast but still goes on to fill the grid with
                // whatever was loaded.
                if(result == PROCESS_NG) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(ts(R.string.str_error));
                    sb.append(":processNG");
                    if(errorStr != null) {
                        sb.append("->");
                        sb.append(errorStr);
                    }
                    ToastShow(sb.toString());
                }
                FuncTodoCalendarFragment fragment = null;
                if(mParent != null) {
                    fragment = mParent.get();
                }
                if(fragment == null) {
                    ToastShow(R.string.str_error);
                    return;
                }
                fragment.setListData(mTaskDataList);
                fragment.calendarInvalidate();
            } catch(Exception e) {
            } finally {
                clearList();
                mProcessFlg = false;
                mParent = null;
            }
        }
        @Override
        protected void onCancelled() {
            try {
                mProcessFlg = false;
                FuncTodoCalendarFragment fragment = null;
                if(mParent != null) {
                    fragment = mParent.get();
                }
                if(fragment == null) {
                    ToastShow(R.string.str_error);
                    return;
                }
                fragment.setListData(null);
            } catch(Exception e) {
            } finally {
                mProcessFlg = false;
                clearList();
                mParent = null;
            }
        }
        private void clearList() {
            if(mTaskDataList != null) {
                for(TodoData data:mTaskDataList) {
                    if(data != null) data.clear();
                }
                mTaskDataList.clear();
            }
            mTaskDataList = null;
        }
        public boolean getProcessFlg() {
            return mProcessFlg;
        }
    }
    private void stopListTask() throws Exception {
        try {
            if(mListTask != null) {
                if(mListTask.isCancelled() == false) {
                    // cancel(true) may interrupt the background read. The reference is dropped
                    // either way, so a later start always makes a new task.
                    mListTask.cancel(true);
                }
            }
            mListTask = null;
        } catch (Exception e) {
            log("Err", "stopListTask:" + e.toString());
            throw e;
        }
    }
    private void startListTask() throws Exception {
        try {
            // A running task is cancelled, so a month it read earlier is not drawn. A new ListTask
            // is made each time because an AsyncTask instance can execute only once.
            stopListTask();
            mListTask = new ListTask(this);
            mListTask.execute();
        } catch (Exception e) {
            log("Err", "startListTask:" + e.toString());
            ToastShow(R.string.str_error);
            // Rethrown after the toast; callers such as onResume catch it and show their own
            // message.
            throw e;
        }
    }
}
