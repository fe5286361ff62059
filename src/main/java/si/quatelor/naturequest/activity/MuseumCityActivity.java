/*
 * Shows one starting point (a museum), with its contact details and the quests that begin there,
 * or a city with the quests whose place matches it; the "type" intent extra picks which. onCreate
 * binds the views, takes the shared UserData and Settings instances, fills questsMuseumArr through
 * setMuseum or setCity, then inflates one row per quest into llFakeListView. Tapping a row opens
 * the download web view on wifi for a quest not yet downloaded, or StartQuestActivity for one that
 * is. The two inner ArrayAdapter classes build the same row layout by position from
 * questsMuseumArr.
 */
package si.quatelor.naturequest.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.Constants;
import si.quatelor.naturequest.helper.CsodPin;
import si.quatelor.naturequest.helper.QuestHandler;
import si.quatelor.naturequest.model.Museum;
import si.quatelor.naturequest.model.Quest;
import si.quatelor.naturequest.model.QuestDownload;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.UserData;

/**
 * Handles its header buttons through onClick below; the show-on-map and popup-close views use the
 * public didPress methods instead.
 */
public class MuseumCityActivity extends Activity implements View.OnClickListener {

    /**
     * Log tag passed to Common.log in setMuseum.
     */
    private final static String TAG = "MuseumCityActivity";

    /**
     * Both are singletons fetched in onCreate and read by every method that needs quests, museums,
     * location or language.
     */
    private UserData userData;
    private Settings settings;

    private Button btnBack;
    private TextView tvHeader, tvDistance, tvAddress, tvTelephone, tvTitle;
    private ImageView imgInfo, imgSettings, btnShowOnMap, imgPhoto, imgWebNew, imgEmailNew, imgTelephoneNew;
    /**
     * llFakeListView takes one inflated row per quest in place of a ListView; llMuseumView holds
     * the museum details and is hidden in city mode.
     */
    private LinearLayout llFakeListView, llMuseumView;
    /**
     * Filled once in onCreate by setMuseum or setCity before any row is built; the adapters also
     * index into this list by position.
     */
    private ArrayList<Quest> questsMuseumArr;
    /**
     * Kept so the anonymous row listener can start activities and check wifi, where "this" would
     * be the listener.
     */
    private Context context;
    /**
     * "museum" selects setMuseum; any other value selects setCity.
     */
    private String type;
    /**
     * Set only by setMuseum, so it stays null in city mode; the analytics event, website, email
     * and show-on-map code all read it.
     */
    private Museum museumDetail;

    private TextView tvContactText, tvMissionListText;
    private ScrollView scrollView;


    /* layout popup */
    private View loPopup;
    private TextView tvLayoutPopupTitle, tvLayoutPopupMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started before the layout is inflated, so failures during view setup
        // are also reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.museum_city_activity);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        
        tvHeader = (TextView) findViewById(R.id.tvHeaderMuseumCity);
        btnBack = (Button) findViewById(R.id.btnBackMuseumCity);

        imgInfo = (ImageView) findViewById(R.id.imgInfoMuseumCity);
        imgSettings = (ImageView) findViewById(R.id.imgSettingsMuseumCity);

        tvTitle = (TextView) findViewById(R.id.tvTitleMuseumCity);
        tvDistance = (TextView) findViewById(R.id.tvDistanceMuseumCity);
        imgPhoto = (ImageView) findViewById(R.id.imgPhotoMuseumCity);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvTelephone = (TextView) findViewById(R.id.tvTelephone);

        btnShowOnMap = (ImageView) findViewById(R.id.btnShowOnMap);
        llFakeListView = (LinearLayout) findViewById(R.id.llFakeListView);
        llMuseumView = (LinearLayout) findViewById(R.id.llMuseumView);

        imgWebNew = (ImageView) findViewById(R.id.imgWebNew);
        imgEmailNew = (ImageView) findViewById(R.id.imgEmailNew);

        tvContactText = (TextView) findViewById(R.id.tvContactText);
        tvMissionListText = (TextView) findViewById(R.id.tvMissionListText);

