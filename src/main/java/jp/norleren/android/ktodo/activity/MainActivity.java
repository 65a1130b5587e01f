/*
 * Hosts the to-do screens as fragments in one container and switches among list, confirm, edit,
 * settings, info and one-day list. The current screen is an integer function kept in the PrefData
 * application object. process() maps navigation codes sent by fragments to a function.
 * replaceFragment() then hides the shown fragment and shows the cached one for that function, or
 * creates and adds it. Screen fragments are cached in fields, so each is created at most once per
 * activity, while the header and footer come from the layout and are recolored on every switch. On
 * destroy the activity removes the fragments, re-arms or cancels alarms, clears caches and asks
 * the widget service to refresh.
 */
package jp.norleren.android.ktodo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.norleren.android.common.activity.BaseActivity;
import jp.norleren.android.common.fragment.BaseFragment;
import jp.norleren.android.common.mng.ImageManager;
import jp.norleren.android.common.utils.ApplicationUtils;
import jp.norleren.android.common.utils.CommonUtility;
import jp.norleren.android.ktodo.R;
import jp.norleren.android.ktodo.consts.KConsts;
import jp.norleren.android.ktodo.entity.PrefData;
import jp.norleren.android.ktodo.fragment.FooterFragment;
import jp.norleren.android.ktodo.fragment.FuncDateTodoFragment;
import jp.norleren.android.ktodo.fragment.FuncInfoFragment;
import jp.norleren.android.ktodo.fragment.FuncSettingFragment;
import jp.norleren.android.ktodo.fragment.FuncTodoConfirmFragment;
import jp.norleren.android.ktodo.fragment.FuncTodoEditFragment;
import jp.norleren.android.ktodo.fragment.FuncTodoListFragment;
import jp.norleren.android.ktodo.fragment.HeaderFragment;
import jp.norleren.android.ktodo.service.KTodoWidgetService;
import jp.norleren.android.ktodo.utils.KEdit;
import jp.norleren.android.ktodo.utils.KEditColor;
import jp.norleren.android.ktodo.utils.KEditWidget;

