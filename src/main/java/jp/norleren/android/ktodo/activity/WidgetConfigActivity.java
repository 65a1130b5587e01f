/*
 * Configures one app widget. It reads the widget id from the launching intent and finishes at once
 * when the id is missing. Otherwise it shows a single FuncWidgetConfigFragment with that id in its
 * arguments. It sets the shared PrefData function to 7, shows over the lock screen, and handles
 * only Return, which finishes, and header text updates sent by the fragment. On destroy it removes
 * the fragment, releases the root layout's references and clears caches and static state.
 */
package jp.norleren.android.ktodo.activity;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import jp.norleren.android.common.activity.BaseActivity;
import jp.norleren.android.common.fragment.BaseFragment;
import jp.norleren.android.common.utils.ApplicationUtils;
import jp.norleren.android.common.utils.CommonUtility;
import jp.norleren.android.ktodo.R;
import jp.norleren.android.ktodo.entity.PrefData;
import jp.norleren.android.ktodo.fragment.FuncWidgetConfigFragment;
import jp.norleren.android.ktodo.fragment.HeaderFragment;
import jp.norleren.android.ktodo.utils.KEditColor;

/**
 * ウィジットアクティビティ
 *
 */
public class WidgetConfigActivity extends BaseActivity {
    //メインレイアウト
    private ViewGroup mLayoutRoot = null;
    //メインコンテンツ
    private LinearLayout mLayoutMainContent = null;

    //読み込んだFragment
    private HeaderFragment mHeaderFragment = null;
    /**
     * Created once by getNewFragment and reused by replaceFragment; onDestroy removes it and drops
     * the reference.
     */
    private BaseFragment mWidgetConfigFragment = null;

    //パラメータ
    int mWidgetId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The config fragment is kept in mWidgetConfigFragment and added again below, so the
        // fragment manager must not restore the old one (after a rotation both would show).
        super.onCreate(null);
        // The layout is set outside the try, so it is in place even when the id check below
        // finishes the activity.
        setContentView(R.layout.activity_widget_config);
        try {
            //ロック画面上に表示する
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            Intent intent = getIntent();
            if(intent != null){
                // INVALID_APPWIDGET_ID is 0, the field's initial value, so a missing intent or
                // missing extra both count as invalid.
                mWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);
            }
            if(mWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID){
                // finish only schedules closing; onDestroy later runs with null fields, and
                // removeFragment commits an empty transaction.
                finish();
            }else{
                //ビューの取得
                findView();
                //イベントの登録
                setListener();
                //初期化
                init();

                // The widget id reaches the fragment in a bundle, either as its arguments or
                // through setBundleData.
                Bundle bundle = new Bundle();
                bundle.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
                //メイン画面の設定
                replaceFragment(bundle);
            }
        } catch (Exception e) {
            ToastShow(R.string.str_error);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            setColor();
        } catch (Exception e) {
            ToastShow(R.string.str_error);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // The fragment is removed before its field is set to null, while the reference is
            // still available.
            removeFragment();
            clearListener();
            CommonUtility.unbindDrawables(mLayoutRoot);
            mLayoutRoot = null;
            mLayoutMainContent = null;

            mHeaderFragment = null;
            mWidgetConfigFragment = null;

            Context context = getApplicationContext();
            //キャッシュ削除
            trimCache(context);
            //スタティック変数のクリア
            ApplicationUtils.clear();
            System.gc();
        } catch (Exception e) {
            ToastShow(R.string.str_error);
        }
    }

    @Override
    public void findView() {
        try {
            mHeaderFragment = (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.header_fragment);
            mLayoutMainContent = (LinearLayout)findViewById(R.id.layout_main_content);
            mLayoutRoot = (ViewGroup)findViewById(R.id.layout_root);
        } catch (Exception e) {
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
            PrefData prefData = (PrefData)getApplication();
            //ウィジット設定画面に
            prefData.setFunction(7);
        } catch (Exception e){
            ToastShow(R.string.str_error);
        }
    }

    @Override
    public void setColor() {
        // Unlike MainActivity, this also recolors the content fragment.
        super.setColor();
        try {
            if(mHeaderFragment != null){
                mHeaderFragment.setColor();
            }
            if(mWidgetConfigFragment != null){
                mWidgetConfigFragment.setColor();
            }
            if(mLayoutRoot != null){
                int colorId = KEditColor.getActivityBackground(getApplicationContext());
                mLayoutRoot.setBackgroundResource(colorId);
            }
        } catch (Exception e){
            ToastShow(R.string.str_error);
        }
    }

    @Override
    public void process(int process,Bundle data) {
        //(10)Return (11)Header
        if(process == 10){
            // Return closes the configuration screen; codes other than 10 and 11 are ignored.
            finish();
        }else if(process == 11){
            if(data != null){
                String str = data.getString("key_header_text");
                mHeaderFragment.setHeaderText(str);
            }else{
                // With no bundle the header text is set to null.
                mHeaderFragment.setHeaderText(null);
            }
        }
    }

    @Override
    public boolean keyDownProcess() {
        // The back key finishes directly instead of going through process(10).
        finish();
        return true;
    }


    /**
     *
     * @return
     */
    public BaseFragment getNewFragment(){
        // Lazily creates the single config fragment; later calls return the same instance.
        if(mWidgetConfigFragment == null){
            mWidgetConfigFragment = new FuncWidgetConfigFragment();
        }
        return mWidgetConfigFragment;
    }

    /**
     * Fragmentの設定
     */
    public void replaceFragment(Bundle bundle){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        //Fragmentを取得
        BaseFragment fragment = mWidgetConfigFragment;
        if(mHeaderFragment != null){
            mHeaderFragment.setColor();
            mHeaderFragment.setViewVisibility();
        }
        if(fragment == null){
            //Fragmentを新規作成
            fragment = getNewFragment();
            if(fragment != null){
                // The first time, the widget id travels as arguments, and the fragment is added
                // and shown in the same transaction.
                if(bundle != null){
                    fragment.setArguments(bundle);
                }
                ft.add(R.id.layout_main_content, fragment);//コンテナを置き換える
                ft.show(fragment);
            }
        }else if(fragment != null){
            //Fragmentが作成されている場合はshowする
            ft.show(fragment);
            // A fragment that is already added cannot take new arguments, so the bundle, even
            // null, goes through setBundleData, and onResume is called directly because show does
            // not resume it.
            fragment.setBundleData(bundle);
            fragment.onResume();
        }
        ft.commit();
    }

    /**
     * Fragmentを削除
     */
    public void removeFragment(){
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Only the config fragment is removed; the header belongs to the layout.
            if(mWidgetConfigFragment != null){
                ft.remove(mWidgetConfigFragment);
            }
            ft.commit();
        } catch (Exception e) {
        }
    }


}
