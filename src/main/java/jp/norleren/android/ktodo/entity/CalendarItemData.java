package jp.norleren.android.ktodo.entity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.norleren.android.ktodo.R;
import jp.norleren.android.ktodo.utils.KEdit;

/**
 * カレンダ表示データ
 *
 */
public class CalendarItemData {
    /**
     * 対象日
     */
    private long date;
    /**
     * 対象日(日)
     */
    private int day;
    /**
     * 対象曜日
     */
    private int dayOfWeek;
    /**
     * 祝日・記念日フラグ
     */
    private boolean holidayFlg;
    /**
     * 本日フラグ
     */
    private boolean todayFlg;
    /**
     * TODO有無フラグ
     */
    private boolean todoExistFlg;
    /**
     * 色ID
     */
    private int colorId;
    /**
     * アイコンイメージID
     */
    private int iconImageId;

    /**
     *
     * コンストラクタ
     *
     */
    protected CalendarItemData() {
        // Starts every instance from the init defaults.
        init();
    }

    /**
     *
     * インスタンスを取得する
     *
     * @return カレンダ表示データ
     *
     */
    public static CalendarItemData getInstance() {
        return new CalendarItemData();
    }

    /**
     *
     * インスタンスリストを取得する
     *
     * @return カレンダ表示データリスト
     *
     */
    public static List<CalendarItemData> getInstanceList() {
        return new ArrayList<CalendarItemData>();
    }

    /**
     *
     * データ初期化
     *
     */
    public void init() {
        // A date of -1 means the date is not set. clear resets to exactly these same values.
        date = -1;
        day = 0;
        dayOfWeek = 0;
        holidayFlg = false;
        todayFlg = false;
        todoExistFlg = false;
        colorId = 0;
        iconImageId = R.drawable.icon_000_1;
    }

    /**
     *
     * データクリア
     *
     */
    public void clear() {
        date = -1;
        day = 0;
        dayOfWeek = 0;
        holidayFlg = false;
        todayFlg = false;
        todoExistFlg = false;
        colorId = 0;
        iconImageId = R.drawable.icon_000_1;
    }

    /**
     * データ設定
     *
     * @param data
     *            データオブジェクト
     *
     */
    public void copy(CalendarItemData data) {
        // Resets first, so copying from null yields the defaults.
        init();
        if (data != null) {
            date = data.date;
            day = data.day;
            dayOfWeek = data.dayOfWeek;
            holidayFlg = data.holidayFlg;
            todayFlg = data.todayFlg;
            todoExistFlg = data.todoExistFlg;
            colorId = data.colorId;
            iconImageId = data.iconImageId;
        }
    }

    /**
     * データ複製
     *
     * @return 複製データ
     *
     */
    @Override
    public CalendarItemData clone() {
        // Built with copy rather than Object.clone, so the class needs no Cloneable and no
        // CloneNotSupportedException can occur.
        CalendarItemData ret = getInstance();
        ret.copy(this);
        return ret;
    }

    /**
     * @return the date
     */
    public long getDate() {
        return date;
    }

    /**
     * @param date
     *            the date to set
     */
    public void setDate(long date) {
        // Derives day, dayOfWeek and todayFlg from the timestamp in the default time zone. For
        // example, a Wednesday the 15th gives day 15 and dayOfWeek 4 (Calendar counts Sunday as
        // 1). todayFlg is set when date lies within todayInfo[0]..todayInfo[1], both ends
        // included.
        long[] todayInfo = KEdit.getDefaultDateNow();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        this.day = cal.get(Calendar.DAY_OF_MONTH);
        this.dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        if ((todayInfo[0] <= date) && (date <= todayInfo[1])) {
            this.todayFlg = true;
        } else {
            this.todayFlg = false;
        }
        this.date = date;
    }

    /**
     * @return the day
     */
    public int getDay() {
        return day;
    }

    /**
     * @param day
     *            the day to set
     */
    public void setDay(int day) {
        // Sets only day; date is not adjusted, so the two can disagree after this call.
        this.day = day;
    }

    /**
     * @return the dayOfWeek
     */
    public int getDayOfWeek() {
        return dayOfWeek;
    }

    /**
     * @param dayOfWeek
     *            the dayOfWeek to set
     */
    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    /**
     * @return the holidayFlg
     */
    public boolean isHolidayFlg() {
        return holidayFlg;
    }

    /**
     * @param holidayFlg
     *            the holidayFlg to set
     */
    public void setHolidayFlg(boolean holidayFlg) {
        this.holidayFlg = holidayFlg;
    }

    /**
     * @return the todoExistFlg
     */
    public boolean isTodoExistFlg() {
        return todoExistFlg;
    }

    /**
     * @param todoExistFlg
     *            the todoExistFlg to set
     */
    public void setTodoExistFlg(boolean todoExistFlg) {
        this.todoExistFlg = todoExistFlg;
    }

    /**
     * @return the todayFlg
     */
    public boolean isTodayFlg() {
        return todayFlg;
    }

    /**
     * @param todayFlg
     *            the todayFlg to set
     */
    public void setTodayFlg(boolean todayFlg) {
        this.todayFlg = todayFlg;
    }

    /**
     * @return the iconImageId
     */
    public int getIconImageId() {
        return iconImageId;
    }

    /**
     * @param iconImageId
     *            the iconImageId to set
     */
    public void setIconImageId(int iconImageId) {
        this.iconImageId = iconImageId;
    }

    /**
     * @return the colorId
     */
    public int getColorId() {
        return colorId;
    }

    /**
     * @param colorId the colorId to set
     */
    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

}
