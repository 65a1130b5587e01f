/*
 * Builds a three-tab footer (home, setting, info) and keeps its colors in step with the app's
 * current function. onCreateView inflates the layout and runs findView, setListener and init in
 * that order, because listeners can only be attached to views that have already been found.
 * findView fills view arrays that run parallel to the id arrays and tags each tab with its index.
 * A tap reads that tag back and passes the matching entry of mProcessId to the activity's process.
 * Each onResume recolors the footer from the function held by the application object, and both
 * destroy callbacks detach listeners and drop view references.
 */
package jp.norleren.android.ktodo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.norleren.android.common.activity.BaseActivity;
import jp.norleren.android.common.fragment.BaseFragment;
import jp.norleren.android.common.utils.CommonUtility;
import jp.norleren.android.ktodo.R;
import jp.norleren.android.ktodo.entity.PrefData;
import jp.norleren.android.ktodo.utils.KEditColor;

public class FooterFragment extends BaseFragment {

    /**
     * Process codes sent to the activity, indexed by tab: a tap on tab i sends mProcessId[i], so
     * this order has to match mLayoutFooterId.
     */
    private int [] mProcessId = {
            1,          // home
            4,          // setting
            5,          // info
    };

    /**
     * Layout ids of the tappable tabs; a tab's position here becomes its tag and its index into
     * mProcessId and mViewFooterHighLight.
     */
    private int [] mLayoutFooterId = {
            R.id.layout_footer_home,
            R.id.layout_footer_setting,
            R.id.layout_footer_info,
    };

    /**
     * Highlight strips in the same tab order; setColor shows only the one at the selected index.
     */
    private int [] mViewFooterHighLightId = {
            R.id.layout_footer_high_light_home,
            R.id.layout_footer_high_light_setting,
            R.id.layout_footer_high_light_info,
    };

