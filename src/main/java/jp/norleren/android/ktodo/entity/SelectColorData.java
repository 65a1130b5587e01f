/*
 * Pairs a numeric colour choice with an Android colour resource reference, to be held in colour
 * selection lists. getInstance and getInstanceList create objects and lists, init sets the
 * defaults, and copy and clone duplicate both fields. clear has no effect.
 */
package jp.norleren.android.ktodo.entity;

import java.util.ArrayList;
import java.util.List;

import jp.norleren.android.ktodo.R;

/**
 * 選択色データ
 *
 */
public class SelectColorData {
    /**
     * 色ID
     */
    int colorId;
    /**
     * 色
     */
    int color;

    //=========================================================
    // Constructor
    //=========================================================
    /**
     *
     * コンストラクタ
     *
     */
    protected SelectColorData() {
        init();
    }

    //=========================================================
    // Constructor
    //=========================================================
    /**
     *
     * インスタンスを取得する
     *
     * @return 選択色データ
     *
     */
    public static SelectColorData getInstance() {
        return new SelectColorData();
    }

    /**
     *
     * インスタンスリストを取得する
     *
     * @return 選択色データリスト
     *
     */
    public static List<SelectColorData> getInstanceList() {
        return new ArrayList<SelectColorData>();
    }

    /**
     *
     * データ初期化
     *
     */
    public void init() {
        colorId = 0;
        // color holds an R.color resource id, not an ARGB value, so it has to be resolved through
        // the app resources before it is drawn.
        color = R.color.todo_color_none;
    }

    /**
     *
     * データクリア
     *
     */
    public void clear() {
    }

    /**
     * データ設定
     *
     * @param data
     *            データオブジェクト
     *
     */
    public void copy(SelectColorData data) {
        init();
        if (data != null) {
            colorId = data.colorId;
            color = data.color;
        }
    }

    /**
     * データ複製
     *
     * @return 複製データ
     *
     */
    @Override
    public SelectColorData clone() {
        // Both fields are ints, so the clone shares no state with the original.
        SelectColorData ret = getInstance();
        ret.copy(this);
        return ret;
    }

    //=========================================================
    // Getter/Setter
    //=========================================================
    /**
     * @return the colorId
     */
    public int getColorId() {
        return colorId;
    }

    /**
     * @param colorId
     *            the colorId to set
     */
    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    /**
     * @return the color
     */
    public int getColor() {
        return color;
    }

    /**
     * @param color
     *            the color to set
     */
    public void setColor(int color) {
        this.color = color;
    }
}
