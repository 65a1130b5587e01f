package jp.norleren.android.ktodo.utils;

import android.content.Context;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import jp.norleren.android.common.utils.CommonUtility;
import jp.norleren.android.ktodo.consts.KConsts;
import jp.norleren.android.ktodo.dao.TodoDao;
import jp.norleren.android.ktodo.entity.db.HandMemoData;
import jp.norleren.android.ktodo.entity.db.ImageMemoData;
import jp.norleren.android.ktodo.entity.db.TodoData;

public class KEditDbTodo {

    /**
     * Shared by every static method here; null before the first getDao call and again after
     * clear().
     */
    private static TodoDao mDao = null;

    public static TodoDao getDao(Context context) {
        if(mDao == null) {
            mDao = TodoDao.getInstance(context);
        }
        return mDao;
    }

    /**
     * Forces the next getDao call to fetch the DAO instance again.
     */
    public static void clear() {
        mDao = null;
    }

    /**
     * 今日のTodoデータを取得する。
     *
     * @param context Context
     * @param onlyNotCheckFlg 未チェックのみの場合、true
     *
     * @return Todoデータリスト
     *
     * @throws Exception
     */
    public static List<TodoData> getTodayData(Context context, boolean onlyNotCheckFlg) throws Exception {

        // Failures are handled per row: if loading one row's memos throws, that row keeps whatever
        // memo lists it already had and the loop moves on to the next row.
        TodoDao dao = KEditDbTodo.getDao(context);
        List<TodoData> dataList = dao.getTodayData(onlyNotCheckFlg);

        // 手書きメモを設定する
        if(dataList == null || dataList.size() == 0) {
            // An empty result is turned into null, so callers must check for null. getMemoData,
            // getAllData and getAfterTomorrowData return a list instead.
            dataList = null;
        } else {
            for(TodoData tmp : dataList) {
                try {

                    List<HandMemoData> handMemos =
                        KEditDbHandMemo.getTodoData(context, tmp.getId());
                    List<ImageMemoData> imageMemos =
                        KEditDbImageMemo.getTodoData(context, tmp.getId());

                    tmp.setHandMemos(handMemos);
                    tmp.setImageMemos(imageMemos);
                } catch(Exception e) {
                    // TODO: handle exception
                }
            }
        }

        return dataList;
    }

    /**
     * 1日単位で取得する。
     *
     * @param context Context
     * @param date    指定日
     *
     * @return Todoデータリスト
     *
     * @throws Exception
     */
    public static List<TodoData> getOneDayData(Context context, long date) throws Exception {

        TodoDao dao = KEditDbTodo.getDao(context);
        List<TodoData> dataList = dao.getOneDayData(date);

        // 手書きメモを設定する
        if(dataList == null || dataList.size() == 0) {
            // Same null-for-empty rule as getTodayData, and the same per-row memo loading.
            dataList = null;
        } else {
            for(TodoData tmp : dataList) {
                try {
                    List<HandMemoData> handMemos =
                        KEditDbHandMemo.getTodoData(context, tmp.getId());
                    List<ImageMemoData> imageMemos =
                        KEditDbImageMemo.getTodoData(context, tmp.getId());
                    tmp.setHandMemos(handMemos);
                    tmp.setImageMemos(imageMemos);
                } catch(Exception e) {
                    // TODO: handle exception
                }
            }
        }

        return dataList;
    }

    /**
     * 1ヶ月単位で取得する。
     *
     * @param context Context
     * @param date    指定日
     *
     * @return Todoデータリスト
     *
     * @throws Exception
     */
    public static List<TodoData> getOneMonthData(Context context, long date) throws Exception {

        TodoDao dao = KEditDbTodo.getDao(context);
        List<TodoData> dataList = dao.getOneMonthData(date);

        // Unlike the single-day readers, this one does not attach hand or image memos to the rows.
        if(dataList == null || dataList.size() == 0) {
            dataList = null;
        }

        return dataList;
    }

