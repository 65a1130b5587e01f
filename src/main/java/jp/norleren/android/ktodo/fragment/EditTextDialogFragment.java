/*
 * Shows a dialog for entering text and returns the result to a target fragment. Callers use
 * showDialogFragment, whose target must be a Fragment implementing EditTextDialogListener. Title,
 * input type and starting text travel in the argument Bundle. OK passes the text and input type
 * back to the target. Clear and copy buttons act on the field, and Cancel only empties it.
 */
package jp.norleren.android.ktodo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import jp.norleren.android.common.activity.BaseActivity;
import jp.norleren.android.common.utils.ApplicationUtils;
import jp.norleren.android.ktodo.R;

public class EditTextDialogFragment extends DialogFragment {
    /**
     * inputType echoes the value given to showDialogFragment, so one target can tell several
     * dialogs apart.
     */
    public interface EditTextDialogListener{
    	void onDialogInputTextPositiveButtonClick(int inputType, String text );
    }
	/**
	 * Serves as the fragment tag used to find, remove and show the dialog.
	 */
	protected static final String TAG = EditTextDialogFragment.class.getSimpleName();
	private static final String KEY_DIALOG_INPUT_TYPE = "dialogInputType";
	private static final String KEY_DIALOG_TITLE = "dialogTitle";
	private static final String KEY_DIALOG_TEXT = "dialogText";
	private static final String KEY_DIALOG_ICON = "dialogIcon";
	private static final String KEY_DIALOG_LAYOUT = "dialogLayout";
	private static final String KEY_DIALOG_INIT_EDIT_TEXT = "dialogInitEditText";

	
	private static final String KEY_DIALOG_POSITIVE_BUTTON_TEXT = "dialogPositiveButtonText";
	private static final String KEY_DIALOG_NEUTRAL_BUTTON_TEXT = "dialogNeutralButtonText";
	private static final String KEY_DIALOG_NEGATIVE_BUTTON_TEXT = "dialogNegativeButtonText";
	
    /**
     * These ids are static and shared by every instance. onCreateDialog reads the positive and
     * negative ids from these fields, not from the Bundle.
     */
    private static int mPositiveButtonTextId = android.R.string.ok;
    private static int mNegativeButtonTextId = android.R.string.cancel;
    private static int mNeutralButtonTextId = -1;
    
    /**
     * Any dialog already registered under TAG is removed before the new one is shown, so a repeat
     * call replaces the old dialog instead of stacking another. Failures are swallowed.
     */
    public static void showDialogFragment(FragmentManager fm,EditTextDialogListener target,int neutralButtonTextId,int inputType,  int titleId, String initText){
    	try{
    		{
    			Fragment prev = fm.findFragmentByTag(TAG);
    			if (prev != null) {   				
    		        FragmentTransaction ft = fm.beginTransaction();
   		            ft.remove(prev);
   		            ft.commit();
    			}
    		}
    		DialogFragment dialog = newInstance(target ,neutralButtonTextId, inputType,titleId,initText);
 	        dialog.show(fm, TAG);
      	}catch(Exception ex){ ; }
      	
    }

    public static void clearDialogFragment(FragmentManager fm){
    	try{
			Fragment prev = fm.findFragmentByTag(TAG);
			if (prev != null) {   				
		        FragmentTransaction ft = fm.beginTransaction();
		            ft.remove(prev);
		            ft.commit();
			}
      	}catch(Exception ex){ ; }
      	
    }

    public static EditTextDialogFragment newInstance(EditTextDialogListener target ,int neutralButtonTextId,int inputType, int titleId, String initText) {
    	EditTextDialogFragment frag = new EditTextDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_DIALOG_INPUT_TYPE, inputType);
        args.putInt(KEY_DIALOG_TITLE, titleId);
        // The neutral id is written to the shared static field as well as the Bundle.
        mNeutralButtonTextId = neutralButtonTextId;
        args.putInt(KEY_DIALOG_NEUTRAL_BUTTON_TEXT, mNeutralButtonTextId);

