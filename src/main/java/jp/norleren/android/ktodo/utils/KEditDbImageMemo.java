package jp.norleren.android.ktodo.utils;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

import jp.norleren.android.ktodo.dao.ImageMemoDao;
import jp.norleren.android.ktodo.entity.db.ImageMemoData;

/**
 * DBAccess(画像メモテーブル)
 * 
 */
public class KEditDbImageMemo {

    /**
     * Shared by every method through getDao; it is null until the first call and again after
     * clear().
     */
    private static ImageMemoDao mDao = null;
    /**
     * @return mDao
     */
    public static ImageMemoDao getDao(final Context context) {
        if (mDao == null) {
            // The context of the first call after a reset is the one handed to the DAO; contexts
            // passed later are not used until clear() empties the field.
            mDao = ImageMemoDao.getInstance(context);
        }
        return mDao;
    }

    /**
     * mDaoをクリアする
     */
    public static void clear() {
        mDao = null;
    }

    /**
     * データ取得
     * @param context コンテキスト
     * @param id id
     * @return データ
     * @throws Exception 共通例外
     */
    public static ImageMemoData getData(final Context context, final int id) throws Exception {

        ImageMemoData ret = null;

        ImageMemoDao dao = getDao(context);

        // Only the first row the DAO returns is used; a null or empty list makes the result null.
        List<ImageMemoData> list = dao.getData(id);

        if ((list == null) || (list.size() == 0)) {
            ret = null;
        } else {
            Iterator<ImageMemoData> iterator = list.iterator();
            while (iterator.hasNext()) {
                final ImageMemoData tmp = iterator.next();
                ret = tmp.clone();
                break;
            }
            // The DAO's list is emptied after the first row is cloned, so the caller gets the
            // clone and never an element of that list.
            list.clear();
        }

        return ret;
    }

    /**
     * 全データ取得
     * @param context コンテキスト
     * @return 全データ
     * @throws Exception 共通例外
     */
    public static List<ImageMemoData> getAllData(final Context context) throws Exception {

        ImageMemoDao dao = getDao(context);
        List<ImageMemoData> list = dao.getAllData();

        if (list == null) {
            // A null result from the DAO is replaced by ImageMemoData.getInstanceList(), so this
            // method never returns null.
            list = ImageMemoData.getInstanceList();
        }

        return list;
    }

    /**
     * TODOデータから詳細データ取得
     * @param context コンテキスト
     * @param todoId TODOデータのId
     * @return 詳細データ
     * @throws Exception 共通例外
     */
    public static List<ImageMemoData> getTodoData(final Context context, final int todoId) throws Exception {

        ImageMemoDao dao = getDao(context);
        List<ImageMemoData> list = dao.getTodoData(todoId);

        if (list == null) {
            list = ImageMemoData.getInstanceList();
        }

        return list;
    }

    /**
     * 全データ削除
     * @param context コンテキスト
     * @throws Exception 共通例外
     */
    public static void deleteAllData(final Context context) throws Exception {

        ImageMemoDao dao = getDao(context);
        dao.deleteAllData();
    }
    /**
     * データ削除
     * @param context コンテキスト
     * @param id id
     * @throws Exception 共通例外
     */
    public static void deleteData(final Context context, final int id) throws Exception {

        ImageMemoDao dao = getDao(context);
        dao.deleteData(id);
    }
    /**
     * TODOデータ削除
     * @param context コンテキスト
     * @param todoId ToDoデータId
     * @throws Exception 共通例外
     */
    public static void deleteTodoData(final Context context, final int todoId) throws Exception {

        ImageMemoDao dao = getDao(context);
        dao.deleteTodoData(todoId);
    }

    /**
     * 終了したTODOデータ削除
     * @param context コンテキスト
     * @throws Exception 共通例外
     */
    public static void deleteFinishData(final Context context) throws Exception {

        ImageMemoDao dao = getDao(context);
        // Calls the DAO's deleteTodoData with no argument; which rows count as finished is decided
        // inside the DAO.
        dao.deleteTodoData();
    }

    /**
     * データ更新/登録
     * @param context コンテキスト
     * @param data データ
     * @throws Exception 共通例外
     */
    public static void updateInsertData(final Context context, final ImageMemoData data) throws Exception {

        final ImageMemoDao dao = getDao(context);

        // Whether to insert or update depends only on a row with data's id already existing; an
        // insert sets both dates, an update refreshes only the update date and passes the stored
        // row along with the new values.
        final ImageMemoData bfData = getData(context, data.getId());

        if (bfData == null) {
            // bfData=nullの場合は登録
            insertData(context, data);
        } else {
            final ImageMemoData afData = ImageMemoData.getInstance();
            afData.copy(data);
            afData.setUpdateDate(System.currentTimeMillis());
            dao.updateData(bfData, afData);
        }
    }