    /**
     * Every row from getUpdateData gets its status reset to 0, is moved to its next occurrence by
     * type, and is saved with updateInsertData. The retention purge then runs even when no rows
     * needed updating.
     */
    public static void processBatch(Context context) throws Exception {

        TodoDao dao = getDao(context);
        List<TodoData> updateList = dao.getUpdateData();

        // tmpCal is a scratch calendar reused by every branch, so each step calls setTimeInMillis
        // before reading fields from it.
        long[] todayInfo = KEdit.getDefaultDateNow();      // 今日
        Calendar tmpCal = Calendar.getInstance();
        tmpCal.setTimeInMillis(todayInfo[0]);
        // Type 4 takes index 0 for the date and start and index 1 for the end. Type 5 takes index
        // 2 for the date and start and index 3 for the end.
        long[] nextMonthInfo = KEdit.getNextMonthInfoNow();
        // Read now, before the loop overwrites tmpCal, so the weekday search for type 3 compares
        // against today.
        int nowDayOfWeek = tmpCal.get(Calendar.DAY_OF_WEEK);

        // 更新データがある場合
        if(updateList != null && updateList.size() > 0) {
            for(TodoData data : updateList) {
                if(data != null) {
                    // 状態を0に変更
                    data.setStatus(0);

                    // 種別4の場合
                    if(data.getType() == 4) {
                        data.setDate(nextMonthInfo[0]);
                        // 期間開始時間は、日付のみ変更
                        long dateTimeFrom = data.getPeriodFrom();
                        // Keeps the hour and minute of the old start and takes the day from
                        // nextMonthInfo[0]. For example, an old start at 09:30 becomes 09:30 on
                        // that day. Seconds and milliseconds come from nextMonthInfo[0] because
                        // only HOUR_OF_DAY and MINUTE are set.
                        tmpCal.setTimeInMillis(dateTimeFrom);
                        int hourFrom = tmpCal.get(Calendar.HOUR_OF_DAY);
                        int minuteFrom = tmpCal.get(Calendar.MINUTE);
                        tmpCal.setTimeInMillis(nextMonthInfo[0]);
                        tmpCal.set(Calendar.HOUR_OF_DAY, hourFrom);
                        tmpCal.set(Calendar.MINUTE, minuteFrom);
                        data.setPeriodFrom(tmpCal.getTimeInMillis());

                        // 期間終了時間は、日付のみ変更
                        long dateTimeTo = data.getPeriodTo();
                        tmpCal.setTimeInMillis(dateTimeTo);
                        int hourTo = tmpCal.get(Calendar.HOUR_OF_DAY);
                        int minuteTo = tmpCal.get(Calendar.MINUTE);
                        tmpCal.setTimeInMillis(nextMonthInfo[1]);
                        tmpCal.set(Calendar.HOUR_OF_DAY, hourTo);
                        tmpCal.set(Calendar.MINUTE, minuteTo);
                        data.setPeriodTo(tmpCal.getTimeInMillis());
                    }
                    // 種別5の場合
                    else if(data.getType() == 5) {
                        // Works like type 4 but with the other pair of values: the date and the
                        // start day both come from nextMonthInfo[2], and the end day comes from
                        // nextMonthInfo[3].
                        data.setDate(nextMonthInfo[2]);
                        // 期間開始時間は、日付のみ変更
                        long dateTimeFrom = data.getPeriodFrom();
                        tmpCal.setTimeInMillis(dateTimeFrom);
                        int hourFrom = tmpCal.get(Calendar.HOUR_OF_DAY);
                        int minuteFrom = tmpCal.get(Calendar.MINUTE);
                        tmpCal.setTimeInMillis(nextMonthInfo[2]);
                        tmpCal.set(Calendar.HOUR_OF_DAY, hourFrom);
                        tmpCal.set(Calendar.MINUTE, minuteFrom);
                        data.setPeriodFrom(tmpCal.getTimeInMillis());

                        // 期間終了時間は、日付のみ変更
                        long dateTimeTo = data.getPeriodTo();
                        tmpCal.setTimeInMillis(dateTimeTo);
                        int hourTo = tmpCal.get(Calendar.HOUR_OF_DAY);
                        int minuteTo = tmpCal.get(Calendar.MINUTE);
                        tmpCal.setTimeInMillis(nextMonthInfo[3]);
                        tmpCal.set(Calendar.HOUR_OF_DAY, hourTo);
                        tmpCal.set(Calendar.MINUTE, minuteTo);
                        data.setPeriodTo(tmpCal.getTimeInMillis());
                    }

                    // 種別6は日付を1ヶ月進める
                    if(data.getType() == 6) {

                        tmpCal.setTimeInMillis(data.getDateInfo());
                        int tmpDate = tmpCal.get(Calendar.DATE);

                        // 指定日を翌月にする
                        tmpCal.setTimeInMillis(data.getDate());
                        // 1日にする
                        tmpCal.set(Calendar.DATE, 1);
                        // 1ヶ月加算
                        tmpCal.add(Calendar.MONTH, 1);

                        // Moving to day 1 before adding a month stops Calendar from clamping on
                        // its own. Example: date Jan 20 with dateInfo day 31 gives Jan 1, then Feb
                        // 1. If the count for February is 28, tmpDate 31 is clamped to 28 and the
                        // date becomes Feb 28.
                        int daysInMonth = KEdit.getDayOfMonthCount(tmpCal.getTimeInMillis());

                        if(tmpDate > daysInMonth) {
                            tmpDate = daysInMonth;
                        }

                        // 日を再設定
                        tmpCal.set(Calendar.DATE, tmpDate);
                        data.setDate(tmpCal.getTimeInMillis());

                        // 開始日及び終了日も、増やす
                        tmpCal.setTimeInMillis(data.getPeriodFrom());
                        // The start and end use a plain Calendar.add, which clamps to the last
                        // valid day by itself. For example, Jan 31 plus one month becomes the last
                        // day of February, and the gap is not recovered in later months.
                        tmpCal.add(Calendar.MONTH, 1);
                        data.setPeriodFrom(tmpCal.getTimeInMillis());

                        tmpCal.setTimeInMillis(data.getPeriodTo());
                        tmpCal.add(Calendar.MONTH, 1);
                        data.setPeriodTo(tmpCal.getTimeInMillis());
                    }
                    // 曜日指定の場合
                    else if(data.getType() == 3) {

                        // 登録曜日
                        String dayOfWeek = data.getDayOfWeek();

                        // 日付に加算する日数
                        int addCnt = 0;
                        // weekIdx walks DAY_OF_WEEK_ITEMS in a circle. addCnt counts the entries
                        // passed from today's entry until the first entry listed in dayOfWeek, so
                        // today itself counts when it is listed.
                        int weekIdx = 0;
                        boolean todayFlg = false;
                        boolean addFlg = false;
                        int loopCnt = 0;

                        // Example: today's entry is not listed but the next one is, so the first
                        // pass sets todayFlg and addCnt becomes 1, and the second pass finds a
                        // match and breaks, which moves the date to tomorrow. After 15 passes with
                        // no match, addFlg stays false and the dates are left unchanged.
                        do {
                            // Wraps the index back to the start once it runs past the last entry.
                            if(weekIdx < 0 || weekIdx >= KConsts.DAY_OF_WEEK_ITEMS.length) {
                                weekIdx = 0;
                            }

                            // 現在日付の曜日になった場合
                            if(KConsts.DAY_OF_WEEK_ITEMS[weekIdx] == nowDayOfWeek) {
                                todayFlg = true;
                            }

                            if(todayFlg) {
                                // A match is a substring search for the entry's decimal string
                                // inside the stored weekday string.
                                if(dayOfWeek.indexOf(String.valueOf(KConsts.DAY_OF_WEEK_ITEMS[weekIdx])) >= 0) {
                                    addFlg = true;
                                    break;
                                } else {
                                    addCnt ++;
                                }
                            }

                            loopCnt ++;
                            weekIdx++;

                        } while(loopCnt < 15);

                        // When no weekday matched, this row is still saved below with only its
                        // status reset.
                        if(addFlg) {

                            // 日付の変更が必要な場合
                            tmpCal.setTimeInMillis(todayInfo[0]);
                            if(addCnt > 0) {
                                tmpCal.add(Calendar.DATE, addCnt);
                            }
                            // The result of getDefaultDate for the target day gives the base for
                            // the date and start (index 0) and the base for the end (index 1). The
                            // old hour and minute are then applied to each, as in the monthly
                            // types.
                            long[] dayOfWeekDateInfo =KEdit.getDefaultDate(tmpCal.getTimeInMillis());
                            data.setDate(dayOfWeekDateInfo[0]);

                            // 期間開始時間
                            long dateTimeFrom = data.getPeriodFrom();
                            tmpCal.setTimeInMillis(dateTimeFrom);
                            int hourFrom = tmpCal.get(Calendar.HOUR_OF_DAY);
                            int minuteFrom = tmpCal.get(Calendar.MINUTE);
                            tmpCal.setTimeInMillis(dayOfWeekDateInfo[0]);
                            tmpCal.set(Calendar.HOUR_OF_DAY, hourFrom);
                            tmpCal.set(Calendar.MINUTE, minuteFrom);
                            data.setPeriodFrom(tmpCal.getTimeInMillis());

                            long dateTimeTo = data.getPeriodTo();
                            tmpCal.setTimeInMillis(dateTimeTo);
                            int hourTo = tmpCal.get(Calendar.HOUR_OF_DAY);
                            int minuteTo = tmpCal.get(Calendar.MINUTE);
                            tmpCal.setTimeInMillis(dayOfWeekDateInfo[1]);
                            tmpCal.set(Calendar.HOUR_OF_DAY, hourTo);
                            tmpCal.set(Calendar.MINUTE, minuteTo);
                            data.setPeriodTo(tmpCal.getTimeInMillis());
                        }
                    }

                    // データの更新
                    updateInsertData(context, data);
                }
            }

        }

        // 保持期間の取得
        int retentionNo = CommonUtility.getPrefernceIntData(
            context, "pref_key_todo_retention_period", 1);

        int retentionPeriod = -50;

        if(retentionNo == 1) {
            retentionPeriod = -50;
        } else if(retentionNo == 2) {
            retentionPeriod = -100;
        } else if(retentionNo == 3) {
            retentionPeriod = -200;
        } else if(retentionNo == 4) {
            retentionPeriod = -300;
        }

        dao.deleteFinishData(retentionPeriod);
        KEditDbHandMemo.deleteFinishData(context);
        KEditDbImageMemo.deleteFinishData(context);
    }

