package jp.norleren.android.ktodo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.norleren.android.common.activity.BaseActivity;
import jp.norleren.android.common.fragment.BaseFragment;
import jp.norleren.android.common.mng.ImageManager;
import jp.norleren.android.common.utils.ApplicationUtils;
import jp.norleren.android.common.utils.CommonEdit;
import jp.norleren.android.common.utils.CommonUtility;
import jp.norleren.android.ktodo.R;
import jp.norleren.android.ktodo.consts.KConsts;
import jp.norleren.android.ktodo.entity.db.HandMemoData;
import jp.norleren.android.ktodo.entity.db.ImageMemoData;
import jp.norleren.android.ktodo.entity.db.TodoData;
import jp.norleren.android.ktodo.utils.KEdit;
import jp.norleren.android.ktodo.utils.KEditColor;
import jp.norleren.android.ktodo.utils.KEditDbTodo;
import jp.norleren.android.ktodo.view.KTodoPenView;

/**
 * Implements the three dialog listener interfaces so the text, icon and color dialog fragments can
 * return their results through the onDialog...PositiveButtonClick callbacks near the end of the
 * class. The fragment passes itself as the listener when it shows each dialog.
 */
public class FuncTodoEditFragment extends BaseFragment
implements
    EditTextDialogFragment.EditTextDialogListener,
    SelectIconDialogFragment.SelectIconDialogListener,
    SelectColorDialogFragment.SelectColorDialogListener {

    // *********************************************
    // クラス変数
    // *********************************************
    public final static String TAG = "FuncTodoEditFragment";

    // 曜日選択ダイアログのチェック状態
    final boolean[] mDayOfWeekCheckedItems = {true, true, true, true, true, true, true};

    // *********************************************
    // UI
    // *********************************************
    private boolean mMainEditFlg = true;
    private ViewGroup mLayoutRoot = null;
    /**
     * mLayoutEditMain and mLayoutRootEditHandMemo are two alternative panes in the same layout.
     * changeEditLayout shows exactly one of them, chosen by mMainEditFlg, which is true for the
     * main form and false while a hand memo is being drawn.
     */
    private ViewGroup mLayoutRootEditHandMemo = null;
    private ViewGroup mLayoutEditMain = null;

    // UI(メイン)
    private ScrollView mScrollView = null;
    /**
     * The pen view the user draws on in the editor pane; mEditImageHandMemo shows the current
     * page's image, and the three preview arrays below show the saved pages in the main pane.
     */
    private KTodoPenView mEditPenView = null;
    private ImageView mEditImageHandMemo = null;
    private ViewGroup mEditLayoutHandMemo = null;

    /**
     * The three preview slots, one per memo page, are filled by position from the three id arrays
     * below, so slot i of every preview array belongs to page i. The fixed length of three matches
     * the 0..2 clamp applied to mHandMemoIndex throughout the class.
     */
    private KTodoPenView[] mConfPenHandMemos = new KTodoPenView[3];
    private ImageView[] mConfImgHandMemos = new ImageView[3];
    private ViewGroup[] mConfLayoutHandMemos = new ViewGroup[3];
    private int[] mConfPenViewIds = {
            R.id.pen_view_confirm_hand_memo_1,
            R.id.pen_view_confirm_hand_memo_2,
            R.id.pen_view_confirm_hand_memo_3};
    private int[] mConfImgHandMemoIds = {
            R.id.img_view_confirm_hand_memo_1,
            R.id.img_view_confirm_hand_memo_2,
            R.id.img_view_confirm_hand_memo_3};
    private int[] mConfLayoutHandMemoIds = {
            R.id.layout_confirm_hand_memo_1,
            R.id.layout_confirm_hand_memo_2,
            R.id.layout_confirm_hand_memo_3};

    private Button mBtnHandWritingMemoEdit = null;
    private Button mBtnHandMemoOk = null;
    private ViewGroup mBtnHandMemoCancel = null;
    private ViewGroup mBtnHandMemoDelete = null;
    private ViewGroup mBtnHandMemoUndo = null;
    private ViewGroup mBtnHandMemoNext = null;
    private ViewGroup mBtnHandMemoPrev = null;

    // ペンの色変更用
    private ViewGroup mLayoutPenColor = null;
    private ImageView mImgPenColor = null;

    // メモページ番号表示用
    private TextView mTextHandMemoPage = null;

    // メモ編集時にペンの太さ設定用SeekBar
    private TextView mTextPenThickness = null;
    private SeekBar mSeekBarThickness = null;

    // 手書きメモの編集用
    private List<String> mHandMemoMemoryList = new ArrayList<String>();
    /**
     * Working copies used only while the editor pane is open: the stroke string of each page and
     * the matching image bytes. Both lists are indexed by mHandMemoIndex and grown together by
     * ensureMemoryList and the Next handler, so entry i of each belongs to the same page.
     */
    private List<byte[]> mHandMemoImageMemoryList = new ArrayList<byte[]>();
    /**
     * Page currently shown in the editor; handlers clamp it to 0..2 before using it as a list
     * index.
     */
    private int mHandMemoIndex = 0;

    private Button mBtnRegister = null;
    private Button mBtnCancel = null;
    private CheckBox mCheckBoxImportant = null;
    private TextView mTextTitleTitle = null;
    private TextView mTextTitleHandWritingMemo = null;
    private TextView mTextTitlePic = null;
    private TextView mTextTitleType = null;
    private TextView mTextTitleDate = null;
    private TextView mTextTitleTimeFrom = null;
    private TextView mTextTitleTimeTo = null;
    private TextView mTextTitlePeriodFrom = null;
    private TextView mTextTitlePeriodTo = null;
    private TextView mTextTitleDayOfWeek = null;

    // ToDo
    private TextView mTextTodoTitle = null;
    private TextView mTextTodoContent = null;
    private TextView mTextTodoDate = null;
    private TextView mTextTodoTimeFrom = null;
    private TextView mTextTodoTimeTo = null;
    private TextView mTextTodoPeriodFrom = null;
    private TextView mTextTodoPeriodTo = null;
    private TextView mTextTodoDayOfWeek = null;

    // Todoのタイプ
    private int[] mTypeValue = {
            R.integer.int_type_none,
            R.integer.int_type_date,
            R.integer.int_type_period,
            R.integer.int_type_day_of_week,
            R.integer.int_type_beginning_of_the_month,
            R.integer.int_type_end_of_the_month,
            R.integer.int_type_every_month};
    private int[] mCheckBoxTypeIds = {
            R.id.img_check_type_0,
            R.id.img_check_type_1,
            R.id.img_check_type_2,
            R.id.img_check_type_3,
            R.id.img_check_type_4,
            R.id.img_check_type_5,
            R.id.img_check_type_6};
    /**
     * Sized from the id array, so adding an id also adds a slot; findView fills it by position.
     */
    private ImageView[] mCheckBoxTypes = new ImageView[mCheckBoxTypeIds.length];

    private int[] mLayoutTypeIds = {
            R.id.layout_type_0,
            R.id.layout_type_1,
            R.id.layout_type_2,
            R.id.layout_type_3,
            R.id.layout_type_4,
            R.id.layout_type_5,
            R.id.layout_type_6};
    private ViewGroup[] mLayoutTypes = new ViewGroup[mLayoutTypeIds.length];

    private Button mBtnSelectImage = null;
    private Button mBtnClearImage = null;
    private Button mBtnSelectColor = null;
    private Button mBtnSelectIcon = null;

    // 丸タイプのボタン
    private ViewGroup mBtnEditTitle = null;
    private ViewGroup mBtnEditTitleSpeak = null;
    private ViewGroup mBtnEditContent = null;
    private ViewGroup mBtnEditContentSpeak = null;
    private Button mBtnEditDate = null;
    private Button mBtnEditTimeFrom = null;
    private Button mBtnEditTimeTo = null;
    private Button mBtnEditPeriodFrom = null;
    private Button mBtnEditPeriodTo = null;
    private Button mBtnEditDayOfWeek = null;

    private ImageView mImgPic = null;
    private ImageView mImgIcon = null;
    private ViewGroup mLayoutTodoColor = null;

    // ToDo項目の罫線
    private int[] mLayoutLineIds = {
            R.id.layout_line_title,
            R.id.layout_line_type,
            R.id.layout_line_pic,
            R.id.layout_line_handwriting_memo,
            R.id.layout_line_type_2};
    /**
     * Separator lines between form sections; setColor gives them all the line background from
     * KEditColor.
     */
    private ViewGroup[] mLayoutLines = new ViewGroup[mLayoutLineIds.length];

    // 日付、時間
    private ViewGroup mLayoutTodoDate = null;
    private ViewGroup mLayoutTodoTime = null;
    private ViewGroup mLayoutTodoPeriodFrom = null;
    private ViewGroup mLayoutTodoPeriodTo = null;
    private ViewGroup mLayoutTodoDayOfWeek = null;

    // 外部からのパラメータ
    private String mTodoId = null;
    private long mTodoTargetDate = -1L;
    private TodoData mTodoData = null;

    // *********************************************
    // その他変数
    // *********************************************

    // 処理中タスク
    private TodoTask mTodoTask = null;
    // リスナー処理制御用
    private boolean mListenerflg = true;

    /**
     * タスク
     */
    private class TodoTask extends AsyncTask<String, Void, Integer> {

        /**
         * Result codes returned from doInBackground and checked in onPostExecute.
         */
        private static final int PROCESS_OK = 1;
        private static final int PROCESS_NG = 0;
        /**
         * True from onPreExecute until the task finishes or is cancelled; startTodoTask reads it
         * to avoid starting a second load while one is still running.
         */
        private boolean mProcessFlg = false;
        /**
         * Held weakly so a pending task does not keep a destroyed fragment reachable; when get
         * returns null the task treats that as an error and shows a toast instead of touching
         * views.
         */
        private WeakReference<FuncTodoEditFragment> mParent = null;

        /**
         * コンストラクタ
         *
         * @param parent
         */
        public TodoTask(FuncTodoEditFragment parent) {
            mParent = new WeakReference<FuncTodoEditFragment>(parent);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread before doInBackground starts, so a startTodoTask call
            // arriving right after execute already sees the task as running.
            mProcessFlg = true;
        }

        @Override
        protected Integer doInBackground(String... params) {

            // Runs getTodoData off the main thread. Any exception, including a database or parse
            // failure, becomes PROCESS_NG, so the failure is reported in onPostExecute rather than
            // thrown on the worker thread.
            int iRet = PROCESS_OK;
            try {

                FuncTodoEditFragment parent = null;
                if (mParent != null) {
                    parent = mParent.get();
                }

                if (parent != null) {
                    parent.getTodoData();
                }
            } catch (Exception e) {
                iRet = PROCESS_NG;
            }

            return iRet;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Back on the main thread: on success the whole form is redrawn from the loaded data;
            // on failure, or when the fragment has already been collected, only the error toast is
            // shown. The finally block clears the flag and drops the reference whatever happened.
            super.onPostExecute(result);

            try {
                if (result == PROCESS_NG) {
                    ToastShow(R.string.str_error);
                } else {

                    FuncTodoEditFragment parent = null;
                    if (mParent != null) {
                        parent = mParent.get();
                    }

                    if (parent == null) {
                        ToastShow(R.string.str_error);
                    } else {
                        // 固定項目のUI設定
                        parent.updateUI();
                    }
                }
            } catch (Exception e) {
            } finally {
                mProcessFlg = false;
                mParent = null;
            }
        }

        @Override
        protected void onCancelled() {
            // Called instead of onPostExecute after cancel(true). The form is left as it is; a
            // toast is shown only when the fragment reference is already gone.
            try {
                mProcessFlg = false;
                FuncTodoEditFragment parent = null;
                if (mParent != null) {
                    parent = mParent.get();
                }
                if (parent == null) {
                    ToastShow(R.string.str_error);
                }
            } catch (Exception e) {
            } finally {
                mProcessFlg = false;
                mParent = null;
            }
        }

        /**
         * Read by startTodoTask; false once the task has finished or been cancelled.
         */
        public boolean getProcessFlg() {
            return mProcessFlg;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // 親レイアウト
        View view = inflater.inflate(R.layout.func_todo_edit, container, false);

        // 外部からのパラメータセット
        Bundle bundle = getArguments();
        // The order matters: setBundleData fixes the id and target date, findView must run before
        // setListener because the listeners are attached to the found views, and init resets
        // mTodoData. The record itself is loaded later, by the task started in onResume.
        setBundleData(bundle);

        // 内部変数、UI初期化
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
        try {

            // ソフトキーボードの非表示化
            Context context = getActivity().getApplicationContext();
            CommonUtility.hideKeyboard(context, mLayoutRoot);

            // 手書きメモ編集情報の初期化
            mMainEditFlg  = true;
            mListenerflg = true;

            // 色設定
            setColor();

            // フォントサイズの設定
            setFontSize();

            // ヘッダ文字列の変更
            setHeaderText(ts(R.string.str_func_title_todo_edit));

            // ToDoタスクの開始
            startTodoTask();
        } catch (Exception e) {
            log(TAG, e.toString());
            ToastShow(ts(R.string.str_error) + ":" + e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a load still in progress so its result cannot be applied to a screen that is no
        // longer shown.
        try {

            // ソフトキーボードの非表示化
            Context context = getActivity().getApplicationContext();
            CommonUtility.hideKeyboard(context, mLayoutRoot);

            // ToDoタスクの停止
            stopTodoTask();

            // A picture picked here is cached under the todo's id before it is saved. Leaving the
            // screen drops it, so that Confirm and the list read the saved picture again.
            if (mTodoId != null && mTodoId.length() > 0) {
                ImageManager imageManager = ImageManager.getInstance();
                imageManager.controllImage(ImageManager.MNG_REMOVE, mTodoId + "_s", null);
                imageManager.controllImage(ImageManager.MNG_REMOVE, mTodoId, null);
            }
        } catch (Exception e) {
            log(TAG, e.toString());
            ToastShow(ts(R.string.str_error) + ":" + e.toString());
        }
    }

    /**
     * 画面クリア
     *
     */
    public void clearView() {
        // Releases drawables, removes any of the three dialog fragments still attached, and nulls
        // every view field. Both onDestroyView and onDestroy call it, and the null checks in the
        // handlers rely on these nulls once the view is gone.
        try {

            // 画像、ビューの解放
            CommonUtility.unbindDrawables(mLayoutRoot);

            // ダイアログのクリア
            BaseActivity activity = (BaseActivity) getActivity();
            // getActivity returns null once the fragment is detached, so the dialog cleanup is
            // skipped then.
            if (activity != null) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                EditTextDialogFragment.clearDialogFragment(fragmentManager);
                SelectIconDialogFragment.clearDialogFragment(fragmentManager);
                SelectColorDialogFragment.clearDialogFragment(fragmentManager);
            }

            mLayoutRoot = null;

            mScrollView = null;
            mBtnRegister = null;
            mBtnCancel = null;
            mEditPenView = null;
            mEditImageHandMemo = null;
            mEditLayoutHandMemo = null;
            {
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
            }
            mBtnHandWritingMemoEdit = null;
            mBtnHandMemoOk = null;
            mBtnHandMemoCancel = null;
            mBtnHandMemoDelete = null;
            mBtnHandMemoUndo = null;
            mBtnHandMemoNext = null;
            mBtnHandMemoPrev = null;
            mTextHandMemoPage = null;
            mTextPenThickness = null;
            mSeekBarThickness = null;
            mLayoutRootEditHandMemo = null;
            mLayoutEditMain = null;
            mLayoutPenColor = null;
            mImgPenColor = null;
            mCheckBoxImportant = null;
            mTextTitleTitle = null;
            mTextTitleHandWritingMemo = null;
            mTextTitleType = null;
            mTextTitlePic = null;
            mTextTitleDate = null;
            mTextTitleTimeFrom = null;
            mTextTitleTimeTo = null;
            mTextTitlePeriodFrom = null;
            mTextTitlePeriodTo = null;
            mTextTitleDayOfWeek = null;
            mTextTodoTitle = null;
            mTextTodoContent = null;
            mTextTodoDate = null;
            mTextTodoTimeFrom = null;
            mTextTodoTimeTo = null;
            mTextTodoPeriodFrom = null;
            mTextTodoPeriodTo = null;
            mTextTodoDayOfWeek = null;
            {
                for (int i = 0; i < mLayoutLines.length; i++) {
                    mLayoutLines[i] = null;
                }
            }

            mLayoutTodoDate = null;
            mLayoutTodoTime = null;
            mLayoutTodoPeriodFrom = null;
            mLayoutTodoPeriodTo = null;
            mLayoutTodoDayOfWeek = null;
            {

                for (int i = 0; i < mCheckBoxTypes.length; i++) {
                    mCheckBoxTypes[i] = null;
                }
            }
            {

                for (int i = 0; i < mLayoutTypes.length; i++) {
                    mLayoutTypes[i] = null;
                }
            }
            mBtnSelectColor = null;
            mBtnSelectImage = null;
            mBtnClearImage = null;
            mBtnSelectIcon = null;
            mBtnEditTitle = null;
            mBtnEditTitleSpeak = null;
            mBtnEditContent = null;
            mBtnEditContentSpeak = null;
            mBtnEditDate = null;
            mBtnEditTimeFrom = null;
            mBtnEditTimeTo = null;
            mBtnEditPeriodFrom = null;
            mBtnEditPeriodTo = null;
            mBtnEditDayOfWeek = null;
            mImgIcon = null;
            mImgPic = null;
            mLayoutTodoColor = null;
        } catch (Exception e) {
            log(TAG, e.toString());
            ToastShow(ts(R.string.str_error) + ":" + e.toString());
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the task before listeners and views are cleared, so its onPostExecute cannot call
        // updateUI on views being released. onDestroy repeats the same steps; on that second pass
        // the fields are already null.
        super.onDestroyView();
        try {
            stopTodoTask();
            clearListener();
            clearView();

            // 値のクリア
            mTodoId = null;
            mTodoData = null;
            mTodoTask = null;
        } catch (Exception e) {
            log(TAG, e.toString());
            ToastShow(ts(R.string.str_error) + ":" + e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            stopTodoTask();
            clearListener();
            clearView();

            // 値のクリア
            mTodoId = null;
            mTodoData = null;
            mTodoTask = null;
        } catch (Exception e) {
            log(TAG, e.toString());
            ToastShow(ts(R.string.str_error) + ":" + e.toString());
        }
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        // Every view is looked up once here; the Resources object is needed to turn the mTypeValue
        // resource ids into the integers stored as tags.
        try {

            Resources res = getActivity().getResources();

            // 親レイアウト
            mLayoutRoot = (ViewGroup) view.findViewById(R.id.layout_root);

            // UIの取得(メイン)
            mScrollView = (ScrollView) view.findViewById(R.id.scroll_view);
            mBtnRegister = (Button) view.findViewById(R.id.btn_register);
            mBtnCancel = (Button) view.findViewById(R.id.btn_cancel);

            mLayoutRootEditHandMemo = (ViewGroup) view.findViewById(R.id.layout_root_edit_hand_memo);
            mLayoutEditMain = (ViewGroup) view.findViewById(R.id.layout_edit_main);

            // ペンの色変更ボタン
            mLayoutPenColor = (ViewGroup) view.findViewById(R.id.layout_pen_color);
            mImgPenColor = (ImageView) view.findViewById(R.id.img_pen_color);

            mEditPenView = (KTodoPenView) view.findViewById(R.id.pen_view_edit_hand_memo);
            mEditImageHandMemo = (ImageView) view.findViewById(R.id.img_edit_hand_memo);
            mEditLayoutHandMemo = (ViewGroup) view.findViewById(R.id.layout_edit_hand_memo);
            {

                // The three loops fill the preview arrays by position from their id arrays, so
                // slot i in each array refers to the same memo page.
                for (int i = 0; i < mConfPenViewIds.length; i++) {
                    mConfPenHandMemos[i] = (KTodoPenView) view.findViewById(mConfPenViewIds[i]);
                }
                for (int i = 0; i < mConfImgHandMemoIds.length; i++) {
                    mConfImgHandMemos[i] = (ImageView) view.findViewById(mConfImgHandMemoIds[i]);
                }
                for (int i = 0; i < mConfLayoutHandMemoIds.length; i++) {
                    mConfLayoutHandMemos[i] = (ViewGroup) view.findViewById(mConfLayoutHandMemoIds[i]);
                }
            }
            mBtnHandWritingMemoEdit = (Button) view.findViewById(R.id.btn_handwriting_memo_edit);
            mBtnHandMemoOk = (Button) view.findViewById(R.id.btn_hand_memo_ok);
            mBtnHandMemoCancel = (ViewGroup) view.findViewById(R.id.layout_hand_memo_page_cancel);
            mBtnHandMemoDelete = (ViewGroup) view.findViewById(R.id.layout_hand_memo_page_delete);
            mBtnHandMemoUndo = (ViewGroup) view.findViewById(R.id.layout_hand_memo_undo);
            mBtnHandMemoNext = (ViewGroup) view.findViewById(R.id.layout_hand_memo_page_next);
            mBtnHandMemoPrev = (ViewGroup) view.findViewById(R.id.layout_hand_memo_page_prev);
            mTextHandMemoPage = (TextView) view.findViewById(R.id.text_edit_hand_memo_page);
            mTextPenThickness = (TextView) view.findViewById(R.id.text_pen_thickness_size);
            mSeekBarThickness = (SeekBar) view.findViewById(R.id.seekbar_thickness);
            mTextTitleTitle = (TextView) view.findViewById(R.id.text_title_title);
            mTextTitleHandWritingMemo = (TextView) view.findViewById(R.id.text_title_handwriting_memo);
            mTextTitleType = (TextView) view.findViewById(R.id.text_title_type);
            mTextTitlePic = (TextView) view.findViewById(R.id.text_title_pic);
            mTextTitleDate = (TextView) view.findViewById(R.id.text_title_date);
            mTextTitleTimeFrom = (TextView) view.findViewById(R.id.text_title_time_from);
            mTextTitleTimeTo = (TextView) view.findViewById(R.id.text_title_time_to);
            mTextTitlePeriodFrom = (TextView) view.findViewById(R.id.text_title_period_from);
            mTextTitlePeriodTo = (TextView) view.findViewById(R.id.text_title_period_to);
            mTextTitleDayOfWeek = (TextView) view.findViewById(R.id.text_title_day_of_week);
            mTextTodoTitle = (TextView) view.findViewById(R.id.text_todo_title);
            mTextTodoContent = (TextView) view.findViewById(R.id.text_todo_content);
            mTextTodoDate = (TextView) view.findViewById(R.id.text_todo_date);
            mTextTodoTimeFrom = (TextView) view.findViewById(R.id.text_todo_time_from);
            mTextTodoTimeTo = (TextView) view.findViewById(R.id.text_todo_time_to);
            mTextTodoPeriodFrom = (TextView) view.findViewById(R.id.text_todo_period_from);
            mTextTodoPeriodTo = (TextView) view.findViewById(R.id.text_todo_period_to);
            mTextTodoDayOfWeek = (TextView) view.findViewById(R.id.text_todo_day_of_week);
            {
                for (int i = 0; i < mLayoutLines.length; i++) {
                    if (mLayoutLineIds != null && mLayoutLineIds.length > i) {
                        mLayoutLines[i] = (ViewGroup) view.findViewById(mLayoutLineIds[i]);
                    }
                }
            }
            mLayoutTodoDate = (ViewGroup) view.findViewById(R.id.layout_date);
            mLayoutTodoTime = (ViewGroup) view.findViewById(R.id.layout_time);
            mLayoutTodoPeriodFrom = (ViewGroup) view.findViewById(R.id.layout_period_from);
            mLayoutTodoPeriodTo = (ViewGroup) view.findViewById(R.id.layout_period_to);
            mLayoutTodoDayOfWeek = (ViewGroup) view.findViewById(R.id.layout_day_of_week);
            {

                for (int i = 0; i < mCheckBoxTypes.length; i++) {
                    if (mCheckBoxTypeIds != null && mCheckBoxTypeIds.length > i) {
                        mCheckBoxTypes[i] = (ImageView) view.findViewById(mCheckBoxTypeIds[i]);
                    }
                    if (mCheckBoxTypes[i] != null && mTypeValue != null
                            && mTypeValue.length > i) {
                        Integer tagValue = res.getInteger(mTypeValue[i]);
                        mCheckBoxTypes[i].setTag(tagValue);
                    }
                }
            }
            {

                // The clickable rows carry the same tag values as the check images, so the row
                // click handler reads the new type straight from the clicked view's tag.
                for (int i = 0; i < mLayoutTypes.length; i++) {
                    if (mLayoutTypeIds != null && mLayoutTypeIds.length > i) {
                        mLayoutTypes[i] = (ViewGroup) view.findViewById(mLayoutTypeIds[i]);
                    }
                    if (mLayoutTypes[i] != null && mTypeValue != null && mTypeValue.length > i) {
                        Integer tagValue = res.getInteger(mTypeValue[i]);
                        mLayoutTypes[i].setTag(tagValue);
                    }
                }
            }
            mCheckBoxImportant = (CheckBox) view.findViewById(R.id.checkbox_important);
            mBtnSelectImage = (Button) view.findViewById(R.id.btn_select_image);
            mBtnClearImage = (Button) view.findViewById(R.id.btn_clear_image);
            mBtnSelectColor = (Button) view.findViewById(R.id.btn_select_color);
            mBtnSelectIcon = (Button) view.findViewById(R.id.btn_select_icon);
            mBtnEditTitle = (ViewGroup) view.findViewById(R.id.btn_edit_title);
            mBtnEditTitleSpeak = (ViewGroup) view.findViewById(R.id.btn_edit_title_speak);
            mBtnEditContent = (ViewGroup) view.findViewById(R.id.btn_edit_content);
            mBtnEditContentSpeak = (ViewGroup) view.findViewById(R.id.btn_edit_content_speak);
            mBtnEditDate = (Button) view.findViewById(R.id.btn_edit_date);
            mBtnEditTimeFrom = (Button) view.findViewById(R.id.btn_edit_time_from);
            mBtnEditTimeTo = (Button) view.findViewById(R.id.btn_edit_time_to);
            mBtnEditPeriodFrom = (Button) view.findViewById(R.id.btn_edit_period_from);
            mBtnEditPeriodTo = (Button) view.findViewById(R.id.btn_edit_period_to);
            mBtnEditDayOfWeek = (Button) view.findViewById(R.id.btn_edit_day_of_week);
            mImgPic = (ImageView) view.findViewById(R.id.img_pic);
            mImgIcon = (ImageView) view.findViewById(R.id.img_todo_icon);
            mLayoutTodoColor = (ViewGroup) view.findViewById(R.id.layout_todo_color);
        } catch (Exception e) {
            log(TAG, e.toString());
            ToastShow(ts(R.string.str_error) + ":" + e.toString());
        }
    }

    @Override
    public void setBundleData(Bundle bundle) {

        if (bundle == null) {
            mTodoId = "";
            mTodoTargetDate = -1L;
            initTodoData();
        } else {
            try {

                initTodoData();
                mTodoId = bundle.getString("key_todo_id");
                mTodoTargetDate = bundle.getLong("key_todo_target_date", -1L);

                if (mTodoId != null && mTodoId.length() != 0) {
                    // 値の変換チェック(数値でない場合は例外で初期値に戻す)
                    Integer.parseInt(mTodoId);
                }

            } catch (Exception e) {
                mTodoId = "";
                mTodoTargetDate = -1L;
            }
        }
    }

    /**
     * 戻る処理
     *
     */
    public void processBack() {
        try {

            // 戻るフラグメントの処理
            BaseActivity activity = (BaseActivity) getActivity();

            if (mTodoId != null && mTodoId.length() != 0) {
                Bundle bundle = new Bundle();
                bundle.putString("key_todo_id", mTodoId);
                activity.process(3, bundle);
            } else {
                activity.process(1, null);
            }

            mTodoId = null;
            mTodoData = null;

        } catch (Exception e) {
            ToastShow(ts(R.string.str_error) + ":" + e.toString());
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        // Attaches every click and seek listener. Handlers change mTodoData or the hand-memo
        // working lists first and then post the redraw to mHandler, so widget updates run on the
        // main thread after the click handler has returned. clearListener removes each of these
        // again.
        try {

            // ペンの太さ変更
            if (mSeekBarThickness != null) {
                mSeekBarThickness.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    public void onStopTrackingTouch(SeekBar arg0) {
                    }

                    public void onStartTrackingTouch(SeekBar arg0) {
                    }

                    public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                        // Progress is offset by 2, so the thickness is never below 2: progress 0
                        // gives 2, and the progress of 4 set when editing starts gives the default
                        // thickness of 6 that the same block sets on the pen view.
                        int penThicknessSize = progress + 2;
                        try {
                            if (mEditPenView != null) {
                                mEditPenView.setPenThickness(penThicknessSize);
                            }
                            if (mTextPenThickness != null) {
                                mTextPenThickness.setText(String.valueOf(penThicknessSize));
                            }
                        } catch (Exception e) {
                            ToastShow(R.string.str_error);
                        }
                    }
                });
            }
            // Todoの種類（typeの選択）
            for (ViewGroup typeLayout : mLayoutTypes) {
                if (typeLayout != null) {
                    typeLayout.setOnClickListener(new OnClickListener() {

                        public void onClick(View v) {
                            try {

                                // The tag set in findView carries the type value; clicking the row
                                // of the current type changes nothing and posts no redraw.
                                Integer tagValue = (Integer)v.getTag();
                                if (mTodoData != null && tagValue != null) {

                                    int tagValueInt = tagValue.intValue();
                                    if (mTodoData.getType() != tagValueInt) {

                                        // todoのtypeを管理するための内部データ更新
                                        mTodoData.setType(tagValueInt);

                                        // 日付情報の修正処理
                                        long todayDateInfo[] = KEdit.getDefaultDateNow();
                                        // Switching to type 1 or 6 fills an unset date (-1) with
                                        // the first value from KEdit.getDefaultDateNow, so the
                                        // date row shows a real day instead of an empty value.
                                        if (tagValueInt == 1 || tagValueInt == 6) {
                                            if (mTodoData.getDate() == -1L) {
                                                mTodoData.setDate(todayDateInfo[0]);
                                                mTodoData.setDateInfo(todayDateInfo[0]);
                                            }
                                        }
                                        // Types 1, 2 and 6 also need a start and an end. Only
                                        // unset values are filled, from the first and second
                                        // default values, so a range the user already chose
                                        // survives a type switch. Example: going from type 2 to
                                        // type 1 keeps periodFrom and periodTo and only fills the
                                        // date.
                                        if (tagValueInt == 1
                                                || tagValueInt == 2
                                                || tagValueInt == 6) {
                                            if (mTodoData.getPeriodFrom() == -1L) {
                                                mTodoData.setPeriodFrom(todayDateInfo[0]);
                                            }
                                            if (mTodoData.getPeriodTo() == -1L) {
                                                mTodoData.setPeriodTo(todayDateInfo[1]);
                                            }
                                        }

                                        // メインスレッドにUI設定を投げる
                                        if (mHandler != null) {
                                            mHandler.post(new Runnable() {

                                                public void run() {
                                                    try {

                                                        // Todoの内容部分のUI設定
                                                        updateUI();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                ToastShow(R.string.str_error);
                            }
                        }
                    });
                }
            }
            // The checkbox maps to level 1 when checked and 0 otherwise; setLevel reads the same
            // values back when the form is redrawn.
            if (mCheckBoxImportant != null) {
                mCheckBoxImportant.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        if (mTodoData != null) {
                            if (mCheckBoxImportant.isChecked()) {
                                mTodoData.setLevel(1);
                            } else {
                                mTodoData.setLevel(0);
                            }
                        }
                    }
                });
            }

            // 画像選択
            if (mBtnSelectImage != null) {
                mBtnSelectImage.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        try {

                            // 画像選択
                            selectImageFromGallery();
                        } catch (Exception e) {
                            ToastShow(R.string.str_error);
                        }
                    }
                });
            }
            // 画像クリア
            if (mBtnClearImage != null) {
                mBtnClearImage.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        try {

                            if (mTodoData != null) {
                                mTodoData.getImageMemos().clear();
                            }

                            if (mHandler != null) {
                                mHandler.post(new Runnable() {

                                    public void run() {
                                        try {
                                            if (mImgPic != null) {
                                                mImgPic.setImageBitmap(null);
                                                mImgPic.setVisibility(View.GONE);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            ToastShow(R.string.str_error);
                        }
                    }
                });
            }

            // 背景色選択画面の表示
            if (mBtnSelectColor != null) {
                mBtnSelectColor.setOnClickListener(new OnClickListener() {

                    public void onClick(View arg0) {
                        try {
                            showDialogSelectColor();
                        } catch (Exception e) {
                        }
                    }
                });
            }

            // アイコン選択画面の表示
            if (mImgIcon != null) {
                mImgIcon.setOnClickListener(new OnClickListener() {

                    public void onClick(View arg0) {
                        try {
                            showDialogSelectIcon();
                        } catch (Exception e) {
                        }
                    }
                });
            }
            if (mBtnSelectIcon != null) {
                mBtnSelectIcon.setOnClickListener(new OnClickListener() {

                    public void onClick(View arg0) {
                        try {
                            showDialogSelectIcon();
                        } catch (Exception e) {
                        }
                    }
                });
            }

            // タイトル入力、コンテンツ入力のダイアログ表示
            if (mTextTodoTitle != null) {
                mTextTodoTitle.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        try {
                            showDialogInputText(1);
                        } catch (Exception e) {
                        }
                    }
                });
            }
            if (mTextTodoContent != null) {
                mTextTodoContent.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        try {
                            showDialogInputText(2);
                        } catch (Exception e) {
                        }
                    }
                });
            }
            if (mBtnEditTitle != null) {
                mBtnEditTitle.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        try {
                            showDialogInputText(1);
                        } catch (Exception e) {
                        }
                    }
                });
            }

            if (mBtnEditContent != null) {
                mBtnEditContent.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        try {
                            showDialogInputText(2);
                        } catch (Exception e) {
                        }
                    }
                });
            }

            // タイトル入力の音声認識
            if (mBtnEditTitleSpeak != null) {
                // Starts free-form speech recognition with an empty prompt. Request code 11500
                // here and 11501 for the content button tell onActivityResult which field receives
                // the recognised text. If no recogniser activity is installed,
                // startActivityForResult throws and the start-activity error toast is shown.
                mBtnEditTitleSpeak.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        try {
                            Intent  intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

                            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "");
                            startActivityForResult(intent, 11500);

                        } catch (Exception e) {
                            ToastShow(R.string.str_error_start_activity);
                        }
                    }
                });
            }

            // コンテンツ入力の音声認識
            if (mBtnEditContentSpeak != null) {
                mBtnEditContentSpeak.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        try {
                            Intent  intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

                            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,  RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "");
                            startActivityForResult(intent, 11501);

                        } catch (Exception e) {
                            ToastShow(R.string.str_error_start_activity);
                        }
                    }
                });
            }

            // タイプ種類の日付選択ダイアログ表示
            if (mBtnEditDate != null) {
                // Date picker mode 1 edits the single date, mode 2 the period start and mode 3 the
                // period end; showDatePickerDialog handles all three.
                mBtnEditDate.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        try {
                            showDatePickerDialog(1);
                        } catch (Exception e) {
                        }
                    }
                });
            }

            // Time picker mode 1 sets the hour and minute of periodFrom and mode 2 those of
            // periodTo; both keep the stored day.
            if (mBtnEditTimeFrom != null) {
                mBtnEditTimeFrom.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        try {
                            showTimePickerDialog(1);
                        } catch (Exception e) {
                        }
                    }
                });
            }
            if (mBtnEditTimeTo != null) {
                mBtnEditTimeTo.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        try {
                            showTimePickerDialog(2);
                        } catch (Exception e) {
                        }
                    }
                });
            }

            // タイプ種類の期間選択(From・To)のダイアログ表示
            if (mBtnEditPeriodFrom != null) {
                mBtnEditPeriodFrom.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        try {
                            showDatePickerDialog(2);
                        } catch (Exception e) {
                        }
                    }
                });
            }
            if (mBtnEditPeriodTo != null) {
                mBtnEditPeriodTo.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        try {
                            showDatePickerDialog(3);
                        } catch (Exception e) {
                        }
                    }
                });
            }

            // タイプ種類の曜日のダイアログ表示
            if (mBtnEditDayOfWeek != null) {
                mBtnEditDayOfWeek.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        try {
                            showDayOfWeekDialog();
                        } catch (Exception e) {
                        }
                    }
                });
            }

            // 登録ボタン
            if (mBtnRegister != null) {
                // The screen navigates away with process(1, null) only when registerTodoData
                // returns true; after a validation or database failure it stays open, with the
                // entered values still in mTodoData.
                mBtnRegister.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        try {
                            BaseActivity activity = (BaseActivity) getActivity();
                            CommonUtility.hideKeyboard(activity, v);
                            boolean okFlg = registerTodoData();
                            if (okFlg) {
                                activity.process(1, null);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
            // 戻るボタン
            if (mBtnCancel != null) {
                mBtnCancel.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        try {
                            BaseActivity activity = (BaseActivity) getActivity();
                            CommonUtility.hideKeyboard(activity, v);
                            processBack();
                        } catch (Exception e) {
                        }
                    }
                });
            }

            // 手書きメモの編集開始
            if (mBtnHandWritingMemoEdit != null) {
                // Switches to the editor pane. mMainEditFlg is lowered at once, before the posted
                // block runs, so an updateUI that runs in between redraws the editor page instead
                // of the previews.
                mBtnHandWritingMemoEdit.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        try {
                            if (mEditPenView != null) {
                                mMainEditFlg = false;

                                if (mHandler != null) {
                                    mHandler.post(new Runnable() {

                                        public void run() {
                                            try {

                                                if (mEditPenView != null) {
                                                    // Every editing session starts at thickness 6;
                                                    // setting the seek bar to 4 matches that value
                                                    // through the +2 offset in its listener.
                                                    mEditPenView.setPenThickness(6);
                                                }
                                                if (mTextPenThickness != null) {
                                                    mTextPenThickness.setText(String.valueOf(6));
                                                }
                                                if (mSeekBarThickness != null) {
                                                    mSeekBarThickness.setProgress(4);
                                                }

                                                // 情報の初期化
                                                mHandMemoIndex = 0;
                                                // Copies each stored page into the working lists.
                                                // Image bytes are copied into a new array, so
                                                // editing or deleting a page does not change
                                                // mTodoData until OK writes the lists back. A null
                                                // page entry becomes a null string and null bytes.
                                                List<HandMemoData> data = mTodoData.getHandMemos();

                                                ensureMemoryList();
                                                mHandMemoMemoryList.clear();
                                                mHandMemoImageMemoryList.clear();

                                                for (int i = 0; i < data.size(); i++) {
                                                    HandMemoData tmpData = data.get(i);
                                                    String tmpStr = null;
                                                    byte[] tmpByte = null;

                                                    if (tmpData != null) {
                                                        tmpStr = tmpData.getHandMemo();
                                                        if (tmpData.getImageMemo() != null) {
                                                            byte[] originalData = tmpData.getImageMemo();
                                                            int byteSize = originalData.length;
                                                            tmpByte = new byte[byteSize];
                                                            for (int j = 0; j < byteSize; j++) {
                                                                tmpByte[j] = originalData[j];
                                                            }
                                                        }
                                                    }

                                                    mHandMemoMemoryList.add(tmpStr);
                                                    mHandMemoImageMemoryList.add(tmpByte);
                                                }

                                                if (mHandMemoMemoryList.size() == 0) {
                                                    mHandMemoMemoryList.add("");
                                                }
                                                if (mHandMemoImageMemoryList.size() == 0) {
                                                    mHandMemoImageMemoryList.add(null);
                                                }

                                                // The pen color is reset to 1, which setPenColor
                                                // pairs with the black pen icon; if the pen already
                                                // has color 1, setPenColor changes nothing.
                                                setPenColor(1);
                                                mEditPenView.setDrawListStr(mHandMemoMemoryList.get(mHandMemoIndex), false);

                                                updateImageMemoData(mEditImageHandMemo,
                                                        mHandMemoImageMemoryList.get(mHandMemoIndex),
                                                        mHandMemoIndex);

                                                // The page label is the one-based index over the
                                                // page count: the first of two stored pages shows as
                                                // 1/2.
                                                if (mTextHandMemoPage != null) {
                                                    StringBuffer pageSb = new StringBuffer();
                                                    pageSb.append(mHandMemoIndex + 1);
                                                    pageSb.append("/");
                                                    pageSb.append(mHandMemoMemoryList.size());
                                                    mTextHandMemoPage.setText(pageSb.toString());
                                                }

                                                changeEditLayout();

                                                // Viewに対して背景色をあたえるようにする
                                                setColorEditHandMemo();
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
            // 手書きメモの編集のOK
            if (mBtnHandMemoOk != null) {
                mBtnHandMemoOk.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        try {
                            // Writes the working pages back into mTodoData and returns to the main
                            // pane. Nothing reaches the database here; registerTodoData stores the
                            // pages later.
                            if (mEditPenView != null) {

                                // 変数の値補正
                                if (mHandMemoIndex < 0) {
                                    mHandMemoIndex = 0;
                                } else if (mHandMemoIndex > 2) {
                                    mHandMemoIndex = 2;
                                }

                                // 手書きメモをOK時に保存
                                String data = mEditPenView.getDrawListStr();
                                // The current page's strokes exist only in the pen view until they
                                // are saved here; ensureMemoryList first grows both lists so the
                                // set at mHandMemoIndex stays in range.
                                ensureMemoryList();
                                mHandMemoMemoryList.set(mHandMemoIndex, data);

                                // 不要な履歴を削除
                                for (int i = mHandMemoMemoryList.size() - 1; i >= 0; i--) {
                                    String tmpStr = mHandMemoMemoryList.get(i);
                                    String[] tmpStrs = null;
                                    if (tmpStr != null) {
                                        tmpStrs = tmpStr.split("_");
                                    }
                                    byte[] tmpByte = mHandMemoImageMemoryList.get(i);
                                    // A page is dropped when its stroke string has at most one
                                    // part after splitting on '_' and it has no image bytes.
                                    // Example: an empty page "" splits into one part and, with
                                    // null bytes, is removed. Walking from the end keeps the
                                    // indexes of pages not yet checked valid while entries are
                                    // removed.
                                    if ((tmpStrs == null || tmpStrs.length <= 1)
                                            && (tmpByte == null || tmpByte.length == 0)) {
                                        mHandMemoImageMemoryList.remove(i);
                                        mHandMemoMemoryList.remove(i);
                                    }
                                }

                                // 個数の同数化
                                List<HandMemoData> tmpList = mTodoData.getHandMemos();
                                // mTodoData's list is trimmed from the end, or padded with new
                                // HandMemoData objects, until it has one entry per kept page.
                                // Example: three stored memos and two kept pages remove the last
                                // stored entry.
                                if (tmpList.size() > mHandMemoMemoryList.size()) {
                                    if (mHandMemoMemoryList.size() == 0) {
                                        tmpList.clear();
                                    } else {
                                        for (int i = tmpList.size() - 1; i >= 0
                                                && tmpList.size() != mHandMemoMemoryList.size(); i--) {
                                            tmpList.remove(i);
                                        }
                                    }
                                } else if (tmpList.size() < mHandMemoMemoryList.size()) {
                                    while (tmpList.size() < mHandMemoMemoryList.size()) {
                                        tmpList.add(HandMemoData.getInstance());
                                    }
                                }
                                // Each kept page is written into entry i with page index i, so
                                // pages are renumbered without gaps: keeping pages 0 and 2 stores
                                // them as pages 0 and 1.
                                for (int i = 0; i < mHandMemoMemoryList.size(); i++) {
                                    if (tmpList.size() > i) {
                                        HandMemoData tmpHandMemoData = tmpList.get(i);
                                        tmpHandMemoData.setPageIndex(i);
                                        tmpHandMemoData.setHandMemo(mHandMemoMemoryList.get(i));
                                        tmpHandMemoData.setImageMemo(mHandMemoImageMemoryList.get(i));
                                    }
                                }

                                // メモリーリストのクリア
                                mHandMemoIndex = 0;
                                // The working lists are emptied; the next editing session rebuilds
                                // them from mTodoData.
                                mHandMemoMemoryList.clear();
                                mHandMemoImageMemoryList.clear();

                                mMainEditFlg = true;

                                // メインスレッドにUI設定を投げる
                                if (mHandler != null) {
                                    mHandler.post(new Runnable() {

                                        public void run() {
                                            try {

                                                if (mTodoData != null) {
                                                    // Redraws the three preview slots from the saved
                                                    // list and shows a slot only when a saved page
                                                    // exists for it. changeEditLayout, called at the
                                                    // end, then sets the slot visibility again from each
                                                    // preview's draw list and resizes the visible
                                                    // previews.
                                                    boolean handMemoVisibleFlg[] = new boolean[3];
                                                    for (int i = 0; i < handMemoVisibleFlg.length; i++) {
                                                        handMemoVisibleFlg[i] = false;
                                                    }

                                                    List<HandMemoData> tmpList = mTodoData.getHandMemos();
                                                    if (mConfPenHandMemos != null) {
                                                        for (int i = 0;
                                                                i < mConfPenHandMemos.length; i++) {
                                                            if (mConfPenHandMemos[i] != null) {
                                                                String data = null;
                                                                if (tmpList != null && tmpList.size() > i) {
                                                                    data = tmpList.get(i).getHandMemo();
                                                                    handMemoVisibleFlg[i] = true;
                                                                }
                                                                mConfPenHandMemos[i].setDrawListStr(data, false);
                                                            }
                                                        }
                                                    }
                                                    if (mConfImgHandMemos != null) {
                                                        for (int i = 0;
                                                                i < mConfImgHandMemos.length; i++) {
                                                            byte[] data = null;
                                                            if (tmpList != null && tmpList.size() > i) {
                                                                data = tmpList.get(i).getImageMemo();
                                                            }
                                                            updateImageMemoData(mConfImgHandMemos[i], data, i);
                                                        }
                                                    }
                                                    if (mConfLayoutHandMemos != null) {
                                                        for (int i = 0; i < mConfLayoutHandMemos.length; i++) {
                                                            if (mConfLayoutHandMemos[i] != null) {
                                                                if (handMemoVisibleFlg.length > i && handMemoVisibleFlg[i]) {
                                                                    mConfLayoutHandMemos[i].setVisibility(View.VISIBLE);
                                                                } else {
                                                                    mConfLayoutHandMemos[i].setVisibility(View.GONE);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                changeEditLayout();
                                            } catch (Exception e) {

                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
            // 手書きメモの編集のキャンセル
            if (mBtnHandMemoCancel != null) {
                mBtnHandMemoCancel.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        // Discards the working lists without touching mTodoData, so all edits made
                        // since opening the editor are lost, and drops the cached bitmaps for all
                        // three page slots before returning to the main pane.
                        try {

                            // メモリーリストのクリア
                            if (mHandMemoMemoryList != null) {
                                mHandMemoMemoryList.clear();
                            }
                            if (mHandMemoImageMemoryList != null) {
                                mHandMemoImageMemoryList.clear();
                            }
                            mHandMemoIndex = 0;

                            for (int i = 0; i < 3; i++) {
                                clearImageHandMemoCache(i);
                            }

                            mMainEditFlg = true;

                            if (mHandler != null) {
                                mHandler.post(new Runnable() {

                                    public void run() {
                                        try {
                                            changeEditLayout();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
            // 手書きメモの編集の削除
            if (mBtnHandMemoDelete != null) {
                mBtnHandMemoDelete.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        // Blanks only the current page in the working lists; the page itself
                        // remains until OK drops empty pages. Its cached bitmap is removed so a
                        // later display of this index decodes again instead of showing the old
                        // image.
                        try {

                            ensureMemoryList();
                            mHandMemoMemoryList.set(mHandMemoIndex, "");
                            mHandMemoImageMemoryList.set(mHandMemoIndex, null);

                            clearImageHandMemoCache(mHandMemoIndex);

                            // メインスレッドにUI設定を投げる
                            if (mHandler != null) {
                                mHandler.post(new Runnable() {

                                    public void run() {
                                        try {
                                            if (mEditPenView != null) {
                                                mEditPenView.setDrawListStr(null, true);
                                            }
                                            if (mEditImageHandMemo != null) {
                                                mEditImageHandMemo.setImageBitmap(null);
                                            }
                                        } catch (Exception e) {
                                            ToastShow(R.string.str_error);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            ToastShow(R.string.str_error);
                        }
                    }
                });
            }
            // 手書きメモの編集のアンドゥ
            if (mBtnHandMemoUndo != null) {
                mBtnHandMemoUndo.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        try {
                            // undo reports whether anything was undone; the pen view is redrawn
                            // only in that case.
                            if (mEditPenView != null && mEditPenView.undo()) {

                                // メインスレッドにUI設定を投げる
                                if (mHandler != null) {
                                    mHandler.post(new Runnable() {

                                        public void run() {
                                            try {
                                                if (mEditPenView != null) {
                                                    mEditPenView.invalidate();
                                                }
                                            } catch (Exception e) {
                                                ToastShow(R.string.str_error);
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            ToastShow(R.string.str_error);
                        }
                    }
                });
            }
            // 手書きメモの編集のページ送り
            if (mBtnHandMemoNext != null) {
                mBtnHandMemoNext.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        // Saves the current page, then moves forward unless already on the third
                        // page (index 2). Moving past the existing pages appends an empty page to
                        // both lists, so the label grows, for example from 1/1 to 2/2.
                        try {

                            if (mEditPenView != null) {

                                // 現在のページを保存
                                String data = mEditPenView.getDrawListStr();
                                ensureMemoryList();
                                mHandMemoMemoryList.set(mHandMemoIndex, data);

                                // 次のページの表示
                                if (mHandMemoIndex != 2) {
                                    mHandMemoIndex = mHandMemoIndex + 1;

                                    while (mHandMemoMemoryList.size() <= mHandMemoIndex) {
                                        mHandMemoMemoryList.add("");
                                    }
                                    while (mHandMemoImageMemoryList.size() <= mHandMemoIndex) {
                                        mHandMemoImageMemoryList.add(null);
                                    }

                                    // メインスレッドにUI設定を投げる
                                    if (mHandler != null) {
                                        mHandler.post(new Runnable() {

                                            public void run() {
                                                try {
                                                    String nextData = mHandMemoMemoryList.get(mHandMemoIndex);
                                                    if (mEditPenView != null) {
                                                        mEditPenView.setDrawListStr(nextData, true);
                                                    }

                                                    byte[] nextImage = mHandMemoImageMemoryList.get(mHandMemoIndex);
                                                    updateImageMemoData(mEditImageHandMemo, nextImage, mHandMemoIndex);

                                                    // Recolors the buttons because the Prev and Next
                                                    // backgrounds depend on the new index.
                                                    setColorEditHandMemo();

                                                    if (mTextHandMemoPage != null) {
                                                        StringBuffer pageSb = new StringBuffer();
                                                        pageSb.append(mHandMemoIndex + 1);
                                                        pageSb.append("/");
                                                        pageSb.append(mHandMemoMemoryList.size());
                                                        mTextHandMemoPage.setText(pageSb.toString());
                                                    }
                                                } catch (Exception e) {
                                                    ToastShow(R.string.str_error);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
            // 手書きメモの編集のページ戻し
            if (mBtnHandMemoPrev != null) {
                mBtnHandMemoPrev.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        // Saves the current page and steps back; at index 0 nothing moves. The
                        // lists are not shrunk, so a blank page left behind by Next stays until OK
                        // removes it.
                        try {
                            if (mEditPenView != null) {

                                // 現在のページを保存
                                String data = mEditPenView.getDrawListStr();
                                ensureMemoryList();
                                mHandMemoMemoryList.set(mHandMemoIndex, data);

                                // 前のページの表示
                                if (mHandMemoIndex != 0) {
                                    mHandMemoIndex = mHandMemoIndex - 1;

                                    // メインスレッドにUI設定を投げる
                                    if (mHandler != null) {
                                        mHandler.post(new Runnable() {

                                            public void run() {
                                                try {
                                                    String nextData = mHandMemoMemoryList.get(mHandMemoIndex);
                                                    if (mEditPenView != null) {
                                                        mEditPenView.setDrawListStr(nextData, true);
                                                    }

                                                    byte[] nextImage = mHandMemoImageMemoryList.get(mHandMemoIndex);
                                                    updateImageMemoData(mEditImageHandMemo, nextImage, mHandMemoIndex);

                                                    setColorEditHandMemo();

                                                    if (mTextHandMemoPage != null) {
                                                        StringBuffer pageSb = new StringBuffer();
                                                        pageSb.append(mHandMemoIndex + 1);
                                                        pageSb.append("/");
                                                        pageSb.append(mHandMemoMemoryList.size());
                                                        mTextHandMemoPage.setText(pageSb.toString());
                                                    }
                                                } catch (Exception e) {
                                                    ToastShow(R.string.str_error);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            // ペン色選択画面の表示
            if (mLayoutPenColor != null) {
                mLayoutPenColor.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        try {

                            // The pen color dialog is shown from the main thread through mHandler;
                            // its result arrives in onDialogSelectPenColorPositiveButtonClick.
                            if (mHandler != null) {
                                mHandler.post(new Runnable() {

                                    public void run() {
                                        try {
                                            showDialogSelectPenColor();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
            log(TAG, e.toString());
            ToastShow(ts(R.string.str_error) + ":" + e.toString());
        }
    }

    @Override
    public void clearListener() {
        // Removes every listener set in setListener, so views that outlive this fragment no longer
        // call handlers that use the nulled fields.
        super.clearListener();
        try {

            // メモ編集時にペンの太さ設定用SeekBar
            if (mSeekBarThickness != null) {
                mSeekBarThickness.setOnSeekBarChangeListener(null);
            }
            for (ViewGroup typeLayout : mLayoutTypes) {
                if (typeLayout != null) {
                    typeLayout.setOnClickListener(null);
                }
            }

            setListenerNull(mTextTodoTitle);
            setListenerNull(mTextTodoContent);
            setListenerNull(mImgIcon);
            setListenerNull(mBtnClearImage);
            setListenerNull(mBtnSelectImage);
            setListenerNull(mBtnSelectColor);
            setListenerNull(mBtnSelectIcon);
            setListenerNull(mBtnEditTitle);
            setListenerNull(mBtnEditTitleSpeak);
            setListenerNull(mBtnEditContent);
            setListenerNull(mBtnEditContentSpeak);
            setListenerNull(mBtnEditDate);
            setListenerNull(mBtnEditTimeFrom);
            setListenerNull(mBtnEditTimeTo);
            setListenerNull(mBtnEditPeriodFrom);
            setListenerNull(mBtnEditPeriodTo);
            setListenerNull(mBtnEditDayOfWeek);
            setListenerNull(mCheckBoxImportant);
            setListenerNull(mBtnRegister);
            setListenerNull(mBtnCancel);

            // 手書きメモの編集開始
            setListenerNull(mBtnHandWritingMemoEdit);
            // 手書きメモの編集のOK
            setListenerNull(mBtnHandMemoOk);
            // 手書きメモの編集のキャンセル
            setListenerNull(mBtnHandMemoCancel);
            // 手書きメモの編集の削除
            setListenerNull(mBtnHandMemoDelete);
            // 手書きメモの編集のアンドゥ
            setListenerNull(mBtnHandMemoUndo);
            // 手書きメモの編集のページ送り
            setListenerNull(mBtnHandMemoNext);
            // 手書きメモの編集のページ戻し
            setListenerNull(mBtnHandMemoPrev);

            // ペン色選択画面の表示
            setListenerNull(mLayoutPenColor);
        } catch (Exception e) {
            log(TAG, e.toString());
            ToastShow(R.string.str_error);
        }
    }

    /**
     * 手書きメモ設定用画像データの消去
     *
     */
    public void clearImageHandMemoCache(int index) {
        try {

            ImageManager imageManager = ImageManager.getInstance();
            String idKey = mTodoId;
            if (mTodoId == null || mTodoId.length() == 0) {
                idKey = String.valueOf(-1);
            }
            imageManager.controllImage(
                    ImageManager.MNG_REMOVE,
                    idKey + "_memo_" + String.valueOf(index) + "_s", null);
            imageManager.controllImage(
                    ImageManager.MNG_REMOVE,
                    idKey + "_memo_" + String.valueOf(index), null);
        } catch (Exception e) {
        }
    }

    /**
     * 手書きメモ設定用メモリデータの確保
     *
     */
    public void ensureMemoryList() {
        // Clamps mHandMemoIndex to 0..2, creates the lists if they are null, and pads both with
        // empty entries until the index is valid. Example: index 2 with one page appends two ""
        // strings and two nulls, giving three pages.
        try {

            // 変数の値補正
            if (mHandMemoIndex < 0) {
                mHandMemoIndex = 0;
            } else if (mHandMemoIndex > 2) {
                mHandMemoIndex = 2;
            }

            if (mHandMemoMemoryList == null) {
                mHandMemoMemoryList = new ArrayList<String>();
            }
            if (mHandMemoImageMemoryList == null) {
                mHandMemoImageMemoryList = new ArrayList<byte[]>();
            }

            while (mHandMemoMemoryList.size() <= mHandMemoIndex) {
                mHandMemoMemoryList.add("");
            }
            while (mHandMemoImageMemoryList.size() <= mHandMemoIndex) {
                mHandMemoImageMemoryList.add(null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 画面の初期化
     *
     */
    @Override
    public void init() {
        // Only the editor pen view accepts drawing; the three previews are made read-only.
        // mTodoData is reset here, and the record itself is read later by the task started in
        // onResume.
        super.init();
        try {

            // ペンの初期化
            if (mEditPenView != null) {
                mEditPenView.setWriteFlg(true);
            }
            if (mConfPenHandMemos != null) {
                for (int i = 0; i < mConfPenHandMemos.length; i++) {
                    if (mConfPenHandMemos[i] != null) {
                        mConfPenHandMemos[i].setWriteFlg(false);
                    }
                }
            }

            // Todoデータの初期化
            initTodoData();

        } catch (Exception e) {
            log(TAG, e.toString());
            ToastShow(R.string.str_error);
        }
    }

    /**
     * Todoデータの初期化
     *
     */
    public void initTodoData() {
        // Creates the object on first use and resets the existing one afterwards, so mTodoData
        // keeps pointing at the same object across calls.
        if (mTodoData == null) {
            mTodoData = TodoData.getInstance();
        }
        mTodoData.init();
    }

    /**
     * Todoデータのコピー
     *
     * @param data
     */
    public void copyTodoData(TodoData data) {
        initTodoData();
        mTodoData.copy(data);
    }

    /**
     * Todoデータの登録処理
     *
     * @return
     */
    public boolean registerTodoData() {

        // Validates and normalises a copy of mTodoData, then writes it. Returns false after a
        // toast when the title is missing and there is no memo, when a start lies after its end,
        // when type 3 has no weekday, when no matching weekday is found, or when the database call
        // fails. mTodoData itself is left unchanged, so the form keeps what the user entered.
        boolean okFlg = true;
        try {

            // Today's default values and the next-month values are computed once; cal starts at
            // today, and today's weekday is used by the type 3 search.
            long[] todayInfo = KEdit.getDefaultDateNow();
            long[] nextMonthInfo = KEdit.getNextMonthInfoNow();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(todayInfo[0]);
            int nowDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            BaseActivity activity = (BaseActivity) getActivity();
            Context context = activity.getApplicationContext();
            TodoData todoData = TodoData.getInstance();


            if (mTodoData != null) {
                int todoType = 0;
                long dateTimeFrom = 0;
                long dateTimeTo = 0;

                todoData.copy(mTodoData);
                // A parseable id means an existing row; -1 marks the record for insertion.
                if (mTodoId != null && mTodoId.length() > 0) {
                    try {
                        int todoId = Integer.parseInt(mTodoId);
                        todoData.setId(todoId);
                    } catch (Exception e) {
                        todoData.setId(-1);
                    }
                } else {
                    todoData.setId(-1); // insert用に-1を設定しておく
                }

                todoData.setStatus(0); // 未完了に設定しておく

                // data check
                if (todoData.getTitle() == null || todoData.getTitle().length() == 0) {

                    String timeStr = CommonEdit.changeDateFormat(System.currentTimeMillis(), "yyyyMMddHHmmss");
                    String beforeStr = "todo_";
                    if (todoData.getType() == 0) {
                        beforeStr = "memo_";
                    }
                    if (todoData.getHandMemos() != null && todoData.getHandMemos().size() > 0) {
                        todoData.setTitle(beforeStr + timeStr);
                    } else if (todoData.getImageMemos() != null && todoData.getImageMemos().size() > 0) {
                        todoData.setTitle(beforeStr + timeStr);
                    } else {
                        ToastShow(R.string.str_error_input_title);
                        return false;
                    }
                }
                todoType = todoData.getType();
                // Types 1 and 6 need no check here; for type 6 cal is moved to the stored date.
                if (todoType == 1 || todoType == 6) {

                    long date = todoData.getDate();

                    if (todoType == 6) {
                        cal.setTimeInMillis(date);
                    }
                } else if (todoType == 2) {

                    long periodFrom = todoData.getPeriodFrom();
                    long periodTo = todoData.getPeriodTo();

                    if (periodFrom > periodTo) {
                        ToastShow(R.string.str_error_input_relation_date);
                        return false;
                    }
                } else if (todoType == 3) {
                    if (todoData.getDayOfWeek() == null || todoData.getDayOfWeek().length() == 0) {
                        ToastShow(R.string.str_error_input_day_of_week);
                        return false;
                    }
                }
                if (todoType != 0) {

                    long periodFrom = todoData.getPeriodFrom();
                    long periodTo = todoData.getPeriodTo();

                    if (periodFrom > periodTo) {
                        ToastShow(R.string.str_error_input_relation_time);
                        return false;
                    }
                }

                // Types 3, 4, 5 and 6 are marked with repeat type 1 and all others with 0.
                if (todoType == 4
                        || todoType == 5
                        || todoType == 3
                        || todoType == 6) {
                    todoData.setRepeatType(1);
                } else {
                    todoData.setRepeatType(0);
                }


                // The weekday string is kept only for type 3, so leaving that type removes the
                // saved selection.
                if (todoType != 3) {
                    todoData.setDayOfWeek("");
                }

                // type毎の日付部分の補正
                if (todoType == 0) {

                    // Type 0 carries no dates: date and range are reset to -1.
                    todoData.setDate(-1);
                    todoData.setDateInfo(-1);
                    todoData.setPeriodFrom(-1);
                    todoData.setPeriodTo(-1);
                } else if (todoType == 2) {

                    // For type 2 the date becomes midnight of the start's day. Example: a start at
                    // 14:30 gives 00:00:00.000 on that same day.
                    cal.setTimeInMillis(todoData.getPeriodFrom());

                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    todoData.setDate(cal.getTimeInMillis());
                    todoData.setDateInfo(cal.getTimeInMillis());
                } else if (todoType == 4) {

                    // Type 4 takes its date from nextMonthInfo[0]. The start keeps its own hour
                    // and minute but moves onto nextMonthInfo[0]'s day, and the end does the same
                    // on nextMonthInfo[1]; seconds and milliseconds come from the target value. An
                    // unset start or end takes the target's own time. Example: a start at 09:15
                    // becomes 09:15 on nextMonthInfo[0]'s day.
                    todoData.setDate(nextMonthInfo[0]);
                    todoData.setDateInfo(nextMonthInfo[0]);

                    dateTimeFrom = todoData.getPeriodFrom();
                    if (dateTimeFrom == -1) {
                        dateTimeFrom = nextMonthInfo[0];
                    }
                    cal.setTimeInMillis(dateTimeFrom);
                    int hourFrom = cal.get(Calendar.HOUR_OF_DAY);
                    int minuteFrom = cal.get(Calendar.MINUTE);

                    cal.setTimeInMillis(nextMonthInfo[0]);
                    cal.set(Calendar.HOUR_OF_DAY, hourFrom);
                    cal.set(Calendar.MINUTE, minuteFrom);
                    todoData.setPeriodFrom(cal.getTimeInMillis());

                    dateTimeTo = todoData.getPeriodTo();
                    if (dateTimeTo == -1) {
                        dateTimeTo = nextMonthInfo[1];
                    }
                    cal.setTimeInMillis(dateTimeTo);
                    int hourTo = cal.get(Calendar.HOUR_OF_DAY);
                    int minuteTo = cal.get(Calendar.MINUTE);

                    cal.setTimeInMillis(nextMonthInfo[1]);
                    cal.set(Calendar.HOUR_OF_DAY, hourTo);
                    cal.set(Calendar.MINUTE, minuteTo);
                    todoData.setPeriodTo(cal.getTimeInMillis());
                } else if (todoType == 5) {

                    // Type 5 follows the same pattern as type 4, using nextMonthInfo[2] for the
                    // date and start and nextMonthInfo[3] for the end.
                    todoData.setDate(nextMonthInfo[2]);
                    todoData.setDateInfo(nextMonthInfo[2]);

                    dateTimeFrom = todoData.getPeriodFrom();
                    if (dateTimeFrom == -1) {
                        dateTimeFrom = nextMonthInfo[2];
                    }
                    cal.setTimeInMillis(dateTimeFrom);
                    int hourFrom = cal.get(Calendar.HOUR_OF_DAY);
                    int minuteFrom = cal.get(Calendar.MINUTE);

                    cal.setTimeInMillis(nextMonthInfo[2]);
                    cal.set(Calendar.HOUR_OF_DAY, hourFrom);
                    cal.set(Calendar.MINUTE, minuteFrom);
                    todoData.setPeriodFrom(cal.getTimeInMillis());

                    dateTimeTo = todoData.getPeriodTo();
                    if (dateTimeTo == -1) {
                        dateTimeTo = nextMonthInfo[3];
                    }
                    cal.setTimeInMillis(dateTimeTo);
                    int hourTo = cal.get(Calendar.HOUR_OF_DAY);
                    int minuteTo = cal.get(Calendar.MINUTE);

                    cal.setTimeInMillis(nextMonthInfo[3]);
                    cal.set(Calendar.HOUR_OF_DAY, hourTo);
                    cal.set(Calendar.MINUTE, minuteTo);
                    todoData.setPeriodTo(cal.getTimeInMillis());
                } else if (todoType == 3) {

                    // Type 3 moves the date to the first selected weekday from today onwards and
                    // keeps the chosen start and end times on that day.
                    String dayOfWeek = todoData.getDayOfWeek();
                    boolean addFlg = false;
                    int addCnt = 0;
                    boolean todayFlg = false;

                    // 今日から数えて最初に該当する曜日までの日数を求める
                    for (int i = 0, cnt = 0; i < 15; i++, cnt++) {
                        // cnt walks KConsts.DAY_OF_WEEK_ITEMS, wrapping to 0 at the end, for at
                        // most 15 steps. Counting starts at today's entry: each unselected day
                        // adds 1 to addCnt and the first selected day stops the search. Example:
                        // today at position 2 and the first selected day at position 5 gives
                        // addCnt 3.
                        if (cnt < 0 || cnt >= KConsts.DAY_OF_WEEK_ITEMS.length) {
                            cnt = 0;
                        }

                        if (KConsts.DAY_OF_WEEK_ITEMS[cnt] == nowDayOfWeek) {
                            todayFlg = true;
                        }
                        if (todayFlg) {

                            // Weekdays match by substring: the stored string is the concatenated
                            // String.valueOf of the selected items, as built by
                            // showDayOfWeekDialog.
                            if (dayOfWeek.indexOf(String.valueOf(KConsts.DAY_OF_WEEK_ITEMS[cnt])) >= 0) {
                                addFlg = true;
                                break;
                            } else {
                                addCnt = addCnt + 1;
                            }
                        }
                    }

                    // The date becomes the found day, which is today when addCnt is 0, passed
                    // through KEdit.getDefaultDate; start and end keep their hours and minutes on
                    // that day's two default values. If no selected weekday was found within 15
                    // steps, saving is refused.
                    if (addFlg) {

                        cal.setTimeInMillis(todayInfo[0]);
                        if (addCnt > 0) {
                            cal.add(Calendar.DAY_OF_MONTH, addCnt);
                        }
                        long[] dayOfWeekDateInfo = KEdit.getDefaultDate(cal.getTimeInMillis());

                        todoData.setDate(dayOfWeekDateInfo[0]);
                        todoData.setDateInfo(dayOfWeekDateInfo[0]);

                        dateTimeFrom = todoData.getPeriodFrom();
                        if (dateTimeFrom == -1) {
                            dateTimeFrom = dayOfWeekDateInfo[0];
                        }
                        cal.setTimeInMillis(dateTimeFrom);
                        int hourFrom = cal.get(Calendar.HOUR_OF_DAY);
                        int minuteFrom = cal.get(Calendar.MINUTE);

                        cal.setTimeInMillis(dayOfWeekDateInfo[0]);
                        cal.set(Calendar.HOUR_OF_DAY, hourFrom);
                        cal.set(Calendar.MINUTE, minuteFrom);
                        todoData.setPeriodFrom(cal.getTimeInMillis());

                        dateTimeTo = todoData.getPeriodTo();
                        if (dateTimeTo == -1) {
                            dateTimeTo = dayOfWeekDateInfo[1];
                        }
                        cal.setTimeInMillis(dateTimeTo);
                        int hourTo = cal.get(Calendar.HOUR_OF_DAY);
                        int minuteTo = cal.get(Calendar.MINUTE);

                        cal.setTimeInMillis(dayOfWeekDateInfo[1]);
                        cal.set(Calendar.HOUR_OF_DAY, hourTo);
                        cal.set(Calendar.MINUTE, minuteTo);
                        todoData.setPeriodTo(cal.getTimeInMillis());
                    } else {
                        ToastShow(R.string.str_error);
                        return false;
                    }
                }

                // todoの追加処理
                {

                    // With an id the existing row is updated, otherwise a new row is inserted. A
                    // database exception is caught here, so it produces the database-error toast
                    // and false rather than the generic error.
                    boolean updateFlg = true;
                    try {

                        if (mTodoId == null || mTodoId.length() == 0) {
                            updateFlg = false;
                        }

                        // DB更新OPでエラーがあった場合処理を中断するためtrycatch文で囲う
                        if (updateFlg) {
                            KEditDbTodo.updateInsertData(context, todoData);
                            ToastShow(R.string.str_finish_update);
                        } else {
                            KEditDbTodo.insertData(context, todoData);
                            ToastShow(R.string.str_finish_register);
                        }

                    } catch (Exception e) {
                        ToastShow(R.string.str_error_db);
                        okFlg = false;
                    }
                }
            } else {
                ToastShow(R.string.str_error);
                okFlg = false;
            }

        } catch (Exception e) {
            ToastShow(R.string.str_error);
            okFlg = false;
        }
        return okFlg;
    }

    /**
     * Todoデータの取得
     *
     */
    public void getTodoData() throws Exception {
        try {

            Context context = getActivity().getApplicationContext();

            if (mTodoId == null || mTodoId.length() == 0) {
                if (mTodoData == null) {
                    initTodoData();
                }

                // 対象日付の指定がある場合は日付を入れておく
                if (mTodoTargetDate != -1L) {
                    mTodoData.setType(1);
                    long targetDateInfo[] = KEdit.getDefaultDate(mTodoTargetDate);
                    mTodoData.setDate(targetDateInfo[0]);
                    mTodoData.setDateInfo(targetDateInfo[0]);
                    mTodoData.setPeriodFrom(targetDateInfo[0]);
                    mTodoData.setPeriodTo(targetDateInfo[1]);
                }
            } else if (mTodoData == null || mTodoData.getTitle() == null
                    || mTodoData.getTitle().length() == 0) {

                TodoData data = KEditDbTodo.getData(context, Integer.parseInt(mTodoId));
                copyTodoData(data);
            }
        } catch (Exception e) {
            // Passed on, so the load task reports the failure instead of an empty form.
            throw e;
        }
    }

    /**
     * 表示の更新
     *
     */
    public synchronized void updateUI() {

        // synchronized so updates posted from several handlers do not interleave. Rebuilds every
        // widget from mTodoData; mListenerflg is false while the widgets are written and is
        // restored in finally, even after an error.
        mListenerflg = false;

        try {

            Context context = getActivity().getApplicationContext();
            Resources res = context.getResources();

            String strTitle = null;
            String strContent = null;
            String strTodoDate = null;
            String strTodoPeriodFrom = null;
            String strTodoPeriodTo = null;
            String strTodoTimeFrom = null;
            String strTodoTimeTo = null;
            List<HandMemoData> handMemoDatas = null;
            List<ImageMemoData> imageMemoDatas = null;
            int typeVal = 0;
            long dateVal = -1L;
            long periodFromVal = -1;
            long periodToVal = -1;
            // Unset values (-1) fall back to today's defaults: the date and start use the first
            // value and the end uses the second.
            long[] nowDateTimes = KEdit.getDefaultDateNow();
            dateVal = nowDateTimes[0];
            periodFromVal = nowDateTimes[0];
            periodToVal = nowDateTimes[1];
            int iconId = 0;
            int colorId = 0;

            if (mTodoData != null) {

                imageMemoDatas = mTodoData.getImageMemos();
                handMemoDatas = mTodoData.getHandMemos();
                strTitle = mTodoData.getTitle();
                strContent = mTodoData.getMemo();
                typeVal = mTodoData.getType();
                iconId = mTodoData.getIcon();
                colorId = mTodoData.getColorId();

                if (mTodoData.getDate() != -1L) {
                    dateVal = mTodoData.getDate();
                }
                if (mTodoData.getPeriodFrom() != -1L) {
                    periodFromVal = mTodoData.getPeriodFrom();
                }
                if (mTodoData.getPeriodTo() != -1L) {
                    periodToVal = mTodoData.getPeriodTo();
                }

                if (typeVal == 1
                        || typeVal == 6) {

                    strTodoDate = CommonEdit.changeDateFormatForUserFormat(context, dateVal);
                } else if (typeVal == 2) {

                    strTodoPeriodFrom = CommonEdit.changeDateFormatForUserFormat(context, periodFromVal);
                    strTodoPeriodTo = CommonEdit.changeDateFormatForUserFormat(context, periodToVal);
                }
            } else {

                strTodoDate = CommonEdit.changeDateFormatForUserFormat(context, dateVal);
                strTodoPeriodFrom = CommonEdit.changeDateFormatForUserFormat(context, periodFromVal);
                strTodoPeriodTo = CommonEdit.changeDateFormatForUserFormat(context, periodToVal);
            }

            // Start and end times are shown for every type except 0, which also hides the time row
            // below.
            if (typeVal != 0) {
                strTodoTimeFrom = KEdit.getTimeStr(periodFromVal);
                strTodoTimeTo = KEdit.getTimeStr(periodToVal);
            }

            // 入力欄の空チェック、文字列については
            if (strTitle == null) {
                strTitle = "";
            }
            if (strContent == null) {
                strContent = "";
            }
            if (strTodoDate == null) {
                strTodoDate = "";
            }
            if (strTodoPeriodFrom == null) {
                strTodoPeriodFrom = "";
            }
            if (strTodoPeriodTo == null) {
                strTodoPeriodTo = "";
            }
            if (strTodoTimeFrom == null) {
                strTodoTimeFrom = "";
            }
            if (strTodoTimeTo == null) {
                strTodoTimeTo = "";
            }

            // 全てのタイプの非表示化
            if (mLayoutTodoDate != null) {
                // All type rows are hidden first and the matching ones shown again below, so
                // switching type does not leave a row from the previous type visible.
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

            // Todoデータの設定
            if (mTextTodoTitle != null) {
                mTextTodoTitle.setText(strTitle);
            }
            if (mTextTodoContent != null) {
                mTextTodoContent.setText(strContent);
            }
            if (mTextTodoDate != null) {
                mTextTodoDate.setText(strTodoDate);
            }
            if (mTextTodoTimeFrom != null) {
                mTextTodoTimeFrom.setText(strTodoTimeFrom);
            }
            if (mTextTodoTimeTo != null) {
                mTextTodoTimeTo.setText(strTodoTimeTo);
            }
            if (mTextTodoPeriodFrom != null) {
                mTextTodoPeriodFrom.setText(strTodoPeriodFrom);
            }
            if (mTextTodoPeriodTo != null) {
                mTextTodoPeriodTo.setText(strTodoPeriodTo);
            }
            if (mImgIcon != null) {
                int iconImageId = KEdit.getIconImageId(iconId);
                mImgIcon.setImageResource(iconImageId);
            }
            if (mLayoutTodoColor != null) {
                int color = KEdit.getTodoColorId(colorId);
                mLayoutTodoColor.setBackgroundColor(res.getColor(color));
            }

            // 表示Todoタイプに合わせて表示部分を変える
            {
                // Types 1 and 6 show the date row, type 2 the two period rows and type 3 the
                // weekday row; types 4 and 5 show only the time row enabled below.
                if (typeVal == 1
                        || typeVal == 6) {

                    if (mLayoutTodoDate != null) {
                        mLayoutTodoDate.setVisibility(View.VISIBLE);
                    }
                } else if (typeVal == 2) {
                    if (mLayoutTodoPeriodFrom != null) {
                        mLayoutTodoPeriodFrom.setVisibility(View.VISIBLE);
                    }
                    if (mLayoutTodoPeriodTo != null) {
                        mLayoutTodoPeriodTo.setVisibility(View.VISIBLE);
                    }
                } else if (typeVal == 3) {
                    if (mLayoutTodoDayOfWeek != null) {
                        mLayoutTodoDayOfWeek.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (typeVal != 0) {
                if (mLayoutTodoTime != null) {
                    mLayoutTodoTime.setVisibility(View.VISIBLE);
                }
            }

            {
                // The check image whose tag equals the type shows check_on and all others
                // check_off; a missing or non-integer tag counts as unchecked.
                for (ImageView checkView : mCheckBoxTypes) {
                    if (checkView != null) {

                        boolean checkFlg = false;

                        try {
                            Integer tagValue = (Integer) checkView.getTag();
                            if (tagValue.intValue() == typeVal) {
                                checkFlg = true;
                            }
                        } catch (Exception e) {
                        }

                        if (checkFlg) {
                            checkView.setImageResource(R.drawable.check_on);
                        } else {
                            checkView.setImageResource(R.drawable.check_off);
                        }
                    }
                }
            }

            // 曜日リストの設定
            setDayOfWeek();

            // レベルの設定
            setLevel();

            // イメージデータの設定
            if (mImgPic != null) {
                // The picture is cleared first so a failed decode cannot leave the previous bitmap
                // showing.
                mImgPic.setImageBitmap(null);
                if (imageMemoDatas == null || imageMemoDatas.size() == 0) {

                    // 初期化
                    mImgPic.setVisibility(View.GONE);
                } else {

                    boolean checkFlg = true;

                    try {

                        // Pictures are laid out at 80% of the screen width with height scaled by
                        // the bitmap's aspect ratio: a 1080-pixel-wide screen gives 864, and a 400
                        // x 300 bitmap then gets height 300 / 400 x 864 = 648.
                        int[] screenSize = ApplicationUtils.getWindowPixcelSize(context);
                        float baseSize = screenSize[0] * 0.8f;

                        Bitmap tmpBitmap = null;
                        if (mTodoId != null && mTodoId.length() > 0) {

                            ImageManager imageManager = ImageManager.getInstance();
                            tmpBitmap = imageManager.controllImage(ImageManager.IMG_MNG_GET, mTodoId, null);
                        }

                        if (tmpBitmap == null) {

                            byte[] pic = imageMemoDatas.get(0).getImageMemo();
                            if (pic != null && pic.length > 0) {
                                tmpBitmap = KEdit.decodeBitmap(pic, baseSize);
                                if (tmpBitmap != null && mTodoId != null && mTodoId.length() > 0) {
                                    ImageManager imageManager = ImageManager.getInstance();
                                    tmpBitmap = imageManager.controllImage(ImageManager.IMG_MNG_PUT, mTodoId, tmpBitmap);
                                }
                            }
                        }

                        if (tmpBitmap != null) {

                            int[] bitmapSize = {tmpBitmap.getWidth(), tmpBitmap.getHeight()};

                            mImgPic.getLayoutParams().width = (int)(baseSize);
                            mImgPic.getLayoutParams().height = (int)((float)bitmapSize[1] / bitmapSize[0] * (baseSize));

                            mImgPic.setImageBitmap(tmpBitmap);
                            mImgPic.setVisibility(View.VISIBLE);
                        } else {
                            checkFlg = false;
                        }
                    } catch (OutOfMemoryError e) {
                        // Running out of memory while decoding hides the picture instead of
                        // failing the whole redraw.
                        checkFlg = false;
                    } catch (Exception e) {
                        checkFlg = false;
                    }

                    if (!checkFlg) {
                        mImgPic.setVisibility(View.GONE);
                    }
                }
            }

            // 手書きメモページの設定
            if (mMainEditFlg) {
                // In the main pane the previews show the saved pages from mTodoData; in the editor
                // pane only the current working page is redrawn, so a redraw during editing does
                // not overwrite the working lists.
                boolean handMemoVisibleFlg[] = new boolean[3];
                for (int i = 0; i < handMemoVisibleFlg.length; i++) {
                    handMemoVisibleFlg[i] = false;
                }

                if (mConfPenHandMemos != null) {
                    for (int i = 0; i < mConfPenHandMemos.length; i++) {
                        if (mConfPenHandMemos[i] != null) {
                            String str = null;
                            if (handMemoDatas != null && handMemoDatas.size() > i) {
                                str = handMemoDatas.get(i).getHandMemo();
                                handMemoVisibleFlg[i] = true;
                            }
                            mConfPenHandMemos[i].setDrawListStr(str, false);
                        }
                    }
                }
                if (mConfImgHandMemos != null) {
                    for (int i = 0; i < mConfImgHandMemos.length; i++) {
                        if (mConfImgHandMemos[i] != null) {
                            byte[] imageData = null;
                            if (handMemoDatas != null && handMemoDatas.size() > i) {
                                imageData = handMemoDatas.get(i).getImageMemo();
                            }
                            updateImageMemoData(mConfImgHandMemos[i], imageData, i);
                        }
                    }
                }
                if (mConfLayoutHandMemos != null) {
                    for (int i = 0; i < handMemoVisibleFlg.length; i++) {
                        if (mConfLayoutHandMemos.length > i) {
                            if (handMemoVisibleFlg[i]) {
                                mConfLayoutHandMemos[i].setVisibility(View.VISIBLE);
                            } else {
                                mConfLayoutHandMemos[i].setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } else {
                // 変数の値補正
                if (mHandMemoIndex < 0) {
                    // The index is clamped before use so a value outside 0..2 cannot cause an
                    // out-of-range get.
                    mHandMemoIndex = 0;
                } else if (mHandMemoIndex > 2) {
                    mHandMemoIndex = 2;
                }

                if (mHandMemoMemoryList != null && mHandMemoMemoryList.size() > mHandMemoIndex) {
                    String str = mHandMemoMemoryList.get(mHandMemoIndex);
                    mEditPenView.setDrawListStr(str, false);
                }
                if (mHandMemoImageMemoryList != null && mHandMemoImageMemoryList.size() > mHandMemoIndex) {
                    updateImageMemoData(mEditImageHandMemo,
                            mHandMemoImageMemoryList.get(mHandMemoIndex),
                            mHandMemoIndex);
                }
            }

            // Runs last so it decides which pane is visible and resizes the previews; in the main
            // pane it also resets the preview visibility set above.
            changeEditLayout();
        } catch (OutOfMemoryError e) {
            ToastShow(ts(R.string.str_error_outofmemory) + ":" + e.toString());
        } catch (Exception e) {
            ToastShow(ts(R.string.str_error) + ":" + e.toString());
        } finally {
            mListenerflg = true;
        }
    }

    /**
     * イメージデータの表示設定
     *
     * @param view
     * @param imageData
     * @param index
     */
    public void updateImageMemoData(ImageView view, byte[] imageData, int index) {
        if (view != null) {
            Bitmap tmpBitmap = null;
            try {

                if (imageData == null || imageData.length == 0) {
                    view.setImageBitmap(null);
                    view.setVisibility(View.GONE);
                } else {
                    Context context = getActivity().getApplicationContext();
                    String idKey = mTodoId;
                    if (idKey == null || idKey.length() == 0) {
                        idKey = String.valueOf(-1);
                    }
                    ImageManager imageManager = ImageManager.getInstance();
                    tmpBitmap = imageManager.controllImage(
                            ImageManager.IMG_MNG_GET,
                            idKey + "_memo_" + String.valueOf(index), null);
                    if (tmpBitmap == null) {

                        int[] screenSize = ApplicationUtils.getWindowPixcelSize(context);
                        float baseSize = screenSize[0] * 0.8f;
                        tmpBitmap = KEdit.decodeBitmap(imageData, baseSize);
                        {
                            if (tmpBitmap != null && mTodoId != null && mTodoId.length() > 0) {
                                tmpBitmap = imageManager.controllImage(
                                        ImageManager.IMG_MNG_PUT,
                                        idKey + "_memo_" + String.valueOf(index), tmpBitmap);
                            }
                        }
                    }
                    view.setImageBitmap(tmpBitmap);

                    if (tmpBitmap == null) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 曜日情報の設定
     *
     */
    public void setDayOfWeek() {
        // Turns the stored weekday string into display text through KEdit; an error shows a toast
        // but does not stop the surrounding redraw.
        if (mTodoData != null && mTextTodoDayOfWeek != null) {
            try {
                Context context = getActivity().getApplicationContext();
                String strDayOfWeek = KEdit.getDayOfWeekStr(context, mTodoData.getDayOfWeek());
                mTextTodoDayOfWeek.setText(strDayOfWeek);
            } catch (Exception e) {
                ToastShow(ts(R.string.str_error) + ":" + e.toString());
            }
        }
    }

    /**
     * レベルの設定
     *
     */
    public void setLevel() {
        try {
            if (mCheckBoxImportant != null) {
                if (mTodoData != null && mTodoData.getLevel() == 1) {
                    mCheckBoxImportant.setChecked(true);
                } else {
                    mCheckBoxImportant.setChecked(false);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * TodoTaskの停止
     *
     */
    private void stopTodoTask() throws Exception {
        // After cancel(true) an AsyncTask does not call onPostExecute but onCancelled. The field
        // is cleared in every case, because an AsyncTask can run only once and startTodoTask must
        // create a new one.
        try {

            if (mTodoTask != null && !mTodoTask.isCancelled()) {
                mTodoTask.cancel(true);
            }
            mTodoTask = null;
        } catch (Exception e) {
            log("Err", "stopListTask:" + e.toString());
            throw e;
        }
    }

    /**
     * TodoTaskの開始
     *
     */
    private void startTodoTask() throws Exception {
        // A new load starts only when no task exists or the current one has finished; while one is
        // still loading the call does nothing.
        try {
            if (mTodoTask == null || !mTodoTask.getProcessFlg()) {
                stopTodoTask();

                mTodoTask = new TodoTask(this);
                mTodoTask.execute();
            }
        } catch (Exception e) {
            log("Err", "startListTask:" + e.toString());
            ToastShow(R.string.str_error);
            throw e;
        }
    }

    @Override
    public void setColor() {
        // Reapplies the theme colors from KEditColor on each resume: rectangular buttons get
        // background and text color, round buttons only a background.
        try {

            BaseActivity activity = (BaseActivity)getActivity();
            Context context = activity.getApplicationContext();
            Resources res = context.getResources();

            // ボタンの色変更
            int btnBgColor = KEditColor.getBtnBackground(context);
            int btnTextColor = KEditColor.getBtnTextColor(context);
            int btnBgMaruColorId = KEditColor.getBtnMaruBackground(context);
            if (mBtnRegister != null) {
                mBtnRegister.setBackgroundResource(btnBgColor);
                mBtnRegister.setTextColor(res.getColor(btnTextColor));
            }
            if (mBtnCancel != null) {
                mBtnCancel.setBackgroundResource(btnBgColor);
                mBtnCancel.setTextColor(res.getColor(btnTextColor));
            }
            if (mBtnSelectColor != null) {
                mBtnSelectColor.setBackgroundResource(btnBgColor);
                mBtnSelectColor.setTextColor(res.getColor(btnTextColor));
            }
            if (mBtnSelectImage != null) {
                mBtnSelectImage.setBackgroundResource(btnBgColor);
                mBtnSelectImage.setTextColor(res.getColor(btnTextColor));
            }
            if (mBtnClearImage != null) {
                mBtnClearImage.setBackgroundResource(btnBgColor);
                mBtnClearImage.setTextColor(res.getColor(btnTextColor));
            }
            if (mBtnSelectIcon != null) {
                mBtnSelectIcon.setBackgroundResource(btnBgColor);
                mBtnSelectIcon.setTextColor(res.getColor(btnTextColor));
            }
            if (mBtnEditTitle != null) {
                mBtnEditTitle.setBackgroundResource(btnBgMaruColorId);
            }
            if (mBtnEditTitleSpeak != null) {
                mBtnEditTitleSpeak.setBackgroundResource(btnBgMaruColorId);
            }
            if (mBtnEditContent != null) {
                mBtnEditContent.setBackgroundResource(btnBgMaruColorId);
            }
            if (mBtnEditContentSpeak != null) {
                mBtnEditContentSpeak.setBackgroundResource(btnBgMaruColorId);
            }
            if (mBtnEditDate != null) {
                mBtnEditDate.setBackgroundResource(btnBgColor);
                mBtnEditDate.setTextColor(res.getColor(btnTextColor));
            }
            if (mBtnEditTimeFrom != null) {
                mBtnEditTimeFrom.setBackgroundResource(btnBgColor);
                mBtnEditTimeFrom.setTextColor(res.getColor(btnTextColor));
            }
            if (mBtnEditTimeTo != null) {
                mBtnEditTimeTo.setBackgroundResource(btnBgColor);
                mBtnEditTimeTo.setTextColor(res.getColor(btnTextColor));
            }
            if (mBtnEditPeriodFrom != null) {
                mBtnEditPeriodFrom.setBackgroundResource(btnBgColor);
                mBtnEditPeriodFrom.setTextColor(res.getColor(btnTextColor));
            }
            if (mBtnEditPeriodTo != null) {
                mBtnEditPeriodTo.setBackgroundResource(btnBgColor);
                mBtnEditPeriodTo.setTextColor(res.getColor(btnTextColor));
            }
            if (mBtnEditDayOfWeek != null) {
                mBtnEditDayOfWeek.setBackgroundResource(btnBgColor);
                mBtnEditDayOfWeek.setTextColor(res.getColor(btnTextColor));
            }
            if (mBtnHandWritingMemoEdit != null) {
                mBtnHandWritingMemoEdit.setBackgroundResource(btnBgColor);
                mBtnHandWritingMemoEdit.setTextColor(res.getColor(btnTextColor));
            }

            {
                // Viewに対して背景色をあたえるようにする
                setColorEditHandMemo();
            }

            // Every separator line gets the same line background.
            int lineColorId = KEditColor.getLineBackground(context);
            for (ViewGroup line : mLayoutLines) {
                if (line != null) {
                    line.setBackgroundResource(lineColorId);
                }
            }
        } catch (Exception e) {
            ToastShow(R.string.str_error);
        }
    }

    /**
     * 手書きメモの色設定
     *
     */
    public void setPenColor(int colorNo) {
        // Does nothing when the pen already has colorNo, so the icon changes only when the color
        // really changes. Numbers 1 to 6 pick a pen icon; any other number is still set on the pen
        // but keeps the black icon.
        try {
            if (mEditPenView != null && mEditPenView.getPenColorNo() != colorNo) {

                // 描画用ペンの色更新とイメージのリソースIDの更新
                if (mEditPenView != null) {
                    mEditPenView.setPenColorNo(colorNo);
                }

                int imageId = R.drawable.pen_black;
                if (colorNo == 1) {
                    imageId = R.drawable.pen_black;
                } else if (colorNo == 2) {
                    imageId = R.drawable.pen_red;
                } else if (colorNo == 3) {
                    imageId = R.drawable.pen_blue;
                } else if (colorNo == 5) {
                    imageId = R.drawable.pen_green;
                } else if (colorNo == 4) {
                    imageId = R.drawable.pen_yellow;
                } else if (colorNo == 6) {
                    imageId = R.drawable.pen_white;
                }

                if (mImgPenColor != null) {
                    mImgPenColor.setImageResource(imageId);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 手書きメモ編集画面のボタン色設定
     *
     */
    public void setColorEditHandMemo() {
        // Colors the editor buttons; Prev gets the white round background on the first page and
        // Next on the third, since those moves do nothing there.
        try {

            BaseActivity activity = (BaseActivity)getActivity();
            Context context = activity.getApplicationContext();
            Resources res = context.getResources();

            // ボタンの色変更
            int btnBgColor = KEditColor.getBtnBackground(context);
            int btnTextColor = KEditColor.getBtnTextColor(context);
            int btnMaruWhiteColorId = R.color.button_maru_style_white;
            int btnMaruColorId = KEditColor.getBtnMaruBackground(context);

            if (mBtnHandMemoOk != null) {
                mBtnHandMemoOk.setBackgroundResource(btnBgColor);
                mBtnHandMemoOk.setTextColor(res.getColor(btnTextColor));
            }

            if (mLayoutPenColor != null) {
                mLayoutPenColor.setBackgroundResource(btnMaruColorId);
            }
            if (mBtnHandMemoCancel != null) {
                mBtnHandMemoCancel.setBackgroundResource(btnMaruColorId);
            }
            if (mBtnHandMemoDelete != null) {
                mBtnHandMemoDelete.setBackgroundResource(btnMaruColorId);
            }
            if (mBtnHandMemoUndo != null) {
                mBtnHandMemoUndo.setBackgroundResource(btnMaruColorId);
            }
            if (mBtnHandMemoPrev != null) {
                if (mHandMemoIndex == 0) {
                    mBtnHandMemoPrev.setBackgroundResource(btnMaruWhiteColorId);
                } else {
                    mBtnHandMemoPrev.setBackgroundResource(btnMaruColorId);
                }
            }
            if (mBtnHandMemoNext != null) {
                if (mHandMemoIndex == 2) {
                    mBtnHandMemoNext.setBackgroundResource(btnMaruWhiteColorId);
                } else {
                    mBtnHandMemoNext.setBackgroundResource(btnMaruColorId);
                }
            }
        } catch (Exception e) {
            ToastShow(R.string.str_error);
        }
    }

    /**
     * フォントサイズの設定
     *
     */
    public void setFontSize() {
        // The stored preference is in tenths of sp and is added to both base sizes; with no
        // preference the default 0 leaves the bases as they are. Example: a stored 15 with a title
        // base of 18 gives 19.5 sp.
        try {

            Context context = getActivity().getApplicationContext();
            Resources res = context.getResources();

            // フォントサイズの設定
            int baseFontSizeNormal = res.getInteger(R.integer.int_font_size_sp_base_normal);
            int baseFontSizeTitle = res.getInteger(R.integer.int_font_size_sp_base_title);

            int tmpFontSize = CommonUtility.getPrefernceIntData(context, "pref_key_font_size", 0);
            float fontSizeTitle = baseFontSizeTitle + ((float)tmpFontSize) / 10;
            float fontSizeNormal = baseFontSizeNormal + ((float)tmpFontSize) / 10;

            if (mTextTitleTitle != null) {
                mTextTitleTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeTitle);
            }
            if (mTextTitleHandWritingMemo != null) {
                mTextTitleHandWritingMemo.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeTitle);
            }
            if (mTextTitleType != null) {
                mTextTitleType.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeTitle);
            }
            if (mTextTitlePic != null) {
                mTextTitlePic.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeTitle);
            }
            if (mTextTitleDate != null) {
                mTextTitleDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeTitle);
            }
            if (mTextTitleTimeFrom != null) {
                mTextTitleTimeFrom.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeTitle);
            }
            if (mTextTitleTimeTo != null) {
                mTextTitleTimeTo.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeTitle);
            }
            if (mTextTitlePeriodFrom != null) {
                mTextTitlePeriodFrom.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeTitle);
            }
            if (mTextTitlePeriodTo != null) {
                mTextTitlePeriodTo.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeTitle);
            }
            if (mTextTitleDayOfWeek != null) {
                mTextTitleDayOfWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeTitle);
            }

            if (mTextTodoTitle != null) {
                mTextTodoTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeNormal);
            }
            if (mTextTodoDate != null) {
                mTextTodoDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeNormal);
            }
            if (mTextTodoTimeFrom != null) {
                mTextTodoTimeFrom.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeNormal);
            }
            if (mTextTodoTimeTo != null) {
                mTextTodoTimeTo.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeNormal);
            }
            if (mTextTodoPeriodFrom != null) {
                mTextTodoPeriodFrom.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeNormal);
            }
            if (mTextTodoPeriodTo != null) {
                mTextTodoPeriodTo.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeNormal);
            }
            if (mTextTodoDayOfWeek != null) {
                mTextTodoDayOfWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeNormal);
            }
        } catch (Exception e) {
            // 文字サイズの設定のエラーは無視する
        }
    }

    /**
     * ヘッダ文字の設定
     *
     * @param str
     */
    public void setHeaderText(String str) {
        // Sends the header text to the activity in a bundle through process(11, ...); a null
        // string sends an empty bundle.
        try {

            Bundle bundle = new Bundle();

            if (str != null) {
                bundle.putString("key_header_text", str);
            }
            ((BaseActivity) getActivity()).process(11, bundle);
        } catch (Exception e) {
            ToastShow(R.string.str_error);
        }
    }

    // ****************************************
    // ダイアログ関連
    // ****************************************
    /**
     * 曜日のダイアログ表示
     */
    public void showDayOfWeekDialog() {

        // Shows a multi-choice dialog for the weekdays, prefilled from the stored string. It does
        // nothing when mTodoData is null.
        try {

            if (mTodoData != null) {

                BaseActivity activity = (BaseActivity) getActivity();
                String value = mTodoData.getDayOfWeek();

                // コンテキストの生成とダイアログの生成
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                // An empty value clears every box; otherwise each box is checked when its item's
                // string occurs in the stored value.
                if (value == null || value.length() == 0) {
                    for (int i = 0; i < mDayOfWeekCheckedItems.length; i++) {
                        mDayOfWeekCheckedItems[i] = false;
                    }
                } else {
                    for (int i = 0; i < KConsts.DAY_OF_WEEK_ITEMS.length; i++) {

                        String tmpStr = String.valueOf(KConsts.DAY_OF_WEEK_ITEMS[i]);

                        if (tmpStr != null) {
                            if (value.indexOf(tmpStr) >= 0) {
                                mDayOfWeekCheckedItems[i] = true;
                            } else {
                                mDayOfWeekCheckedItems[i] = false;
                            }
                        }
                    }
                }

                // ダイアログの設定
                final String[] displayDayOfWeekItems = {
                    ts(R.string.str_monday),
                    ts(R.string.str_tuesday),
                    ts(R.string.str_wednesday),
                    ts(R.string.str_thursday),
                    ts(R.string.str_friday),
                    ts(R.string.str_saturday),
                    ts(R.string.str_sunday),
                };

                // Labels run Monday to Sunday, and label i is paired with DAY_OF_WEEK_ITEMS[i]
                // through the shared checked array, so the two lists must stay in the same order.
                alertDialogBuilder.setTitle(ts(R.string.str_dialog_select_day_of_week_title));
                alertDialogBuilder.setMultiChoiceItems(
                        displayDayOfWeekItems,
                        mDayOfWeekCheckedItems,
                        new DialogInterface.OnMultiChoiceClickListener() {

                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        try {

                            BaseActivity activity = (BaseActivity) getActivity();

                            // ダイアログの情報を変数に保存
                            mDayOfWeekCheckedItems[which] = isChecked;

                            // Each toggle rebuilds the whole string from all checked entries in
                            // list order and stores it at once. There is no OK button, so closing
                            // the dialog keeps every toggle already made.
                            StringBuffer sb = new StringBuffer();

                            for (int i = 0; i < mDayOfWeekCheckedItems.length; i++) {

                                if (mDayOfWeekCheckedItems[i]) {
                                    String tmpStr = String.valueOf(KConsts.DAY_OF_WEEK_ITEMS[i]);
                                    sb.append(tmpStr);
                                }
                            }


                            mTodoData.setDayOfWeek(sb.toString());

                            // メインスレッドにUI設定を投げる
                            if (mHandler != null) {
                                mHandler.post(new Runnable() {

                                    public void run() {
                                        try {

                                            // Todoの内容部分のUI設定
                                            updateUI();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                alertDialogBuilder.setNegativeButton(ts(R.string.str_close),
                        new DialogInterface.OnClickListener() {

                    /**
                     * 閉じる
                     */
                    public void onClick(DialogInterface dialog, int id) {
                        // Closing only dismisses; the selection was already stored by each toggle.
                        dialog.cancel();
                    }
                });

                // ダイアログの表示設定
                alertDialogBuilder.setCancelable(true);

                // ダイアログの表示
                if (!activity.isFinishing()) {
                    alertDialogBuilder.create().show();
                }
            }
        } catch (OutOfMemoryError e) {
            ToastShow(R.string.str_error_outofmemory);
        } catch (Exception e) {
            ToastShow(R.string.str_error);
        }
    }

    /**
     * 時間選択ダイアログ表示
     *
     * @param inputTimeType
     */
    public void showTimePickerDialog(int inputTimeType) {
        try {

            BaseActivity activity = (BaseActivity) getActivity();
            Calendar cal = Calendar.getInstance();
            int hour = 0;
            int minute = 0;
            long timeVal = -1;

            if (mTodoData != null) {

                if (inputTimeType == 1) {
                    timeVal = mTodoData.getPeriodFrom();
                    if (timeVal == -1) {
                        hour = 0;
                        minute = 0;
                    } else {
                        cal.setTimeInMillis(timeVal);
                        hour = cal.get(Calendar.HOUR_OF_DAY);
                        minute = cal.get(Calendar.MINUTE);
                    }
                } else if (inputTimeType == 2) {
                    timeVal = mTodoData.getPeriodTo();
                    if (timeVal == -1) {
                        hour = 23;
                        minute = 59;
                    } else {
                        cal.setTimeInMillis(timeVal);
                        hour = cal.get(Calendar.HOUR_OF_DAY);
                        minute = cal.get(Calendar.MINUTE);
                    }
                } else {
                    return;
                }

            } else {
                if (inputTimeType == 1) {
                    hour = 0;
                    minute = 0;
                } else if (inputTimeType == 2) {
                    hour = 23;
                    minute = 59;
                } else {
                    return;
                }
            }

            TimePickerDialog timePickerDialog =
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

                /**
                 * 時間選択ダイアログ選択された時間の設定処理
                 */
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    try {

                        // The chosen time is put on the stored instant's day, or on today when
                        // unset, so the date part of start and end is kept.
                        Calendar tmpCal = Calendar.getInstance();
                        long todoDate = -1;

                        // 選択された時間をCalendarにセット
                        if (mTodoData != null) {

                            if (inputTimeType == 1) {
                                todoDate = mTodoData.getPeriodFrom();
                            } else if (inputTimeType == 2) {
                                todoDate = mTodoData.getPeriodTo();
                            }

                            if (todoDate == -1) {
                                tmpCal.setTimeInMillis(System.currentTimeMillis());
                            } else {
                                tmpCal.setTimeInMillis(todoDate);
                            }
                        } else {
                            tmpCal.setTimeInMillis(System.currentTimeMillis());
                        }
                        tmpCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        tmpCal.set(Calendar.MINUTE, minute);
                        tmpCal.set(Calendar.SECOND, 0);
                        tmpCal.set(Calendar.MILLISECOND, 0);

                        // The start gets seconds 00.000 and the end 59.999, so an end covers its
                        // whole minute: picking 18:30 for the end stores 18:30:59.999.
                        if (inputTimeType == 1) {
                            tmpCal.set(Calendar.SECOND, 0);
                            tmpCal.set(Calendar.MILLISECOND, 0);
                            if (mTodoData != null) {
                                mTodoData.setPeriodFrom(tmpCal.getTimeInMillis());
                            }
                        } else if (inputTimeType == 2) {
                            tmpCal.set(Calendar.SECOND, 59);
                            tmpCal.set(Calendar.MILLISECOND, 999);
                            if (mTodoData != null) {
                                mTodoData.setPeriodTo(tmpCal.getTimeInMillis());
                            }
                        }

                        // 画面に反映
                        if (mHandler != null) {
                            mHandler.post(new Runnable() {

                                public void run() {
                                    try {

                                        // Todoの内容部分のUI設定
                                        updateUI();
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                    }
                }
            }, hour, minute, true);

            // ダイアログの設定
            timePickerDialog.setCancelable(true);
            // The title depends on the mode; the last title is for modes that the checks above
            // already return on.
            if (inputTimeType == 1) {
                timePickerDialog.setTitle(ts(R.string.str_dialog_title_input_time_from));
            } else if (inputTimeType == 2) {
                timePickerDialog.setTitle(ts(R.string.str_dialog_title_input_time_to));
            } else {
                timePickerDialog.setTitle(ts(R.string.str_dialog_title_input_time));
            }

            // ダイアログの表示
            if (!activity.isFinishing()) {
                timePickerDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 日付選択ダイアログ表示
     *
     * @param inputDateType
     */
    public void showDatePickerDialog(int inputDateType) {
        try {

            // アクティビティ取得
            BaseActivity activity = (BaseActivity) getActivity();

            DatePickerDialog dpd = null;
            int tmpYear = 0;
            int tmpMonthOfYear = 0;
            int tmpDayOfMonth = 0;
            long[] nowDateTimes = KEdit.getDefaultDateNow();

            long value = -1;
            if (mTodoData != null) {

                if (inputDateType == 1) {
                    value = mTodoData.getDate();
                } else if (inputDateType == 2) {
                    value = mTodoData.getPeriodFrom();
                } else if (inputDateType == 3) {
                    value = mTodoData.getPeriodTo();
                } else {
                    return;
                }
            }

            if (value == -1) {
                if (inputDateType == 3) {
                    value = nowDateTimes[1];
                } else {
                    value = nowDateTimes[0];
                }
            }

            // カレンダーから初期表示日付取得
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(value);
            tmpYear = cal.get(Calendar.YEAR);
            tmpMonthOfYear = cal.get(Calendar.MONTH);
            tmpDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

            // 入力ダイアログを生成
            dpd = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {

                /**
                 * 日付選択ダイアログ選択された日時の設定処理
                 */
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    try {

                        // A new Calendar starts at the current time, so the three fields replace
                        // the date, and the time is then forced to 00:00:00.000, or to
                        // 23:59:59.999 for the end.
                        Calendar tmpCal = Calendar.getInstance();
                        tmpCal.set(Calendar.YEAR, year);
                        tmpCal.set(Calendar.MONTH, monthOfYear);
                        tmpCal.set(Calendar.DATE, dayOfMonth);

                        if (inputDateType == 3) {
                            tmpCal.set(Calendar.HOUR_OF_DAY, 23);
                            tmpCal.set(Calendar.MINUTE, 59);
                            tmpCal.set(Calendar.SECOND, 59);
                            tmpCal.set(Calendar.MILLISECOND, 999);
                        } else {
                            tmpCal.set(Calendar.HOUR_OF_DAY, 0);
                            tmpCal.set(Calendar.MINUTE, 0);
                            tmpCal.set(Calendar.SECOND, 0);
                            tmpCal.set(Calendar.MILLISECOND, 0);
                        }

                        long inputDate = tmpCal.getTimeInMillis();

                        // nowDate is midnight today and is used only for the past-date warnings; a
                        // past date is still stored.
                        long nowDate = System.currentTimeMillis();
                        Calendar nowCal = Calendar.getInstance();
                        nowCal.setTimeInMillis(nowDate);
                        nowCal.set(Calendar.HOUR_OF_DAY, 0);
                        nowCal.set(Calendar.MINUTE, 0);
                        nowCal.set(Calendar.SECOND, 0);
                        nowCal.set(Calendar.MILLISECOND, 0);
                        nowDate = nowCal.getTimeInMillis();

                        if (mTodoData != null) {
                            // Picking the single date also moves start and end onto that day while
                            // keeping their hour and minute. An unset start becomes midnight and
                            // an unset end 23:59:59.999 of the picked day.
                            if (inputDateType == 1) {
                                mTodoData.setDate(inputDate);
                                mTodoData.setDateInfo(inputDate);

                                if (inputDate < nowDate) {
                                    ToastShow(R.string.str_error_input_past_date);
                                }

                                long fromDate = mTodoData.getPeriodFrom();
                                if (fromDate == -1) {
                                    tmpCal.setTimeInMillis(inputDate);
                                } else {
                                    tmpCal.setTimeInMillis(fromDate);
                                    tmpCal.set(Calendar.YEAR, year);
                                    tmpCal.set(Calendar.MONTH, monthOfYear);
                                    tmpCal.set(Calendar.DATE, dayOfMonth);
                                    tmpCal.set(Calendar.SECOND, 0);
                                    tmpCal.set(Calendar.MILLISECOND, 0);
                                }
                                mTodoData.setPeriodFrom(tmpCal.getTimeInMillis());

                                long toDate = mTodoData.getPeriodTo();
                                if (toDate == -1) {
                                    tmpCal.setTimeInMillis(inputDate);
                                    tmpCal.set(Calendar.HOUR_OF_DAY, 23);
                                    tmpCal.set(Calendar.MINUTE, 59);
                                    tmpCal.set(Calendar.SECOND, 59);
                                    tmpCal.set(Calendar.MILLISECOND, 999);
                                } else {
                                    tmpCal.setTimeInMillis(toDate);
                                    tmpCal.set(Calendar.YEAR, year);
                                    tmpCal.set(Calendar.MONTH, monthOfYear);
                                    tmpCal.set(Calendar.DATE, dayOfMonth);
                                    tmpCal.set(Calendar.SECOND, 59);
                                    tmpCal.set(Calendar.MILLISECOND, 999);
                                }
                                mTodoData.setPeriodTo(tmpCal.getTimeInMillis());
                            } else if (inputDateType == 2) {

                                // Only the day of the start changes; its hour and minute stay, and
                                // seconds and milliseconds become zero.
                                long fromDate = mTodoData.getPeriodFrom();
                                if (fromDate == -1) {
                                    tmpCal.setTimeInMillis(inputDate);
                                } else {
                                    tmpCal.setTimeInMillis(fromDate);
                                    tmpCal.set(Calendar.YEAR, year);
                                    tmpCal.set(Calendar.MONTH, monthOfYear);
                                    tmpCal.set(Calendar.DATE, dayOfMonth);
                                    tmpCal.set(Calendar.SECOND, 0);
                                    tmpCal.set(Calendar.MILLISECOND, 0);
                                }
                                mTodoData.setPeriodFrom(tmpCal.getTimeInMillis());
                            } else if (inputDateType == 3) {

                                // Only the day of the end changes; its hour and minute stay, and
                                // seconds and milliseconds become 59.999.
                                long toDate = mTodoData.getPeriodTo();
                                if (toDate == -1) {
                                    tmpCal.setTimeInMillis(inputDate);
                                    tmpCal.set(Calendar.HOUR_OF_DAY, 23);
                                    tmpCal.set(Calendar.MINUTE, 59);
                                    tmpCal.set(Calendar.SECOND, 59);
                                    tmpCal.set(Calendar.MILLISECOND, 999);
                                } else {
                                    tmpCal.setTimeInMillis(toDate);
                                    tmpCal.set(Calendar.YEAR, year);
                                    tmpCal.set(Calendar.MONTH, monthOfYear);
                                    tmpCal.set(Calendar.DATE, dayOfMonth);
                                    tmpCal.set(Calendar.SECOND, 59);
                                    tmpCal.set(Calendar.MILLISECOND, 999);
                                }
                                mTodoData.setPeriodTo(tmpCal.getTimeInMillis());


                                // The warning checks the new end, so an end before today is still
                                // stored but flagged.
                                if (mTodoData.getPeriodTo() < nowDate) {
                                    ToastShow(R.string.str_error_input_past_date);
                                }
                            } else {
                                return;
                            }
                        }

                        // 画面の更新
                        if (mHandler != null) {
                            mHandler.post(new Runnable() {

                                public void run() {
                                    try {

                                        // Todoの内容部分のUI設定
                                        updateUI();
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                    }
                }
            }, tmpYear, tmpMonthOfYear, tmpDayOfMonth);

            // ダイアログの設定
            dpd.setCancelable(true);
            dpd.setTitle(ts(R.string.str_dialog_title_input_date));

            // ダイアログの表示
            if (!activity.isFinishing()) {
                dpd.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * テキスト入力ダイアログの表示
     *
     * @param inputTextType
     */
    public void showDialogInputText(int inputTextType) {
        // Mode 1 edits the title and any other value the memo. The mode is passed along with the
        // dialog and comes back as inputType in onDialogInputTextPositiveButtonClick; a null text
        // is shown as empty.
        try {

            BaseActivity activity = (BaseActivity) getActivity();
            Context context = activity.getApplicationContext();
            if (!activity.isFinishing()) {

                int titleId;
                String initTextStr = null;

                if (inputTextType == 1) {

                    initTextStr = mTodoData.getTitle();
                    titleId = R.string.str_dialog_title_input_text_title;
                } else {

                    initTextStr = mTodoData.getMemo();
                    titleId = R.string.str_dialog_title_input_text_content;
                }
                if (initTextStr == null) {
                    initTextStr = "";
                }

                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                EditTextDialogFragment.showDialogFragment(fragmentManager, this, R.string.str_clear, inputTextType, titleId, initTextStr);
            }
        } catch (Exception e) {
            ToastShow(R.string.str_error);
        }
    }

    @Override
    public void onDialogInputTextPositiveButtonClick(int inputType, String text) {
        try {

            String inputText = text;
            if (inputText == null) {
                inputText = "";
            } else {
                inputText = inputText.trim();
            }

            if (mTodoData != null) {

                if (inputType == 1) {
                    if (inputText.equals(mTodoData.getTitle())) {
                        return;
                    }
                    mTodoData.setTitle(inputText);
                } else if (inputType == 2) {
                    if (inputText.equals(mTodoData.getMemo())) {
                        return;
                    }
                    mTodoData.setMemo(inputText);
                }
            }

            if (mHandler != null) {
                mHandler.post(new Runnable() {

                    public void run() {
                        try {
                            updateUI();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
            ToastShow(R.string.str_error);
        }
    }

    /**
     * アイコン選択ダイアログの表示
     *
     */
    public void showDialogSelectIcon() {
        try {

            BaseActivity activity = (BaseActivity) getActivity();
            Context context = activity.getApplicationContext();
            if (!activity.isFinishing()) {
                // Shown only while the activity is not finishing; the selection returns through
                // onDialogSelectIconPositiveButtonClick.
                SelectIconDialogFragment.showDialogFragment(activity.getSupportFragmentManager(), this, 0);
            }
        } catch (Exception e) {
            ToastShow(R.string.str_error);
        }
    }

    @Override
    public void onDialogSelectIconPositiveButtonClick(int selectId) {
        // Stores the selected icon id and redraws only the icon image rather than the whole form.
        try {

            // 選択アイコンの保存
            if (mTodoData != null) {
                mTodoData.setIcon(selectId);
            }

            // イメージの変更
            if (mHandler != null) {
                mHandler.post(new Runnable() {

                    public void run() {
                        try {

                            if (mImgIcon != null) {

                                int iconId = 0;

                                if (mTodoData != null) {
                                    iconId = mTodoData.getIcon();
                                }

                                int iconImageId = KEdit.getIconImageId(iconId);

                                mImgIcon.setImageResource(iconImageId);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * ペンカラー選択ダイアログの表示
     *
     */
    public void showDialogSelectPenColor() {
        try {

            BaseActivity activity = (BaseActivity) getActivity();
            Context context = activity.getApplicationContext();
            if (!activity.isFinishing()) {

                // Opens the same color dialog as showDialogSelectColor, passing 1 as the last
                // argument instead of 0.
                SelectColorDialogFragment.showDialogFragment(activity.getSupportFragmentManager(), this, 1);
            }
        } catch (Exception e) {
            ToastShow(R.string.str_error);
        }
    }

    /**
     * 色選択ダイアログの表示
     *
     */
    public void showDialogSelectColor() {
        try {

            BaseActivity activity = (BaseActivity) getActivity();
            Context context = activity.getApplicationContext();
            if (!activity.isFinishing()) {

                SelectColorDialogFragment.showDialogFragment(activity.getSupportFragmentManager(), this, 0);
            }
        } catch (Exception e) {
            ToastShow(R.string.str_error);
        }
    }

    @Override
    public void onDialogSelectColorPositiveButtonClick(int selectId) {
        // Stores the selected color id and repaints only the color strip, mapping the id to a
        // color resource through KEdit.
        try {

            // 色の変更
            if (mTodoData != null) {
                mTodoData.setColorId(selectId);
            }


            // イメージの変更
            if (mHandler != null) {
                mHandler.post(new Runnable() {

                    public void run() {
                        try {
                            Resources res = getActivity().getApplicationContext().getResources();
                            if (mLayoutTodoColor != null) {

                                int colorId = 0;

                                if (mTodoData != null) {
                                    colorId = mTodoData.getColorId();
                                }

                                int color = KEdit.getTodoColorId(colorId);
                                mLayoutTodoColor.setBackgroundColor(res.getColor(color));

                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * 切り替え処理
     *
     */
    public void changeEditLayout() {
        // In the main pane the editor is hidden and each preview whose draw list has more than one
        // entry is sized to 80% of the screen width, with its height taken from the pen view's own
        // data size; only those slots are shown. Example: a 1080-pixel-wide screen and data size
        // 600 x 400 give 864 x 576. In the editor pane only the editor shows and the pen view is
        // redrawn.
        try {

            if (mLayoutRootEditHandMemo != null && mLayoutEditMain != null) {

                if (mMainEditFlg) {
                    mLayoutEditMain.setVisibility(View.VISIBLE);
                    mLayoutRootEditHandMemo.setVisibility(View.GONE);

                    // 表示フラグの初期化
                    boolean handMemoVisibleFlg[] = new boolean[3];
                    for (int i = 0; i < handMemoVisibleFlg.length; i++) {
                        handMemoVisibleFlg[i] = false;
                    }

                    // メモビューの表示サイズの変更
                    {
                        if (mConfPenHandMemos != null) {
                            for (int i = 0; i < mConfPenHandMemos.length; i++) {
                                if (mConfPenHandMemos[i] != null) {
                                    List<String> list = mConfPenHandMemos[i].getDrawList();
                                    if (list != null && list.size() > 1) {
                                        Context context = getActivity().getApplicationContext();

                                        int[] screenSize = ApplicationUtils.getWindowPixcelSize(context);
                                        int[] size = mConfPenHandMemos[i].getDataViewSize();

                                        float baseSize = screenSize[0] * 0.8f;

                                        mConfPenHandMemos[i].getLayoutParams().width = (int) (baseSize);
                                        mConfPenHandMemos[i].getLayoutParams().height = (int) (((float) size[1] / size[0]) * (baseSize));
                                        mConfImgHandMemos[i].getLayoutParams().width = (int) (baseSize);
                                        mConfImgHandMemos[i].getLayoutParams().height = (int) (((float) size[1] / size[0]) * (baseSize));

                                        mConfPenHandMemos[i].invalidate();
                                        handMemoVisibleFlg[i] = true;
                                    }
                                }
                            }
                        }
                    }
                    if (mConfLayoutHandMemos != null) {
                        for (int i = 0; i < handMemoVisibleFlg.length; i++) {
                            if (mConfLayoutHandMemos.length > i) {
                                if (handMemoVisibleFlg[i]) {
                                    mConfLayoutHandMemos[i].setVisibility(View.VISIBLE);
                                } else {
                                    mConfLayoutHandMemos[i].setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } else {
                    mLayoutEditMain.setVisibility(View.GONE);
                    mLayoutRootEditHandMemo.setVisibility(View.VISIBLE);
                    mEditPenView.invalidate();
                }
            }
        } catch (Exception e) {
            ToastShow(R.string.str_error);
        }
    }

    /**
     * ギャラリーより画像の選択
     *
     */
    public void selectImageFromGallery() {

        // Asks any app that handles ACTION_GET_CONTENT for an image; request code 11111 routes the
        // result to the picture branch of onActivityResult.
        try {

            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);

            startActivityForResult(intent, 11111);
        } catch (Exception e) {
            ToastShow(R.string.str_error_start_activity);
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        Bitmap bitmap = null;
        ByteArrayOutputStream baos = null;
        boolean cacheFlg = false;

        try {

            BaseActivity activity = (BaseActivity) getActivity();
            Context context = activity.getApplicationContext();

            // The first recognised phrase is appended to the existing title or memo; a phrase
            // identical to the whole current field is ignored, and no redraw is posted then.
            if(reqCode == 11500 || reqCode == 11501) {
                if(resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String>   results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    if(results != null && results.size() > 0) {

                        String  inputText    = results.get(0);

                        if((inputText!=null)&(mTodoData!=null) && inputText.length()>0 ) {

                            boolean updateFlg = false;

                            if( reqCode == 11500 ){

                                if(!inputText.equals(mTodoData.getTitle())) {
                                    mTodoData.setTitle(mTodoData.getTitle() + inputText);
                                    updateFlg = true;
                                }
                            }else if( reqCode == 11501 ){

                                if(!inputText.equals(mTodoData.getMemo())) {
                                    mTodoData.setMemo(mTodoData.getMemo() + inputText);
                                    updateFlg = true;
                                }
                            }

                            // 画面の更新
                            if (updateFlg&& mHandler != null) {
                                mHandler.post(new Runnable() {

                                    public void run() {
                                        try {
                                            updateUI();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        }

                    }
                }
            }
            else if (reqCode == 11111
                    && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {

                // The picked image is decoded at 80% of the screen width, the same size the form
                // uses to show it.
                int[] screenSize = ApplicationUtils.getWindowPixcelSize(context);
                float baseSize = screenSize[0] * 0.8f;

                bitmap = KEdit.decodeBitmap(context, data.getData(), baseSize);

                if (bitmap != null) {

                    // Todoが既に存在している場合は画像データをキャッシュしておく
                    if (mTodoId != null && mTodoId.length() > 0) {

                        // 古いキャッシュを削除して新しい画像を保存
                        ImageManager imageManager = ImageManager.getInstance();
                        imageManager.controllImage(
                                ImageManager.MNG_REMOVE,
                                mTodoId + "_s", null);
                        imageManager.controllImage(
                                ImageManager.MNG_REMOVE,
                                mTodoId, null);
                        imageManager.controllImage(
                                ImageManager.IMG_MNG_PUT,
                                mTodoId, bitmap);

                        cacheFlg = true;
                    }

                    // The bitmap is compressed to PNG bytes and written into picture entry 0,
                    // creating that entry when the list is empty, so a new pick replaces the
                    // previous picture.
                    baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
                    byte[] imageBytes = baos.toByteArray();

                    if (mTodoData != null) {
                        List<ImageMemoData> tmpDatas = mTodoData.getImageMemos();
                        if (tmpDatas.size() == 0) {
                            tmpDatas.add(ImageMemoData.getInstance());
                        }

                        ImageMemoData tmpImageData = tmpDatas.get(0);
                        tmpImageData.setPageIndex(0);
                        tmpImageData.setImageMemo(imageBytes);
                    }

                    // 画面に反映
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {

                            public void run() {
                                try {

                                    // Todoの内容部分のUI設定
                                    updateUI();
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            ToastShow(R.string.str_error_outofmemory);
        } catch (Exception e) {
            ToastShow(R.string.str_error);
        } finally {
            // The stream is closed in finally, so it is released even when compression or the
            // redraw setup fails.
            if(baos!=null) {
                try {
                    baos.close();
                }catch(Exception e) {
                }
            }
            try {
                // A bitmap that went into the cache must stay usable, so only an uncached bitmap
                // is recycled here once its bytes have been taken.
                if (bitmap != null && !cacheFlg
                        && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
                ToastShow(R.string.str_error);
            }
        }
    }

    @Override
    public void onDialogSelectPenColorPositiveButtonClick(final int selectId) {
        // Applies the chosen pen color on the main thread; setPenColor also updates the pen icon
        // when the color changes.
        try {

            // 色の変更
            if (mHandler != null) {
                mHandler.post(new Runnable() {

                    public void run() {
                        try {
                            setPenColor(selectId);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }
}
