/*
 * Shows the info screen: a button that opens a store developer page, a button that composes a
 * request email, and two promo blocks whose images link to another app's store page. When the view
 * is created, it finds the views, attaches listeners and hides the promo blocks for non-Japanese
 * locales. Each resume hides the keyboard, recolors the buttons from KEditColor and asks the host
 * activity to set the header title. Every external action goes through startActivity inside a try,
 * so a device with no matching handler gets an error toast instead of a crash. Both destroy
 * callbacks remove listeners and drop every view reference.
 */
package jp.norleren.android.ktodo.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import jp.norleren.android.common.activity.BaseActivity;
import jp.norleren.android.common.fragment.BaseFragment;
import jp.norleren.android.common.utils.CommonUtility;
import jp.norleren.android.ktodo.R;
import jp.norleren.android.ktodo.utils.KEditColor;

public class FuncInfoFragment extends BaseFragment {

    private Button mBtnLinkMarket = null;
    private Button mBtnRequest = null;
    private ScrollView mScrollView = null;
    /**
     * Promo containers, which init hides unless the language_type resource is "ja".
     */
    private ViewGroup mLayoutMyAd1 = null;
    private ViewGroup mLayoutMyAd2 = null;
    /**
     * Both images open the same store page, because both listeners call goToOtherApp1.
     */
    private ImageView mImageLinkOtherApp1 = null;
    private ImageView mImageLinkOtherApp2 = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.func_info, container, false);

        findView(view);
        setListener();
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

        try {
            Context context = getActivity().getApplicationContext();
            // Hides any open soft keyboard through the shared utility before this screen is shown.
            CommonUtility.hideKeyboard(context, mScrollView);

            setColor();

            // FuncTodoListFragment sends its own title the same way, so the header shows the title
            // of whichever screen resumed last.
            setHeaderText(ts(R.string.str_func_title_info));
        } catch(Exception e) {
            log("Err", "onResume" + e.toString());
            ToastShow(R.string.str_error);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void clearView() {
        try {
            // Drawables under the scroll view are released before every reference is set to null,
            // so nothing from the old view tree stays reachable through this fragment.
            CommonUtility.unbindDrawables(mScrollView);

            mBtnLinkMarket = null;
            mBtnRequest = null;
            mScrollView = null;
            mLayoutMyAd1 = null;
            mLayoutMyAd2 = null;
            mImageLinkOtherApp1 = null;
            mImageLinkOtherApp2 = null;
        } catch(Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Listeners are removed before clearView nulls the fields that clearListener needs.
            clearListener();
            clearView();
        } catch(Exception e) {
            log("Err", "onDestroy" + e.toString());
            ToastShow(R.string.str_error);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            clearListener();
            clearView();
        } catch(Exception e) {
            log("Err", "onDestroy" + e.toString());
            ToastShow(R.string.str_error);
        }
    }

    @Override
    public void findView(View view) {

        try {
            // The fields are assigned in sequence. A failed cast stops the rest, leaving the later
            // fields null, and setListener and setColor then skip them.
            mBtnLinkMarket = (Button)view.findViewById(R.id.btn_link_market);
            mBtnRequest = (Button)view.findViewById(R.id.btn_opinion_request);
            mScrollView = (ScrollView)view.findViewById(R.id.layout_func_root);
            mLayoutMyAd1 = (ViewGroup)view.findViewById(R.id.layout_my_ad_1);
            mLayoutMyAd2 = (ViewGroup)view.findViewById(R.id.layout_my_ad_2);
            mImageLinkOtherApp1 = (ImageView)view.findViewById(R.id.img_link_ktenkiyoho_1);
            mImageLinkOtherApp2 = (ImageView)view.findViewById(R.id.img_link_ktenkiyoho_2);
        } catch(Exception e) {
            log("Err", "findView" + e.toString());
            ToastShow(R.string.str_error);
        }
    }

    @Override
    public void setListener() {
        try {
            // A listener is attached only when its view was found, so a missing view simply has no
            // action.
            if (mBtnLinkMarket != null) {
                mBtnLinkMarket.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToMarket();
                    }
                });
            }
            if (mBtnRequest != null) {
                mBtnRequest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendMailRequest();
                    }
                });
            }
            if (mImageLinkOtherApp1 != null) {
                mImageLinkOtherApp1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToOtherApp1();
                    }
                });
            }
            if (mImageLinkOtherApp2 != null) {
                mImageLinkOtherApp2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToOtherApp1();
                    }
                });
            }
        } catch(Exception e) {
            // nothing
        }
    }

    @Override
    public void clearListener() {
        try {
            // Clearing the listeners releases the anonymous listener objects, which hold a
            // reference to this fragment.
            if (mBtnLinkMarket != null) {
                mBtnLinkMarket.setOnClickListener(null);
            }
            if (mBtnRequest != null) {
                mBtnRequest.setOnClickListener(null);
            }
            if (mImageLinkOtherApp1 != null) {
                mImageLinkOtherApp1.setOnClickListener(null);
            }
            if (mImageLinkOtherApp2 != null) {
                mImageLinkOtherApp2.setOnClickListener(null);
            }
        } catch(Exception e) {
            // nothing
        }
    }

    @Override
    public void init() {
        try {
            // language_type is a string resource, so its value follows the device locale. Any
            // value other than "ja" hides both promo blocks with GONE, which also removes their
            // space.
            if (!ts(R.string.language_type).equals("ja")) {
                if (mLayoutMyAd1 != null) {
                    mLayoutMyAd1.setVisibility(View.GONE);
                }
                if (mLayoutMyAd2 != null) {
                    mLayoutMyAd2.setVisibility(View.GONE);
                }
            }
        } catch(Exception e) {
            // nothing
        }
    }

    @Override
    public void setColor() {
        super.setColor();

        try {
            BaseActivity activity = (BaseActivity) getActivity();
            Context context = activity.getApplicationContext();
            Resources res = context.getResources();

            // Both values are resource ids. The background id goes straight to
            // setBackgroundResource, but the text id must be resolved with getColor, because
            // setTextColor takes a color value, not an id. If anything here throws, the error is
            // swallowed and the buttons keep their layout colors.
            int bgColorId = KEditColor.getBtnBackground(context);
            int txtColorId = KEditColor.getBtnTextColor(context);

            if(mBtnRequest != null) {
                mBtnRequest.setBackgroundResource(bgColorId);
                mBtnRequest.setTextColor(res.getColor(txtColorId));
            }
            if(mBtnLinkMarket != null) {
                mBtnLinkMarket.setBackgroundResource(bgColorId);
                mBtnLinkMarket.setTextColor(res.getColor(txtColorId));
            }
        } catch(Exception e) {
        } finally {

        }
    }

    public void goToMarket() {

        // Market へアクセス
        try {
            // ACTION_VIEW on an https URI lets the system pick a handler, such as a store app or a
            // browser; if none exists, startActivity throws and the toast is shown.
            Intent intent = new android.content.Intent(
                    android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse("https://play.google.com/store/apps/developer?id=Example.Developer"));
            startActivity(intent);
        } catch(Exception e) {
            ToastShow(R.string.str_error_start_activity);
        }
    }

    public void sendMailRequest() {
        try {
            Intent intent = new Intent();
            // ACTION_SENDTO with a mailto URI limits the handlers to mail apps. The subject is the
            // app name followed by " Request", and the body starts empty.
            intent.setAction(Intent.ACTION_SENDTO);
            // FLAG_ACTIVITY_NEW_TASK starts the mail composer in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("mailto:request@mail.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT, ts(R.string.app_name) + " Request");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(intent);
        } catch(Exception e) {
            ToastShow(R.string.str_error_start_activity);
        }
    }

    public void goToOtherApp1() {

        // Market へアクセス
        try {
            Intent intent = new android.content.Intent(
                    android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse("https://play.google.com/store/apps/details?id=jp.norleren.android.kweatherreport&hl=ja"));
            startActivity(intent);
        } catch(Exception e) {
            ToastShow(R.string.str_error_start_activity);
        }
    }

    /**
     * Sends process code 11 to the host activity, with the title under "key_header_text"; a null
     * title sends an empty bundle. If no BaseActivity is attached, the call throws and the error
     * toast is shown.
     */
    public void setHeaderText(String titleString) {
        try {
            Bundle bundle = new Bundle();
            if(titleString != null) {
                bundle.putString("key_header_text", titleString);
            }
            BaseActivity activity = (BaseActivity)getActivity();
            activity.process(11, bundle);
        } catch(Exception e) {
            ToastShow(R.string.str_error);
        }
    }
}