    /**
     * Only the first row returned for the id is used. It is cloned before memos are attached, so
     * the DAO's list can be cleared afterwards.
     */
    public static TodoData getData(Context context, int id) throws Exception {

        TodoData ret = null;
        TodoDao dao = KEditDbTodo.getDao(context);
        List<TodoData> dataList = dao.getData(id);

        if(dataList == null || dataList.size() == 0) {
            ret = null;
        } else {
            // 先頭のデータのみ使用する
            Iterator<TodoData> iterator = dataList.iterator();
            if(iterator.hasNext()) {
                TodoData tmp = iterator.next();
                try {

                    // If clone throws, ret stays null and the method returns null even though the
                    // row exists. If only memo loading throws, the clone is returned without those
                    // memos.
                    ret = tmp.clone();

                    List<HandMemoData> handMemos =
                        KEditDbHandMemo.getTodoData(context, tmp.getId());
                    List<ImageMemoData> imageMemos =
                        KEditDbImageMemo.getTodoData(context, tmp.getId());

                    ret.setHandMemos(handMemos);
                    ret.setImageMemos(imageMemos);

                } catch(Exception e) {

                    // TODO: handle exception
                }
            }
            // The DAO's list is emptied after the first row is used.
            dataList.clear();
        }

        return ret;
    }

