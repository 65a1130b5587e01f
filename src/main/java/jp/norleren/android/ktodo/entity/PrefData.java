package jp.norleren.android.ktodo.entity;

import android.app.Application;

/**
 * プリファレンスデータ
 */
public class PrefData extends Application {
    /**
     * Both values live only in memory for the life of the process and restart at 1 in onCreate.
     */
    private int function = 1;
    private int preFunction = 1;


    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        clear();
    }

    /**
     *
     * データ初期化
     *
     */
    public void init() {
        function = 1;
        preFunction = 1;
    }

    /**
     *
     * データクリア
     *
     */
    public void clear() {
    }

    /**
     * @return the function
     */
    public int getFunction() {
        return function;
    }

    /**
     * @param function the function to set
     */
    public void setFunction(int function) {
        // Order matters: the old value moves first. For example, with function 1, setFunction(3)
        // gives preFunction 1 and function 3; calling setFunction(3) again makes both 3.
        this.preFunction = this.function;   // 前の値を設定
        this.function = function;           // 現在の値を設定
    }

    /**
     * @return the preFunction
     */
    public int getPreFunction() {
        return preFunction;
    }

    /**
     * @param preFunction the preFunction to set
     */
    public void setPreFunction(int preFunction) {
        this.preFunction = preFunction;
    }
}