    /**
     * データ登録
     * @param context コンテキスト
     * @param data データ
     * @throws Exception 共通例外
     */
    public static void insertData(final Context context, final ImageMemoData data) throws Exception {

        // DAO取得
        final ImageMemoDao dao = getDao(context);

        // The fields are copied into a fresh instance, so the caller's object keeps its own dates.
        final ImageMemoData afData = ImageMemoData.getInstance();
        afData.copy(data);

        final long nowDate = System.currentTimeMillis();
        afData.setCreateDate(nowDate);
        afData.setUpdateDate(nowDate);

        dao.dataInsert(afData);
    }

    /**
     * データ群を登録する
     * 
     * @param context コンテキスト
     * @param data データ群
     * @throws Exception 共通例外
     */
    public static void insertDatas(final Context context, final List<ImageMemoData> data) throws Exception {
        // パラメータ.データ群が0以外
        if ((data != null) && (data.size() != 0)) {
            final ImageMemoDao dao = getDao(context);

            for (int i = 0; i < data.size(); i++) {
                // The page index is overwritten with the list position, so a three-element list is
                // stored as pages 0, 1 and 2 whatever indexes it carried; the time is read again
                // for each row.
                final ImageMemoData tmpData = data.get(i);
                // これも必要か？
                final ImageMemoData afData = tmpData.clone();
                final long nowDate = System.currentTimeMillis();
                afData.setPageIndex(i);
                afData.setCreateDate(nowDate);
                afData.setUpdateDate(nowDate);
                // DB登録
                dao.dataInsert(afData);
            }
        }
    }

    /**
     * データ複数更新/登録
     * @param context コンテキスト
     * @param todoId ToDoId
     * @param afData データ
     * @throws Exception 共通例外
     */
    public static void updateInsertDatas(final Context context, final int todoId,
                                             final List<ImageMemoData> afData)
                                             throws Exception {
        // 日時の取得
        final long nowDate = System.currentTimeMillis();

        // nowDate is read once above, so every row written in this call shares the same date.
        final ImageMemoDao dao = getDao(context);
        ImageMemoData updateData = null;

        // DBデータ取得
        final List<ImageMemoData> bfData = dao.getTodoData(todoId);

        // 変更前のデータが要素を持つか
        boolean bfFlg = false;
        // A null list and an empty list are handled alike, here for the stored rows and below for
        // the new ones; when both sides are empty none of the branches runs.
        if ((bfData != null) && (bfData.size() > 0)) {
            bfFlg = true;
        }

        // 変更後のデータが要素を持つか
        boolean afFlg = false;
        if ((afData != null) && (afData.size() > 0)) {
            afFlg = true;
        }

        // 変更前のデータが要素を持っていて、変更後のデータが要素を持っていない場合はtodoIdにマッチするデータを削除する
        if (bfFlg && !afFlg) {
            deleteTodoData(context, todoId);
        } else if (!bfFlg && afFlg) {
            // 変更前のデータが要素を持っていなくて、変更後のデータが要素を持っていて場合はデータを全部登録する
            for (ImageMemoData tmpData : afData) {
                tmpData.setTodoId(todoId);
            }
            insertDatas(context, afData);
        } else if (bfFlg && afFlg) {
            // 変更前と、変更後のデータが要素を持っている場合
            // 個数を取得する
            final int maxSize = Math.max(bfData.size(), afData.size());
            // for文で比較
            for (int i = 0; i < maxSize; i++) {
                // Rows are paired by index in the order the DAO returns them; with 3 stored and 2
                // new, i=0 and 1 update and i=2 deletes the stored row, while with 2 stored and 4
                // new, i=0 and 1 update and i=2 and 3 insert.
                if ((bfData.size() > i) && (afData.size() > i)) {
                    // 両方とも要素を持っている場合は問題なく更新
                    // クローンを生成
                    updateData = bfData.get(i).clone();

                    byte[] updateImageMemoData = afData.get(i).getImageMemo();
                    if (updateImageMemoData == null) {
                        // A null image becomes a zero-length array, so a paired row is never
                        // written with a null image; paired rows are rewritten even when the image
                        // is unchanged.
                        updateImageMemoData = new byte[0];
                    }

                    // データ内容を更新
                    updateData.setImageMemo(updateImageMemoData);
                    updateData.setPageIndex(i);
                    updateData.setUpdateDate(nowDate);
                    // The DAO receives the stored row and its modified clone.
                    dao.updateData(bfData.get(i), updateData);
                } else if ((bfData.size() <= i) && (afData.size() > i)) {
                    // 変更前のデータがなくて、変更後のデータがある場合は単純に登録する
                    updateData = afData.get(i).clone();
                    updateData.setTodoId(todoId);
                    updateData.setPageIndex(i);
                    updateData.setCreateDate(nowDate);
                    updateData.setUpdateDate(nowDate);
                    dao.dataInsert(updateData);
                } else if ((bfData.size() > i) && (afData.size() <= i)) {
                    // 変更前のデータがあって、変更後のデータがない場合は単純に削除する
                    dao.deleteData(bfData.get(i).getId());
                }
            }
        }
    }

}