/**
 * メインアクティビティ
 *
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "mainActivity";

    //メインレイアウト
    private ViewGroup mLayoutRoot = null;
    //メインコンテンツ
    private LinearLayout mLayoutMainContent = null;

    //読み込んだFragment
    private BaseFragment mConfirmFragment = null;
    /**
     * Each screen fragment is created on first use by getNewFragment and kept here for reuse;
     * clearView sets them all back to null.
     */
    private BaseFragment mEditFragment = null;
    private BaseFragment mListFragment = null;
    private BaseFragment mInfoFragment = null;
    private BaseFragment mSettingFragment = null;
    private BaseFragment mOneDayListFragment = null;
    private BaseFragment mNowFragment = null;//選択されたFragment
    private FooterFragment mFooterFragment = null;
    private HeaderFragment mHeaderFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screens live in the fields below and are added again here, so the fragment manager
        // must not restore the old ones (after a rotation they would stay under the new list).
        super.onCreate(null);
        // The order matters: findView needs the layout for the header and footer, and init sets
        // function 1, so replaceFragment(null) opens the list screen.
        try{
            setContentView(R.layout.activity_main);
            //ビューの取得
            findView();
            //イベントの登録
            setListener();

            //初期化
            init();

            //メイン画面の設定
            replaceFragment(null);
        }catch (Exception e) {
            // Any setup failure is logged and shown as a generic error toast; the activity stays
            // open.
            log(TAG, e.toString());
            ToastShow(R.string.str_error);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // The header, footer and background colors are read again on every resume, not only at
            // creation.
            setColor();
        }catch (Exception e) {
            log(TAG, e.toString());
            ToastShow(R.string.str_error);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * View破棄
     */
    public void clearView(){
        try{
            // Fragments are removed while the fields still point to them; after the fields are
            // nulled, a later replaceFragment would create new instances.
            removeFragment();

            if(mLayoutMainContent != null){
                mLayoutMainContent.removeAllViews();
            }
            mLayoutRoot = null;

            mConfirmFragment = null;
            mEditFragment = null;
            mListFragment = null;
            mInfoFragment = null;
            mSettingFragment = null;
            mNowFragment = null;
            mFooterFragment = null;
            mHeaderFragment = null;
            mOneDayListFragment = null;
        }catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // The application context outlives this activity, so it is used for the alarms,
            // preference read and service start below.
            Context context = getApplicationContext();
            clearListener();

            //ビュー破棄
            clearView();

            // The alarm for this batch action is set again every time the activity is destroyed.
            KEdit.setAlarmService(context, "kid.ktodo.ACTION_BATCH_TIME_0");

            //イメージキャッシュの破棄
            try{
                // Image cache cleanup has its own try, so a failure here does not skip the
                // notification alarms that follow.
                ImageManager imgManager = ImageManager.getImageManager();
                if(imgManager != null){
                    imgManager.destroyCache();
                    imgManager.clear();
                    ImageManager.clearInstance();
                }
            }catch (Exception e) {
            }

            try{
                // A stored 1 sets an alarm for each notification action; any other value,
                // including the default 0, cancels every one of them.
                int pref_key_todo_notification = CommonUtility.getPrefernceIntData(context, "pref_key_todo_notification", 0);
                if(pref_key_todo_notification == 1){
                    //通知設定
                    for(int i = 0 ; i < KConsts.ACTION_TODO_NOTIFICATION.length ; i++){
                        KEdit.setAlarmService(context, KConsts.ACTION_TODO_NOTIFICATION[i]);
                    }
                }else{
                    //通知解除
                    for(int i = 0 ; i < KConsts.ACTION_TODO_NOTIFICATION.length ; i++){
                        KEdit.cancelAlarmService(context, KConsts.ACTION_TODO_NOTIFICATION[i]);
                    }
                }
            }catch (Exception e) {
            }
            //キャッシュ削除
            trimCache(context);
            //スタティック変数のクリア
            ApplicationUtils.clear();
            // The widget refresh request is sent only when at least one widget exists.
            if(KEditWidget.checkWidgetExist(context)){
                //画面更新のために画面更新メッセージ
                Intent service_intent = new Intent(context, KTodoWidgetService.class);
                service_intent.setAction("kid.ktodo.ACTION_ALL_UPDATE");
                context.startService(service_intent);
            }
            System.gc();
        }catch (Exception e) {
            log(TAG, e.toString());
            ToastShow(R.string.str_error);
        }
    }

    @Override
    public void findView() {
        super.findView();
        try{
            mLayoutRoot = (ViewGroup)findViewById(R.id.layout_root);
            mLayoutMainContent = (LinearLayout)findViewById(R.id.layout_main_content);
            FragmentManager fm = getSupportFragmentManager();
            // The header and footer are declared in the layout, so they are looked up by id
            // instead of being created here.
            mHeaderFragment = (HeaderFragment)fm.findFragmentById(R.id.header_fragment);
            mFooterFragment = (FooterFragment) fm.findFragmentById(R.id.footer_fragment);
        }catch (Exception e) {
            log(TAG, e.toString());
            ToastShow(R.string.str_error);
        }
    }

    @Override
    public void setListener() {
        super.setListener();
    }

    @Override
    public void clearListener() {
        super.clearListener();
    }

    @Override
    public void init() {
        super.init();
        try{
            // The cast requires the application class to be PrefData; function 1 is the list
            // screen.
            PrefData prefData = (PrefData)getApplication();
            //リスト表示からスタート
            prefData.setFunction(1);
        }catch (Exception e) {
            log(TAG, e.toString());
            ToastShow(R.string.str_error);
        }
    }

    /**
     * Fragmentの設定
     */
    public void replaceFragment(Bundle bundle){
        try{
            //(1)List (2)Confirm (3)Edit (4)Setting (5)Info (6)OneDayList
            PrefData prefData = (PrefData)getApplication();
            // This local keeps the function as read; getFragment may reset an unknown value to 1,
            // and the edit check below uses this copy.
            int function = prefData.getFunction();

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            //今までのFragmentを隠す
            if(mNowFragment != null){
                // Hide and show do not move a fragment through its lifecycle, so onPause and
                // onResume are called directly to stop and refresh the screen.
                ft.hide(mNowFragment);
                mNowFragment.onPause();
            }

            //Fragmentを取得
            mNowFragment = getFragment();
            // A cached fragment is reused; null means this screen has not been created yet in this
            // activity.
            if(mNowFragment != null){
                if(bundle != null){
                    //Fragment生成済みの場合はsetArgumentsを実行してもだめ
                    //onCreateの段階でgetArgumentsしている場合もとれない
                    mNowFragment.setBundleData(bundle);
                }else if(function == 3){
                    //編集画面にはBundleがnullでも渡す
                    mNowFragment.setBundleData(bundle);
                }
                ft.show(mNowFragment);
                mNowFragment.onResume();
            }else{
                //Fragmentを新規作成
                mNowFragment = getNewFragment();
                if(mNowFragment != null){
                    if(bundle != null){
                        mNowFragment.setArguments(bundle);
                    }
                    ft.add(R.id.layout_main_content, mNowFragment);
                }
            }
            // commit only schedules the transaction, so the header and footer colors below are
            // applied before the new fragment is actually shown.
            ft.commit();

            if(mFooterFragment != null){
                mFooterFragment.setColor();
            }
            if(mHeaderFragment != null){
                mHeaderFragment.setColor();
                mHeaderFragment.setViewVisibility();
            }
        }catch (Exception e) {
            ToastShow(R.string.str_error);
        }
    }

    /**
     * 現在のFragmentを取得する。
     * @return
     */
    public BaseFragment getFragment(){
        // Returns only a fragment that already exists, or null. An unknown function is reset to 1
        // and mapped to the list. Example: function 6 before the one-day list was ever opened
        // returns null, which sends replaceFragment to getNewFragment.
        BaseFragment fragment = null;
        //(1)List (2)Confirm (3)Edit (4)Setting (5)Info (6)OneDayList
        PrefData prefData = (PrefData)getApplication();
        int function = prefData.getFunction();
        if(function == 1){
            fragment = mListFragment;
        }else if(function == 3){
            fragment = mEditFragment;
        }else if(function == 2){
            fragment = mConfirmFragment;
        }else if(function == 6){
            fragment = mOneDayListFragment;
        }else if(function == 5){
            fragment = mInfoFragment;
        }else if(function == 4){
            fragment = mSettingFragment;
        }else{
            prefData.setFunction(1);
            fragment = mListFragment;
        }
        return fragment;
    }

    /**
     * 現在のFragmentを取得する。
     * なければ作成する
     * @return
     */
    public BaseFragment getNewFragment(){
        // Uses the same mapping as getFragment, but creates a missing fragment and stores it, so
        // the next getFragment call finds it.
        BaseFragment fragment = null;
        //(1)List (2)Confirm (3)Edit (4)Setting (5)Info (6)OneDayList
        PrefData prefData = (PrefData)getApplication();
        int function = prefData.getFunction();
        if(function == 1){
            if(mListFragment == null){
                mListFragment = new FuncTodoListFragment();
            }
            fragment = mListFragment;
        }else if(function == 3){
            if(mEditFragment == null){
                mEditFragment = new FuncTodoEditFragment();
            }
            fragment = mEditFragment;
        }else if(function == 2){
            if(mConfirmFragment == null){
                mConfirmFragment = new FuncTodoConfirmFragment();
            }
            fragment = mConfirmFragment;
        }else if(function == 6){
            if(mOneDayListFragment == null){
                mOneDayListFragment = new FuncDateTodoFragment();
            }
            fragment = mOneDayListFragment;
        }else if(function == 4){
            if(mSettingFragment == null){
                mSettingFragment = new FuncSettingFragment();
            }
            fragment = mSettingFragment;
        }else if(function == 5){
            if(mInfoFragment == null){
                mInfoFragment = new FuncInfoFragment();
            }
            fragment = mInfoFragment;
        }else{
            prefData.setFunction(1);
            if(mListFragment == null){
                mListFragment = new FuncTodoListFragment();
            }
            fragment = mListFragment;
        }
        return fragment;
    }

    @Override
    public void process(int process,Bundle bundle) {
        //function: (1)List (2)Confirm (3)Edit (4)Setting (5)Info (6)OneDayList
        //process: (1)List (2)Edit (3)Confirm (4)Setting (5)Info (6)OneDayList (10)Return (11)Header (12)Update (13)Menu
        try {
            // Process codes 2 and 3 map to functions 3 and 2, so Edit and Confirm swap numbers
            // between the two schemes.
            PrefData prefData = (PrefData)getApplication();
            int function = prefData.getFunction();
            int preFunction = prefData.getPreFunction();
            // On Return, the list finishes the activity; confirm, one-day list, settings and info
            // go back to the list. Edit goes to confirm only when the previous function is 2.
            // Other functions, such as 7, do nothing. Example: with function 3 and preFunction 2,
            // Return calls process(3), which sets function 2 and shows confirm.
            if(process == 10){
                if(function == 1){
                    finish();
                }else if(function == 2){
                    process(1, bundle);
                }else if(function == 3){
                    if(preFunction == 2){
                        //確認画面から来た場合は確認画面に戻る
                        process(3, bundle);
                    }else{
                        process(1, bundle);
                    }
                }else if(function == 6){
                    process(1, bundle);
                }else if(function == 4){
                    process(1, bundle);
                }else if(function == 5){
                    process(1, bundle);
                }
            }else if(process == 1){
                prefData.setFunction(1);
                replaceFragment(bundle);
            }else if(process == 2){
                prefData.setFunction(3);
                replaceFragment(bundle);
            }else if(process == 6){
                prefData.setFunction(6);
                replaceFragment(bundle);
            }else if(process == 3){
                prefData.setFunction(2);
                replaceFragment(bundle);
            }else if(process == 4){
                prefData.setFunction(4);
                replaceFragment(bundle);
            }else if(process == 5){
                prefData.setFunction(5);
                replaceFragment(bundle);
            }else if(process == 11){
                // The header text is read from the key_header_text entry; with no bundle the
                // header gets null.
                if(mHeaderFragment != null){
                    String str = null;
                    if(bundle != null){
                        str = bundle.getString("key_header_text");
                    }
                    mHeaderFragment.setHeaderText(str);
                }
            }else if(process == 13){
                // Menu and update go to the fragment currently shown; before any screen exists
                // they do nothing.
                if(mNowFragment != null){
                    mNowFragment.menu();
                }
            }else if(process == 12){
                if(mNowFragment != null){
                    mNowFragment.update();
                }
            }

        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError gets its own message instead of the generic error.
            ToastShow(R.string.str_error_outofmemory);
        }catch (Exception e) {
            ToastShow(R.string.str_error);
        }
    }

    @Override
    public boolean keyDownProcess() {
        try{
            // The back key is routed as Return; true reports the key as handled even when process
            // fails.
            process(10, null);
        }catch (Exception e) {
        }
        return true;
    }

    /**
     * Fragmentを削除
     */
    public void removeFragment(){
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // All cached screens are removed in one transaction; the header and footer stay
            // because they belong to the layout.
            if(mConfirmFragment != null){
                ft.remove(mConfirmFragment);
            }
            if(mEditFragment != null){
                ft.remove(mEditFragment);
            }
            if(mListFragment != null){
                ft.remove(mListFragment);
            }
            if(mInfoFragment != null){
                ft.remove(mInfoFragment);
            }
            if(mSettingFragment != null){
                ft.remove(mSettingFragment);
            }
            if(mOneDayListFragment != null){
                ft.remove(mOneDayListFragment);
            }
            ft.commit();
        } catch (Exception e) {
        }
    }

    @Override
    public void setColor() {
        try {
            if(mHeaderFragment != null){
                mHeaderFragment.setColor();
            }
            if(mFooterFragment != null){
                mFooterFragment.setColor();
            }
            if(mLayoutRoot != null){
                // KEditColor supplies a resource id that becomes the root background.
                int colorId = KEditColor.getActivityBackground(getApplicationContext());
                mLayoutRoot.setBackgroundResource(colorId);
            }
        } catch (Exception e) {
        }
    }
}
