/*
 * Shows a full-screen dialog that pages through a to-do's hand-written memo pages at 80% of the
 * screen width. showDialogFragment removes any dialog already registered under TAG, then builds a
 * new one via newInstance, which packs the to-do id, per-page stroke strings and up to three image
 * byte arrays into the arguments bundle. onCreateDialog reads these back into fields, sizes a
 * KTodoPenView (write flag cleared) and an image view to the stored aspect ratio, and wires the
 * prev, next and close buttons. mPageIndex is the shared cursor: each page change moves it, then
 * setPenView, setImageMemo, setBtnBackground and setPageText redraw from it.
 */
package jp.norleren.android.ktodo.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.norleren.android.common.mng.ImageManager;
import jp.norleren.android.common.utils.ApplicationUtils;
import jp.norleren.android.common.utils.CommonUtility;
import jp.norleren.android.ktodo.R;
import jp.norleren.android.ktodo.utils.KEdit;
import jp.norleren.android.ktodo.utils.KEditColor;
import jp.norleren.android.ktodo.view.KTodoPenView;

public class ScaleHandMemoDialogFragment extends DialogFragment {

	protected static final String TAG = ScaleHandMemoDialogFragment.class.getSimpleName();
	private static final String KEY_DIALOG_INIT_DATA = "dialogInitData";
	private static final String KEY_DIALOG_TODO_ID = "dialogTodoId";
	/**
	 * This key array also fixes the image slots at three, so pages past the third never get image
	 * data from the arguments.
	 */
	private static final String[] KEY_DIALOG_INIT_IMAGE_DATA = {"dialogInitImageData1", "dialogInitImageData2", "dialogInitImageData3"};

	/**
	 * newInstance casts the implementer to Fragment to register it as target fragment, so an
	 * implementer that is not a Fragment throws ClassCastException there.
	 */
	public interface ScalePenViewDialogListener {
	}

	/**
	 * The current page is shared by the page buttons and all four update methods. The buttons keep
	 * it between 0 and mPenViewDatas.length-1.
	 */
	private int mPageIndex = 0;
	/**
	 * -1 means no to-do id, which turns off the image cache lookups in setImageMemo.
	 */
	private int mTodoId = -1;
	private String[] mPenViewDatas = null;
	private byte[][] mImageDatas = new byte[KEY_DIALOG_INIT_IMAGE_DATA.length][];

	//一旦開放処理..
	public static void clearDialogFragment(FragmentManager fragmentManager) {
		try {
			ScaleHandMemoDialogFragment prev = (ScaleHandMemoDialogFragment) fragmentManager.findFragmentByTag(TAG);
	        if(prev != null) {
				// Unbinding sits in its own try, so a missing dialog or root view still lets the
				// removal below go ahead.
				try {
					Dialog dialog = prev.getDialog();
					ViewGroup dialogLayout = (ViewGroup)dialog.findViewById(R.id.layout_dialog_root);
					CommonUtility.unbindDrawables(dialogLayout);
				}
				catch(Exception e) {}
		        FragmentTransaction ft = fragmentManager.beginTransaction();
	            ft.remove(prev);
	            ft.commit();
			}
		} catch (Exception e) {
		}
	}

	public static void showDialogFragment(FragmentManager fragmentManager, ScalePenViewDialogListener targetFragment, int todoId, String[] initData, byte[][] initImageDatas) {
		try {
			ScaleHandMemoDialogFragment prev = (ScaleHandMemoDialogFragment) fragmentManager.findFragmentByTag(TAG);
	        if(prev != null) {
				try {
					Dialog dialog = prev.getDialog();
					ViewGroup dialogLayout = (ViewGroup)dialog.findViewById(R.id.layout_dialog_root);
					CommonUtility.unbindDrawables(dialogLayout);
				}
				catch(Exception e) {}
		        // The old instance is removed before the new one is shown under the same TAG.
		        FragmentTransaction ft = fragmentManager.beginTransaction();
	            ft.remove(prev);
	            ft.commit();
			}
			// newInstance returns null for missing or empty stroke data, in which case nothing is
			// shown.
			ScaleHandMemoDialogFragment newFragment = ScaleHandMemoDialogFragment.newInstance(targetFragment, todoId, initData, initImageDatas);
			if(newFragment != null) {
				newFragment.show(fragmentManager, TAG);
			}
			return;
		} catch (Exception e) {
		}
	}