        /* IMPORTANT - POPUP */
        loPopup = findViewById(R.id.loPopup);
        tvLayoutPopupTitle = (TextView) findViewById(R.id.tvLayoutPopupTitle);
        tvLayoutPopupMessage = (TextView) findViewById(R.id.tvLayoutPopupMessage);

        btnBack.setOnClickListener(this);
        imgInfo.setOnClickListener(this);
        imgSettings.setOnClickListener(this);
        imgWebNew.setOnClickListener(this);
        imgEmailNew.setOnClickListener(this);


        // These instances must exist before QuestHandler.getUserData and before setMuseum or
        // setCity, which read userData.questsArr and its museums.
        userData = UserData.getInstance(this);
        settings = Settings.getInstance(this);

        // Runs with the current language string ahead of the list building below, which depends on
        // userData's quest data.
        QuestHandler.getUserData(this, userData, settings.getLanguageString());

        // Created empty here because setMuseum and setCity only append to it.
        questsMuseumArr = new ArrayList<>();
        Log.d("ARR", "questsMuseumArr: " + questsMuseumArr.size());

        type = getIntent().getStringExtra("type");
        context = this;

        // The string comparison is case-sensitive, so only the exact value "museum" shows the
        // museum layout.
        if (type.equals("museum")) {
            setMuseum();
        } else {
            setCity();
        }

        // Clears any earlier rows so each quest appears once.
        if (llFakeListView.getChildCount() > 0)
            llFakeListView.removeAllViews();

