/*
 * Tests the info screen opened from the footer and the ad area below the content, in the default
 * language and in Japanese. Each test resets the data first, and start builds MainActivity and
 * drains the main looper so posted work has run. The info tests tap buttons and read the next
 * started activity's intent to check the store link and the mail request. The ad tests force
 * CommonEdit's random pick through reflection with pickAd, then check that the Google AdView is
 * visible and the nend views are gone. restoreRandom puts a fresh Random back after every test.
 */
package jp.norleren.android.ktodo;

import static jp.norleren.android.ktodo.TodoTestSupport.frag;
import static jp.norleren.android.ktodo.TodoTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ads.AdView;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jp.norleren.android.common.utils.CommonEdit;
import jp.norleren.android.ktodo.activity.MainActivity;
import jp.norleren.android.ktodo.fragment.FuncInfoFragment;

/** The info screen (footer "info" tab) and the ad area under the content. */
@RunWith(RobolectricTestRunner.class)
public class InfoAndAdTest {
    @Before
    public void setUp() {
        TodoTestSupport.reset();
    }

    @After
    public void restoreRandom() {
        // The field is static, so without this a later test in the same JVM would keep the forced
        // pick.
        ReflectionHelpers.setStaticField(CommonEdit.class, "mRnd", new Random());
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() leaves posted main-looper tasks pending, and idling runs them before any view is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View openInfo(MainActivity activity) {
        tap(activity.findViewById(R.id.layout_footer_info));
        // The info fragment is looked up after the tap; getView throws if the tap did not open it.
        return frag(activity, FuncInfoFragment.class).getView();
    }

    @Test
    public void infoButtonsOpenTheStorePageAndAMail() {
        MainActivity activity = start();
        View info = openInfo(activity);
        assertEquals("Info", ((TextView) activity.findViewById(R.id.text_header_title)).getText().toString());
        // Without the ja qualifier both promo rows stay gone.
        assertEquals(View.GONE, info.findViewById(R.id.layout_my_ad_1).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.layout_my_ad_2).getVisibility());

        tap(info.findViewById(R.id.btn_link_market));
        // getNextStartedActivity consumes the intent, so the mail check below reads the next one.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));

        tap(info.findViewById(R.id.btn_opinion_request));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("KTodo Request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    @Config(qualifiers = "ja")
    public void japaneseInfoShowsPromoRowsThatOpenTheOtherApp() {
        MainActivity activity = start();
        View info = openInfo(activity);
        assertEquals(View.VISIBLE, info.findViewById(R.id.layout_my_ad_1).getVisibility());
        for (int id : new int[] {R.id.img_link_ktenkiyoho_1, R.id.img_link_ktenkiyoho_2}) {
            tap(info.findViewById(id));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertTrue(intent.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
        }
    }

    private static void assertGoogleBanner(MainActivity activity) {
        ViewGroup google = activity.findViewById(R.id.layout_admob);
        assertEquals(View.VISIBLE, google.getVisibility());
        // The Google banner's first child must be the AdView, and the nend icon area must be gone.
        assertTrue(google.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_nend_icon).getVisibility());
    }

    @Test
    public void otherLanguagesShowTheGoogleBanner() {
        assertGoogleBanner(start());
        // No toast is shown while the ads load.
        assertNull(ShadowToast.getLatestToast());
    }

    private static void pickAd(final int pick) {
        ReflectionHelpers.setStaticField(CommonEdit.class, "mRnd", new Random() {
            @Override
            public int nextInt(int bound) {
                // With pick 7 a bound of 8 gives 7, and a bound of 3 gives 1, because 7 % 3 = 1.
                return pick % bound;  // other random uses stay in range
            }
        });
    }

    @Test
    @Config(qualifiers = "ja")
    public void japaneseTriesNendIconsOrBannerAndFallsBackToGoogle() {
        // getRandam(0, 7) picks the nend icons for 0..3 and the nend banner for 4..7;
        // the stand-in nend SDK fails every load.
        for (final int pick : new int[] {0, 7}) {
            // The forced Random is installed before start, so the activity's ad choice reads it.
            pickAd(pick);
            assertGoogleBanner(start());
        }
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    @Config(qualifiers = "ja")
    public void aFailedNendBannerStaysOnGoogleAfterPauseAndResume() {
        pickAd(7);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Pause and resume run the ad area's lifecycle again, and the banner must still be
        // Google's.
        c.pause().resume();
        assertGoogleBanner(c.get());
        // The nend banner view stays hidden after the failed load.
        assertEquals(View.GONE, c.get().findViewById(R.id.nend_ad_view).getVisibility());
    }
}