	public static ScaleHandMemoDialogFragment newInstance(ScalePenViewDialogListener targetFragment, int todoId, String[] initData, byte[][] initImageDatas) {
		// With no page data there is nothing to page through, so no dialog is created.
		if(initData == null || initData.length==0) {
			return null;
		}
		ScaleHandMemoDialogFragment f = new ScaleHandMemoDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_DIALOG_TODO_ID, todoId);
		args.putStringArray(KEY_DIALOG_INIT_DATA, initData);
		// Every slot key is written, with null where the caller gave fewer arrays. For example,
		// two arrays fill slots 0 and 1 and leave slot 2 null; arrays beyond the third are
		// ignored.
		for(int i=0; i<KEY_DIALOG_INIT_IMAGE_DATA.length; i++) {
			byte[] tmpImageData = null;
			if(initImageDatas != null && initImageDatas.length > i) {
				tmpImageData = initImageDatas[i];
			}
			args.putByteArray(KEY_DIALOG_INIT_IMAGE_DATA[i], tmpImageData);
		}
		f.setArguments(args);
		f.setTargetFragment((Fragment)targetFragment, 0);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context ctx = getActivity().getApplicationContext();
		// State is rebuilt from the arguments on every onCreateDialog, so a recreated dialog keeps
		// its data but starts again at the first page.
		mTodoId = getArguments().getInt(KEY_DIALOG_TODO_ID);
		mPenViewDatas = getArguments().getStringArray(KEY_DIALOG_INIT_DATA);
		if(mImageDatas == null) {
			mImageDatas = new byte[KEY_DIALOG_INIT_IMAGE_DATA.length][];
		}
		for(int i=0; i<KEY_DIALOG_INIT_IMAGE_DATA.length; i++) {
			mImageDatas[i] = getArguments().getByteArray(KEY_DIALOG_INIT_IMAGE_DATA[i]);
        }

		mPageIndex = 0;

		Dialog dialog = new Dialog(getActivity());
	    // requestFeature must come before setContentView; Android rejects feature requests once
	    // content is added.
	    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    dialog.setContentView(R.layout.dialog_scale_pen_view);
	    // A transparent window background means only the layout's own background shows.
	    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	    final KTodoPenView penView = (KTodoPenView)dialog.findViewById(R.id.pen_view_dialog_hand_memo);
	    final ImageView imgHandMemo = (ImageView)dialog.findViewById(R.id.img_dialog_hand_memo);
	    final ViewGroup dialogLayout = (ViewGroup)dialog.findViewById(R.id.layout_dialog_root);
	    final ViewGroup btnPrevLayout = (ViewGroup)dialog.findViewById(R.id.layout_dialog_page_prev);
	    final ViewGroup btnNextLayout = (ViewGroup)dialog.findViewById(R.id.layout_dialog_page_next);
		final Button btnClose = (Button)dialog.findViewById(R.id.btn_dialog_close);
		final TextView textPage = (TextView)dialog.findViewById(R.id.text_dialog_page);

		// Resource ids come from KEditColor; btnTestColor is a color resource id, resolved through
		// getColor before use.
		int bkColor = KEditColor.getBlockTextBackgroundColorId(ctx);
		int btnStyle = KEditColor.getBtnBackground(ctx);
		int btnTestColor = KEditColor.getBtnTextColor(ctx);
		if(dialogLayout != null) {
        	dialogLayout.setBackgroundResource(bkColor);
        }
		if(btnClose != null) {
			btnClose.setBackgroundResource(btnStyle);
			btnClose.setTextColor(ctx.getResources().getColor(btnTestColor));
		}

		//基本となるサイズ
		float wBase = getBaseSize();

