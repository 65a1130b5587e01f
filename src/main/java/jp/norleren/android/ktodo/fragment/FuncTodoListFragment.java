/*
 * Hosts the to-do lists as pages of a ViewPager with a tab strip, filled by
 * CustomFragmentPagerAdapter. On creation it finds the pager and strip, attaches a page listener
 * that hides the keyboard, and builds the adapter on the activity's support fragment manager; for
 * the "ja" language resource it opens on the POSITION_ALL page. Each resume recolors the strip,
 * sets the header title and refreshes the pages. update and menu are forwarded to the fragment of
 * the page currently shown. The destroy callbacks clear the adapter's fragments from the fragment
 * manager before dropping their references.
 */
package jp.norleren.android.ktodo.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.norleren.android.common.activity.BaseActivity;
import jp.norleren.android.common.fragment.BaseFragment;
import jp.norleren.android.common.utils.CommonUtility;
import jp.norleren.android.ktodo.R;
import jp.norleren.android.ktodo.adapter.CustomFragmentPagerAdapter;
import jp.norleren.android.ktodo.utils.KEditColor;

public class FuncTodoListFragment extends BaseFragment {

    private ViewPager mViewPager = null;
    private PagerTabStrip mTabStrip = null;
    /**
     * Created in init; onResume, update, menu and both destroy callbacks all work through it.
     */
    private CustomFragmentPagerAdapter mPagerAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.func_todo, container, false);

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
            setColor();

            setHeaderText(ts(R.string.str_func_title_todo));

            // Signals the pager that its pages may have changed. If init failed and the adapter is
            // null, this throws and the error toast is shown.
            mPagerAdapter.notifyDataSetChanged();
        } catch(Exception e) {
            log("Err", "onResume:" + e.toString());
            ToastShow(R.string.str_error_admob);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            clearListener();
            if(mPagerAdapter != null) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // dataClear receives the same activity fragment manager that init gave the
                // adapter, so the page fragments are cleared where they were registered.
                mPagerAdapter.dataClear(fm);
            }
            CommonUtility.unbindDrawables(mViewPager);
            mViewPager = null;
            mTabStrip = null;

            mPagerAdapter = null;

        } catch(Exception e) {
            log("Err", "onDestroyView:" + e.toString());
            ToastShow(R.string.str_error_admob);
        }
    }

    @Override
    public void onDestroy() {
        // Here cleanup runs before super.onDestroy, unlike in onDestroyView. If onDestroyView
        // already ran, the adapter and pager are null and this block does nothing beyond the base
        // clearListener.
        try {
            clearListener();
            if(mPagerAdapter != null) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                mPagerAdapter.dataClear(fm);
            }
            mViewPager = null;
            mTabStrip = null;

            mPagerAdapter = null;

        } catch(Exception e) {
            log("Err", "onDestroy:" + e.toString());
            ToastShow(R.string.str_error_admob);
        }
        super.onDestroy();
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        try {
            mViewPager = (ViewPager)view.findViewById(R.id.pager);
            mTabStrip = (PagerTabStrip)view.findViewById(R.id.strip);
        } catch(Exception e) {
            log("Err", "findView:" + e.toString());
            ToastShow(R.string.str_error_admob);
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        try {
            if(mViewPager != null) {
                mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // SETTLING means the pager is animating to its final page after a swipe,
                        // so the keyboard is hidden as each page change completes.
                        if (state == ViewPager.SCROLL_STATE_SETTLING) {
                            Context context = getActivity().getApplicationContext();
                            CommonUtility.hideKeyboard(context, mViewPager);
                        }
                    }
                });
            }
        } catch(Exception e) {
            log("Err", "setListener:" + e.toString());
            ToastShow(R.string.str_error_admob);
        }
    }

    @Override
    public void clearListener() {
        super.clearListener();
        try {
            if(mViewPager != null) {
                mViewPager.setOnPageChangeListener(null);
            }
        } catch(Exception e) {
            log("Err", "clearListener:" + e.toString());
            ToastShow(R.string.str_error_admob);
        }
    }

    @Override
    public void init() {
        super.init();
        try {
            BaseActivity activity = (BaseActivity)getActivity();

            FragmentManager fm = activity.getSupportFragmentManager();
            // The adapter uses the activity's support fragment manager, which the destroy
            // callbacks pass to dataClear.
            mPagerAdapter = new CustomFragmentPagerAdapter(activity, fm);

            // Setting null first detaches any adapter left from an earlier view before the new one
            // is attached.
            mViewPager.setAdapter(null);
            mViewPager.setAdapter(mPagerAdapter);

            if(mViewPager != null) {
                // For any other language value the pager stays on its default page, index 0.
                if(ts(R.string.language_type).equals("ja")) {
                    mViewPager.setCurrentItem(CustomFragmentPagerAdapter.POSITION_ALL);
                }
            }

            mPagerAdapter.notifyDataSetChanged();

        } catch(Exception e) {
            log("Err", "init:" + e.toString());
            ToastShow(R.string.str_error_admob);
        }
    }

    @Override
    public void setColor() {
        try {
            BaseActivity activity = (BaseActivity) getActivity();
            Context context = activity.getApplicationContext();
            Resources res = context.getResources();

            if (mTabStrip != null) {
                int bgColorId = KEditColor.getHeaderBackground(context);
                mTabStrip.setBackgroundResource(bgColorId);
                // Text spacing, full underline and white titles are set on every resume along with
                // the header background.
                mTabStrip.setTextSpacing(50);
                mTabStrip.setNonPrimaryAlpha(0.3f);
                mTabStrip.setDrawFullUnderline(true);

                int textColor = res.getColor(R.color.white);
                mTabStrip.setTextColor(textColor);

                mTabStrip.setTabIndicatorColorResource(R.color.white);

                // These later calls replace the earlier alpha and indicator color, so titles that
                // are not current end at 0.9 alpha and the indicator takes the active tab color
                // from KEditColor.
                mTabStrip.setNonPrimaryAlpha(0.9f);

                int tabColorId = KEditColor.getActiveTabColorId(context);
                mTabStrip.setTabIndicatorColorResource(tabColorId);
            }
        } catch(Exception e) {
            log("Err", "setColor:" + e.toString());
        } finally {

        }
    }

    @Override
    public void update() {
        try {
            if (mViewPager != null) {
                // The current page index is mapped to its fragment by the adapter; a null fragment
                // at that index shows an error toast instead of updating.
                int posi = mViewPager.getCurrentItem();
                if (mPagerAdapter != null) {
                    BaseFragment fragment = mPagerAdapter.getFragment(posi);
                    if (fragment != null) {
                        fragment.update();
                    } else {
                        ToastShow(R.string.str_error_admob);
                    }
                }
            }
        } catch(Exception e) {
            ToastShow(R.string.str_error);
        }
    }

    @Override
    public void menu() {
        try {
            if (mViewPager != null) {
                // Works like update: the menu action goes to the fragment of the page currently
                // shown, and a null fragment shows an error toast.
                int posi = mViewPager.getCurrentItem();
                if (mPagerAdapter != null) {
                    BaseFragment fragment = mPagerAdapter.getFragment(posi);
                    if (fragment != null) {
                        fragment.menu();
                    } else {
                        ToastShow(R.string.str_error_admob);
                    }
                }
            }
        } catch(Exception e) {
            ToastShow(R.string.str_error);
        }
    }

    /**
     * Same contract as in FuncInfoFragment: process code 11 with the title under
     * "key_header_text", and an empty bundle when the title is null.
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