    /**
     * メモデータを取得する
     *
     *
     * @param context
     * @param onlyNotCheckFlg 未チェックのみの場合は、true
     * @return
     * @throws Exception
     */
    public static List<TodoData> getMemoData(Context context, boolean onlyNotCheckFlg) throws Exception {

        TodoDao dao = KEditDbTodo.getDao(context);
        List<TodoData> list = dao.getMemoData(onlyNotCheckFlg);

        if(list == null) {
            list = TodoData.getInstanceList();
        }

        for(TodoData tmp : list) {
            try {
                List<HandMemoData> handMemos =
                    KEditDbHandMemo.getTodoData(context, tmp.getId());
                List<ImageMemoData> imageMemos =
                    KEditDbImageMemo.getTodoData(context, tmp.getId());

                tmp.setHandMemos(handMemos);
                tmp.setImageMemos(imageMemos);
            } catch(Exception e) {
                // TODO: handle exception
            }
        }

        return list;
    }

    /**
     * 全データを取得する
     *
     * @param context
     *
     * @return データリスト
     *
     * @throws Exception
     */
    public static List<TodoData> getAllData(Context context) throws Exception {

        TodoDao dao = KEditDbTodo.getDao(context);
        List<TodoData> list = dao.getAllData();

        // Same null handling and per-row memo loading as getMemoData.
        if(list == null) {
            list = TodoData.getInstanceList();
        }

        for(TodoData tmp : list) {
            try {
                List<HandMemoData> handMemos =
                    KEditDbHandMemo.getTodoData(context, tmp.getId());
                List<ImageMemoData> imageMemos =
                    KEditDbImageMemo.getTodoData(context, tmp.getId());

                tmp.setHandMemos(handMemos);
                tmp.setImageMemos(imageMemos);
            } catch(Exception e) {
                // TODO: handle exception
            }
        }

        return list;
    }

