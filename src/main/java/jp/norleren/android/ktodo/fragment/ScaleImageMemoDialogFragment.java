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

import jp.norleren.android.common.mng.ImageManager;
import jp.norleren.android.common.utils.ApplicationUtils;
import jp.norleren.android.common.utils.CommonUtility;
import jp.norleren.android.ktodo.R;
import jp.norleren.android.ktodo.utils.KEdit;
import jp.norleren.android.ktodo.utils.KEditColor;

public class ScaleImageMemoDialogFragment extends DialogFragment {
    /**STATIC Property*/
    protected final static String TAG = ScaleImageMemoDialogFragment.class.getSimpleName();
    /**
     * Argument keys written by newInstance and read back in onCreateDialog, so both sides must use
     * the same strings.
     */
    private final static String KEY_DIALOG_TODO_ID  = "dialogTodoId";
    private final static String KEY_DIALOG_INIT_DATA  = "dialogInitData";

    /**Global Property*/
    private int mTodoId = -1;
	private byte[] mImageMemoData = null;

	/**
	 * Callback Interface
	 */
	public interface ScaleImageMemoDialogListener {
	}

	/**
	 * Dialog インスタンスクリア
	 * @param fragmentManager
	 */
	public static void clearDialogFragment(FragmentManager fragmentManager) {
		try {
			ScaleImageMemoDialogFragment prev = (ScaleImageMemoDialogFragment)
					fragmentManager.findFragmentByTag(TAG);
			if (prev != null) {
				// Unbinding sits in its own try so that a failure here, such as the old fragment
				// having no dialog, does not skip the removal below.
				try {
					//Drawableのクリア
					ViewGroup rootViewGroup =
							(ViewGroup) prev.getDialog().findViewById(R.id.layout_dialog_root);
					CommonUtility.unbindDrawables(rootViewGroup);
				} catch (Exception e) {}
				//fragment の開放
				if (prev != null) {
					FragmentTransaction ft = fragmentManager.beginTransaction();;
					ft.remove(prev);
					ft.commit();
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Dialog表示
	 * @param fragmentManager
	 * @param targetFragment
	 * @param todoId
	 * @param initDatas
	 */
	public static void showDialogFragment(FragmentManager fragmentManager,
			ScaleImageMemoDialogListener targetFragment, int todoId, byte[] initDatas) {
		try {
			ScaleImageMemoDialogFragment prev = (ScaleImageMemoDialogFragment)
					fragmentManager.findFragmentByTag(TAG);
			if (prev != null) {
				try {
					//Drawableのクリア
					ViewGroup rootViewGroup =
							(ViewGroup) prev.getDialog().findViewById(R.id.layout_dialog_root);
					CommonUtility.unbindDrawables(rootViewGroup);
				} catch (Exception e) {}
				//fragment の開放
				FragmentTransaction ft = fragmentManager.beginTransaction();;
				ft.remove(prev);
				ft.commit();
			}
			ScaleImageMemoDialogFragment fragment =
					ScaleImageMemoDialogFragment.newInstance(targetFragment,
					todoId, initDatas);
			if (fragment != null) {
				fragment.show(fragmentManager, TAG);
			}
		} catch (Exception e) {}
	}

	/**
	 * new instanceを作成
	 * @param targetFragment
	 * @param todoId
	 * @param initData
	 */
	public static ScaleImageMemoDialogFragment newInstance(
			ScaleImageMemoDialogListener targetFragment, int todoId, byte[] initData) {
		ScaleImageMemoDialogFragment fragment = null;
		// A fragment is built only for an id other than -1 and at least one byte of data;
		// otherwise null is returned and the caller must check for it.
		if (todoId != -1 && initData != null && initData.length != 0) {
			fragment = new ScaleImageMemoDialogFragment();
			Bundle args = new Bundle();
			args.putInt(KEY_DIALOG_TODO_ID, todoId);
			args.putByteArray(KEY_DIALOG_INIT_DATA, initData);
			fragment.setArguments(args);
			// The listener is stored as the target fragment, so it must be a Fragment subclass or
			// this cast throws.
			fragment.setTargetFragment((Fragment) targetFragment , 0);
		}
		return fragment;
	}

	/*
	 * (非 Javadoc)
	 * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getActivity() must be non-null here; the application context is used for the colors, the
		// window size and the resources below.
		Context context = getActivity().getApplicationContext();

		//入力データの取得
		mTodoId = this.getArguments().getInt(KEY_DIALOG_TODO_ID);
		mImageMemoData = this.getArguments().getByteArray(KEY_DIALOG_INIT_DATA);

		// ビルダー
		Dialog dialog = new Dialog(getActivity());

		//dialogタイトルを非表示
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		//フルスクリーンモード
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//レイアウトの設定
		dialog.setContentView(R.layout.dialog_scale_image_memo);
		//背景を透明にする
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		//各部品の取得
		ViewGroup rootView = (ViewGroup) dialog.findViewById(R.id.layout_dialog_root);
		Button btnClose = (Button) dialog.findViewById(R.id.btn_dialog_close);
		ImageView imageMemoView = (ImageView) dialog.findViewById(R.id.img_dialog_image_memo);

		// KEditColor returns resource ids: the two backgrounds are applied with
		// setBackgroundResource, and the text color id is resolved through
		// getResources().getColor.
		int rootBackgroundColorId = KEditColor.getBlockTextBackgroundColorId(context);
		int btnBgColor = KEditColor.getBtnBackground(context);
		int btnTextColor = KEditColor.getBtnTextColor(context);

		//色の設定
		if (rootView != null) {
			rootView.setBackgroundResource(rootBackgroundColorId);
		}
		if (btnClose != null) {
			btnClose.setBackgroundResource(btnBgColor);
			btnClose.setTextColor(context.getResources().getColor(btnTextColor));
		}

		//各項目を初期化する
		if (imageMemoView != null) {
			//画像の格納
			imageMemoView.setImageBitmap(null);
			// 300 is the fallback for both entries, kept when getWindowPixcelSize throws and used
			// for any entry that comes back zero or negative.
			int[] dSize = new int[]{300,300};
			try {
				dSize = ApplicationUtils.getWindowPixcelSize(context);
			} catch (Exception e2) {}
			for(int i=0; i<dSize.length; i++) {
				if (dSize[i] <= 0) {
					dSize[i] = 300;
				}
			}
			// The longer side of the view is 80% of the first size entry; with the 300 fallback
			// that is 240 pixels, and with 1080 it is 864.
			float bmSize = dSize[0] * 0.8f;
			if (mImageMemoData != null && mImageMemoData.length != 0) {

				Bitmap bmImage = null;
				// With a real id, ImageManager is asked first with IMG_MNG_GET, keyed by the id as
				// a string, so the bytes are decoded only when that returns null.
				if (mTodoId != -1) {
					//キャッシュから取得
					ImageManager manager = ImageManager.getInstance();
					bmImage = manager.controllImage(
							ImageManager.IMG_MNG_GET, String.valueOf(mTodoId), null);
				}
				if (bmImage == null) {
					// After decoding, the bitmap goes to ImageManager with IMG_MNG_PUT, and that
					// call's return value replaces bmImage, so a null return there hides the view
					// below.
					bmImage = KEdit.decodeBitmap(mImageMemoData, bmSize);
					if (bmImage != null && mTodoId != -1) {
						//キャッシュへ格納
						ImageManager manager = ImageManager.getInstance();
						bmImage = manager.controllImage(
								ImageManager.IMG_MNG_PUT, String.valueOf(mTodoId), bmImage);

					}
				}
				if (bmImage == null) {
					//画像が無い場合は非表示
					imageMemoView.setVisibility(View.GONE);
				} else {
					//BITMAPサイズの取得
					int[] imageSize = new int[2];
					imageSize[0] = bmImage.getWidth();
					imageSize[1] = bmImage.getHeight();
					// A zero or negative size is treated as 1x1 so that neither division below can
					// divide by zero; such a bitmap gets a square view.
					if (imageSize[0] <= 0 || imageSize[1] <= 0) {
						imageSize[0] = 1;
						imageSize[1] = 1;
					}
					//Viewのサイズを変更
					//アスペクトを維持して拡大
					if (imageSize[0] > imageSize[1]) {
						imageMemoView.getLayoutParams().width = (int)bmSize;
						imageMemoView.getLayoutParams().height =
								(int)(bmSize * ((float)imageSize[1] / (float)imageSize[0]));
					} else {
						imageMemoView.getLayoutParams().width =
								(int)(bmSize * ((float)imageSize[0] / (float)imageSize[1]));
						imageMemoView.getLayoutParams().height = (int)bmSize;
					}
					imageMemoView.setImageBitmap(bmImage);
					imageMemoView.setVisibility(View.VISIBLE);
				}
			} else {
				imageMemoView.setVisibility(View.GONE);
			}
		}

		//closeイベントの設定
	    if (btnClose != null) {
	    	// Close only dismisses the dialog; no callback is made.
	    	btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//view のクローズ
					dismiss();
				}
			});
	    }

		//backキー有効
		dialog.setCancelable(true);
		return dialog;
	}
}