        for (final Quest quest : questsMuseumArr) {

            // Each quest gets its own freshly inflated row; nothing is reused between iterations.
            View v = getLayoutInflater().inflate(R.layout.cell_one_row, null);

            RelativeLayout rlRowWrapper = (RelativeLayout) v.findViewById(R.id.rlRowWrapper);

            ImageView imgThumb = (ImageView) v.findViewById(R.id.imgThumbCellOne);
            TextView tvTitle = (TextView) v.findViewById(R.id.tvTitleCellOne);
            TextView tvSubtitle = (TextView) v.findViewById(R.id.tvSubtitleCellOne);
            TextView tvMissionNumber = (TextView) v.findViewById(R.id.tvMissionNumberCsod);
            // Looks up the same id as tvSubtitle, so both variables point at one view and the
            // museum name lands in the subtitle.
            TextView tvMuseumName = (TextView) v.findViewById(R.id.tvSubtitleCellOne);
            TextView tvDistance = (TextView) v.findViewById(R.id.tvDistanceCellOne);


            View viewMarkCircle = v.findViewById(R.id.viewMarkCircle);
            LinearLayout llViewMissionType = (LinearLayout) v.findViewById(R.id.llBadgeUpdate);

            ImageView imgPin = (ImageView) v.findViewById(R.id.imgPin);
            LinearLayout llThumbNotDownloaded = (LinearLayout) v.findViewById(R.id.llThumbNotDownloaded);

            View viewLine = v.findViewById(R.id.viewLine);


            // May be null when no museum matches the start point id; the distance block below
            // handles that case.
            Museum museum = userData.getMuseum(quest.getStartPointId());
            // A non-null result means the quest is downloaded, which decides the thumbnail, the
            // pin and what a tap does.
            QuestDownload questDownload = userData.getQuestDownload(quest.getIdQuest());

            // Resets the divider and hides the badge so every row starts from the same state.
            viewLine.setVisibility(View.VISIBLE);
            llViewMissionType.setVisibility(View.GONE);

            tvTitle.setText(quest.getName());
            // The quest's place text goes into the mission-number field.
            tvMissionNumber.setText(quest.getPlace());

            if (questDownload != null) {
                imgThumb.setVisibility(View.VISIBLE);
                llThumbNotDownloaded.setVisibility(View.GONE);

                // The thumbnail comes from the quest's own downloaded folder, which is why this
                // happens only for downloaded quests.
                Bitmap bitmap = Common.loadImageFromFolder(this, quest.getIdQuest(), quest.getThumb());
                imgThumb.setImageBitmap(bitmap);

                // When isShow is true a coloured pin for the mission type is drawn; otherwise the
                // row gets the generic nonvisible pin.
                if (QuestHandler.isShow(this, quest.getIdQuest(), settings.getLanguageString())) {

                    /* building unique key for hashmap */
                    String searchKey = quest.getMissionType() + quest.getColor() + "base";
                    // Stays null for a mission type other than the three below, and that null is
                    // both cached and set on the image.
                    Bitmap bitmapPin = null;

                    if (quest.getMissionType() == Quest.TYPE_FREE) {
                        bitmapPin = CsodPin.getPinFreeCompleted(this, quest.getColor());
                    } else if (quest.getMissionType() == Quest.TYPE_LINEAR) {
                        bitmapPin = CsodPin.getPinLinearCompleted(this, quest.getColor(), 0);
                    } else if (quest.getMissionType() == Quest.TYPE_RANDOM_FREE) {
                        bitmapPin = CsodPin.getPinRandomFreeCompleted(this, quest.getColor());
                    }

                    // Stores the pin in MainActivity's static map under a key built from mission
                    // type, colour and the "base" suffix, replacing any earlier entry for that
                    // key.
                    MainActivity.pinMap.put(searchKey, bitmapPin);

                    imgPin.setImageBitmap(bitmapPin);

                } else {
                    imgPin.setImageResource(R.drawable.pin_nonvisible);
                }

            } else {
                // Not downloaded: pin and thumbnail are hidden and the not-downloaded placeholder
                // takes their place.
                imgPin.setVisibility(View.GONE);
                imgThumb.setVisibility(View.GONE);
                llThumbNotDownloaded.setVisibility(View.VISIBLE);
            }

            if (museum != null) {
                tvMuseumName.setText(museum.getName());

                /* calculating mission distance
                * */
                Location locMuseum = new Location("my_quests");
                locMuseum.setLatitude(museum.getLocationLatitude());
                locMuseum.setLongitude(museum.getLocationLongitude());

                // Distance is measured from the user's last known location kept in userData to the
                // quest's start museum.
                tvDistance.setText(Common.getDistanceString(this, userData.userLocation, locMuseum));
            } else {
                // Without a museum the distance field is blanked.
                tvDistance.setText("");
            }


            /* new listener */
            rlRowWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    audioPlayer("click_double", 0);
                    // Download state is checked again at tap time, so a quest downloaded after the
                    // rows were built opens StartQuestActivity directly.
                    if (userData.getQuestDownload(quest.getIdQuest()) == null) {
                        // Downloads go ahead only on wifi; any other connection state shows the
                        // in-layout warning popup instead.
                        if (Common.isWifi(context)) {
                            Intent intent = new Intent(context, DownloadWebViewActivity.class);
                            // Type 2 and the quest id tell DownloadWebViewActivity which mission
                            // to fetch.
                            intent.putExtra("typeOpenWebView", 2);
                            intent.putExtra("idMissionParam", quest.getIdQuest());
                            startActivity(intent);
                        } else {
                            addPopupNoConnection();
                        }
                    } else {
                        Intent openStartQuest = new Intent(MuseumCityActivity.this, StartQuestActivity.class);
                        // StartQuestActivity receives the quest id under the "questID" key.
                        openStartQuest.putExtra("questID", quest.getIdQuest());
                        startActivity(openStartQuest);
                    }
                }
            });

            /* IMPORTANT - adding each quest to layout */
            llFakeListView.addView(v);
        }


        /**
         * Analytics
         */
        if (museumDetail != null) {
            CustomEvent customEvent = new CustomEvent("Izhodišče");
            customEvent.putCustomAttribute("Izhodišče", museumDetail.getName());
            Answers.getInstance().logCustom(customEvent);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any non-negative questIdForZoom closes this screen each time it comes to the foreground,
        // including on return from activities it started.
        if (userData.questIdForZoom >= 0) {
            finish();
        }
    }

    /**
     * listeners of all clickable elements on label
     *
     * @param view - clicked element
     */
    @Override
    public void onClick(View view) {
        Intent intent;

        // Ids without a case here do nothing; the map button and popup close use separate layout
        // callbacks.
        switch (view.getId()) {

            case R.id.btnBackMuseumCity:
                audioPlayer("click_single2", 0);
                finish();
                break;

            case R.id.imgInfoMuseumCity:
                audioPlayer("click_single", 0);
                intent = new Intent(this, InfoActivity.class);
                startActivity(intent);
                break;

            case R.id.imgSettingsMuseumCity:
                audioPlayer("click_single", 0);
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;

            case R.id.imgEmailNew:
                audioPlayer("click_double", 0);
                // A short toast is shown first, then the email chooser opens if the museum has an
                // address.
                Common.toast(this, "email");
                sendEmail();
                break;

            case R.id.imgWebNew:
                audioPlayer("click_double", 0);
                Common.toast(this, "web");
                openWebsite();
                break;
        }
    }

    /**
     * fileName is the name of a raw resource, and delay is in milliseconds. Each call creates its
     * own player, which releases itself once playback completes.
     */
    public void audioPlayer(String fileName, int delay) {
        // Resolves the raw resource by name at run time, so fileName must match a file in res/raw
        // without its extension.
        int resourceId = getResources().getIdentifier(fileName, "raw", getPackageName());
        final MediaPlayer mediaPlayer = MediaPlayer.create(this, resourceId);
        // The runnable runs only after this method returns, so the completion listener below is
        // always registered before playback starts, even with a delay of 0.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mediaPlayer.start();
            }
        }, delay);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Releasing on completion frees the player, since no reference to it is kept after
                // this method.
                mediaPlayer.release();
            }

        });
    }

    private void setMuseum() {
        // -1 is the fallback when the intent carries no museum id.
        int museumId = getIntent().getIntExtra("museumID", -1);
        museumDetail = userData.getMuseum(museumId);
        Common.log(TAG, "jabuk:" + museumId);
        tvTitle.setText(museumDetail.getName());

        // Must run after museumDetail is assigned, because the labels include the museum name.
        setLanguageLabels();

        Location locMuseum = new Location("museum_location");
        locMuseum.setLatitude(museumDetail.getLocationLatitude());
        locMuseum.setLongitude(museumDetail.getLocationLongitude());

        String distanceString;
        // LANGUAGE_EN gets the English label and every other language the alternative label.
        if (settings.getLanguage() == Settings.LANGUAGE_EN) {
            distanceString = "Distance:";
        } else {
            distanceString = "Oddaljenost:";
        }

        // Produces the label, a space, then the text from Common.getDistanceString for the
        // user-to-museum distance.
        tvDistance.setText(String.format("%s %s", distanceString,
                Common.getDistanceString(this, userData.userLocation, locMuseum)));

        // The museum photo is loaded by the image name stored on the museum.
        Bitmap bitmap = Common.loadImage(this, museumDetail.getImage());
        imgPhoto.setImageBitmap(bitmap);
        tvAddress.setText(museumDetail.getAddress());

        tvTelephone.setText(museumDetail.getTelephone());

        Log.d("ADD", "adding from userData.questsArr");
        // Collects every quest starting at this museum, before it is reordered below.
        ArrayList<Quest> tmpArr = new ArrayList<>();

        for (Quest quest : userData.questsArr) {
            // Compares the museum id with each quest's start point id.
            if (museumDetail.getIdMuseum() == quest.getStartPointId()) {

                /* downloaded quests */
                QuestDownload questDownload = userData.getQuestDownload(quest.getIdQuest());

                /* skip private quests that are not downloaded */
                if (quest.isPrivate() && questDownload == null) {
                    // A private quest is listed only once it has been downloaded.
                    continue;
                }

                Common.log(TAG, "adding stuff:" + quest.getName());

                /* all quests that start at this museum */
                tmpArr.add(quest);
            }
        }

        /* downloaded quests first */
        for (Quest quest : tmpArr) {

            /* downloaded quests */
            QuestDownload questDownload = userData.getQuestDownload(quest.getIdQuest());

            /* 1. downloaded */
            if (questDownload != null) {
                questsMuseumArr.add(quest);

                Common.log(TAG, "dl:" + quest.getName());
            }
        }

        /* then the rest */
        for (Quest quest : tmpArr) {

            /* downloaded quests */
            QuestDownload questDownload = userData.getQuestDownload(quest.getIdQuest());

            /* 2. not downloaded */
            if (questDownload == null) {
                questsMuseumArr.add(quest);

                Common.log(TAG, "nd:" + quest.getName());
            }
        }

    }

    private void setCity() {
        // City mode hides the museum details block; museumDetail stays null.
        llMuseumView.setVisibility(View.GONE);

        String city = getIntent().getStringExtra("city");
        // The city name from the intent becomes the header title.
        tvHeader.setText(city);

        for (Quest quest : userData.questsArr) {
            // An exact, case-sensitive match on the quest's place; unlike museum mode, private
            // quests are not filtered and download state does not affect order.
            if (city.equals(quest.getPlace())) {
                questsMuseumArr.add(quest);
            }
        }
    }

    /**
     * Sets header, contact and mission-list labels for the current language; the list label ends
     * with the museum name.
     */
    private void setLanguageLabels() {
        if (settings.getLanguage() == Settings.LANGUAGE_EN) {
            tvHeader.setText("CŠOD CENTRE");
            tvContactText.setText("Contact");
            tvMissionListText.setText("Mission list  " + museumDetail.getName());
        } else {
            tvHeader.setText("CŠOD DOMOVI");
            tvContactText.setText("Kontakt");
            tvMissionListText.setText("Seznam misij " + museumDetail.getName());
        }
    }

    private void openWebsite() {
        try {
            String url = museumDetail.getWebsite();

            // A null or empty website does nothing; otherwise the URL is handed to whatever app
            // handles ACTION_VIEW.
            if (url != null && !url.isEmpty()) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        } catch (Exception e) {
            // Any exception, including no app for the URL, is only printed, so a tap can end
            // silently.
            e.printStackTrace();
        }
    }

    private void sendEmail() {
        try {
            String recipient = museumDetail.getEmail();
            String subject = "";
            String content = "";

            // Without an address no intent is built and nothing opens.
            if (recipient == null || recipient.isEmpty()) {
                return;
            }

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type keeps the chooser to apps that send email.
            emailIntent.setType("message/rfc822");
            // EXTRA_EMAIL expects an array of addresses, even for a single recipient.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, content);

            try {
                // The chooser lets the user pick an email app; ActivityNotFoundException is caught
                // here to show the toast below.
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Its public void (View) signature is the form a layout's android:onClick attribute calls.
     */
    public void didPressShowOnMap(View v) {
        audioPlayer("click_double", 0);
        // Leaves the museum id in the shared userData and closes this screen.
        userData.startingPointId = museumDetail.getIdMuseum();
        finish();
    }


    /**
     * Sizes a ListView to show every row without scrolling: each adapter row is measured and the
     * heights are summed, then the dividers between rows are added; three 100px rows with a 2px
     * divider give 300 + 2 × 2 = 304px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // A list without an adapter is left unchanged.
        if (listAdapter == null)
            return;

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View view = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Fills the shared popup with a language-matched no-wifi warning and shows it; it stays until
     * didPressCloseLayoutPopup hides it.
     */
    private void addPopupNoConnection() {
        if (settings.getLanguage() == Settings.LANGUAGE_EN) {
            tvLayoutPopupTitle.setText("Warning");
            tvLayoutPopupMessage.setText("No wifi detected");
        } else {
            tvLayoutPopupTitle.setText("Opozorilo!");
            tvLayoutPopupMessage.setText("Ste brez spletne povezave");
        }
        loPopup.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the popup; its signature matches an android:onClick callback.
     */
    public void didPressCloseLayoutPopup(View v) {
        loPopup.setVisibility(View.GONE);
    }

    private void makePhonecall() {
    }

    /**
     * Builds quest rows like the onCreate loop, but reads rows by position from questsMuseumArr
     * rather than from the list passed to the constructor.
     */
    class TmpAdapter extends ArrayAdapter<Quest> {

        private Context context;
        private List<Quest> objectsArr;

        public TmpAdapter(Context context, int resource, List<Quest> objectsArr) {
            super(context, resource, objectsArr);
            this.context = context;
            this.objectsArr = objectsArr;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call; the view passed in for reuse is not used.
            View v = inflater.inflate(R.layout.cell_one_row, parent, false);

            ImageView imgThumb = (ImageView) v.findViewById(R.id.imgThumbCellOne);
            TextView tvTitle = (TextView) v.findViewById(R.id.tvTitleCellOne);
            TextView tvSubtitle = (TextView) v.findViewById(R.id.tvSubtitleCellOne);
            TextView tvMissionNumber = (TextView) v.findViewById(R.id.tvMissionNumberCsod);
            TextView tvMuseumName = (TextView) v.findViewById(R.id.tvSubtitleCellOne);
            TextView tvDistance = (TextView) v.findViewById(R.id.tvDistanceCellOne);


            View viewMarkCircle = v.findViewById(R.id.viewMarkCircle);
            LinearLayout llViewMissionType = (LinearLayout) v.findViewById(R.id.llBadgeUpdate);

            ImageView imgPin = (ImageView) v.findViewById(R.id.imgPin);
            LinearLayout llThumbNotDownloaded = (LinearLayout) v.findViewById(R.id.llThumbNotDownloaded);


            // Position indexes questsMuseumArr, so it must line up with the count the adapter
            // reports.
            Quest quest = questsMuseumArr.get(position);
            Museum museum = userData.getMuseum(quest.getStartPointId());
            QuestDownload questDownload = userData.getQuestDownload(quest.getIdQuest());

            llViewMissionType.setVisibility(View.GONE);


            if (questDownload != null) {
                imgThumb.setVisibility(View.VISIBLE);
                llThumbNotDownloaded.setVisibility(View.GONE);


                Bitmap bitmap = Common.loadImageFromFolder(MuseumCityActivity.this, quest.getIdQuest(), quest.getThumb());
                imgThumb.setImageBitmap(bitmap);

                if (QuestHandler.isShow(MuseumCityActivity.this, quest.getIdQuest(), settings.getLanguageString())) {

                    /* building unique key for hashmap */
                    String searchKey = quest.getMissionType() + quest.getColor() + "base";
                    Bitmap bitmapPin = null;

                    if (quest.getMissionType() == Quest.TYPE_FREE) {
                        bitmapPin = CsodPin.getPinFreeCompleted(MuseumCityActivity.this, quest.getColor());
                    } else if (quest.getMissionType() == Quest.TYPE_LINEAR) {
                        bitmapPin = CsodPin.getPinLinearCompleted(MuseumCityActivity.this, quest.getColor(), 0);
                    } else if (quest.getMissionType() == Quest.TYPE_RANDOM_FREE) {
                        bitmapPin = CsodPin.getPinRandomFreeCompleted(MuseumCityActivity.this, quest.getColor());
                    }

                    MainActivity.pinMap.put(searchKey, bitmapPin);

                    imgPin.setImageBitmap(bitmapPin);

                } else {
                    imgPin.setImageResource(R.drawable.pin_nonvisible);
                }


            } else {
                imgPin.setVisibility(View.GONE);

                imgThumb.setVisibility(View.GONE);
                llThumbNotDownloaded.setVisibility(View.VISIBLE);

            }


            tvTitle.setText(quest.getName());
            // tvSubtitle and tvMuseumName share one id, so this text is set again at the
            // museum-name line below when a museum exists.
            tvSubtitle.setText((museum != null) ? museum.getName() : "");
            tvMissionNumber.setText(quest.getPlace());

            if (museum != null) {
                tvMuseumName.setText(museum.getName());

                /* calculating mission distance
                 */
                Location locMuseum = new Location("my_quests");
                locMuseum.setLatitude(museum.getLocationLatitude());
                locMuseum.setLongitude(museum.getLocationLongitude());

                tvDistance.setText("11 km");
            } else {
                tvDistance.setText("");
            }


            // Both branches set the same stroke width and quest colour; the row background must be
            // a GradientDrawable for the cast to work.
            if (quest.getType().equals("in")) {
                // MARK_CIRCLE_WIDTH is given in dp and converted to pixels for the current screen.
                int strokeWidth = (int) Common.convertDpToPixel(Constants.MARK_CIRCLE_WIDTH, MuseumCityActivity.this);
                ((GradientDrawable) viewMarkCircle.getBackground()).setStroke(strokeWidth, Color.parseColor("#" + quest.getColor(context)));
            } else {
                int strokeWidth = (int) Common.convertDpToPixel(Constants.MARK_CIRCLE_WIDTH, MuseumCityActivity.this);
                ((GradientDrawable) viewMarkCircle.getBackground()).setStroke(strokeWidth, Color.parseColor("#" + quest.getColor(context)));
            }


            return v;
        }
    }

    /**
     * A raw ArrayAdapter whose getCount follows questsMuseumArr instead of the list passed in, so
     * rows track that field.
     */
    class QuestsAdapter extends ArrayAdapter {

        private Context context;
        private List<Quest> objectsArr;

        public QuestsAdapter(Context context, int resource, List<Quest> objectsArr) {
            super(context, resource, objectsArr);
            this.context = context;
            this.objectsArr = objectsArr;

        }

        @Override
        public int getCount() {
            // Row count comes from questsMuseumArr, matching the get(position) in getView.
            return questsMuseumArr.size();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.cell_one_row, parent, false);

            ImageView imgThumb = (ImageView) v.findViewById(R.id.imgThumbCellOne);
            TextView tvTitle = (TextView) v.findViewById(R.id.tvTitleCellOne);
            TextView tvSubtitle = (TextView) v.findViewById(R.id.tvSubtitleCellOne);
            TextView tvMissionNumber = (TextView) v.findViewById(R.id.tvMissionNumberCsod);
            TextView tvDistance = (TextView) v.findViewById(R.id.tvDistanceCellOne);
            View viewMarkCircle = v.findViewById(R.id.viewMarkCircle);

            Quest quest = questsMuseumArr.get(position);

            Common.log("ss", "maja:" + quest.getName() + " position:" + position);

            Museum museum = userData.getMuseum(quest.getStartPointId());
            QuestDownload questDownload = userData.getQuestDownload(quest.getIdQuest());

            // Uses the quest's thumbnail through Common.loadImage instead of the downloaded-folder
            // image used in the other row builders.
            imgThumb.setImageBitmap(Common.loadImage(MuseumCityActivity.this, quest.getThumbnail()));
            tvTitle.setText(quest.getName());
            tvSubtitle.setText(museum.getName());
            tvMissionNumber.setText(quest.getPlace());

            Location locMuseum = new Location("downloads");
            locMuseum.setLatitude(museum.getLocationLatitude());
            locMuseum.setLongitude(museum.getLocationLongitude());

            // Same distance measure as the onCreate rows: user location to the start museum.
            tvDistance.setText(Common.getDistanceString(MuseumCityActivity.this, userData.userLocation, locMuseum));

            // Only downloaded quests show the coloured mark circle.
            if (questDownload != null) {
                viewMarkCircle.setVisibility(View.VISIBLE);

                /* in inner museum */
                if (quest.getType().equals("in")) {
                    int strokeWidth = (int) Common.convertDpToPixel(Constants.MARK_CIRCLE_WIDTH, MuseumCityActivity.this);
                    ((GradientDrawable) viewMarkCircle.getBackground()).setStroke(strokeWidth, Color.parseColor("#" + quest.getColor(context)));
                }
                /* out */
                else {
                    // The outer branch takes its colour from getColor() with no context, while the
                    // inner branch uses getColor(context).
                    int strokeWidth = (int) Common.convertDpToPixel(Constants.MARK_CIRCLE_WIDTH, MuseumCityActivity.this);
                    ((GradientDrawable) viewMarkCircle.getBackground()).setStroke(strokeWidth, Color.parseColor("#" + quest.getColor()));
                }
            } else {
                // INVISIBLE keeps the circle's space, so rows with and without it stay aligned.
                viewMarkCircle.setVisibility(View.INVISIBLE);
            }


            return v;
        }
    }
}
