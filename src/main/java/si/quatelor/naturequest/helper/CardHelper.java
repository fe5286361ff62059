/*
 * Turns a JSON array from a response into Card objects, stores card images as files in a cards
 * folder in the app's internal storage, and records per-card win times in shared preferences.
 * saveImage, loadImageFromFolder and deleteImage derive the same file name from a URL, so an image
 * saved under a URL is found and removed by that same URL. Each method catches its exceptions and
 * logs them, so callers get an empty or partial list, null, or no effect instead of an error.
 */
package si.quatelor.naturequest.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import si.quatelor.naturequest.model.Card;

public class CardHelper {

	public final static String CARDS_FOLDER = "cards";

	private final static String TAG = "CardHelper";

	private final static String KEY_CARDS = "keyCards";

	public static ArrayList<Card> parseCards(Context context, String response) {
		ArrayList<Card> result = new ArrayList<Card>();

		// A null context or response gives an empty list without parsing.
		if (context == null || response == null)
			return result;

		try {

			JSONArray array = new JSONArray(response);
			// Keys missing from an object leave that card field at its default, and if any element
			// fails to parse, the cards built before it are still returned.
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				Card card = new Card();

				if (json.has("id")) {
					card.setId(json.getInt("id"));
				}

				if (json.has("name")) {
					card.setName(json.getString("name"));
				}

				if (json.has("img_url")) {
					card.setImgUrl(json.getString("img_url"));
				}
				
				if (json.has("title")) {
					card.setTitle(json.getString("title"));
				}

				if (json.has("description")) {
					card.setDescription(json.getString("description"));
				}

				if (json.has("created_at")) {
					card.setCreatedAt(json.getString("created_at"));
				}

				if (json.has("updated_at")) {
					card.setUpdatedAt(json.getString("updated_at"));
				}

				result.add(card);
			}
		} catch (Exception e) {
			Common.exception(e);
		}

		return result;
	}

	public static void saveImage(Context context, Bitmap finalBitmap, String srcUrl) {

		try {
			String imgUrl = Common.urlDecode(srcUrl);
			String[] segments = imgUrl.split("/");
			// The file name is the last slash-separated segment of the decoded URL, e.g.
			// .../cards/oak.png gives oak.png, so URLs that end in the same segment share one
			// file.
			String name = segments[segments.length - 1];

			File cardsFolder = new File(context.getFilesDir().getAbsolutePath() + "/" + CARDS_FOLDER);

			if (!cardsFolder.exists()) {
				cardsFolder.mkdir();
			}

			File file = new File(context.getFilesDir().getAbsolutePath() + "/" + CARDS_FOLDER + "/" + name);
			if (file.exists()) {
				// Any existing file with that name is deleted and then written again.
				boolean deleted = file.delete();
				Common.log(TAG, "delete:" + deleted + " " + file.getAbsolutePath());
			}
			FileOutputStream out = new FileOutputStream(file);

			Bitmap.CompressFormat fmt = Bitmap.CompressFormat.JPEG;
			// The format follows the URL's extension: .png in any letter case gives PNG, and
			// anything else gives JPEG at quality 90 (PNG ignores the quality value).
			if (imgUrl.toLowerCase().endsWith(".png")) {
				fmt = Bitmap.CompressFormat.PNG;
			}

			finalBitmap.compress(fmt, 90, out);

			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @param context
	 *            -
	 * @param srcUrl
	 *            -
	 * @return - bitmap loaded from folder, if not found returns null
	 */
	public static Bitmap loadImageFromFolder(Context context, String srcUrl) {

		Bitmap b;
		try {
			String imgUrl = Common.urlDecode(srcUrl);
			String[] segments = imgUrl.split("/");
			String name = segments[segments.length - 1];
			String path = context.getFilesDir().getAbsolutePath() + "/" + CARDS_FOLDER + "/" + name;
			Common.log(TAG, "CardloadImageFromFolder:" + path);
			File file = new File(path);

			// A missing file gives null, the same result as a failed decode.
			if (!file.exists()) {
				// there is no file...return null
				Common.log(TAG, "fileNotExists");
				return null;
			}
			
			Common.log(TAG, "fileExists");

			// The stream is closed when the block exits, even when decoding throws.
			try (FileInputStream fis = new FileInputStream(file)) {
				b = BitmapFactory.decodeStream(fis);
			}

			return b;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static void deleteImage(Context context, String srcUrl) {
		try {
			String imgUrl = Common.urlDecode(srcUrl);
			String[] segments = imgUrl.split("/");
			String name = segments[segments.length - 1];

			File file = new File(context.getFilesDir().getAbsolutePath() + "/" + CARDS_FOLDER + "/" + name);

			boolean successDeletec = false;

			if (file.exists()) {
				successDeletec = file.delete();
			}

			Common.log(TAG, "successDeletec:" + imgUrl + " " + successDeletec);

		} catch (Exception e) {
			Common.exception(e);
		}
	}

	public static void saveCardWinTimestamp(Context context, int id) {

		try {
			// Each card id has its own key, e.g. id 7 gives keyCardWinTimestamp_7, holding a JSON
			// array of epoch milliseconds.
			final String key = String.format("keyCardWinTimestamp_%d", id);
			SharedPreferences pref = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();

			String value = pref.getString(key, null);
			JSONArray jsonArray = null;

			//add value to existing preference
			if (value == null) {
				jsonArray = new JSONArray();
			} else {
				jsonArray = new JSONArray(value);
			}
			
			// Each call appends one entry, so the array keeps every win in call order.
			jsonArray.put(System.currentTimeMillis());
			
			//now insert jsonArray
			editor.putString(key, jsonArray.toString());

			// commit writes synchronously before it returns.
			editor.commit();

		} catch (Exception e) {
			Common.exception(e);
		}
	}

	public static ArrayList<Long> getCardWinTimestamp(Context context, int id) {
		ArrayList<Long> result = new ArrayList<Long>();
		
		try {
			final String key = String.format("keyCardWinTimestamp_%d", id);

			SharedPreferences pref = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);

			String value = pref.getString(key, null);
			if (value == null) {
				return result;
			}
			
			JSONArray jsonArray = new JSONArray(value);
			for(int i = 0; i < jsonArray.length(); i++){
				// If an entry fails to parse, the timestamps read before it are still returned.
				result.add(jsonArray.getLong(i));
			}

		} catch (Exception e) {
			Common.exception(e);
		}

		return result;
	}
	
	public static boolean isCardEqual(String card_id1, String card_id2) {
		// Two nulls count as equal and exactly one null as unequal. Otherwise plain string
		// equality decides.
		if (card_id1 == null && card_id2 == null) {
			return true;
		}

		if (card_id1 == null && card_id2 != null) {
			return false;
		}

		if (card_id1 != null && card_id2 == null) {
			return false;
		}

		try {
			return card_id1.equals(card_id2);
		} catch (Exception e) {
			Common.exception(e);
		}

		return true;
	}
}