        args.putInt(KEY_DIALOG_POSITIVE_BUTTON_TEXT, mPositiveButtonTextId);
        args.putInt(KEY_DIALOG_NEGATIVE_BUTTON_TEXT, mNegativeButtonTextId);
        args.putString(KEY_DIALOG_INIT_EDIT_TEXT, initText);
        frag.setArguments(args);
        // The cast requires target to be a Fragment. Any other listener throws ClassCastException
        // here, which showDialogFragment swallows.
        frag.setTargetFragment((Fragment) target, 0);
        return frag;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The title argument is a string resource id.
        builder.setTitle(getArguments().getInt(KEY_DIALOG_TITLE));
		
        String initText = getArguments().getString(KEY_DIALOG_INIT_EDIT_TEXT);
        
        // 初期化
        if(initText == null){
        	// A null starting text becomes empty so setText always gets a string.
        	initText = "";
        }
        // ダイアログのレイアウトを作成
		BaseActivity act = (BaseActivity) getActivity();
        final LayoutInflater inflater = act.getLayoutInflater();
        final View layout = inflater.inflate(R.layout.dialog_edit_input_text, null, false);
        // 入力フォームの設定
        final EditText editText = (EditText) layout.findViewById(R.id.text_dialog_edit_text);
        // ボタンの設定
        Button btnClear = (Button) layout.findViewById(R.id.text_dialog_clear);
        Button btnCopy = (Button) layout.findViewById(R.id.text_dialog_copy);
        if(btnClear != null){
        	btnClear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						if(editText != null){
    						editText.setText("");
    					}
					}catch(Exception ex){
						;
					}
				}
        	});
        }
        if(btnCopy != null){
        	btnCopy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						if(editText != null){
							String str = editText.getText().toString();
    						// Empty text is never copied, and the toast appears only when
    						// cripboardCopy reports success.
    						if(str != null && str.length() > 0){
    							boolean flg = ApplicationUtils.cripboardCopy(getActivity().getApplicationContext(), str);
    							if(flg){
    								((BaseActivity)getActivity()).ToastShow(R.string.str_copied);
    							}
    						}
    					}
					}catch(Exception ex){
						;
					}
				}
        	});
        }
        
		if(editText != null){
			editText.setText(initText);
			// 絵文字入力
			Bundle bundle = editText.getInputExtras(true);
			//emoji入力を許可
			if ( bundle != null ) {
				// This extra lets the keyboard offer emoji input for this field.
				bundle.putBoolean("allowEmoji", true );
			}
		}

        // ダイアログのビューを設定
        builder.setView(layout);        

        // ボタンを設定
        builder.setPositiveButton(mPositiveButtonTextId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	try{
	                // The target is read back through getTargetFragment; the cast requires it to
	                // implement EditTextDialogListener.
	                EditTextDialogListener targetFragment = (EditTextDialogListener) getTargetFragment();
	                if (targetFragment != null) {
	                    String inputStr = null;
	                    if(editText != null){
	                    	inputStr = editText.getText().toString();
	                    }
	                    // The listener always receives a non-null string, empty when the field is
	                    // missing.
	                    if(inputStr == null){
	                    	inputStr = "";
	                    }
	                    int inputType = getArguments().getInt(KEY_DIALOG_INPUT_TYPE); 
	                    targetFragment.onDialogInputTextPositiveButtonClick(inputType,inputStr );
	                }
            	}catch(Exception ex){
            		;
            	}
            }
        });
        
        builder.setNegativeButton(mNegativeButtonTextId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
				// Cancel only empties the field; the target is not notified.
				if(editText != null){
					editText.setText("");
				}
            }
        });
        
        // Back or an outside touch closes the dialog without any callback.
        builder.setCancelable(true);
        return builder.create();
    }
}