    /**
     * 明後日以降のデータを取得する
     *
     * @param context
     *
     * @return データリスト
     *
     * @throws Exception
     */
    public static List<TodoData> getAfterTomorrowData(Context context) throws Exception {

        TodoDao dao = KEditDbTodo.getDao(context);
        List<TodoData> list = dao.getAfterTomorrowData();

        // Same null handling and per-row memo loading as getMemoData.
        if(list == null) {
            list = TodoData.getInstanceList();
        }

        for(TodoData tmp : list) {
            try {
                List<HandMemoData> handMemos =
                    KEditDbHandMemo.getTodoData(context, tmp.getId());
                List<ImageMemoData> imageMemos =
                    KEditDbImageMemo.getTodoData(context, tmp.getId());

                tmp.setHandMemos(handMemos);
                tmp.setImageMemos(imageMemos);
            } catch(Exception e) {
                // TODO: handle exception
            }
        }

        return list;
    }

    /**
     * 全てのデータを削除する
     *
     * @param context
     *
     * @throws Exception
     */
    public static void deleteAllData(Context context) throws Exception {

        TodoDao dao = KEditDbTodo.getDao(context);
        dao.deleteAllData();
    }

    /**
     * データを削除する
     *
     * @param context
     * @param id      TodoId
     *
     * @throws Exception
     */
    public static void deleteData(Context context, int id) throws Exception {

        TodoDao dao = KEditDbTodo.getDao(context);
        dao.deleteData(id);

    }

    /**
     * 状態を更新する
     * @param context Context
     * @param id TodoId
     * @param status 状態
     * @return 更新された場合は、true
     *         更新しなかった場合は、false
     * @throws Exception
     */
    public static boolean updateStatus(Context context, int id, int status) throws Exception {

        boolean ret = false;
        // The current status is re-read from the database through getData rather than taken from a
        // caller's object.
        TodoData data = KEditDbTodo.getData(context, id);

        // Returns true only when a row exists and its status actually changes. A missing id or an
        // unchanged status causes no write.
        if(data != null && data.getStatus() != status) {
            data.setStatus(status);
            updateInsertData(context, data);
            ret = true;
        }

        return ret;
    }