		if(penView != null) {
			penView.setWriteFlg(false);
			//手書きビュー（ひとまず1ページ目）【初回起動時のデータ設定】
			setPenView(penView, false);
		}

		// The 1x1 default keeps the ratio below defined when there is no pen view.
		int[] wh = {1,1};
		if(penView != null) {
			wh = penView.getDataViewSize();
		}
		if(wh != null) {
			//無駄に範囲外にだされても困る..少なくとも1以上なら。
			for(int i=0; i<wh.length; i++) {
				// A zero dimension becomes 1 so the ratio never divides by zero. For example, a
				// reported {0, 300} becomes {1, 300}.
				if(wh[i] == 0) {
					wh[i] = 1;
				}
			}
		}
		else {
			wh = new int[2];
			wh[0] = 1;
			wh[1] = 1;
		}

		if(penView != null) {
			penView.getLayoutParams().width = (int)(wBase);
			// The height keeps the data's aspect ratio at the base width. With a data size of
			// 400x600 and wBase 864 (80% of a 1080-pixel window), the height is 600/400*864 =
			// 1296.
			penView.getLayoutParams().height = (int) ((float) wh[1]/(float)wh[0] * wBase);
		}
		if(imgHandMemo != null) {
			imgHandMemo.getLayoutParams().width = (int)(wBase);
			imgHandMemo.getLayoutParams().height = (int) ((float) wh[1]/(float)wh[0] * wBase);
		}
		// The initial display runs the same four updates as a page change, so it starts in the
		// same state as a page change would leave it.
		setImageMemo(imgHandMemo);
		setPageText(textPage);
		setBtnBackground(btnPrevLayout, btnNextLayout);

