/*
 * Runs a daily anniversary quiz screen: three candidate anniversaries are shown, the user taps
 * one, and the tap is checked against the anniversary key for the stored quiz day. onResume
 * applies colours, starts QuizTask, whose background step calls getListData and whose main-thread
 * step hands the result to setListData and updateUI, and starts a 500 ms timer that flips the
 * character image between two drawables. Quiz state lives in preferences, shared by these methods:
 * the quiz day, its comma-joined keys, the day last answered, and a "count,day" record of correct
 * answers for the month. findView must run before setListener, because the click handlers are
 * attached to the views it finds and read the tags it sets.
 */
package jp.norleren.android.ktodo.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.norleren.android.common.activity.BaseActivity;
import jp.norleren.android.common.fragment.BaseFragment;
import jp.norleren.android.common.utils.CommonUtility;
import jp.norleren.android.ktodo.R;
import jp.norleren.android.ktodo.entity.DayData;
import jp.norleren.android.ktodo.entity.DayInfoData;
import jp.norleren.android.ktodo.utils.KEdit;
import jp.norleren.android.ktodo.utils.KEditColor;

public class FuncTodoQuizFragment extends BaseFragment{
	public static final String TAG = "FuncTodoQuizFragment";


	/**
	 * Answer types passed to updateUI; CORRECT and NOT_CORRECT pick the matching character images,
	 * and NONE lets updateUI choose from the stored answer day.
	 */
	public static final int ANSWER_TYPE_NONE = 0;
	public static final int ANSWER_TYPE_CORRECT = 1;
	public static final int ANSWER_TYPE_NOT_CORRECT = 2;
	public static final int ANSWER_TYPE_DONE = 3;


	//=============================================
	//アイコンアニメーションタイマー
	private Timer mImageIconTimer = null;
	/**
	 * Position in mQuizCharaIds shown by updateIconImage; it wraps back to 0 at the array length,
	 * so two ids alternate 0, 1, 0.
	 */
	private int mImageIconIndex = 0;//画像INDEX
	private ViewGroup mLayoutRoot = null;
	/**
	 * Running loader; startQuizTask reads its processing flag so a task still working is not
	 * replaced.
	 */
	private QuizTask mQuizTask = null;

	//=============================================

	int[] mQuizCharaIds = new int[]{
			R.drawable.quiz_chra_none_0,//出題
			R.drawable.quiz_chra_none_1,//出題
	};
	/**
	 * Receives the drawable picked from mQuizCharaIds on each timer tick; updateUI swaps the ids
	 * in that array to change which pair is shown.
	 */
	private ImageView mImgQuizChara = null;

	/**
	 * The three id arrays line up by index: slot i in each describes the same question, and i is
	 * also the tag on the tappable layout.
	 */
	int[] mTextQuestionsId = new int[]{
			R.id.text_quiz_question_1,
			R.id.text_quiz_question_2,
			R.id.text_quiz_question_3,
	};
	int[] mBtnQuestionsId = new int[]{
			R.id.layout_btn_quiz_question_1,
			R.id.layout_btn_quiz_question_2,
			R.id.layout_btn_quiz_question_3,
	};
	int[] mLayoutQuestionsId = new int[]{
			R.id.layout_quiz_question_1,
			R.id.layout_quiz_question_2,
			R.id.layout_quiz_question_3,
	};
	private TextView mTextTargetDate = null;
	private TextView mTextAnswer = null;
	private TextView mTextDescription = null;
	private ViewGroup mLayoutQuizQuestion = null;
	private ViewGroup mLayoutQuizAnswer = null;


	/**
	 * Sized from the id arrays in findView; clearView nulls the slots but keeps the arrays, so a
	 * later findView refills them.
	 */
	private TextView[] mTextQuestions = null;
	private ViewGroup[] mLayoutQuizQuestions = null;
	private ViewGroup[] mLayoutBtnQuizQuestions = null;

	private ViewGroup mLayoutQuizAccuracyRateOfTheMonth = null;
	private TextView mTextQuizAccuracyRateOfTheMonth = null;
	private TextView mTextDescriptionQuizAccuracyRateOfTheMonth = null;


	/**
	 * Copy of the task's result, in the same order as mTextQuestions; the click handler indexes it
	 * with a layout's tag.
	 */
	private List<DayData> mQuizList = null;
	/**
	 * Parsed once from a raw resource by getDayInfoData and then reused.
	 */
	private DayInfoData mDayInfoData = null;

	/**
	 * Loaded on the first animated answer reveal; onPause drops it so the next reveal loads it
	 * again.
	 */
	private Animation mMoveAnimation = null;

