/*
 * Edits and saves the display settings of one app widget instance, identified by the
 * AppWidgetManager id passed in the fragment arguments. onCreateView reads that id, binds the
 * views and attaches click and seek-bar listeners. onResume then loads the stored values for that
 * id through KEditWidget into the m* setting fields and redraws every check mark from them. Taps
 * and the seek bar only change those in-memory fields, and the sticky text arrives through the
 * EditTextDialogFragment callback. Nothing is written until the register button calls
 * registerWidgetConfig, which stores the fields and starts KTodoWidgetService for the widget;
 * onDestroyView and onDestroy detach listeners and drop the views.
 */
package jp.norleren.android.ktodo.fragment;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.norleren.android.common.activity.BaseActivity;
import jp.norleren.android.common.fragment.BaseFragment;
import jp.norleren.android.common.utils.CommonUtility;
import jp.norleren.android.ktodo.R;
import jp.norleren.android.ktodo.service.KTodoWidgetService;
import jp.norleren.android.ktodo.utils.KEdit;
import jp.norleren.android.ktodo.utils.KEditColor;
import jp.norleren.android.ktodo.utils.KEditWidget;

/**
 * Serves as the EditTextDialogListener for its own sticky-text dialog, so the dialog's positive
 * button writes straight into mStickyStr. The fields fall into two groups: view references, which
 * exist only between findView and clearView, and setting values, which are loaded in onResume and
 * written in registerWidgetConfig.
 */
public class FuncWidgetConfigFragment extends BaseFragment implements EditTextDialogFragment.EditTextDialogListener {

    /**
     * Seek-bar progress is the stored font size plus this offset. A stored 0 shows as progress 20,
     * and together with the maximum below the bar covers stored sizes from -20 to 80.
     */
    private static final int SEEK_BAR_FONT_SIZE_INIT_PROGRESS = 20;
    /**
     * Passed to SeekBar.setMax in initFontSize; minus the offset of 20, the largest stored font
     * size the bar can produce is 80.
     */
    private static final int SEEK_BAR_FONT_SIZE_MAX = 100;

    private ViewGroup mLayoutWidgetTodoType;
    private LinearLayout mLayoutTodoTypeToday;
    private LinearLayout mLayoutTodoTypeTomorrow;
    private LinearLayout mLayoutTodoTypeMemo;
    private LinearLayout mLayoutTodoTypeTodayAndMemo;
    private LinearLayout mLayoutTodoTypeSticky;
    private ImageView mImageChackTodoTypeToday;
    private ImageView mImageChackTodoTypeTomorrow;
    private ImageView mImageChackTodoTypeMemo;
    private ImageView mImageChackTodoTypeTodayAndMemo;
    private ImageView mImageChackTodoTypeSticky;
    private CheckBox mCheckBoxBgAlphaOff = null;
    /**
     * Tappable background color rows. Index i here, in mImageColorIds and in mColorIds refers to
     * the same choice, so the three arrays must keep the same order and length (20 entries each).
     */
    private int[] mLayoutColorIds = {
            R.id.layout_color_white,
            R.id.layout_color_blue, R.id.layout_color_pink, R.id.layout_color_green,
            R.id.layout_color_yellow, R.id.layout_color_orange, R.id.layout_color_red,
            R.id.layout_color_purple, R.id.layout_color_brown, R.id.layout_color_navy,
            R.id.layout_color_gray, R.id.layout_color_blue2, R.id.layout_color_pink2,
            R.id.layout_color_green2, R.id.layout_color_gray2, R.id.layout_color_blue3,
            R.id.layout_color_pink3, R.id.layout_color_green3, R.id.layout_color_gray3,
            R.id.layout_color_none
    };
    /**
     * Check-mark images for the background rows above, in the same index order.
     */
    private int[] mImageColorIds = {
            R.id.img_check_color_white,
            R.id.img_check_color_blue, R.id.img_check_color_pink, R.id.img_check_color_green,
            R.id.img_check_color_yellow, R.id.img_check_color_orange, R.id.img_check_color_red,
            R.id.img_check_color_purple, R.id.img_check_color_brown, R.id.img_check_color_navy,
            R.id.img_check_color_gray, R.id.img_check_color_blue2, R.id.img_check_color_pink2,
            R.id.img_check_color_green2, R.id.img_check_color_gray2, R.id.img_check_color_blue3,
            R.id.img_check_color_pink3, R.id.img_check_color_green3, R.id.img_check_color_gray3,
            R.id.img_check_color_none
    };
    /**
     * Stored background color number for each row index. The numbers do not follow the index
     * (index 4 stores 5, index 10 stores 4), so both selecting and marking a row must go through
     * this table rather than the index itself.
     */
    private int[] mColorIds = {
            0,
            1,
            2,
            3,
            5,
            6,
            7,
            8,
            9,
            10,
            4,
            101,
            102,
            103,
            104,
            201,
            202,
            203,
            204,
            999
    };
    /**
     * Line color rows, ten entries, index-aligned with mImageLineColorIds and mLineColorIds; this
     * list has no rows matching the first and last background entries.
     */
    private int[] mLayoutLineColorIds = {
            R.id.layout_line_color_blue, R.id.layout_line_color_pink, R.id.layout_line_color_green,
            R.id.layout_line_color_yellow, R.id.layout_line_color_orange, R.id.layout_line_color_red,
            R.id.layout_line_color_purple, R.id.layout_line_color_brown, R.id.layout_line_color_navy,
            R.id.layout_line_color_gray
    };
    private int[] mImageLineColorIds = {
            R.id.img_check_line_color_blue, R.id.img_check_line_color_pink, R.id.img_check_line_color_green,
            R.id.img_check_line_color_yellow, R.id.img_check_line_color_orange, R.id.img_check_line_color_red,
            R.id.img_check_line_color_purple, R.id.img_check_line_color_brown, R.id.img_check_line_color_navy,
            R.id.img_check_line_color_gray
    };
    /**
     * Stored line color number per row index; as with mColorIds, the number is not the index (the
     * row at index 9 stores 4).
     */
    private int[] mLineColorIds = {
            1,
            2,
            3,
            5,
            6,
            7,
            8,
            9,
            10,
            4
    };
    /**
     * View arrays sized from the id arrays when the fragment is constructed, filled by findView
     * and emptied slot by slot in clearView.
     */
    private ViewGroup[] mLayoutColor = new ViewGroup[mLayoutColorIds.length];
    private ImageView[] mImageCheckColor = new ImageView[mImageColorIds.length];
    private ViewGroup[] mLayoutLineColor = new ViewGroup[mLayoutLineColorIds.length];
    private ImageView[] mImageCheckLineColor = new ImageView[mImageLineColorIds.length];
    private ImageView mImageChackTextColorWhite;
    private ImageView mImageChackTextColorBlack;
    private TextView mTextFontSizeSample;
    private SeekBar mSeekBarFontSize;
    private LinearLayout mLayoutTextColorWhite;
    private LinearLayout mLayoutTextColorBlack;
    private Button mBtnEditSticky = null;
    private TextView mTexSticky = null;
    private ViewGroup mLayoutRoot = null;
    private ScrollView mScrollView = null;
    private Button mBtnRegister = null;
    private Button mBtnCancel = null;

