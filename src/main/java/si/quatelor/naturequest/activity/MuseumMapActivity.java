/*
 * Shows the indoor floor plan of the museum where the quest passed in the intent starts, with a
 * row of floor buttons and one pin per quest sight on the chosen floor. onCreate builds the floor
 * buttons and sets mapSelected to the first map, and onResume draws it; a floor button replaces
 * mapSelected and redraws. Pins and the popup are added to rlMapWrapper on top of the floor plan
 * image, which must stay its first child. Tapping a pin reaches onClick, then handleTap and
 * addPopUpView, which shows one popup at a time; touching the popup opens SightActivity for that
 * sight.
 */
package si.quatelor.naturequest.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.QuestHandler;
import si.quatelor.naturequest.model.Map;
import si.quatelor.naturequest.model.Museum;
import si.quatelor.naturequest.model.Quest;
import si.quatelor.naturequest.model.QuestDownload;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.Sight;
import si.quatelor.naturequest.model.UserData;

public class MuseumMapActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "dev MuseumMapActivity";

    //Actionbar
    private TextView tvHeader;
    private Button btnBack;
    private ImageView imgInfo, imgSettings;

    private TextView tvMuseumName;

    private ImageView imgMap;

    //Objects
    private UserData userData;
    private Quest questDetail;
    private Sight sightTapped;
    /**
     * The single open popup, or null before the first pin tap; addPopUpView removes it from
     * rlMapWrapper before inflating a new one.
     */
    private LinearLayout llPop;

    private RelativeLayout rlMapWrapper;

    private LinearLayout llLevelWrapper;

    private QuestDownload questDownloadDetail;
    private Settings settings;

    private Museum museum;
    private TextView tvlevel;
    /**
     * Pins drawn for the current floor; it is emptied at the start of each loadMap.
     */
    private ArrayList<ImageView> pinsArr;
    /**
     * Floor being shown: set to the first map in onCreate, replaced by the floor buttons, and
     * redrawn in onResume.
     */
    private Map mapSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.museum_map_activity);

        tvHeader = (TextView) findViewById(R.id.tvHeaderMuseumMap);
        btnBack = (Button) findViewById(R.id.btnBackMuseumMap);
        imgInfo = (ImageView) findViewById(R.id.imgInfoMuseumMap);
        imgSettings = (ImageView) findViewById(R.id.imgSettingsMuseumMap);

        btnBack.setOnClickListener(this);
        imgInfo.setOnClickListener(this);
        imgSettings.setOnClickListener(this);

        tvMuseumName = (TextView) findViewById(R.id.tvMuseumNameMuseumMap);

        imgMap = (ImageView) findViewById(R.id.imgMapIndoor);

        llLevelWrapper = (LinearLayout) findViewById(R.id.llLevelWrapper);
        tvlevel = (TextView) findViewById(R.id.tvLevel);

        rlMapWrapper = (RelativeLayout) findViewById(R.id.rlMapWrapper);
        userData = UserData.getInstance(this);
        settings = Settings.getInstance(this);

        //get values from bundle
        int questID = getIntent().getIntExtra("questID", -1);

        questDetail = userData.getQuest(questID);
        questDownloadDetail = userData.getQuestDownload(questID);
        // The museum is found through the quest's start point id, so the quest must start at a
        // museum.
        museum = userData.getMuseum(questDetail.getStartPointId());

        tvMuseumName.setText(museum.getName());

        pinsArr = new ArrayList<>();

        llPop = null;

        //language labels
        if (settings.getLanguage() == Settings.LANGUAGE_EN) {
            tvHeader.setText("Museum Map");
            tvlevel.setText("LEVEL");
        } else {
            tvHeader.setText("Tloris");
            tvlevel.setText("STOPNJA");
        }

        //populate level buttons
        for (final Map map : museum.mapsArr) {
            Button btn = new Button(this);
            btn.setText(map.getFloor());
            btn.setTextSize(16);
            btn.setTextColor(Color.WHITE);
            btn.setBackgroundColor(Color.TRANSPARENT);
            // The floor string becomes the button id, so every floor must parse as an int, or
            // parseInt throws; the click handler below matches on this id.
            btn.setId(Integer.parseInt(map.getFloor()));

            llLevelWrapper.addView(btn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finds the map whose floor equals the pressed button's id; if none matches,
                    // mapSelected keeps its previous value and that floor is reloaded.
                    for (Map map1 : museum.mapsArr) {
                        if (Integer.parseInt(map1.getFloor()) == view.getId()) {
                            mapSelected = map1;
                            break;
                        }
                    }
                    loadMap(mapSelected);
                }
            });
        }
        // Requires at least one map, or get(0) throws; nothing is drawn here because onResume,
        // which follows onCreate, calls loadMap.
        mapSelected = museum.mapsArr.get(0);

    }


    @Override
    protected void onResume() {
        super.onResume();
        loadMap(mapSelected);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBackMuseumMap:
                finish();
                break;
            case R.id.imgInfoMuseumMap:
                Intent intent = new Intent(this, InfoActivity.class);
                startActivity(intent);
                break;
            case R.id.imgSettingsMuseumMap:
                Intent intent1 = new Intent(this, SettingsActivity.class);
                startActivity(intent1);
                break;
            default:
                // Floor buttons have their own listener, so anything else reaching here is treated
                // as a pin, whose view id is a sight id.
                handleTap(view);
                break;
        }
    }

    private void loadMap(Map map) {
        pinsArr.clear();
        // Also removes the popup, since it is a child of rlMapWrapper too.
        clearAllViews();
        Bitmap bImage = Common.loadImage(this, map.getMap());
        imgMap.setImageBitmap(bImage);

        // Same view as rlMapWrapper, found again by the same id.
        RelativeLayout rlMap = (RelativeLayout) findViewById(R.id.rlMapWrapper);
        //populate pins
        for (Sight sight : questDetail.sightsArr) {
            // Only sights whose floor equals this map's floor get a pin.
            if (Integer.parseInt(map.getFloor()) != sight.getFloor()) {
                continue;
            }
            // Depends only on the quest, not on the sight, so it is the same for every pin on the
            // floor.
            boolean checkedInAtMuseum = QuestHandler.isCheckedInIndoor(this, questDetail.getIdQuest(), settings.getLanguageString());
            boolean isSolved = QuestHandler.isSightGamesSolved(this, questDownloadDetail, sight.getIdSight(), settings.getLanguageString());

            ImageView imgView = new ImageView(this);

            // Four pin styles: checked in and solved gives completed, checked in only gives
            // check-in, solved only gives solved, neither gives the plain pin, all tinted with the
            // quest colour.
            imgView.setImageDrawable((checkedInAtMuseum && isSolved) ? Common.getImagePinCompleted(this, questDetail.getColor(this)) : checkedInAtMuseum ? Common.getImagePinCheckIn(this, questDetail.getColor(this)) : isSolved ? Common.getImagePinSolved(this, questDetail.getColor(this)) : Common.getImagePin(this, questDetail.getColor(this)));

            // The sight id as view id lets handleTap find the sight again from the tapped view.
            imgView.setId(sight.getIdSight());
            imgView.setOnClickListener(this);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50, 50);
            // Latitude is used as the left offset and longitude as the top offset in layout
            // pixels; subtracting half the 50 px size centres the pin, e.g. latitude 300 gives a
            // left margin of 275, so the pin spans 275 to 325.
            params.setMargins((int) sight.getLatitude() - 25, (int) sight.getLongitude() - 25, 0, 0);

            rlMap.addView(imgView, params);

            pinsArr.add(imgView);
        }
    }

    private void clearAllViews() {
        // Every child except index 0, the floor plan image, is removed.
        for (int n = rlMapWrapper.getChildCount() - 1; n > 0; n--) {
            rlMapWrapper.removeViewAt(n);
        }
    }


    private void handleTap(View view) {
        // Shows the tapped view's id as a toast.
        Common.toast(this, "id: " + view.getId());

        //get sight by id
        Sight sight = null;
        for (Sight mSight : questDetail.sightsArr) {
            if (mSight.getIdSight() == view.getId()) {
                sight = mSight;
                break;
            }
        }

        // A view id that matches no sight of the quest is ignored.
        if (sight == null) {
            return;
        }
        addPopUpView(sight.getIdSight());
    }

    private void addPopUpView(int idSight) {
        if (llPop != null) {
            // After loadMap the old popup is already gone from the layout; removeView then finds
            // no such child and does nothing.
            rlMapWrapper.removeView(llPop);
            Common.log(TAG, "brisi pop");
        }
        sightTapped = questDetail.getSight(idSight);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so its size and position come only from the params given to
        // addView below.
        llPop = (LinearLayout) layoutInflater.inflate(R.layout.popup_view, null);

        ImageView imgThumb = (ImageView) llPop.findViewById(R.id.imgThumbPop);
        TextView tvTitle = (TextView) llPop.findViewById(R.id.tvTitlePop);
        TextView tvSubtitle = (TextView) llPop.findViewById(R.id.tvSubtitlePop);


        imgThumb.setImageBitmap(Common.loadImage(this, sightTapped.getThumbnail()));
        tvTitle.setText(sightTapped.getName());
        tvSubtitle.setText(questDetail.getName());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(300, 126);
        // The 300 by 126 box is centred horizontally on the sight and sits just above it; for
        // latitude 400 and longitude 200 the margins are left 250 and top 74, so its bottom edge
        // is at 200.
        params.setMargins((int) sightTapped.getLatitude() - 150, (int) sightTapped.getLongitude() - 126, 0, 0);
        rlMapWrapper.addView(llPop, params);

        llPop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the popup opens SightActivity with the quest and sight ids;
                // returning false leaves the event unconsumed.
                if (sightTapped == null) {
                    return false;
                }
                Intent intent = new Intent(MuseumMapActivity.this, SightActivity.class);
                intent.putExtra("questID", questDetail.getIdQuest());
                intent.putExtra("sightID", sightTapped.getIdSight());
                startActivity(intent);
                return false;
            }
        });

    }

}