	@Override
	public void setBundleData(Bundle bundle) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views are looked up first, then listeners are attached to them, so the order of
		// these calls matters.
		View view = inflater.inflate(R.layout.func_todo_quiz, container,false);
		//画面項目の取得
		findView(view);
		//リスナーのセット
		setListener();
		//初期化処理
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
		// Colours first, then the task that loads the list and draws the UI, then the timer that
		// cycles the character image.
		try{
			//色をセットする
			setColor();
			startQuizTask();
			startIconImageTimer();
		}catch(Exception e){
			log("Err", "onResume:" + e.toString());
			ToastShow(R.string.str_error);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try{
			// Stopping the timer ends the posts to the handler while paused; cancelling the task
			// leads its onCancelled to empty the fragment's list.
			mMoveAnimation = null;
			stopIconImageTimer();
			stopQuizTask();
		}catch(Exception e){

		}
	}
	/**
	 * Unbinds drawables under the root and drops view references so the inflated views can be
	 * released; the arrays stay allocated with null slots.
	 */
	public void clearView(){
		try{
			CommonUtility.unbindDrawables(mLayoutRoot);
			mLayoutRoot = null;
			mImgQuizChara = null;

			mTextTargetDate = null;
			mLayoutQuizAccuracyRateOfTheMonth = null;
			mTextQuizAccuracyRateOfTheMonth = null;
			mTextDescriptionQuizAccuracyRateOfTheMonth = null;
			if(mTextQuestions != null){
				for(int i = 0; i < mTextQuestions.length; i++){
					mTextQuestions[i] = null;
				}
			}
			if(mLayoutQuizQuestions != null){
				for(int i = 0; i < mLayoutQuizQuestions.length; i++){
					mLayoutQuizQuestions[i] = null;
				}
			}
			if(mLayoutBtnQuizQuestions != null){
				for(int i = 0; i < mLayoutBtnQuizQuestions.length; i++){
					mLayoutBtnQuizQuestions[i] = null;
				}
			}
			mTextAnswer = null;
			mTextDescription = null;
			mLayoutQuizQuestion = null;
			mLayoutQuizAnswer = null;
		}catch(Exception e){
		}
	}
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		try{
			// Listeners are cleared before clearView because clearListener walks
			// mLayoutQuizQuestions, whose slots clearView sets to null.
			clearListener();
			clearView();
			mQuizTask = null;
			//=============================================
			if(mQuizList != null){
				mQuizList.clear();
			}
			mQuizList = null;
			//=============================================

		}catch(Exception e){
			log("Err", "onDestroyView:" + e.toString());
			ToastShow(R.string.str_error);
		}
	}
	@Override
	public void onDestroy() {
		// Repeats the listener and view cleanup in the same order as onDestroyView, before the
		// superclass call.
		try{
			//リスナーのクリア
			clearListener();
			clearView();
			mQuizTask = null;

		}catch(Exception e){
			log("Err", "onDestroy:" + e.toString());
			ToastShow(R.string.str_error);
		}
		super.onDestroy();
	}

	/**************************************************************************
	 * 画面アイテムの取得
	 * @param view
	 **************************************************************************/
	@Override
	public void findView(View view) {
		super.findView(view);
		try{
			mLayoutRoot = (ViewGroup)view.findViewById(R.id.layout_root);
			mImgQuizChara = (ImageView) view.findViewById(R.id.img_quiz_chara);
			mTextTargetDate = (TextView) view.findViewById(R.id.text_quiz_target_date);
			// The arrays are allocated only when null, so a second inflation reuses the ones
			// already kept by the fragment.
			if(mTextQuestions == null){
				mTextQuestions = new TextView[mTextQuestionsId.length];
			}
			if(mLayoutBtnQuizQuestions == null){
				mLayoutBtnQuizQuestions = new ViewGroup[mBtnQuestionsId.length];
			}
			if(mLayoutQuizQuestions == null){
				mLayoutQuizQuestions = new ViewGroup[mLayoutQuestionsId.length];
			}
			for(int i = 0; i < mTextQuestionsId.length; i++){
				mTextQuestions[i] = (TextView) view.findViewById(mTextQuestionsId[i]);
			}
			for(int i = 0; i < mBtnQuestionsId.length; i++){
				mLayoutBtnQuizQuestions[i] = (ViewGroup) view.findViewById(mBtnQuestionsId[i]);
			}
			for(int i = 0; i < mLayoutQuestionsId.length; i++){
				mLayoutQuizQuestions[i] = (ViewGroup) view.findViewById(mLayoutQuestionsId[i]);
				if(mLayoutQuizQuestions[i] != null){
					// The tag is the slot index; tapping the second layout gives tag 1, and the
					// handler then answers with mQuizList.get(1).
					mLayoutQuizQuestions[i].setTag(Integer.valueOf(i));
				}
			}
			mTextAnswer = (TextView) view.findViewById(R.id.text_quiz_answer);
			mTextDescription = (TextView) view.findViewById(R.id.text_quiz_description);

			mLayoutQuizQuestion = (ViewGroup) view.findViewById(R.id.layout_quiz_question);
			mLayoutQuizAnswer = (ViewGroup) view.findViewById(R.id.layout_quiz_answer);

			mLayoutQuizAccuracyRateOfTheMonth = (ViewGroup) view.findViewById(R.id.layout_quiz_accuracy_rate_of_the_month);
			mTextQuizAccuracyRateOfTheMonth = (TextView) view.findViewById(R.id.text_quiz_accuracy_rate_of_the_month);
			mTextDescriptionQuizAccuracyRateOfTheMonth = (TextView) view.findViewById(R.id.text_quiz_description_accuracy_rate_of_the_month);

		}catch(Exception e){
			log("Err", "findView:" + e.toString());
			ToastShow(R.string.str_error);
		}
	}

	/**************************************************************************
	 * リスナーのセット
	 **************************************************************************/
	@Override
	public void setListener(){
		super.setListener();
		try{
			if(mLayoutQuizQuestions != null){
				for(int i=0;i < mLayoutQuizQuestions.length;i++){
					if(mLayoutQuizQuestions[i] != null){
						// A tap is handled only when the tag is a valid index into mQuizList and a
						// quiz day is stored. The tapped item's key is compared with the key
						// DayInfoData gives for that day; if either key is null the type stays
						// NONE, but the day is still marked answered.
						mLayoutQuizQuestions[i].setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try{
									Integer tagVal = (Integer)v.getTag();
									if(tagVal != null){
										int quizIdx = tagVal.intValue();
										if(mQuizList != null && mQuizList.size() > quizIdx){
											Context context = getActivity().getApplicationContext();
											long quizDay = CommonUtility.getPrefernceLongData(context,"pref_key_quiz_day", 0);
											if(quizDay > 0){
												//記念日のKEYを取得する
												String askedKey = mQuizList.get(quizIdx).getKey();
												DayInfoData tmpDayInfoData = getDayInfoData();
												String targetKey = tmpDayInfoData.getKey(quizDay);
												int answerType = ANSWER_TYPE_NONE;
												if(targetKey != null && askedKey != null){
													if(targetKey.equals(askedKey)){
														// The count is raised before updateUI so that the
														// rate shown right after the tap already includes
														// this answer.
														answerType = ANSWER_TYPE_CORRECT;
														//正解したので、的中率にに+1する
														//月の日数との比較で的中率とする
														addAccuracyRate();
													}else{
														answerType = ANSWER_TYPE_NOT_CORRECT;
													}
												}
												// Storing the quiz day as the answer day makes
												// quizDay equal quizAnswer, which switches updateUI
												// to the answer panel.
												CommonUtility.setPrefernceLongData(context, "pref_key_quiz_answer", quizDay);
												//UI反映
												updateUI(answerType,true);
											}
										}
									}
								}catch(Exception e){

								}
							}
						});
					}
				}
			}
		}catch(Exception e){
			log("Err", "setListener:" + e.toString());
			ToastShow(R.string.str_error);
		}
	}

	/**************************************************************************
	 * リスナーのクリア
	 **************************************************************************/
	@Override
	public void clearListener() {
		super.clearListener();
		try{
			if(mLayoutQuizQuestions != null){
				for(int i=0;i < mLayoutQuizQuestions.length;i++){
					if(mLayoutQuizQuestions[i] != null){
						mLayoutQuizQuestions[i].setOnClickListener(null);
					}
				}
			}
		}catch(Exception e){
			log("Err", "clearListener:" + e.toString());
			ToastShow(R.string.str_error);
		}
	}
	/**************************************************************************
	 * 初期化処理
	 **************************************************************************/
	@Override
	public void init(){
		super.init();
	}
	/**************************************************************************
	 * 色の設定
	 **************************************************************************/
	@Override
	public void setColor() {
		try{
			try{
				// The colour helper returns a resource id that is set as the background of every
				// circle button found.
				BaseActivity activity =  (BaseActivity)getActivity();
				Context context = activity.getApplicationContext();
				context.getResources();
				//backgroundカラー
				int colorId;
				colorId =  KEditColor.getBtnMaruBackground(context);
				//丸ボタンの背景色を変更する
				if(mLayoutBtnQuizQuestions != null){
					for(int i = 0;i < mLayoutBtnQuizQuestions.length;i++){
						if(mLayoutBtnQuizQuestions[i] != null){
							mLayoutBtnQuizQuestions[i].setBackgroundResource(colorId);
						}
					}
				}
			}catch(Exception e){

				log("Err", "setColor:" + e.toString());
			}
		}catch(Throwable e){
			throw e;
		}
	}

	/**************************************************************************
	 * 画面項目の更新
	 **************************************************************************/
	@Override
	public void update() {
	}

	/**
	 * Parses the raw day resource only on the first call; later calls return the cached object. It
	 * is reached from the task's background thread and from the main thread. Any exception is
	 * swallowed and the current field, possibly null, is returned.
	 */
	public DayInfoData getDayInfoData(){
		try{

			Context context = getActivity().getApplicationContext();
			if(mDayInfoData == null){
				//=============================================
				//記念日情報の取得
				//=============================================
				mDayInfoData = DayInfoData.getInstance();
				String dayInfoStr = KEdit.getRawData(context,R.raw.day);
				mDayInfoData.parse(dayInfoStr);
			}
		}catch(Exception e){
		}
		return mDayInfoData;
	}

	/**
	 * Builds today's three questions. When the stored quiz day equals today and exactly three keys
	 * are stored, the list is rebuilt from those keys, so the questions stay the same across
	 * restarts. Otherwise a new list is drawn for today's month and day, and its keys and the day
	 * are saved. Returns null if anything throws.
	 */
	public List<DayData> getListData(){
		List<DayData> list = null;
		try{
			Context context = getActivity().getApplicationContext();
			DayInfoData tmpDayInfoData = getDayInfoData();
			//=============================================
			//クイズ設定
			//=============================================
			long quizDay = CommonUtility.getPrefernceLongData(context,"pref_key_quiz_day", 0);
			String quizKeysStr = CommonUtility.getPrefernceStringData(context,"pref_key_quiz_keys", "");
			String[] quizKeys = null;
			if(quizKeysStr != null && quizKeysStr.length() > 0){
				// A stored "k1,k2,k3" splits into three keys; an empty string leaves quizKeys
				// null, which leads to a new list.
				quizKeys = quizKeysStr.split(",");
			}
			// Element 0 is used as today's time in millis and is compared with the stored quiz day
			// by exact equality.
			long nowDateInfo[] = KEdit.getDefaultDateNow();
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(nowDateInfo[0]);

			boolean nowDataFlg = false;
			if(nowDateInfo[0] == quizDay){
				if((quizKeys != null && quizKeys.length == 3)){
					list = tmpDayInfoData.getTodayQuizData(quizKeys);
				}else{
					nowDataFlg = true;
				}
			}else{
				nowDataFlg = true;
				// A new day clears the answered day, so updateUI shows the question panel again.
				CommonUtility.setPrefernceLongData(context, "pref_key_quiz_answer", 0);
			}
			if(nowDataFlg){
				CommonUtility.setPrefernceLongData(context, "pref_key_quiz_day", nowDateInfo[0]);
				// Calendar.MONTH is zero-based, so March 5 is passed as (3, 5).
				list = tmpDayInfoData.getTodayQuizData(calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH));
				//KEYを保存する
				StringBuffer keySb = new StringBuffer();
				if(list != null){
					for(int i = 0;i < list.size();i++){
						if(i > 0){
							keySb.append(",");
						}
						keySb.append(list.get(i).getKey());
					}
				}
				CommonUtility.setPrefernceStringData(context, "pref_key_quiz_keys", keySb.toString());
			}
		}catch(Exception e){
		}
        return list;
	}
	/**************************************************************************
	 * 画面のUI更新
	 **************************************************************************/
	private void updateUI(int answerType,boolean moveFlg){

		try{
			Context context = getActivity().getApplicationContext();
			//=============================================
			//クイズ日
			//=============================================
			long targetDay = CommonUtility.getPrefernceLongData(context,"pref_key_quiz_day", 0);
			if(mTextTargetDate != null){
				mTextTargetDate.setText(KEdit.changeDateTimeFormatDateAndDayOfWeek(context, targetDay));
			}
			//キャラクター表示IDの設定
			if(mQuizCharaIds == null){
				mQuizCharaIds = new int[2];
			}
			// An explicit answer type from a tap wins; with NONE, the "done" images are used when
			// the stored answer day matches the quiz day, otherwise the "none" images.
			if(answerType == ANSWER_TYPE_CORRECT){
				mQuizCharaIds[0] = R.drawable.quiz_chra_correct_0;
				mQuizCharaIds[1] = R.drawable.quiz_chra_correct_1;
			}else if(answerType == ANSWER_TYPE_NOT_CORRECT){
				mQuizCharaIds[0] = R.drawable.quiz_chra_not_correct_0;
				mQuizCharaIds[1] = R.drawable.quiz_chra_not_correct_1;
			}else{
				long quizAnswer = CommonUtility.getPrefernceLongData(context,"pref_key_quiz_answer", 0);
				if(quizAnswer > 0 && quizAnswer == targetDay){
					mQuizCharaIds[0] = R.drawable.quiz_chra_done_0;
					mQuizCharaIds[1] = R.drawable.quiz_chra_done_1;
				}else{
					mQuizCharaIds[0] = R.drawable.quiz_chra_none_0;
					mQuizCharaIds[1] = R.drawable.quiz_chra_none_1;
				}
			}
			DayInfoData tmpDayInfoData = getDayInfoData();
			//=============================================
			//クイズ設定
			//=============================================
			long quizDay = CommonUtility.getPrefernceLongData(context,"pref_key_quiz_day", 0);
			//回答したもの
			long quizAnswer = CommonUtility.getPrefernceLongData(context,"pref_key_quiz_answer", 0);

			// With no list loaded, the answer panel is shown with the empty-text string and the
			// questions are hidden.
			if(mQuizList == null){
				if(mTextAnswer != null){
					mTextAnswer.setText(R.string.str_empty);
				}
				if(mTextDescription != null){
					mTextDescription.setText("");
				}
				if(mLayoutQuizQuestion != null){
					mLayoutQuizQuestion.setVisibility(View.GONE);
				}
				if(mLayoutQuizAnswer != null){
					mLayoutQuizAnswer.setVisibility(View.VISIBLE);
				}

			}

			// Questions are shown while today's quiz is unanswered, meaning no quiz day or an
			// answer day that differs. The loop stops at the shorter of the list and the three
			// text views; slots beyond a short list keep their old text.
			if(quizDay <= 0 || quizDay != quizAnswer){
				//UI表示用にデータをセットする
				for(int i=0; i < mQuizList.size() && mTextQuestions.length > i;i++){
					DayData tmpData = mQuizList.get(i);
					if(mTextQuestions[i] != null){
						mTextQuestions[i].setText(tmpData.getAnniversary());
					}
				}
				if(mLayoutQuizQuestion != null){
					mLayoutQuizQuestion.setVisibility(View.VISIBLE);
				}
				if(mLayoutQuizAnswer != null){
					mLayoutQuizAnswer.setVisibility(View.GONE);
				}
			}else{
				// The answer shown comes from the quiz day's month and day, not from the tapped
				// item, so it is the same whether the tap was right or wrong.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(quizDay);

				DayData answerData = tmpDayInfoData.getQuizData(calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH));
				if(answerData == null){
					if(mTextAnswer != null){
						mTextAnswer.setText(R.string.str_empty);
					}
					if(mTextDescription != null){
						mTextDescription.setText("");
					}
					if(mLayoutQuizQuestion != null){
						mLayoutQuizQuestion.setVisibility(View.GONE);
					}
					if(mLayoutQuizAnswer != null){
						mLayoutQuizAnswer.setVisibility(View.VISIBLE);
					}
				}else{
					if(mTextAnswer != null){
						mTextAnswer.setText(answerData.getAnniversary());
					}
					if(mTextDescription != null){
						mTextDescription.setText(answerData.getDescription());
					}
					if(mLayoutQuizQuestion != null){
						mLayoutQuizQuestion.setVisibility(View.GONE);
					}
					if(mLayoutQuizAnswer != null){
						// Only the tap path animates; reopening the screen after answering shows
						// the panel without movement.
						if(moveFlg){
							if(mMoveAnimation == null){
								mMoveAnimation = AnimationUtils.loadAnimation(context, R.anim.move_anime_2);
							}
							mLayoutQuizAnswer.startAnimation(mMoveAnimation);
						}
						mLayoutQuizAnswer.setVisibility(View.VISIBLE);
					}
				}

			}
			//=============================================
			//クイズ的中率
			//=============================================
			String strAccuracyRate = getAccuracyRate();
			if(strAccuracyRate == null){
				strAccuracyRate = "";
			}
			if(mTextQuizAccuracyRateOfTheMonth != null){
				mTextQuizAccuracyRateOfTheMonth.setText(strAccuracyRate);
			}
			boolean allCorrectFlg = false;//全問正解かどうか
			if(mTextDescriptionQuizAccuracyRateOfTheMonth != null){
				// Equal halves such as "30/30" count as all correct for the month.
				String[] tmpStrs = strAccuracyRate.split("/");
				if(tmpStrs != null && tmpStrs.length == 2 && tmpStrs[0] != null && tmpStrs[1] != null){
					if(tmpStrs[0].equals(tmpStrs[1])){
						allCorrectFlg = true;
					}
				}
				String strDescription = "";
				if(allCorrectFlg){
					strDescription = "congratulations!\n今月は全問正解だよ!すごい☆。\n来月もがんばって！";
				}else{
					// On the last day of the month, once today is answered without a full score, a
					// "not all correct" message replaces the default prompt.
					if(checkEndOfMonthQuizDay()){
						if(quizDay > 0  && quizDay == quizAnswer){
							strDescription = "今月は、全問正解には、ならなかったね。。。\n来月は全問正解を目指してね!";
						}
					}
				}
				if(strDescription == null || strDescription.length() == 0){
					strDescription = "今月の調子はどうかな？？";
				}
				mTextDescriptionQuizAccuracyRateOfTheMonth.setText(strDescription);
			}
		}catch(Exception e){
			ToastShow(ts(R.string.str_error) + ":updateUI->" + e.toString());
		}
	}
	/**************************************************************************
	 * ListデータをCopyする
	 **************************************************************************/
	private void setListData(List<DayData> list){
		try{

			if(mQuizList == null){
				mQuizList = DayData.getInstanceList();
			}
			mQuizList.clear();
			if(list != null){
				for(int i=0;i< list.size();i++){
					mQuizList.add(list.get(i));
				}
			}
		}catch(Exception e){
			ToastShow(ts(R.string.str_error) + ":setListData->" + e.toString());
			log("Err", "setListData:" + e.toString());
		}
	}
	/***********************************************************
	 * 画面再描画
	 ***********************************************************/
	public void quizInvalidate(){
	}
	/***********************************************************
	 * クイズタスクの停止
	 ***********************************************************/
	private void stopQuizTask() throws Exception{
		// Cancels with interruption and drops the reference; an exception is logged and then
		// rethrown to the caller.
		try{
			//タスクのキャンセル
			if (mQuizTask != null && !mQuizTask.isCancelled()){
				mQuizTask.cancel(true);
			}
			mQuizTask = null;
		}catch(Exception e){
			log("Err","stopQuizTask:" + e.toString());
			throw e;
		}
	}
	/***********************************************************
	 * クイズタスクの開始
	 ***********************************************************/
	private void startQuizTask() throws Exception{
		// A new task starts only when none exists or the previous one is not processing; the flag
		// is true from onPreExecute until onPostExecute or onCancelled.
		try{
			if (mQuizTask == null||
				mQuizTask.getProcessFlg() == false){

				stopQuizTask();
				mQuizTask = new QuizTask(this);
				mQuizTask.execute();

			}
		}catch(Exception e){
			log("Err","startQuizTask:" + e.toString());
			ToastShow(R.string.str_error);
			throw e;
		}
	}


	/***********************************************************
	 * アイコン用再描画(画像表示)
	 ***********************************************************/
	public void updateIconImage() {
		// Runs from the handler post made by the timer; it advances the index and wraps it, so
		// with two ids the image alternates on each 500 ms tick.
		try {
			if (mHandler != null) {

				//画像の表示
				mImageIconIndex++;
				if (mImageIconIndex < 0 || mImageIconIndex >= mQuizCharaIds.length ) {
					mImageIconIndex = 0;
				}
				if(mQuizCharaIds != null && mImgQuizChara != null){
					mImgQuizChara.setImageResource(mQuizCharaIds[mImageIconIndex]);
				}
			}
		} catch (Exception e) {
		}
	}
	/***********************************************************
	 * アイコン用画像表示をするタイマーのセット
	 ***********************************************************/
	public void startIconImageTimer() {
		try {

			//タイマーの設定(次)
			if (mImageIconTimer == null) {
				//タイマーの作成
				mImageIconTimer = new Timer(true);
				//タイマーのスケジュールセット
				mImageIconTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						try {
							if (mHandler != null) {
								//画面再描画(画像表示)
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										//画像の再描画
										updateIconImage();
									}
								});
							}
						} catch (OutOfMemoryError e) {
						} catch (Exception e) {
						}
					}
				}, 0, 500);
			}
		} catch (Exception e) {
			ToastShow(ts(R.string.str_error) + ":startIconImageTimer:" + e.toString());
		}
	}
	/***********************************************************
	 * アイコン表示をするタイマーのクリア
	 ***********************************************************/
	public void stopIconImageTimer() {
		try {
			//タイマーのクリア
			if (mImageIconTimer != null) {
				// A cancelled Timer cannot be scheduled again, so the field is cleared and
				// startIconImageTimer builds a new one.
				mImageIconTimer.cancel();
				mImageIconTimer.purge();
				mImageIconTimer = null;
			}
		} catch (Exception e) {
			ToastShow(ts(R.string.str_error) + ":stopIconImageTimer:" + e.toString());
		}
	}
	/**************************************************************************
	 * クイズスレッドクラス
	 **************************************************************************/
	private class QuizTask extends AsyncTask<String, Void, Integer>{
		/**
		 * Result codes; PROCESS_NG makes onPostExecute show an error toast before it still applies
		 * the list.
		 */
		private static final int PROCESS_OK = 1;
		private static final int PROCESS_NG = 0;

		private List<DayData> mTaskDataList = null;
		//=============================================
		// Fragmentクラス
		//=============================================
		private WeakReference<FuncTodoQuizFragment> mParent;
		String errorStr = null;
		//=============================================
		// 処理中フラグ
		//=============================================
		private boolean mProcessFlg = false;

		public QuizTask(FuncTodoQuizFragment parent) {
			mParent = new WeakReference<FuncTodoQuizFragment>(parent);
			errorStr = null;
		}
		/**
		 * バックグランド処理前
		 */
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			mTaskDataList = null;
			// Set before the background step so that startQuizTask will not restart a task that is
			// loading.
			mProcessFlg = true;
			FuncTodoQuizFragment fragment = null;
			try{
				if(mParent != null){
					fragment = mParent.get();
				}
				if(fragment != null){
					fragment.quizInvalidate();
				}
			}catch(Exception e){

			}
		}

		/**
		 * バックグランド処理
		 *
		 */

		@Override
		protected Integer doInBackground(String... params) {
			// Calls getListData off the main thread, since it reads and writes preferences and may
			// parse the raw resource; the list is kept for onPostExecute.
			Integer iRet = Integer.valueOf(PROCESS_OK);
			FuncTodoQuizFragment fragment = null;
			try{
				if(mParent != null){
					fragment = mParent.get();
				}
				if(fragment == null){
					Integer.valueOf(PROCESS_NG);
				}else{
					mTaskDataList = fragment.getListData();
				}
			}catch(Exception e){
				iRet = Integer.valueOf(PROCESS_NG);
				errorStr = e.toString();
			}
			return iRet;
		}

		/**
		 * バックグランド処理終了時
		 */
		@Override
		protected void onPostExecute(Integer result){
			super.onPostExecute(result);
			try{

				if(result.intValue() == PROCESS_NG){
					StringBuffer sb = new StringBuffer();
					sb.append(ts(R.string.str_error));
					sb.append(":processNG");
					if(errorStr != null){
						sb.append("->");
						sb.append(errorStr);
					}
					ToastShow(sb.toString());
				}
				FuncTodoQuizFragment fragment = null;
				if(mParent != null){
					fragment = mParent.get();
				}
				if(fragment == null){
					ToastShow(R.string.str_error);
					return;
				}
				// setListData copies the elements, so the clearList call in finally empties only
				// the task's list, not mQuizList.
				fragment.setListData(mTaskDataList);
				fragment.updateUI(ANSWER_TYPE_NONE,false);
			}catch(Exception e){
			}finally{
				// Runs on every path, so the flag is reset and the fragment reference released
				// even when the fragment is gone.
				clearList();
				mProcessFlg = false;
				mParent = null;
			}
		}

		/**
		 * キャンセル時
		 */
		@Override
		protected void onCancelled(){
			// A cancelled load leaves the fragment with an empty list rather than stale questions.
			try{
				mProcessFlg = false;
				FuncTodoQuizFragment fragment = null;
				if(mParent != null){
					fragment = mParent.get();
				}
				if(fragment == null){
					ToastShow(R.string.str_error);
					return;
				}
				fragment.setListData(null);
			}catch(Exception e){

			}finally{
				mProcessFlg = false;
				clearList();
				mParent = null;
			}
		}

		/**
		 * Empties and drops the task's list once its contents have been copied to the fragment.
		 */
		private void clearList(){
			if(mTaskDataList != null){
				for(DayData data : mTaskDataList){
					data = null;
				}
				mTaskDataList.clear();
			}
			mTaskDataList = null;

		}
		/**
		 * Read by startQuizTask to decide whether a new task may start.
		 */
		public boolean getProcessFlg(){
			return mProcessFlg;
		}
	}

	/*************************************************
	 * 正解の場合に1UPする
	 *************************************************/
	public void addAccuracyRate(){
		// The record is stored as "count,dayMillis". If the recorded day is in the same year and
		// month as the quiz day, the count goes up by one; a missing, malformed or older record
		// restarts it at 1. For example, "4,<March day>" answered on a March quiz day becomes
		// "5,<quiz day>", and on an April quiz day it becomes "1,<quiz day>".
		try{
			StringBuffer sb = new StringBuffer();
			Context context = getActivity().getApplicationContext();
			long quizDay = CommonUtility.getPrefernceLongData(context,"pref_key_quiz_day", 0);
			if(quizDay > 0){
				String prefAccuracyRate = CommonUtility.getPrefernceStringData(context,"pref_key_accuracy_rate_of_the_month", "");
				String[] tmpStrs = null;
				if(prefAccuracyRate != null && prefAccuracyRate.length() > 0){
					tmpStrs =  prefAccuracyRate.split(",");
				}
				int accuracyCnt = 1;
				if(tmpStrs != null && tmpStrs.length == 2){
					try{
						accuracyCnt = Integer.parseInt(tmpStrs[0]);
						long tmpDay = Long.parseLong(tmpStrs[1]);
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(quizDay);
						int nowYear = calendar.get(Calendar.YEAR);
						int nowMonth = calendar.get(Calendar.MONTH);

						calendar.setTimeInMillis(tmpDay);
						int tmpYear = calendar.get(Calendar.YEAR);
						int tmpMonth = calendar.get(Calendar.MONTH);
						if(nowYear == tmpYear && nowMonth == tmpMonth){
							accuracyCnt++;
						}else{
							accuracyCnt = 1;
						}
					}catch(Exception e){
						accuracyCnt = 1;
					}
				}
				sb.append(accuracyCnt);
				sb.append(",");
				sb.append(quizDay);
				CommonUtility.setPrefernceStringData(context,"pref_key_accuracy_rate_of_the_month",sb.toString());
			}
		}catch(Exception e){
			//例外は無視する
		}
	}
	/*************************************************
	 * 的中率の文字列を取得する
	 *************************************************/
	public String getAccuracyRate(){
		// Returns "count/days in month" for the quiz day's month, using today when no quiz day is
		// stored. A record from another month or one that fails to parse gives a count of 0, so a
		// new month reads like "0/30". Returns "" if anything throws.
		String returnStr = "";
		try{
			StringBuffer sb = new StringBuffer();
			Context context = getActivity().getApplicationContext();
			long quizDay = CommonUtility.getPrefernceLongData(context,"pref_key_quiz_day", 0);
			if(quizDay <= 0){
				long nowDateInfo[] = KEdit.getDefaultDateNow();
				quizDay = nowDateInfo[0];
			}
			String prefAccuracyRate = CommonUtility.getPrefernceStringData(context,"pref_key_accuracy_rate_of_the_month", "");
			String[] tmpStrs = null;
			if(prefAccuracyRate != null && prefAccuracyRate.length() > 0){
				tmpStrs =  prefAccuracyRate.split(",");
			}
			//=============================================
			//対象月の日数カウント
			//=============================================
			int cntDayCount = KEdit.getDayOfMonthCount(quizDay);
			int accuracyCnt = 0;
			if(tmpStrs != null && tmpStrs.length == 2){
				try{
					accuracyCnt = Integer.parseInt(tmpStrs[0]);
					long tmpDay = Long.parseLong(tmpStrs[1]);
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(quizDay);
					int nowYear = calendar.get(Calendar.YEAR);
					int nowMonth = calendar.get(Calendar.MONTH);

					calendar.setTimeInMillis(tmpDay);
					int tmpYear = calendar.get(Calendar.YEAR);
					int tmpMonth = calendar.get(Calendar.MONTH);
					if(nowYear != tmpYear || nowMonth != tmpMonth){
						accuracyCnt = 0;
					}
				}catch(Exception e){
					accuracyCnt = 0;
				}
			}
			sb.append(accuracyCnt);
			sb.append("/");
			sb.append(cntDayCount);
			returnStr = sb.toString();
		}catch(Exception e){

		}
		return returnStr;
	}
	/*************************************************
	 * 問題日が月末の日かどうかをチェックする
	 *************************************************/
	public boolean checkEndOfMonthQuizDay(){
		// Adds one day to the quiz day and reports true when the month changes: January 31 becomes
		// February, so it is the last day, while January 30 stays in January. Falls back to today
		// when no quiz day is stored, and returns false if anything throws.
		boolean checkFlg = false;
		try{
			Context context = getActivity().getApplicationContext();
			long quizDay = CommonUtility.getPrefernceLongData(context,"pref_key_quiz_day", 0);
			if(quizDay <= 0){
				long nowDateInfo[] = KEdit.getDefaultDateNow();
				quizDay = nowDateInfo[0];
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(quizDay);
			int month = calendar.get(Calendar.MONTH);
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			int nextDayMonth = calendar.get(Calendar.MONTH);
			if(month != nextDayMonth){
				checkFlg = true;
			}

		}catch(Exception e){

		}
		return checkFlg;
	}

}
