/*
 * Holds one date entry read from JSON: a key supplied by the caller, plus anniversary and
 * description strings taken from the object's members of those names. The constructor is private,
 * so instances come only from getInstance or clone. They start with empty strings and are filled
 * by parse or the setters, and copy and clone duplicate all three fields.
 */
package jp.norleren.android.ktodo.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 登録用日付データ設定クラス（年月日単位設定）<br>
 */
public class DayData {
    /** 記念日区分を表すキー */
    public static final String KEY_ANNIVERSARY = "anniversary";

    /** 記述を表すキー */
    public static final String KEY_DESCRIPTION = "description";

    /** キー */
    private String key;

    /** 記念日区分 */
    private String anniversary;

    /** 記述 */
    private String description;

    /**
     * インスタンス取得
     *
     * @return DayData 生成データ
     *
     */
    public static DayData getInstance() {
        return new DayData();
    }

    /**
     * インスタンスリスト取得
     *
     * @return List<DayData> 生成リスト
     *
     */
    public static List<DayData> getInstanceList() {
        return new ArrayList<DayData>();
    }

    /**
     * 生成用コンストラクタ（初期化）
     */
    private DayData() {
        init();
    }

    /**
     * データクリア
     */
    public void init() {
        // Uses empty strings, not null, so a fresh object or one copied from null returns "" from
        // every getter.
        key = "";
        anniversary = "";
        description = "";
    }

    /**
     * 各種メモリの解放
     */
    public void clear() {
        // Sets all three fields to null, unlike init, so the getters return null after clear until
        // init, copy or parse fill them again.
        key = null;
        anniversary = null;
        description = null;
    }

    /**
     * データ設定
     *
     * @param data
     *            データオブジェクト
     *
     */
    public void copy(DayData data) {
        // Resets first, so copy(null) leaves empty strings instead of the previous values.
        init();
        if (data != null) {
            key = data.key;
            anniversary = data.anniversary;
            description = data.description;
        }
    }

    /**
     * データ複製
     *
     * @return 複製データ
     *
     */
    @Override
    public DayData clone() {
        DayData cloneData = new DayData();
        cloneData.copy(this);
        return cloneData;
    }

    /**
     * @return key データ取得
     */
    public String getKey() {
        return key;
    }

    /**
     * @param key
     *            データ設定
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * @return anniversary データ取得
     */
    public String getAnniversary() {
        return anniversary;
    }

    /**
     * @param anniversary
     *            データ設定
     */
    public void setAnniversary(String anniversary) {
        this.anniversary = anniversary;
    }

    /**
     * @return description データ取得
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description
     *            データ設定
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * JSON ⇒ データ設定
     *
     * @param key
     *            キー
     * @param jsonObj
     *            json
     *
     */
    public void parse(String key, JSONObject jsonObj) throws Exception {
        // A null object changes nothing, not even the key. Members missing from the JSON keep
        // their current values: key "0101" with {"anniversary":"1"} sets the key to "0101" and
        // anniversary to "1", and leaves description as it was.
        if (jsonObj != null) {
            try {
                this.key = key;
                if (jsonObj.has(KEY_ANNIVERSARY) == true) { // 記念日区分
                    this.anniversary = jsonObj.getString(KEY_ANNIVERSARY);
                }
                if (jsonObj.has(KEY_DESCRIPTION) == true) { // 記述
                    this.description = jsonObj.getString(KEY_DESCRIPTION);
                }
                return;
            } catch (Exception ex) {
                // エラー
            }
        }
    }
}