		if(btnPrevLayout != null) {
			//前のページボタン押下
			btnPrevLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if(penView != null) {
							//データが一件もない場合、有り得ないパターン
							if(mPenViewDatas==null || mPenViewDatas.length == 0) {
								return;
							}
							//すでに一番先頭だったら無視
							if(mPageIndex == 0) {
								return;
							}
							mPageIndex = mPageIndex - 1;
							// Keeps the index inside the array after the decrement.
							if(mPenViewDatas.length <= mPageIndex) {
								mPageIndex = mPenViewDatas.length - 1;
							}
							//データ読み込み＋表示更新
							setPenView(penView, true);
							setImageMemo(imgHandMemo);
							setBtnBackground(btnPrevLayout, btnNextLayout);
							setPageText(textPage);
						}
					} catch(Exception e) {
					}
				}
			});
		}
		if(btnNextLayout != null) {
			//次のページボタン押下
			btnNextLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if(penView != null) {
							//データが一件もない場合、有り得ないパターン
							if(mPenViewDatas==null || mPenViewDatas.length==0) {
								return;
							}
							//すでに一番最後だったら無視
							if(mPageIndex >= (mPenViewDatas.length-1)) {
								return;
							}
							mPageIndex = mPageIndex + 1;
							if(mPenViewDatas.length <= mPageIndex) {
								mPageIndex = mPenViewDatas.length - 1;
							}
							//データ読み込み＋表示更新
							setPenView(penView, true);
							setImageMemo(imgHandMemo);
							setBtnBackground(btnPrevLayout, btnNextLayout);
							setPageText(textPage);
						}
					} catch(Exception e) {
					}
				}
			});
		}
		if(btnClose != null) {
			/* キャンセル */
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

	    dialog.setCancelable(true);

		return dialog;
	}

	//ベースサイズ＝横幅のサイズ
	public float getBaseSize() {
		try {
			Context ctx = getActivity().getApplicationContext();
			// If the window size lookup throws, the {0,0} default makes the base size 0.
			int[] windowSize = {0,0};
			try {
				windowSize = ApplicationUtils.getWindowPixcelSize(ctx);
			} catch (Exception e) {
			}

			// For example, a 1080-pixel-wide window gives 864.
			return (float)windowSize[0] * 0.8f;
		} catch( Exception e ) {
		}
		return 0f;
	}

	//手書き設定作業メソッド
	public void setPenView(KTodoPenView penView, boolean invalidateFlg) {
		try {
			if(penView != null) {
				//保持しているデータを設定
				if(mPenViewDatas != null && mPenViewDatas.length > 0) {
					penView.setDrawListStr(mPenViewDatas[mPageIndex], invalidateFlg);
				}
				else {
					penView.setDrawListStr(null, invalidateFlg);
				}
			}
		} catch(Exception e) {}
	}

	//イメージメモ（手書きメモ）設定
	public void setImageMemo(ImageView imgHandMemo) {
		try {
			if(imgHandMemo != null) {
				float wBase = getBaseSize();
				//イメージメモ
				byte[] imageMemoData = null;
				if(mImageDatas != null && mImageDatas.length > mPageIndex) {
					imageMemoData = mImageDatas[mPageIndex];
				}

				Bitmap bm = null;
				// The cache key joins the to-do id and page, so to-do 12, page 1 gives
				// "12_memo_1". A cached bitmap skips decoding entirely.
				if(mTodoId != -1) {
					ImageManager imageManager = ImageManager.getInstance();
					bm = imageManager.controllImage(ImageManager.IMG_MNG_GET,
							mTodoId + "_memo_" + String.valueOf(mPageIndex), null);
				}
				if (bm == null) {
					if(imageMemoData != null && imageMemoData.length > 0) {
						// Decoding uses the base width as its size argument. The bitmap returned
						// by the cache put call is the one that gets displayed.
						bm = KEdit.decodeBitmap(imageMemoData, wBase);
						//画像キャッシュへの登録
						if (bm != null && mTodoId != -1) {
							ImageManager imageManager = ImageManager.getInstance();
							bm = imageManager.controllImage(ImageManager.IMG_MNG_PUT,
									mTodoId + "_memo_" + String.valueOf(mPageIndex), bm);
						}
					}
				}
				imgHandMemo.setImageBitmap(bm);
				// With no bitmap the view is set to GONE instead of taking up empty space.
				if(bm == null) {
					imgHandMemo.setVisibility(View.GONE);
				}
				else {
					imgHandMemo.setVisibility(View.VISIBLE);
				}
			}
		} catch(Exception e) {}
	}

	public void setPageText(TextView textPage) {
		try {
			if(textPage != null) {
				// Shows 0/0 rather than 1/0 when there are no pages.
				if(mPenViewDatas==null || mPenViewDatas.length==0) {
					//データ一件も記載されずにページをかえられた場合0/0を表示(UI統一)
					textPage.setText("0/0");
				}
				else {
					// The display is one-based: index 0 of 3 pages shows "1/3".
					textPage.setText(String.valueOf(mPageIndex+1) + "/" + String.valueOf(mPenViewDatas.length));
				}
			}
		} catch(Exception e) {}
	}

	public void setBtnBackground(ViewGroup btnPrevLayout, ViewGroup btnNextLayout) {
		try {
			Context ctx = getActivity().getApplicationContext();
			int btnStyle = KEditColor.getBtnMaruBackground(ctx);
			int btnStyleWhite = R.color.button_maru_style_white;

			//最初のページに属している場合と最後のページに属している場合すでにそれぞれのボタンが
			//無効となっていること、気付かれるようにする
			if(btnPrevLayout != null) {
				// Prev gets the white style on the first page and next gets it on the last page,
				// so a button that would do nothing looks different. With a single page, both
				// buttons are white.
				if(mPageIndex == 0) {
					btnPrevLayout.setBackgroundResource(btnStyleWhite);
				}
				else {
					btnPrevLayout.setBackgroundResource(btnStyle);
				}
			}
			if(btnNextLayout != null) {
				if((mPenViewDatas.length-1) <= mPageIndex) {
					btnNextLayout.setBackgroundResource(btnStyleWhite);
				}
				else {
					btnNextLayout.setBackgroundResource(btnStyle);
				}
			}
		} catch(Exception e) {}
	}

}
