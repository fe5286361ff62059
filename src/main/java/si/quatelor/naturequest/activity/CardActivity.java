/*
 * Displays one card chosen by the id in the launching intent. It reads the card and its win
 * entries from DBHandler, shows the card image, name and title, and renders the description as
 * HTML with the font size taken from Settings. Each win becomes a dated row added to a plain
 * LinearLayout, and a count badge appears only when there are several wins.
 */
package si.quatelor.naturequest.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import si.quatelor.naturequest.AspectRatioImageView;
import si.quatelor.naturequest.R;
import si.quatelor.naturequest.helper.CardHelper;
import si.quatelor.naturequest.helper.DBHandler;
import si.quatelor.naturequest.helper.DateHelper;
import si.quatelor.naturequest.model.Card;
import si.quatelor.naturequest.model.CardWin;
import si.quatelor.naturequest.model.Settings;

public class CardActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "CardActivity";
    public static final String CARD_ID = "card_id";

    private AspectRatioImageView imgCard;
    private ImageView imgCloseBadge;
    private TextView tvTitle;
    private TextView tvSubTitle;
    private TextView tvCardNotification;
    private LinearLayout llFakeListView;
    private WebView webView;

    private Card cardDetail;

    private DBHandler dbHandler;
    private Settings settings;

    private ArrayList<String> timestampArr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);

        imgCloseBadge = (ImageView) findViewById(R.id.imgCloseBadge);
        imgCard = (AspectRatioImageView) findViewById(R.id.imgCard);
        tvCardNotification = (TextView) findViewById(R.id.tvCardNotification);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvSubTitle = (TextView) findViewById(R.id.tvSubTitle);
        webView = (WebView) findViewById(R.id.webView);
        llFakeListView = (LinearLayout) findViewById(R.id.llFakeListView);

        imgCloseBadge.setOnClickListener(this);

        // Defaults to -1 when the extra is missing, and that id is still passed to getCard.
        int id_card = getIntent().getExtras().getInt(CARD_ID, -1);

        dbHandler = DBHandler.getInstance(this);
        settings = Settings.getInstance(this);

        cardDetail = dbHandler.getCard(id_card);

        timestampArr = new ArrayList<>();

        Bitmap img = CardHelper.loadImageFromFolder(this, cardDetail.getImgUrl());
        imgCard.setImageBitmap(img);

        tvTitle.setText(cardDetail.getName());

        tvSubTitle.setText(cardDetail.getTitle());

        // The font size is cast to int before %d is filled in, so a setting of 15.6 gives 15, and
        // %s inserts the description as raw HTML markup.
        String detail = String.format("<html>" +
                        "<head>" +
                        " <meta charset=\"utf-8\">" +
                        " <style type=\"text/css\"> " +
                        " * { margin:0; padding:0; } " +
                        " body{ color: rgb(71, 75, 84); font-size: %d; } " +
                        " a { color:#62ADED; text-decoration: none; } " +
                        " </style>" +
                        "</head><body>%s</body>" +
                        "</html>",
                (int) settings.getFontSize(),
                cardDetail.getDescription());
        webView.loadDataWithBaseURL(null, detail, "text/html", "UTF-8", null);
        // A transparent background lets the activity layout show through behind the text.
        webView.setBackgroundColor(Color.TRANSPARENT);

        for (CardWin cardWin : dbHandler.getCardsWin(id_card)) {
            // Each row is the formatted win date, a space, then the win title.
            String ts = DateHelper.dateCard(cardWin.getTimestamp());
            ts = ts + " " + cardWin.getTitle();
            timestampArr.add(ts);
        }
        // The badge is hidden for zero or one win, but its text is always set, so three wins show
        // "3".
        if (timestampArr.size() <= 1)
            tvCardNotification.setVisibility(View.GONE);
        tvCardNotification.setText("" + timestampArr.size());

        // Clears any existing children so the rows below are not added after them.
        if (llFakeListView.getChildCount() > 0)
            llFakeListView.removeAllViews();
        for (String row : timestampArr) {
            View view = getLayoutInflater().inflate(R.layout.row_card_timestamp, null);
            ((TextView) view.findViewById(R.id.tvTimestamp)).setText(row);
            llFakeListView.addView(view);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the close badge is handled here, and clicks on other views are ignored.
        switch (v.getId()){
            case R.id.imgCloseBadge:
                finish();
                break;
        }
    }

}
