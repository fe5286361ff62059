/*
 * Hands out colors from a fixed cycle of three hex RGB strings and keeps per-card color choices in
 * the same preference file that CardHelper uses for win times. A global index in preferences marks
 * the next color. getColorForQuest returns a card's saved color, or, when none is saved, the color
 * at the index and then advances the index. Separate per-card keys store whether a card uses
 * color, and each key can be saved, read and removed.
 */
package si.quatelor.naturequest.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

public class ColorHelper {
	private final static String KEY_INDEX = "keyIndexColor";
	private final static String KEY_IS_COLOR_APP = "keyIsColorApp";
	private final static String KEY_COLOR_FOR_QUEST = "keyColorForQuest";
	
	/**
	 * Colors are six-digit hex strings without a leading #.
	 */
	private static List<String> colorsArr = Arrays.asList("FF0000", "00FF00", "0000FF");
	
	public static String getColor(Context context){
		int index = getIndex(context);
		
		// The index comes straight from preferences, and getIndex gives 0 when nothing is stored
		// or reading fails.
		return colorsArr.get(index);
	}
	
	private static int getIndex(Context context){
		int index = 0;
		
		try{
			SharedPreferences pref = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
						
			index = pref.getInt(KEY_INDEX, 0);
			
		}catch(Exception e){
			Common.exception(e);
		}
		
		return index;		
	}
	
	public static void incrementIndex(Context context){
		try{
			int index = getIndex(context) + 1;
			// Wraps past the last entry, e.g. index 2 becomes 3, which exceeds 2, so it resets to
			// 0.
			if(index > colorsArr.size() - 1){
				index = 0;
			}
			
			SharedPreferences pref = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);			
			SharedPreferences.Editor editor = pref.edit();			
			
			editor.putInt(KEY_INDEX, index);
			
			editor.commit();
			
		}catch(Exception e){
			Common.exception(e);
		}	

	}
	
	public static void saveIsColorApp(Context context, int cardId, boolean isColor){		
		
		try{
			// The card id is appended to the base key, e.g. card 5 gives keyIsColorApp_5.
			final String key = KEY_IS_COLOR_APP + "_" + cardId;
			
			SharedPreferences pref = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);			
			SharedPreferences.Editor editor = pref.edit();			
			
			editor.putBoolean(key, isColor);
			
			editor.commit();
			
		}catch(Exception e){
			Common.exception(e);
		}	
		
	}
	
	public static boolean isColorApp(Context context, int cardId){
		try{
			final String key = KEY_IS_COLOR_APP + "_" + cardId;
			
			SharedPreferences pref = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);						
			
			// A card with no stored flag counts as false.
			return pref.getBoolean(key, false);
			
		}catch(Exception e){
			Common.exception(e);
		}	
		
		return false;
	}
	
	public static void deleteColorApp(Context context, int cardId){
		try{
			final String key = KEY_IS_COLOR_APP + "_" + cardId;
			
			SharedPreferences pref = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);			
			SharedPreferences.Editor editor = pref.edit();			
			
			editor.remove(key);
			
			editor.commit();
			
		}catch(Exception e){
			Common.exception(e);
		}	
	}	
	
	public static void saveColorForQuest(Context context, int cardId, String color){		
		
		try{
			final String key = KEY_COLOR_FOR_QUEST + "_" + cardId;
			
			SharedPreferences pref = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);			
			SharedPreferences.Editor editor = pref.edit();			
			
			editor.putString(key, color);
			
			editor.commit();
			
		}catch(Exception e){
			Common.exception(e);
		}		
	}	
		
	public static String getColorForQuest(Context context, int cardId){		
		
		try{
			final String key = KEY_COLOR_FOR_QUEST + "_" + cardId;
			
			SharedPreferences pref = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);						
			
			String result = pref.getString(key, null);
			
			//if color doesn't exist return color from index
			if(result != null)
				return result;			
			
			// The returned color is not stored here, so until saveColorForQuest is called, each
			// request for this card takes the next color in the cycle.
			String color = getColor(context);
			incrementIndex(context);			
			
			return color;
			
		}catch(Exception e){
			Common.exception(e);
		}	
		
		// Reached only after an exception, and on this path the index is not advanced.
		return getColor(context);//if error occurs return color from index
	}
	
	public static void deleteColorForQuest(Context context, int cardId){
		try{
			final String key = KEY_COLOR_FOR_QUEST + "_" + cardId;
			
			SharedPreferences pref = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);			
			SharedPreferences.Editor editor = pref.edit();			
			
			editor.remove(key);
			
			editor.commit();
			
		}catch(Exception e){
			Common.exception(e);
		}		
	}
}