    private ViewGroup mFooterRoot = null;
    /**
     * Sized from the id arrays, so index i names the same tab in every array.
     */
    private ViewGroup [] mLayoutFooter = new ViewGroup[mLayoutFooterId.length];
    private View [] mViewFooterHighLight = new View[mViewFooterHighLightId.length];


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.footer, container, false);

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
            // Recoloring on every resume lets a function change made while the footer was hidden
            // move the highlight; any failure is only logged.
            setColor();
        } catch(Exception e) {
            log("Err", "onResume:" + e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void clearView() {
        try {
            // Drawables under the footer root are released through the shared utility before the
            // reference is dropped; any exception in this method is swallowed.
            CommonUtility.unbindDrawables(mFooterRoot);
            mFooterRoot = null;

            if(mLayoutFooter != null) {
                for (ViewGroup imageView : mLayoutFooter) {
                }
            }
            if(mViewFooterHighLight != null) {
                for (View view : mViewFooterHighLight) {
                }
            }
        } catch(Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Listeners come off first, while the array entries still point at the tab views.
            clearListener();
            clearView();
        } catch(Exception e) {
            log("Err", "onDestroy:" + e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // This runs again after onDestroyView has already cleaned up; the null checks skip
            // what is gone and anything that still throws is logged.
            clearListener();
            clearView();
        } catch(Exception e) {
            log("Err", "onDestroy:" + e.toString());
        }
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        try {
            mFooterRoot = (LinearLayout)view.findViewById(R.id.layout_footer_root);

            // The length check on the view array keeps a longer id array from indexing past it; a
            // view that is not found leaves a null entry that later loops skip.
            if(mLayoutFooter != null && mLayoutFooter.length > 0) {
                for (int i = 0; i < mLayoutFooterId.length; i++) {
                    if (mLayoutFooter.length > i) {
                        mLayoutFooter[i] = (ViewGroup) view.findViewById(mLayoutFooterId[i]);
                        if(mLayoutFooter[i] != null) {
                            // The tag is the tab index, which onClick reads back to pick the
                            // process code.
                            mLayoutFooter[i].setTag(Integer.valueOf(i));
                        }
                    }
                }
            }

            if(mViewFooterHighLight != null && mViewFooterHighLight.length > 0) {
                for (int i = 0; i < mViewFooterHighLightId.length; i++) {
                    if (mViewFooterHighLight.length > i) {
                        mViewFooterHighLight[i] = view.findViewById(mViewFooterHighLightId[i]);
                    }
                }
            }
        } catch(Exception e) {
            log("Err", "findView:" + e.toString());
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        try {
            if(mLayoutFooter != null) {
                for (int i = 0; i < mLayoutFooter.length; i++) {
                    if (mLayoutFooter[i] != null) {
                        mLayoutFooter[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tag is the Integer set in findView; a view without a tag
                                // does nothing.
                                Integer tmp = (Integer)v.getTag();
                                if(tmp != null) {
                                    int tagVal = tmp.intValue();
                                    // The bound check stops a tag beyond mProcessId from throwing;
                                    // e.g. a tap on setting has tag 1 and sends process code 4.
                                    if (mProcessId != null && mProcessId.length > tagVal) {
                                        BaseActivity activity = (BaseActivity) getActivity();
                                        activity.process(mProcessId[tagVal], null);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        } catch(Exception e) {
            log("Err", "findView:" + e.toString());
        }
    }

    @Override
    public void clearListener() {
        super.clearListener();
        try {
            if(mLayoutFooter != null) {
                for (int i = 0; i < mLayoutFooter.length; i++) {
                    if (mLayoutFooter[i] != null) {
                        // Removing the click listeners releases the anonymous listeners, which
                        // hold a reference to this fragment.
                        mLayoutFooter[i].setOnClickListener(null);
                    }
                }
            }
        } catch(Exception e) {
            log("Err", "clearListener:" + e.toString());
        }
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void setColor() {
        try {
            BaseActivity activity = (BaseActivity) getActivity();
            Context context = activity.getApplicationContext();
            PrefData prefData = (PrefData) activity.getApplication();

            // KEditColor returns resource ids, which are applied with setBackgroundResource rather
            // than as color values.
            int colorBackgroundId = KEditColor.getFooterBackground(context);
            int colorHighLightBackgroundId = KEditColor.getFooterHighlightBackground(context);
            int colorOnId = R.color.on_footer_color;
            int colorOffId = R.color.off_footer_color;

            mFooterRoot.setBackgroundResource(colorBackgroundId);

            // map the selected function to the footer tab index
            int tag = 0;
            // Any function value outside 1 to 5 leaves tag at 0, so home stays highlighted. E.g.
            // function 3 also lights home, while function 5 lights info at index 2. The codes 1, 4
            // and 5 match mProcessId, so a tapped tab maps back to its own index.
            int function = prefData.getFunction();
            if(function == 1 || function == 3 || function == 2) {
                tag = 0;
            } else
            if(function == 4) {
                tag = 1;
            } else
            if(function == 5) {
                tag = 2;
            }

            if(mLayoutFooter != null) {
                for (int i = 0; i < mLayoutFooter.length; i++) {
                    if (mLayoutFooter[i] != null) {
                        // The selected tab gets the on color and every other tab that was found
                        // gets the off color; e.g. with tag 1, setting is on and home and info are
                        // off.
                        if(i == tag) {
                            mLayoutFooter[i].setBackgroundResource(colorOnId);
                        } else {
                            mLayoutFooter[i].setBackgroundResource(colorOffId);
                        }
                    }
                }
            }

            if(mViewFooterHighLight != null) {
                for (int i = 0; i < mViewFooterHighLight.length; i++) {
                    if (mViewFooterHighLight[i] != null) {
                        // Only the selected strip is recolored and shown. The others are set
                        // INVISIBLE rather than GONE, so they keep their space and the footer
                        // layout does not shift.
                        if(i == tag) {
                            mViewFooterHighLight[i].setBackgroundResource(colorHighLightBackgroundId);
                            mViewFooterHighLight[i].setVisibility(View.VISIBLE);
                        } else {
                            mViewFooterHighLight[i].setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

        } catch(Exception e) {
            log("Err", "setColor:" + e.toString());
            // A failure in any step above, such as a missing activity or a root view that was
            // never found, is logged and shown as an error toast.
            ToastShow(R.string.str_error);
        }
    }
}
