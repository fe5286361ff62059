/*
 * Robolectric tests drive InfoActivity and the screens it opens: HelpActivty's five-page pager,
 * AboutActivity, PrivacyPolicyActivity and the browser link to the terms. Each test writes
 * Settings (language and font size) before it builds an activity, because the screens take their
 * texts, images and text size from those saved values. Screens opened by a click are picked up
 * with TestHost.next from the activity that started them, and then checked for texts, drawable
 * resource ids and whether their close buttons finish them.
 */
package si.quatelor.naturequest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.TestHost;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.model.Settings;

/**
 * The info screen every header opens, and the help pager, about page and privacy terms behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test writes the Settings it needs instead of relying on
        // what an earlier test left behind.
        TestHost.reset();
    }

    /**
     * Sets language and font size on the Settings singleton and saves them, so any activity built
     * or resumed afterwards reads these values.
     */
    private static void settings(int language, float fontSize) {
        Settings settings = Settings.getInstance(TestHost.context());
        settings.setLanguage(language);
        settings.setFontSize(fontSize);
        settings.saveSettings();
    }

    private static InfoActivity info() {
        // Robolectric's setup() takes the activity through create, start, post-create, resume and
        // visible, so its views are laid out and its click listeners are in place.
        return Robolectric.buildActivity(InfoActivity.class).setup().get();
    }

    private static int image(HelpActivty help, int id) {
        // Reads the resource id the ImageView's drawable was created from, through Robolectric's
        // shadow drawable, so the tests compare ids instead of bitmaps.
        return shadowOf(((ImageView) help.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static ViewPager showLastPage(HelpActivty help) {
        ViewPager pager = help.findViewById(R.id.pager);
        // Index 4 is the last of the five pages. ViewPager builds only the current page and its
        // neighbours (one on each side by default), so fragment 4's image exists only after the
        // pager moves there and the main looper is idled.
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        return pager;
    }

    @Test
    public void infoShowsVersionAndHelpPagesInEnglish() {
        settings(Settings.LANGUAGE_EN, 18);
        TestHost.setConnected(false); // the home screen's info icon, without its data refresh
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imgInfoMain).performClick();
        InfoActivity info = TestHost.next(main, InfoActivity.class);
        assertEquals("About", ((TextView) info.findViewById(R.id.tvHeader)).getText().toString());
        assertEquals("Downloaded version of the application: 1.0",
                ((TextView) info.findViewById(R.id.tvVersion)).getText().toString());

        info.findViewById(R.id.btnHelpNew).performClick();
        HelpActivty help = TestHost.next(info, HelpActivty.class);
        ViewPager pager = help.findViewById(R.id.pager);
        // Five help pages; in English they show navodila_en_1 through navodila_en_5.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(R.drawable.navodila_en_1, image(help, R.id.imgFragment0));
        showLastPage(help);
        assertEquals(4, pager.getCurrentItem());
        assertEquals(R.drawable.navodila_en_5, image(help, R.id.imgFragment4));

        help.findViewById(R.id.flCloseHelp).performClick();
        assertTrue(help.isFinishing());
        info.findViewById(R.id.btnBack).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void slovenianInfoAndHelpPagesThroughTheSecondHelpButton() {
        // With Slovenian chosen, the same pages use the navodila_page_* images instead of
        // navodila_en_*, and the version label is translated.
        settings(Settings.LANGUAGE_SL, 18);
        InfoActivity info = info();
        assertEquals("Naložena verzija aplikacije: 1.0",
                ((TextView) info.findViewById(R.id.tvVersion)).getText().toString());

        // btnHelp is the second button that opens the same HelpActivty; the previous test used
        // btnHelpNew.
        info.findViewById(R.id.btnHelp).performClick();
        HelpActivty help = TestHost.next(info, HelpActivty.class);
        assertEquals(R.drawable.navodila_page_1, image(help, R.id.imgFragment0));
        showLastPage(help);
        assertEquals(R.drawable.navodila_page_5, image(help, R.id.imgFragment4));

        // llClose finishes the info screen just as btnBack does in the English test.
        info.findViewById(R.id.llClose).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void helpReturnedToShowsTheLanguageChosenMeanwhile() {
        settings(Settings.LANGUAGE_EN, 18);
        // The help screen is created while English is chosen. The language is then switched while
        // it is running, and the full stop-and-restart cycle shows that on its return page 0 shows
        // the Slovenian image.
        ActivityController<HelpActivty> help = Robolectric.buildActivity(HelpActivty.class).setup();
        settings(Settings.LANGUAGE_SL, 18);
        help.pause().stop().restart().start().resume();
        assertEquals(R.drawable.navodila_page_1, image(help.get(), R.id.imgFragment0));
    }

    @Test
    public void aboutShowsVersionAtTheSettingsTextSize() {
        settings(Settings.LANGUAGE_EN, 24);
        InfoActivity info = info();
        info.findViewById(R.id.btnAbout).performClick();
        AboutActivity about = TestHost.next(info, AboutActivity.class);
        assertEquals("CSOE MISSION 1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        TextView content = about.findViewById(R.id.tvContentOne);
        assertTrue(content.getText().toString().startsWith("CSOE Mission is your mobile guide"));
        // The font-size setting is applied in sp, so the pixel size is 24 × scaledDensity; for
        // example, at a scaledDensity of 1.5 it is 36 px. The tolerance of 0.01 absorbs float
        // rounding.
        assertEquals(24f * about.getResources().getDisplayMetrics().scaledDensity, content.getTextSize(), 0.01f);

        about.findViewById(R.id.btnCancelAbout).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void termsLinkAsksTheBrowserForThePrivacyPdf() {
        InfoActivity info = info();
        info.findViewById(R.id.tvFour).performClick();
        // Robolectric opens no real browser; the ACTION_VIEW intent is only recorded, and the test
        // takes it back with getNextStartedActivity to compare its data with URL_POGOJI_UPORABE.
        Intent browser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Common.URL_POGOJI_UPORABE, browser.getDataString());
    }

    @Test
    public void privacyPolicyInEnglishClosesWithCancel() {
        settings(Settings.LANGUAGE_EN, 18);
        // Built directly, without going through InfoActivity, so only the privacy screen's own
        // header, text and cancel button are under test.
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertEquals("Privacy policy", ((TextView) privacy.findViewById(R.id.tvHeaderPrivacyPolicy)).getText().toString());
        assertTrue(((TextView) privacy.findViewById(R.id.tvContentPrivacyPolicyTwo)).getText().toString()
                .startsWith("If you have questions"));

        privacy.findViewById(R.id.btnCancelPrivatePolicy).performClick();
        assertTrue(privacy.isFinishing());
    }
}