    /**
     * Starts at 0, which equals AppWidgetManager.INVALID_APPWIDGET_ID, so a fragment created
     * without an id in its arguments makes registerWidgetConfig skip all saving.
     */
    private int mWidgetId = 0;
    private int mWidgetSizeType = 1;
    private int mWidgetTodoType = 1;
    private int mBackgroundColorNo = 0;
    private int mTextColorNo = 0;
    /**
     * Offset from the base normal font size in tenths of an sp, and the value saved under
     * pref_key_widget_font_size. A value of 10 makes the sample 1 sp larger than the base.
     */
    private int mFontSize = 0;
    private int mLineColorNo = 1;
    /**
     * Required to be non-empty when mWidgetTodoType is 4, and forced to empty for any other type
     * at registration.
     */
    private String mStickyStr = "";

    public FuncWidgetConfigFragment() {
        super();
    }

    @Override
    public void setBundleData(Bundle args) {
        // With null args the id keeps its current value, which is initially 0.
        if (args != null) {
            this.mWidgetId = args.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The widget id has to be known before onResume, which keys every stored value on it.
        Bundle b = this.getArguments();
        setBundleData(b);

        View view = inflater.inflate(R.layout.func_widget_config, container, false);
        // Order matters: setListener attaches listeners only to views that findView has already
        // stored, and it skips any that are still null.
        this.findView(view);
        this.setListener();
        this.init();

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
            // If the fragment has no activity, getActivity returns null and the catch below logs
            // the problem and shows the error toast instead of loading.
            Context ctx = this.getActivity().getApplicationContext();

            // set res string
            setHeaderText(ts(R.string.str_func_title_widget_setting));

            this.setColor();

            // widgetのデータを読み込み, UI更新
            this.mWidgetSizeType = KEditWidget.getWidgetPrefData(ctx, this.mWidgetId, "pref_key_widget_size_no",
                    1);
            this.mWidgetTodoType = KEditWidget.getWidgetPrefData(ctx, this.mWidgetId, "pref_key_widget_todo_type",
                    1);

            this.mBackgroundColorNo = KEditWidget.getWidgetPrefData(ctx, this.mWidgetId, "pref_key_widget_background_color_no",
                    0);
            this.mTextColorNo = KEditWidget.getWidgetPrefData(ctx, this.mWidgetId, "pref_key_widget_text_color_no",
                    0);
            this.mFontSize = KEditWidget.getWidgetPrefData(ctx, this.mWidgetId, "pref_key_widget_font_size",
                    0);
            this.mLineColorNo = KEditWidget.getWidgetPrefData(ctx, this.mWidgetId, "pref_key_widget_line_color_no",
                    1);

            this.mStickyStr = KEditWidget.getWidgetPrefData(ctx, this.mWidgetId, "pref_key_widget_todo_sticky_text", "");

            // The section is optional in the layout; without it, the size type has no visible
            // effect.
            if (this.mLayoutWidgetTodoType != null) {
                if (this.mWidgetSizeType == 7) {
                    // このサイズでは, widgetのtodo表示の設定は固定
                    this.mLayoutWidgetTodoType.setVisibility(View.GONE);
                } else {
                    // 通常
                    this.mLayoutWidgetTodoType.setVisibility(View.VISIBLE);
                }
            }

            // Must follow the load of mFontSize above, because the seek bar position and the
            // sample size are derived from it.
            this.initFontSize();

            // Each redraw reads a field loaded above, so these calls must stay after the loads.
            this.setCheckboxColorInfo();
            this.setCheckboxTextColorInfo();
            this.setCheckboxWidgetTodoType();
            this.setCheckboxLineColorInfo();
            this.setCheckBoxBgAlpha();

            if (this.mTexSticky != null) {
                // A null or empty sticky text is shown as an empty label.
                if (this.mStickyStr == null || this.mStickyStr.length() == 0) {
                    this.mTexSticky.setText("");
                } else {
                    this.mTexSticky.setText(this.mStickyStr);
                }
            }
        } catch (Exception e) {
            log("Err", "onResume:" + e.toString());
            ToastShow(R.string.str_error);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Detaches the sticky dialog and drops every view reference. Both onDestroyView and onDestroy
     * call it after clearListener, so it can run a second time with all fields already null; each
     * step is guarded or null-tolerant for that reason, and any exception is swallowed.
     */
    public void clearView() {
        try {
            // Clears any sticky-text dialog still held by the activity's fragment manager before
            // the label it would write to is dropped.
            BaseActivity act = (BaseActivity)this.getActivity();
            if (act != null) {
                FragmentManager fm = act.getSupportFragmentManager();
                EditTextDialogFragment.clearDialogFragment(fm);
            }

            // 破棄
            if (this.mImageCheckColor != null) {
                for (int i = 0; i < this.mImageCheckColor.length; i++) {
                    KEdit.setImageViewNull(this.mImageCheckColor[i]);
                }
            }
            if (this.mImageCheckLineColor != null) {
                for (int i = 0; i < this.mImageCheckLineColor.length; i++) {
                    KEdit.setImageViewNull(this.mImageCheckLineColor[i]);
                }
            }
            KEdit.setImageViewNull(this.mImageChackTextColorWhite);
            KEdit.setImageViewNull(this.mImageChackTextColorBlack);

            // layout view の破棄
            CommonUtility.unbindDrawables(this.mLayoutRoot);

            this.mLayoutWidgetTodoType = null;
            this.mLayoutTodoTypeToday = null;
            this.mLayoutTodoTypeTomorrow = null;
            this.mLayoutTodoTypeMemo = null;
            this.mLayoutTodoTypeTodayAndMemo = null;
            this.mLayoutTodoTypeSticky = null;
            this.mImageChackTodoTypeToday = null;
            this.mImageChackTodoTypeTomorrow = null;
            this.mImageChackTodoTypeMemo = null;
            this.mImageChackTodoTypeTodayAndMemo = null;
            this.mImageChackTodoTypeSticky = null;
            this.mBtnEditSticky = null;
            this.mTexSticky = null;

            this.mLayoutTextColorWhite = null;
            this.mLayoutTextColorBlack = null;
            this.mImageChackTextColorWhite = null;
            this.mImageChackTextColorBlack = null;

            if (this.mLayoutColor != null) {
                for (int i = 0; i < this.mLayoutColor.length; i++) {
                    this.mLayoutColor[i] = null;
                }
            }
            if (this.mLayoutLineColor != null) {
                for (int i = 0; i < this.mLayoutLineColor.length; i++) {
                    this.mLayoutLineColor[i] = null;
                }
            }
            if (this.mImageCheckColor != null) {
                for (int i = 0; i < this.mImageCheckColor.length; i++) {
                    this.mImageCheckColor[i] = null;
                }
            }
            if (this.mImageCheckLineColor != null) {
                for (int i = 0; i < this.mImageCheckLineColor.length; i++) {
                    this.mImageCheckLineColor[i] = null;
                }
            }
            this.mCheckBoxBgAlphaOff = null;
            this.mTextFontSizeSample = null;
            this.mSeekBarFontSize = null;
            this.mLayoutRoot = null;
            this.mScrollView = null;
            this.mBtnRegister = null;
            this.mBtnCancel = null;
        } catch (Exception e) {}
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            // Listeners are detached before clearView nulls the fields, because clearListener can
            // reach a view only through those fields.
            this.clearListener();
            this.clearView();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Same cleanup as onDestroyView; after that has run, every field here is already null.
            // Unlike onDestroyView, a failure here is logged and toasted.
            this.clearListener();
            this.clearView();
        } catch (Exception e) {
            log("Err", "onDestroy:" + e.toString());
            ToastShow(R.string.str_error);
        }
    }

    @Override
    public void findView(View view) {
        super.findView(view);

        try {
            this.mLayoutWidgetTodoType = (ViewGroup)view.findViewById(R.id.layout_widget_config_todo_type);
            this.mLayoutTodoTypeToday = (LinearLayout)view.findViewById(R.id.layout_widget_todo_type_today);
            this.mLayoutTodoTypeTomorrow = (LinearLayout)view.findViewById(R.id.layout_widget_todo_type_tomorrow);
            this.mLayoutTodoTypeMemo = (LinearLayout)view.findViewById(R.id.layout_widget_todo_type_memo);
            this.mLayoutTodoTypeTodayAndMemo = (LinearLayout)view.findViewById(R.id.layout_widget_todo_type_today_and_memo);
            this.mLayoutTodoTypeSticky = (LinearLayout)view.findViewById(R.id.layout_widget_todo_type_sticky);
            this.mImageChackTodoTypeToday = (ImageView)view.findViewById(R.id.img_check_widget_todo_type_today);
            this.mImageChackTodoTypeTomorrow = (ImageView)view.findViewById(R.id.img_check_widget_todo_type_tomorrow);
            this.mImageChackTodoTypeMemo = (ImageView)view.findViewById(R.id.img_check_widget_todo_type_memo);
            this.mImageChackTodoTypeTodayAndMemo = (ImageView)view.findViewById(R.id.img_check_widget_todo_type_today_and_memo);
            this.mImageChackTodoTypeSticky = (ImageView)view.findViewById(R.id.img_check_widget_todo_type_sticky);
            this.mCheckBoxBgAlphaOff = (CheckBox)view.findViewById(R.id.checkbox_alpha_off);

            if (this.mLayoutColor != null) {
                for (int i = 0; i < this.mLayoutColor.length; i++) {
                    // The length check covers an id array shorter than the view array. As declared
                    // this cannot happen, because the view array was sized from the id array.
                    if (this.mLayoutColorIds != null && this.mLayoutColorIds.length > i) {
                        this.mLayoutColor[i] = (ViewGroup) view.findViewById(this.mLayoutColorIds[i]);
                        if (this.mLayoutColor[i] != null) {
                            // Each row carries its own index as its tag, so one shared listener
                            // body can look up mColorIds[idx]. A row missing from the layout gets
                            // neither a tag nor a listener.
                            this.mLayoutColor[i].setTag(Integer.valueOf(i));
                        }
                    } else {
                        this.mLayoutColor[i] = null;
                    }
                }
            }
            if (this.mLayoutLineColor != null) {
                for (int i = 0; i < this.mLayoutLineColor.length; i++) {
                    if (this.mLayoutLineColorIds != null && this.mLayoutLineColorIds.length > i) {
                        this.mLayoutLineColor[i] = (ViewGroup) view.findViewById(this.mLayoutLineColorIds[i]);
                        if (this.mLayoutLineColor[i] != null) {
                            // Same index tag for the line color rows, read back against
                            // mLineColorIds.
                            this.mLayoutLineColor[i].setTag(Integer.valueOf(i));
                        }
                    } else {
                        this.mLayoutLineColor[i] = null;
                    }
                }
            }
            if (this.mImageCheckColor != null) {
                for (int i = 0; i < this.mImageCheckColor.length; i++) {
                    if (this.mImageColorIds != null && this.mImageColorIds.length > i) {
                        // Check images are not tagged; setCheckboxColorInfo reaches them by the
                        // same index as the rows.
                        this.mImageCheckColor[i] = (ImageView)view.findViewById(this.mImageColorIds[i]);
                    } else {
                        this.mImageCheckColor[i] = null;
                    }
                }
            }
            if (this.mImageCheckLineColor != null) {
                for (int i = 0; i < this.mImageCheckLineColor.length; i++) {
                    if (this.mImageLineColorIds != null && this.mImageLineColorIds.length > i) {
                        this.mImageCheckLineColor[i] = (ImageView)view.findViewById(this.mImageLineColorIds[i]);
                    } else {
                        this.mImageCheckLineColor[i] = null;
                    }
                }
            }

            this.mLayoutTextColorWhite = (LinearLayout)view.findViewById(R.id.layout_text_color_white);
            this.mLayoutTextColorBlack = (LinearLayout)view.findViewById(R.id.layout_text_color_black);
            this.mImageChackTextColorWhite = (ImageView)view.findViewById(R.id.img_check_text_color_white);
            this.mImageChackTextColorBlack = (ImageView)view.findViewById(R.id.img_check_text_color_black);

            this.mTextFontSizeSample = (TextView)view.findViewById(R.id.text_font_size_sample);
            this.mSeekBarFontSize = (SeekBar)view.findViewById(R.id.seekbar_font_size);

            // mLayoutRoot is kept only so that clearView can pass it to unbindDrawables.
            this.mLayoutRoot = (ViewGroup)view.findViewById(R.id.layout_root);
            this.mScrollView = (ScrollView)view.findViewById(R.id.scroll_view);
            this.mBtnRegister = (Button)view.findViewById(R.id.btn_register);
            this.mBtnCancel = (Button)view.findViewById(R.id.btn_cancel);

            this.mBtnEditSticky = (Button)view.findViewById(R.id.btn_edit_sticky);
            this.mTexSticky = (TextView)view.findViewById(R.id.text_widget_sticky);
        } catch (Exception e) {
            log("Err", "findView:" + e.toString());
            ToastShow(R.string.str_error);
        }
    }

    @Override
    public void setListener() {
        super.setListener();

        try {
            if (this.mSeekBarFontSize != null) {
                // Any progress change converts the bar back into mFontSize and resizes the sample
                // text. This includes a changed value set by setProgress in initFontSize, because
                // this listener is attached before onResume runs. Nothing is saved until
                // registration.
                this.mSeekBarFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        try {
                            setFontSize();
                            updateUiFontSize();
                        } catch (Exception e) {
                            ToastShow(R.string.str_error);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }

            if (this.mLayoutTodoTypeToday != null) {
                this.mLayoutTodoTypeToday.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int type = 1;
                        setWidgetTodoInfo(type);
                    }
                });
            }
            if (this.mLayoutTodoTypeTodayAndMemo != null) {
                this.mLayoutTodoTypeTodayAndMemo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int type = 5;
                        setWidgetTodoInfo(type);
                    }
                });
            }
            if (this.mLayoutTodoTypeTomorrow != null) {
                this.mLayoutTodoTypeTomorrow.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int type = 2;
                        setWidgetTodoInfo(type);
                    }
                });
            }
            if (this.mLayoutTodoTypeMemo != null) {
                this.mLayoutTodoTypeMemo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int type = 3;
                        setWidgetTodoInfo(type);
                    }
                });
            }
            if (this.mLayoutTodoTypeSticky != null) {
                this.mLayoutTodoTypeSticky.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int type = 4;
                        setWidgetTodoInfo(type);
                    }
                });
            }

            if (this.mLayoutTextColorWhite != null) {
                this.mLayoutTextColorWhite.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Text color numbers: the white row stores 1 and the black row stores 0,
                        // the same pair setCheckboxTextColorInfo tests.
                        int textColor = 1;
                        setTextColorInfo(textColor);
                    }
                });
            }
            if (this.mLayoutTextColorBlack != null) {
                this.mLayoutTextColorBlack.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int textColor = 0;
                        setTextColorInfo(textColor);
                    }
                });
            }
            if (this.mLayoutColor != null) {
                for (int i = 0; i < this.mLayoutColor.length; i++) {
                    if (this.mLayoutColor[i] != null) {
                        this.mLayoutColor[i].setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // The tag is the row index set in findView. For example,
                                    // tapping the row tagged 10 selects background color number
                                    // mColorIds[10], which is 4.
                                    Integer idx = (Integer)v.getTag();
                                    if (idx != null && mColorIds != null && mColorIds.length > idx) {
                                        int color = mColorIds[idx];
                                        setColorInfo(color);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }
            }
            if (this.mLayoutLineColor != null) {
                for (int i = 0; i < this.mLayoutLineColor.length; i++) {
                    if (this.mLayoutLineColor[i] != null) {
                        this.mLayoutLineColor[i].setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // For example, the row tagged 3 selects line color number
                                    // mLineColorIds[3], which is 5.
                                    Integer idx = (Integer)v.getTag();
                                    if (idx != null && mLineColorIds != null && mLineColorIds.length > idx) {
                                        int color = mLineColorIds[idx];
                                        setLineColorInfo(color);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }
            }
            if (this.mBtnRegister != null) {
                this.mBtnRegister.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // The activity finishes only when registration returns true, so a
                            // sticky type without text keeps the screen open with the input toast
                            // shown.
                            if (registerWidgetConfig()) {
                                BaseActivity act = (BaseActivity)getActivity();
                                act.finish();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
            if (this.mBtnCancel != null) {
                this.mBtnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // Cancel finishes without writing anything, so the stored values stay
                            // as they were loaded.
                            BaseActivity act = (BaseActivity)getActivity();
                            act.finish();
                        } catch (Exception e) {
                        }
                    }
                });
            }
            if (this.mBtnEditSticky != null) {
                this.mBtnEditSticky.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // 3 is passed through as the dialog type and returned as inputType in the
                            // positive-button callback, which ignores it.
                            showDialogInputText(3);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
            log("Err", "setListener:" + e.toString());
            ToastShow(R.string.str_error);
        }
    }

    @Override
    public void clearListener() {
        super.clearListener();

        try {
            if (this.mSeekBarFontSize != null) {
                this.mSeekBarFontSize.setOnSeekBarChangeListener(null);
            }
            if (this.mLayoutTodoTypeToday != null) {
                this.mLayoutTodoTypeToday.setOnClickListener(null);
            }
            if (this.mLayoutTodoTypeTodayAndMemo != null) {
                this.mLayoutTodoTypeTodayAndMemo.setOnClickListener(null);
            }
            if (this.mLayoutTodoTypeTomorrow != null) {
                this.mLayoutTodoTypeTomorrow.setOnClickListener(null);
            }
            if (this.mLayoutTodoTypeMemo != null) {
                this.mLayoutTodoTypeMemo.setOnClickListener(null);
            }
            if (this.mLayoutTodoTypeSticky != null) {
                this.mLayoutTodoTypeSticky.setOnClickListener(null);
            }
            if (this.mLayoutTextColorWhite != null) {
                this.mLayoutTextColorWhite.setOnClickListener(null);
            }
            if (this.mLayoutTextColorBlack != null) {
                this.mLayoutTextColorBlack.setOnClickListener(null);
            }
            if (this.mBtnRegister != null) {
                this.mBtnRegister.setOnClickListener(null);
            }
            if (this.mBtnCancel != null) {
                this.mBtnCancel.setOnClickListener(null);
            }
            if (this.mBtnEditSticky != null) {
                this.mBtnEditSticky.setOnClickListener(null);
            }
            // The color rows are detached through KEdit.clearListenerView for each array slot,
            // rather than through setOnClickListener(null) as above.
            if (this.mLayoutColor != null) {
                for (int i = 0; i < this.mLayoutColor.length; i++) {
                    KEdit.clearListenerView(this.mLayoutColor[i]);
                }
            }
            if (this.mLayoutLineColor != null) {
                for (int i = 0; i < this.mLayoutLineColor.length; i++) {
                    KEdit.clearListenerView(this.mLayoutLineColor[i]);
                }
            }
        } catch (Exception e) {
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
            BaseActivity act = (BaseActivity)this.getActivity();
            Context ctx = act.getApplicationContext();
            Resources res = ctx.getResources();

            // Both results are resource ids: the first is applied as a background resource and the
            // second is resolved through Resources.getColor.
            int btnColor = KEditColor.getBtnBackground(ctx);
            int btnTextColor = KEditColor.getBtnTextColor(ctx);
            if (this.mBtnRegister != null) {
                this.mBtnRegister.setBackgroundResource(btnColor);
                this.mBtnRegister.setTextColor(res.getColor(btnTextColor));
            }
            if (this.mBtnCancel != null) {
                this.mBtnCancel.setBackgroundResource(btnColor);
                this.mBtnCancel.setTextColor(res.getColor(btnTextColor));
            }
            if (this.mBtnEditSticky != null) {
                this.mBtnEditSticky.setBackgroundResource(btnColor);
                this.mBtnEditSticky.setTextColor(res.getColor(btnTextColor));
            }
        } catch (Exception e) {
            log("Err", "setColor:" + e.toString());
            ToastShow(R.string.str_error);
        }
    }

    /**
     * Changes the number and redraws the marks only when the choice differs. The discarded
     * getApplicationContext call throws when the fragment has no activity, so a tap then ends in
     * the error toast and no change.
     */
    public void setColorInfo(int colorNo) {
        try {
            BaseActivity act = (BaseActivity) getActivity();
            act.getApplicationContext();

            if (this.mBackgroundColorNo != colorNo) {
                this.mBackgroundColorNo = colorNo;

                this.setCheckboxColorInfo();
            }
        } catch (Exception e) {
            log("Err", "setColorInfo:" + e.toString());
            ToastShow(R.string.str_error);
        }
    }
    /**
     * Same pattern for the line color number, redrawn by setCheckboxLineColorInfo.
     */
    public void setLineColorInfo(int colorNo) {
        try {
            BaseActivity act = (BaseActivity) getActivity();
            act.getApplicationContext();

            if (this.mLineColorNo != colorNo) {
                this.mLineColorNo = colorNo;

                this.setCheckboxLineColorInfo();
            }
        } catch (Exception e) {
            log("Err", "setLineColorInfo:" + e.toString());
            ToastShow(R.string.str_error);
        }
    }
    /**
     * Same pattern for the text color number, redrawn by setCheckboxTextColorInfo.
     */
    public void setTextColorInfo(int colorNo) {
        try {
            BaseActivity act = (BaseActivity) getActivity();
            act.getApplicationContext();

            if (this.mTextColorNo != colorNo) {
                this.mTextColorNo = colorNo;

                this.setCheckboxTextColorInfo();
            }
        } catch (Exception e) {
            log("Err", "setColorInfo:" + e.toString());
            ToastShow(R.string.str_error);
        }
    }
    /**
     * Turns on the check of every row whose mColorIds entry equals mBackgroundColorNo and turns
     * off the rest. A stored number matching no entry leaves every row unchecked; for example,
     * mBackgroundColorNo 4 checks index 10 only.
     */
    public void setCheckboxColorInfo() {
        try {
            BaseActivity act = (BaseActivity) getActivity();
            act.getApplicationContext();

            if (this.mImageCheckColor != null) {
                for (int i = 0; i < this.mImageCheckColor.length; i++) {
                    if (this.mImageCheckColor != null) {
                        // A row beyond the end of mColorIds would be compared against 0.
                        int tmpColorNo = 0;
                        if (this.mColorIds != null && this.mColorIds.length > i) {
                            tmpColorNo = this.mColorIds[i];
                        }
                        if (this.mBackgroundColorNo == tmpColorNo) {
                            this.mImageCheckColor[i].setImageResource(R.drawable.check_on);
                        } else {
                            this.mImageCheckColor[i].setImageResource(R.drawable.check_off);
                        }
                    }
                }
            }
        } catch (Exception e) {
            log("Err", "setCheckboxColorInfo:" + e.toString());
            ToastShow(R.string.str_error);
        }
    }
    /**
     * Same marking for line colors, where a row beyond mLineColorIds is compared against 1; for
     * example, mLineColorNo 1 checks index 0 only.
     */
    public void setCheckboxLineColorInfo() {
        try {
            BaseActivity act = (BaseActivity) getActivity();
            act.getApplicationContext();

            if (this.mImageCheckLineColor != null) {
                for (int i = 0; i < this.mImageCheckLineColor.length; i++) {
                    if (this.mImageCheckLineColor != null) {
                        int tmpColorNo = 1;
                        if (this.mLineColorIds != null && this.mLineColorIds.length > i) {
                            tmpColorNo = this.mLineColorIds[i];
                        }
                        if (this.mLineColorNo == tmpColorNo) {
                            this.mImageCheckLineColor[i].setImageResource(R.drawable.check_on);
                        } else {
                            this.mImageCheckLineColor[i].setImageResource(R.drawable.check_off);
                        }
                    }
                }
            }
        } catch (Exception e) {
            log("Err", "setCheckboxLineColorInfo:" + e.toString());
            ToastShow(R.string.str_error);
        }
    }
    /**
     * Clears both marks and then turns one on: 1 marks white, while 0 or any other value marks
     * black.
     */
    public void setCheckboxTextColorInfo() {
        try {
            BaseActivity act = (BaseActivity) getActivity();
            act.getApplicationContext();

            // These two images are used without a null check; if either is missing, the catch logs
            // and toasts.
            this.mImageChackTextColorWhite.setImageResource(R.drawable.check_off);
            this.mImageChackTextColorBlack.setImageResource(R.drawable.check_off);

            if (this.mTextColorNo == 1) {
                this.mImageChackTextColorWhite.setImageResource(R.drawable.check_on);
            } else if (this.mTextColorNo == 0) {
                this.mImageChackTextColorBlack.setImageResource(R.drawable.check_on);
            } else {
                this.mImageChackTextColorBlack.setImageResource(R.drawable.check_on);
            }
        } catch (Exception e) {
            log("Err", "setCheckboxTextColorInfo:" + e.toString());
            ToastShow(R.string.str_error);
        }
    }

    public void setWidgetTodoInfo(int todoType) {
        try {
            BaseActivity act = (BaseActivity) getActivity();
            act.getApplicationContext();

            if (this.mWidgetTodoType != todoType) {
                this.mWidgetTodoType = todoType;

                this.setCheckboxWidgetTodoType();
            }
        } catch (Exception e) {
            log("Err", "setWidgetTodoInfo:" + e.toString());
            ToastShow(R.string.str_error);
        }
    }
    /**
     * Clears all five marks and then marks the row for mWidgetTodoType. An unknown number marks
     * today, the same 1 passed when loading, although registration saves the unknown number
     * itself.
     */
    public void setCheckboxWidgetTodoType() {
        try {
            BaseActivity act = (BaseActivity) getActivity();
            act.getApplicationContext();

            mImageChackTodoTypeToday.setImageResource(R.drawable.check_off);
            mImageChackTodoTypeTodayAndMemo.setImageResource(R.drawable.check_off);
            mImageChackTodoTypeTomorrow.setImageResource(R.drawable.check_off);
            mImageChackTodoTypeMemo.setImageResource(R.drawable.check_off);
            mImageChackTodoTypeSticky.setImageResource(R.drawable.check_off);

            if (this.mWidgetTodoType == 1) {
                mImageChackTodoTypeToday.setImageResource(R.drawable.check_on);
            } else if (this.mWidgetTodoType == 5) {
                mImageChackTodoTypeTodayAndMemo.setImageResource(R.drawable.check_on);
            } else if (this.mWidgetTodoType == 2) {
                mImageChackTodoTypeTomorrow.setImageResource(R.drawable.check_on);
            } else if (this.mWidgetTodoType == 3) {
                mImageChackTodoTypeMemo.setImageResource(R.drawable.check_on);
            } else if (this.mWidgetTodoType == 4) {
                mImageChackTodoTypeSticky.setImageResource(R.drawable.check_on);
            } else {
                mImageChackTodoTypeToday.setImageResource(R.drawable.check_on);
            }
        } catch (Exception e) {
            log("Err", "setCheckboxWidgetTodoType:" + e.toString());
            ToastShow(R.string.str_error);
        }
    }

    /**
     * Passes the header title to the activity through BaseActivity.process with code 11, in a
     * Bundle under key_header_text. A null title sends an empty bundle, and failures are ignored.
     */
    public void setHeaderText(String str) {
        try {
            Bundle bundle = new Bundle();
            if (str != null) {
                bundle.putString("key_header_text", str);
            }
            ((BaseActivity) getActivity()).process(11, bundle);
        } catch (Exception e) {}
    }

    /**
     * Example: a stored mFontSize of 15 sets progress 35 of 100, and the sample is drawn at the
     * base normal size plus 1.5 sp. The title base size is read but its value is not used.
     */
    public void initFontSize() {
        try {
            BaseActivity act = (BaseActivity) getActivity();
            Context ctx = act.getApplicationContext();
            Resources res = ctx.getResources();

            res.getInteger(R.integer.int_widget_font_size_sp_base_title);
            int baseFontSizeNormal = res.getInteger(R.integer.int_widget_font_size_sp_base_normal);

            int initProgress = this.mFontSize + SEEK_BAR_FONT_SIZE_INIT_PROGRESS;
            if (this.mSeekBarFontSize != null) {
                this.mSeekBarFontSize.setMax(SEEK_BAR_FONT_SIZE_MAX);
                this.mSeekBarFontSize.setProgress(initProgress);
            }

            if (this.mTextFontSizeSample != null) {
                // Floating-point division keeps tenths, so -7 gives 0.7 sp less than the base
                // rather than truncating to zero.
                float fontSizeSp = baseFontSizeNormal + this.mFontSize / 10.0F;
                this.mTextFontSizeSample.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeSp);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Inverse of the mapping in initFontSize: progress 0 gives -20, progress 20 gives 0 and
     * progress 100 gives 80.
     */
    public void setFontSize() {
        try {
            BaseActivity act = (BaseActivity)getActivity();
            act.getApplicationContext();
            if (this.mSeekBarFontSize != null) {
                int val = this.mSeekBarFontSize.getProgress();
                this.mFontSize = val - SEEK_BAR_FONT_SIZE_INIT_PROGRESS;
            }
        } catch (Exception e) {
        }
    }
    /**
     * Same sp formula as initFontSize; for example, mFontSize -20 draws the sample 2 sp below the
     * base normal size.
     */
    public void updateUiFontSize() {
        try {
            BaseActivity act = (BaseActivity) getActivity();
            Context ctx = act.getApplicationContext();
            Resources res = ctx.getResources();
            int baseFontSizeNormal = res.getInteger(R.integer.int_widget_font_size_sp_base_normal);

            if (this.mTextFontSizeSample != null) {
                float fontSizeSp = baseFontSizeNormal + this.mFontSize / 10.0F;
                this.mTextFontSizeSample.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeSp);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns false only for the sticky type with empty text. An invalid widget id skips saving
     * entirely, and a failure while saving shows the error toast; both cases still return true, so
     * the register button closes the activity.
     */
    public boolean registerWidgetConfig() {
        if (this.mWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            try {
                Context ctx = this.getActivity().getApplicationContext();

                // For any non-sticky type the sticky text is stored as empty, so text entered
                // earlier is dropped on save.
                if (this.mWidgetTodoType != 4) {
                    this.mStickyStr = "";
                } else {
                    // Nothing has been written yet at this point, so rejecting leaves the stored
                    // settings unchanged.
                    if (this.mStickyStr == null || this.mStickyStr.length() == 0) {
                        // error
                        ToastShow(R.string.str_error_input_sticky);
                        return false;
                    }
                }

                KEditWidget.updateWidgetPref(ctx, this.mWidgetId, "pref_key_widget_background_color_no", this.mBackgroundColorNo);
                KEditWidget.updateWidgetPref(ctx, this.mWidgetId, "pref_key_widget_text_color_no", this.mTextColorNo);
                KEditWidget.updateWidgetPref(ctx, this.mWidgetId, "pref_key_widget_font_size", this.mFontSize);
                KEditWidget.updateWidgetPref(ctx, this.mWidgetId, "pref_key_widget_todo_type", this.mWidgetTodoType);
                KEditWidget.updateWidgetPref(ctx, this.mWidgetId, "pref_key_widget_line_color_no", this.mLineColorNo);

                KEditWidget.updateWidgetPref(ctx, this.mWidgetId, "pref_key_widget_todo_sticky_text", this.mStickyStr);

                // A checked box stores 1, and an unchecked or missing box stores 0;
                // setCheckBoxBgAlpha reads back the same pair.
                int bgAlpha = 0;
                if (mCheckBoxBgAlphaOff != null) {
                    if (this.mCheckBoxBgAlphaOff.isChecked()) {
                        bgAlpha = 1;
                    }
                }
                KEditWidget.updateWidgetPref(ctx, this.mWidgetId, "pref_key_widget_background_alpha", bgAlpha);

                // The service is started with this action and the widget id only after all the
                // writes above.
                Intent ktodoIntent = new Intent(ctx, KTodoWidgetService.class);
                ktodoIntent.setAction("kid.ktodo.ACTION_UPDATE");
                ktodoIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.mWidgetId);
                ctx.startService(ktodoIntent);
            } catch (Exception e) {
                ToastShow(R.string.str_error);
            }
        }
        return true;
    }
    /**
     * Reads the stored flag straight into the checkbox rather than into a field; only a stored 1
     * checks it, and any other value unchecks it.
     */
    public void setCheckBoxBgAlpha() {
        try {
            if (this.mCheckBoxBgAlphaOff != null) {
                Context ctx = this.getActivity().getApplicationContext();
                int bgAlpha = KEditWidget.getWidgetPrefData(ctx, this.mWidgetId, "pref_key_widget_background_alpha", 0);
                if (bgAlpha == 1) {
                    this.mCheckBoxBgAlphaOff.setChecked(true);
                } else {
                    this.mCheckBoxBgAlphaOff.setChecked(false);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Prefills the dialog with the current sticky text, using an empty string for null. It does
     * nothing while the activity is finishing, and a missing activity ends in the error toast.
     */
    public void showDialogInputText(int type) {
        try {
            BaseActivity act = (BaseActivity)getActivity();
            act.getApplicationContext();
            if (act.isFinishing() == false) {
                int titleId = R.string.str_dialog_title_input_text_sticky;
                String initText = this.mStickyStr;
                if (initText == null) {
                    initText = "";
                }
                FragmentManager fm = act.getSupportFragmentManager();
                EditTextDialogFragment.showDialogFragment(fm, this, R.string.str_clear, type, titleId, initText);
            }
        } catch (Exception e) {
            ToastShow(R.string.str_error);
        }
    }
    /**
     * Keeps the entered text in memory only; it is written by registerWidgetConfig. If the label
     * view is already gone, the text is not stored either, and null or empty input becomes an
     * empty string.
     */
    @Override
    public void onDialogInputTextPositiveButtonClick(int inputType, String text) {
        try {
            if (this.mTexSticky != null) {
                if (text == null || text.length() == 0) {
                    this.mStickyStr = "";
                    this.mTexSticky.setText("");
                } else {
                    this.mStickyStr = text;
                    this.mTexSticky.setText(text);
                }
            }
        } catch (Exception e) {
        }
    }
}
