/*
 * Keeps app data as JSON strings in SessionData preferences: a posts array wrapped under "data" at
 * key "dataPost", an array of contact ids at "contact_list", and one object per contact at
 * "contact_" plus its id. Methods skip their work when the context is null, and readers treat a
 * null or empty stored string as nothing saved. Parse errors are caught, so callers get null or an
 * unchanged value instead of an exception.
 */
package com.fennera.tsu.shared;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUtils {
	
	
	//KEEP ORIGINAL DATA SAVED
	public static void saveData(Context context, JSONArray posts ){
		if ( context != null ){
			if ( posts != null ){
				try {
					// Wrapping gives {"data":[...]}, the shape retreiveData hands back, so readers
					// take the array from its "data" key.
					SessionData.getInstance( context ).setPreference( "dataPost", new JSONObject().put("data", posts).toString() );
				}catch(JSONException je ){
					je.printStackTrace();
				}
			} else {
				SessionData.getInstance( context ).setPreference( "dataPost", "" );
			}
		}
	}
	
	public static void addContact( Context context, long id ){
		try {
			if ( context != null ){
				String s = SessionData.getInstance( context ).getPreference( "contact_list");
				JSONArray contactIds;
				if ( s != null && !"".equals(s) ){
					contactIds = new JSONArray( s );
					
				} else {
					 contactIds = new JSONArray();
				}
				// Ids are appended without a duplicate check, so adding 5 twice stores [5,5]. If
				// the stored text is not a JSON array, the exception is caught and nothing is
				// written.
				contactIds.put( id );
				SessionData.getInstance( context ).setPreference( "contact_list", contactIds.toString() );
			}
		} catch( JSONException je ){
		}
		
	}
	
	public static JSONArray getContactList( Context context ){
		JSONArray contactIds = null;
		try {
			if ( context != null ){
				String s = SessionData.getInstance( context ).getPreference( "contact_list");
				if ( s != null && !"".equals(s) ){
					contactIds = new JSONArray( s );
				} else {
					contactIds = new JSONArray();
				}
				
			}
		} catch (JSONException e){
			
		}
		// Null when the context is null or the stored text fails to parse; an empty array when
		// nothing is stored.
		return contactIds;
		
	}
	
	public static void saveContact(Context context, long id, JSONObject jo ){
		if ( context != null ){
			if ( jo != null && id > 0 ){
				SessionData.getInstance( context ).setPreference( "contact_" + id, jo.toString() );
			} else {
				// A null object or an id of zero or less blanks the entry, which retreiveContact
				// then reads as null.
				SessionData.getInstance( context ).setPreference( "contact_" + id, "" );
			}
		}
	}
	
	public static JSONObject retreiveContact(Context context, long id ){
		JSONObject jo = null;
		try {
			if ( context != null ){
				String s = SessionData.getInstance( context ).getPreference("contact_" + id );
				if ( s != null && !"".equals(s) ){
					jo = new JSONObject( s );
				}
				else{
					jo = null;
				}
			}
		} catch( JSONException je ){
			jo = null;
		}
		return jo;
	}
	
	public static JSONObject retreiveData(Context context ){
		JSONObject jo = null;
		try {
			if ( context != null ){
				String s = SessionData.getInstance( context ).getPreference( "dataPost" );
				if ( s != null && !"".equals(s) ){
					jo = new JSONObject( s );
				}
				else{
					jo = null;
				}
			}
			else{
				// Unlike an empty stored value, which yields null, a null context yields
				// {"data":[]}.
				jo = new JSONObject().put("data", new JSONArray());
			}
		} catch( JSONException je ){
			jo = null;
		}
		return jo;
	}
	
	public static JSONArray removeJSON(Context context, JSONArray array, long id ){
		JSONArray kept = new JSONArray();
		if ( context != null && array != null && array.length() > 0 ){
			for (int i = 0; i < array.length(); i++) {
				// Each entry must be a JSON object; optLong gives 0 when "id" is missing, so
				// removing id 0 also drops entries without an id. A filtered copy is returned, and
				// a null context gives an empty array.
				if ( array.optJSONObject(i).optLong("id") != id){
					kept.put(array.optJSONObject(i));
				}
			}
		}
		return kept;
	}
	


}