    /**
     * データを更新する。存在しない場合は追加する。
     *
     * @param context
     * @param todoData
     */
    public static void updateInsertData(Context context, TodoData todoData) throws Exception {

        TodoDao dao = KEditDbTodo.getDao(context);

        // The incoming id decides between update and insert: getData returning null, for a missing
        // id or when its clone fails, sends the data to insertData.
        int updateTodoId = todoData.getId();

        TodoData bfData = KEditDbTodo.getData(context, updateTodoId);

        // データが存在しない場合は、新規に追加する
        if(bfData == null) {
            insertData(context, todoData);
        } else {
            TodoData afData = TodoData.getInstance();
            afData.copy(todoData);
            afData.setUpdateDate(System.currentTimeMillis());
            dao.updateData(bfData, afData);

            List<HandMemoData> afHandMemoDatas = afData.getHandMemos();
            List<ImageMemoData> afImageMemoDatas = afData.getImageMemos();

            // メモのtodoIdを現在のIDに変更する
            if(afHandMemoDatas != null) {
                for(HandMemoData tmpData : afHandMemoDatas) {
                    tmpData.setTodoId(updateTodoId);
                }
            }

            if(afImageMemoDatas != null) {
                for(ImageMemoData tmpData : afImageMemoDatas) {
                    tmpData.setTodoId(updateTodoId);
                }
            }

            // 手書きデータ及び画像メモデータを保存する
            KEditDbHandMemo.updateInsertDatas(
                context, updateTodoId, afHandMemoDatas);
            // Memo lists may be null here; they are passed to the memo stores unchanged.
            KEditDbImageMemo.updateInsertDatas(
                context, updateTodoId, afImageMemoDatas);
        }
    }

    /**
     * データを新規に追加する。
     *
     * @param context
     * @param todoData
     */
    public static void insertData(Context context, TodoData todoData) throws Exception {

        TodoDao dao = KEditDbTodo.getDao(context);

        // 新しい値
        TodoData afData = TodoData.getInstance();
        afData.copy(todoData);
        // One timestamp is used for both the create time and the update time, so a new row starts
        // with equal values.
        long nowDate = System.currentTimeMillis();
        afData.setCreateDate(nowDate);
        afData.setUpdateDate(nowDate);

        // 新規作成
        dao.dataInsert(afData);

        // 登録した値からTodoIdを特定する
        // 取得に失敗した場合は、処理を中止する。
        List<HandMemoData> tmpHandMemoDatas = todoData.getHandMemos();
        List<ImageMemoData> tmpImageMemoDatas = todoData.getImageMemos();
        boolean handMemoFlg = false;
        if(tmpHandMemoDatas != null && tmpHandMemoDatas.size() > 0) {
            handMemoFlg = true;
        }

        boolean imageMemoFlg = false;
        if(tmpImageMemoDatas != null && tmpImageMemoDatas.size() > 0) {
            imageMemoFlg = true;
        }

        // The new row's id is read back through getLastInsertRow. If nothing comes back, the
        // method returns without saving any memos and without an error.
        List<TodoData> lastInsertDatas = dao.getLastInsertRow();

        if(lastInsertDatas == null || lastInsertDatas.size() == 0) {
            return;
        }

        int todoId = lastInsertDatas.get(0).getId();

        // ハンドメモデータの挿入
        KEditDbHandMemo.deleteTodoData(context, todoId);
        if(handMemoFlg) {
            for(HandMemoData tmpData : tmpHandMemoDatas) {
                tmpData.setTodoId(todoId);
            }
            KEditDbHandMemo.insertDatas(context, tmpHandMemoDatas);
        }

        // 画像データの挿入
        KEditDbImageMemo.deleteTodoData(context, todoId);
        if(imageMemoFlg) {
            for(ImageMemoData tmpData : tmpImageMemoDatas) {
                tmpData.setTodoId(todoId);
            }
            KEditDbImageMemo.insertDatas(context, tmpImageMemoDatas);
        }
    }

}
