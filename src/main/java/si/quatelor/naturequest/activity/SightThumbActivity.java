/*
 * Shows a swipeable gallery of the photos of one sight in a downloaded quest, taking the quest and
 * sight ids from the intent. onCreate builds one PhotoFragment per photo with its details as
 * arguments, and the ViewPager's adapter serves those prebuilt fragments by position. Each
 * scroll-state change of the pager and each configuration change calls refresh on every fragment.
 * Once the sight is found in the quest, a custom analytics event is logged with the quest name and
 * the sight title.
 */
package si.quatelor.naturequest.activity;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.fragment.PhotoFragment;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.QuestHandler;
import si.quatelor.naturequest.model.Photo;
import si.quatelor.naturequest.model.Quest;
import si.quatelor.naturequest.model.QuestDownload;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.Sight;
import si.quatelor.naturequest.model.SightDownload;
import si.quatelor.naturequest.model.UserData;

public class SightThumbActivity extends AppCompatActivity {

    private static final String TAG = "SightThumbActivity";
    /**
     * Holds the pager so its adapter and page listener are set on the same view.
     */
    private ViewPager viewPager = null;
    /**
     * One fragment per photo, in the same order as sightDownload.photoArr; the adapter and
     * refreshFragment both read it.
     */
    private ArrayList<Fragment> fragmentArr;
    private SightDownload sightDownload;
    private UserData userData;
    private Settings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.sight_thumb_activity);
        // Static flag on PhotoFragment, so it is set before any fragment of this gallery is
        // created.
        PhotoFragment.isShowHud = true;

        int idQuest = getIntent().getIntExtra("questID", -1);
        int sightId = getIntent().getIntExtra("sightID", -1);

        userData = UserData.getInstance(this);
        settings = Settings.getInstance(this);


        //quest handler
        QuestHandler.getUserData(this, userData, settings.getLanguageString());

        QuestDownload questDownload = userData.getQuestDownload(idQuest);
        sightDownload = questDownload.getSightDownload(sightId);
        //create fragments array
        fragmentArr = new ArrayList<>();

        for (int n = 0; n < sightDownload.photoArr.size(); n++) {
            Photo photo = sightDownload.photoArr.get(n);

            PhotoFragment fragment = new PhotoFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("id_quest", idQuest);
            bundle.putString("photo_address", photo.getPhotoSrc());
            bundle.putString("horizontal", photo.getHorizontal());
            bundle.putString("description", photo.getDescription());
            bundle.putString("source", photo.getSource());
            // index and max_size give each fragment its place, e.g. the third of five photos gets
            // index 2 and max_size 5.
            bundle.putInt("index", n);
            bundle.putInt("max_size", sightDownload.photoArr.size());

            fragment.setArguments(bundle);
            fragmentArr.add(fragment);
        }


        //load pager
        if (sightDownload.photoArr.size() <= 1) {
            findViewById(R.id.imgArrowLeft).setVisibility(View.GONE);
            findViewById(R.id.imgArrowRight).setVisibility(View.GONE);
        }

        viewPager = (ViewPager) findViewById(R.id.pagerPhoto);
        FragmentManager fm = getSupportFragmentManager();
        MyAdapter fa = new MyAdapter(fm);
        viewPager.setAdapter(fa);

        //set page change listener
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                Common.log(TAG, "onPageScrolled:" + i);
            }

            @Override
            public void onPageSelected(int i) {
                Common.log(TAG, "onPageSelected:" + i);

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                Common.log(TAG, "onPageScrollStateChanged");

                // The scroll state changes several times per swipe (dragging, settling, idle), so
                // fragments are refreshed more than once per page change.
                refreshFragment();
            }
        });


        //log
        Quest quest = userData.getQuest(idQuest);

        Sight sight = null;
        // The sight is matched by the download's sight id to get the title used in the event.
        for (Sight item : quest.sightsArr) {
            if (item.getIdSight() == sightDownload.getIdSight()) {
                sight = item;
                break;
            }
        }
        // Without a matching sight, no event is logged; nothing else follows in onCreate.
        if (sight == null) {
            return;
        }
        CustomEvent customEvent = new CustomEvent("Galerija");
        // The attribute value joins the quest name and sight title with a colon, e.g.
        // "Quest:Title".
        customEvent.putCustomAttribute("Galerija", questDownload.getName() + ":" + sight.getTitle());
        Answers.getInstance().logCustom(customEvent);
    }

    public void didPressCloseThumb(View view) {
        audioPlayer("click_single2", 0);
        finish();
    }

    public void audioPlayer(String fileName, int delay) {
        // The sound is looked up by name in the raw resources, started after delay milliseconds
        // through a Handler, and released when playback completes.
        MediaPlayer mediaPlayer = MediaPlayer.create(this, getResources().getIdentifier(fileName, "raw", getPackageName()));
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mediaPlayer.start();
            }
        }, delay);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.release();
            }
        });
    }


    private void refreshFragment() {
        try {
            // Only PhotoFragment entries are refreshed; any exception is passed to
            // Common.exception and stops the loop, so later fragments are not refreshed that time.
            for (Fragment fragment : fragmentArr) {
                if (fragment instanceof PhotoFragment) {
                    ((PhotoFragment) fragment).refresh();
                }
            }
        } catch (Exception e) {
            Common.exception(e);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Common.log(TAG, "onConfigurationChanged");

        refreshFragment();

    }


    /**
     * Serves the fragments built in onCreate by position instead of creating new ones.
     */
    class MyAdapter extends FragmentStatePagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragmentArr.get(i);
        }

        @Override
        public int getCount() {
            // Equals fragmentArr's size, since onCreate adds one fragment for each photo.
            return sightDownload.photoArr.size();
        }

    }

}
