/*
 * Pairs a numeric icon choice with an Android drawable resource reference, to be held in icon
 * selection lists. getInstance and getInstanceList create objects and lists, init sets the
 * defaults, and copy and clone duplicate both fields. clear has no effect.
 */
package jp.norleren.android.ktodo.entity;

import java.util.ArrayList;
import java.util.List;

import jp.norleren.android.ktodo.R;

/**
 * 選択アイコンデータ
 *
 */
public class SelectIconData {
    /**
     * アイコンID
     */
    int iconId;
    /**
     * イメージID
     */
    int imageId;

    //=========================================================
    // Constructor
    //=========================================================
    /**
     *
     * コンストラクタ
     *
     */
    protected SelectIconData() {
        // Calls init, so a new object starts at iconId 0 with the icon_000_1 drawable.
        init();
    }

    //=========================================================
    // Constructor
    //=========================================================
    /**
     *
     * インスタンスを取得する
     *
     * @return 選択アイコンデータ
     *
     */
    public static SelectIconData getInstance() {
        return new SelectIconData();
    }

    /**
     *
     * インスタンスリストを取得する
     *
     * @return 選択アイコンデータリスト
     *
     */
    public static List<SelectIconData> getInstanceList() {
        return new ArrayList<SelectIconData>();
    }

    /**
     *
     * データ初期化
     *
     */
    public void init() {
        iconId = 0;
        // imageId holds an R.drawable resource id, not an image, so it is resolved through the app
        // resources when the icon is shown.
        imageId = R.drawable.icon_000_1;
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
    public void copy(SelectIconData data) {
        // Resets to the defaults first, so copy(null) yields iconId 0 and icon_000_1 rather than
        // keeping the old values.
        init();
        if (data != null) {
            iconId = data.iconId;
            imageId = data.imageId;
        }
    }

    /**
     * データ複製
     *
     * @return 複製データ
     *
     */
    @Override
    public SelectIconData clone() {
        // Both fields are ints, so the clone shares no state with the original.
        SelectIconData ret = getInstance();
        ret.copy(this);
        return ret;
    }

    //=========================================================
    // Getter/Setter
    //=========================================================
    /**
     * @return the iconId
     */
    public int getIconId() {
        return iconId;
    }

    /**
     * @param iconId
     *            the iconId to set
     */
    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    /**
     * @return the imageId
     */
    public int getImageId() {
        return imageId;
    }

    /**
     * @param imageId
     *            the imageId to set
     */
    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
