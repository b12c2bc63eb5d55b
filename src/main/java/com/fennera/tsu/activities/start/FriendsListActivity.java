/*
 * Shows people on the service found from one source, picked by the "type" intent extra, and lets
 * the user follow them one by one or all at once. The sources are address-book contacts, Facebook,
 * Twitter or Instagram friends, or paged suggested users. onCreate picks the source, and every
 * result is appended to friendOnTsu, which backs one adapter that is created on the first result.
 * For contacts, ReadContacts reads the address book into friends on a background thread and
 * restores cached matches. It then uploads friends in batches, counting calls and answers in
 * nb_calls and nb_answer until endCalls shows the outcome and caches each match.
 */
package com.fennera.tsu.activities.start;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.util.LongSparseArray;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.activities.profile.ProfileNewActivity;
import com.fennera.tsu.api.model.MyContact;
import com.fennera.tsu.dao.User;
import com.fennera.tsu.shared.DataUtils;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.PagingListView;
import com.fennera.tsu.views.adapter.FindFriendsLineAdapter;
import com.fennera.tsu.views.adapter.listener.OnUserViewClickListener;
import com.fennera.tsu.webservice.TSUServerRequest;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's click listener, so row buttons call onItemClicked and profile taps call
 * onProfileItemClicked.
 */
public class FriendsListActivity extends BaseActivity implements OnUserViewClickListener<JSONObject> {

    @InjectView(R.id.ab_skip)
    TextView ab_skip;
    @InjectView(R.id.ab_title)
    TextView ab_title;
    @InjectView(R.id.intro)
    TextView intro;

    @OnClick(R.id.ab_back)
    void back() {
        if ("suggested".equals(getIntent().getStringExtra("type")) && !getIntent().getBooleanExtra("settings", false))
            startActivityFading(new Intent(FriendsListActivity.this, ContactListActivity.class));
        finish();
    }

    @OnClick(R.id.ab_skip)
    void skip() {
        trackGA(tracker_category, getString(R.string.find_friends), getString(R.string.ga_skip_suggested));
        finish();
        startActivityFading(new Intent(FriendsListActivity.this, TutoActivity.class));
    }

    @InjectView(R.id.listView)
    PagingListView listView;
    @InjectView(R.id.no_match)
    TextView no_match;
    @InjectView(R.id.follow_all)
    TextView follow_all;

    /**
     * Batch size for contact uploads. For example, 95 contacts go out as batches of 40, 40 and 15.
     */
    private static int NB_CONTACT_BY_LOAD = 40;
    private FindFriendsLineAdapter adapter;
    /**
     * Every address-book contact read, with matched ones moved to the front. updateList indexes
     * into this list by offset, so its order must not change between reading and uploading.
     */
    LinkedList<MyContact> friends;
    /**
     * Rows the adapter shows. addUser keeps ids unique in the contact flow, while the social and
     * suggested flows append every row they receive.
     */
    List<JSONObject> friendOnTsu;
    String tracker_category;
    /**
     * Current suggested-users page number. It starts at 1, grows on each load-more and is rolled
     * back when there is no connection.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = 1;
        setContentView(R.layout.activity_friend_list);
        ButterKnife.inject(this);
        // Analytics category used by every trackGA call in this screen except the relationship
        // event.
        if (getIntent().getBooleanExtra("settings", false))
            tracker_category = getString(R.string.ga_settings);
        else
            tracker_category = getString(R.string.ga_onboarding);
        showProgress();
        friendOnTsu = new ArrayList<>();
        friends = new LinkedList<>();
        String type = getIntent().getStringExtra("type");
        // Hidden by default; only the suggested branch may show it again.
        ab_skip.setVisibility(View.GONE);
        if ("contact".equals(type)) {
            follow_all.setVisibility(View.GONE);
            // The contact flow loads everything at once, so paging is switched off before the
            // background read starts.
            listView.setHasMoreItems(false);
            listView.setIsLoading(false);
            ab_title.setText(getString(R.string.my_contacts));
            // The argument is ignored; doInBackground reads the contacts on its own.
            new ReadContacts().execute("");

        } else if ("facebook".equals(type)) {
            ab_title.setText(getString(R.string.facebook_friends));
            getSocialFriends("facebook");
        } else if ("twitter".equals(type)) {
            ab_title.setText(getString(R.string.people_i_follow_twitter));
            getSocialFriends("twitter");
        } else if ("instagram".equals(type)) {
            ab_title.setText(getString(R.string.people_i_follow_instagram));
            getSocialFriends("instagram");
        } else if ("suggested".equals(type)) {
            ab_title.setText(getString(R.string.suggested_users));
            intro.setVisibility(View.VISIBLE);
            ab_skip.setVisibility(!getIntent().getBooleanExtra("settings", false) ? View.VISIBLE : View.GONE);
            listView.setHasMoreItems(true);
            // Each load-more first increments page and then requests it. Later pages use the
            // currentUserId extra when present, falling back to the stored id that the first page
            // always uses.
            listView.setPagingableListener(new PagingListView.Pagingable() {
                @Override
                public void onLoadMoreItems() {
                    page++;
                    listView.setIsLoading(true);
                    getSuggestedUsers(getIntent().getLongExtra("currentUserId", data().getLongPreference("id")), page);
                }
            });
            getSuggestedUsers(data().getLongPreference("id"), page);
        }
    }

    /**
     * The page parameter shadows the field. With no connection, the field is set to page - 1, so
     * the next load-more asks for the same page again. For example, a failed page 3 leaves the
     * field at 2, and the following increment gives 3 again.
     */
    void getSuggestedUsers(long id, int page) {
        if (!TSUServerRequest.checkForConnection(FriendsListActivity.this)) {
            hideProgress();
            showSnack(getString(R.string.no_internet));
            listView.setIsLoading(false);
            this.page = page - 1;
        } else {
            TSUServerRequest.requestSuggestedUsers(id, FriendsListActivity.this, page, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    hideProgress();
                    try {
                        JSONArray arr = response.getJSONArray("data");
                        for (int i = 0; i < arr.length(); i++)
                            friendOnTsu.add(arr.getJSONObject(i));
                        listView.setIsLoading(false);
                        // An empty page ends paging. Any non-empty page keeps the pager asking for
                        // more.
                        listView.setHasMoreItems(arr.length() > 0);
                        // The adapter is built on the first successful answer. Later pages only
                        // notify it of the rows appended to friendOnTsu.
                        if (adapter == null) {
                            adapter = new FindFriendsLineAdapter(FriendsListActivity.this, friendOnTsu, FriendsListActivity.this, getIntent().getBooleanExtra("settings", false));
                            listView.setAdapter(adapter);
                        } else
                            adapter.notifyDataSetChanged();
                        // Zero rows shows no_match, more than one shows follow_all, and exactly
                        // one row leaves both hidden.
                        if (friendOnTsu.size() == 0)
                            no_match.setVisibility(View.VISIBLE);
                        else if (friendOnTsu.size() > 1)
                            follow_all.setVisibility(View.VISIBLE);
                    } catch (Exception ignored) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgress();
                    no_match.setVisibility(View.VISIBLE);
                }
            });
        }
    }
    /**
     * Requests one unpaged list for the provider, so paging is turned off before the call.
     */
    void getSocialFriends(String provider) {
        if (!TSUServerRequest.checkForConnection(FriendsListActivity.this)) {
            hideProgress();
            showSnack(getString(R.string.no_internet));
        } else {
            listView.setHasMoreItems(false);
            listView.setIsLoading(false);
            TSUServerRequest.requestDiscoverUsers(FriendsListActivity.this, provider, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    hideProgress();
                    // A true result from Utils.showError is treated as a failed answer and shows
                    // no_match instead of the list.
                    if (!Utils.showError(FriendsListActivity.this, response)) {
                        try {
                            JSONArray arr = response.getJSONArray("data");
                            for (int i = 0; i < arr.length(); i++)
                                friendOnTsu.add(arr.getJSONObject(i));
                            if (adapter == null) {
                                adapter = new FindFriendsLineAdapter(FriendsListActivity.this, friendOnTsu, FriendsListActivity.this, getIntent().getBooleanExtra("settings", false));
                                listView.setAdapter(adapter);
                            } else
                                adapter.notifyDataSetChanged();
                            if (friendOnTsu.size() == 0)
                                no_match.setVisibility(View.VISIBLE);
                            else if (friendOnTsu.size() > 1)
                                follow_all.setVisibility(View.VISIBLE);
                        } catch (Exception ignored) {
                        }
                    } else {
                        no_match.setVisibility(View.VISIBLE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    no_match.setVisibility(View.VISIBLE);
                    hideProgress();
                }
            });
        }
    }


    @Override
    public void onItemClicked(final View view, final JSONObject item) {
        if (!TSUServerRequest.checkForConnection(FriendsListActivity.this))
            showSnack(getString(R.string.no_internet));
        else {
            view.setBackgroundResource(0);
            view.setOnClickListener(null);

            ((TextView) view).setTextColor(getResources().getColor(R.color.grey_welcome));
            ((TextView) view).setText(getString(R.string.following));
            final String type = getIntent().getStringExtra("type");
            if ("contact".equals(type))
                trackGA(tracker_category, getString(R.string.find_friends), item.optBoolean("followed") ? getString(R.string.ga_unfollow_user_contact) : getString(R.string.ga_follow_user_contact));
            else if ("facebook".equals(type))
                trackGA(tracker_category, getString(R.string.find_friends), item.optBoolean("followed") ? getString(R.string.ga_unfollow_user_facebook) : getString(R.string.ga_follow_user_facebook));
            else if ("twitter".equals(type))
                trackGA(tracker_category, getString(R.string.find_friends), item.optBoolean("followed") ? getString(R.string.ga_unfollow_user_twitter) : getString(R.string.ga_follow_user_twitter));
            else if ("instagram".equals(type))
                trackGA(tracker_category, getString(R.string.find_friends), item.optBoolean("followed") ? getString(R.string.ga_unfollow_user_instagram) : getString(R.string.ga_follow_user_instagram));
            else if ("suggested".equals(type))
                trackGA(tracker_category, getString(R.string.find_friends), item.optBoolean("followed") ? getString(R.string.ga_unfollow_user_suggested) : getString(R.string.ga_follow_user_suggested));
            trackGA(getString(R.string.ga_user_relationships), getString(R.string.ga_follow), null);
            TSUServerRequest.requestFollowOrUnfollow(item.optLong("id"), FriendsListActivity.this, item.optBoolean("followed") ? "unfollow" : "follow", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // On success, "followed" is flipped on the shared row object so the redraw
                        // shows the new state. The error listener leaves the item unchanged.
                        item.put("followed", !item.optBoolean("followed"));
                        // In the contact flow the cached copy, kept under the address-book
                        // contact's id, is saved with the new state.
                        if ("contact".equals(type))
                            for (MyContact contact : friends)
                                if (contact.getUser() != null && contact.getUser().getId() == item.optLong("id"))
                                    DataUtils.saveContact(FriendsListActivity.this, contact.getContact_id(), item);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }
    }

    @Override
    public void onProfileItemClicked(JSONObject item) {
        // Opens the tapped user's profile, passing the row's id as currentUserId.
        startActivitySliding(new Intent(FriendsListActivity.this, ProfileNewActivity.class).putExtra("currentUserId", item.optLong("id")));
    }

    /**
     * Reads the address book off the main thread. onPostExecute then runs on the main thread to
     * start the uploads.
     */
    private class ReadContacts extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {

            readContactFast();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Send the contacts to the server in batches of NB_CONTACT_BY_LOAD
            int count = 0;
            // All calls are counted inside this loop before any answer can be handled, because
            // answers are delivered later on this same main thread. This keeps nb_calls from being
            // compared while it is still growing.
            nb_calls = 0;
            // For 95 contacts, the loop runs at count 0 and 40 and stops at 80, and the last call
            // sends 15 from offset 80, giving nb_calls = 3. For exactly 80, the loop runs once and
            // the last call sends 40 from offset 40. With no contacts, a single empty call is
            // made.
            while (count + NB_CONTACT_BY_LOAD < friends.size()) {
                updateList(NB_CONTACT_BY_LOAD, count);
                count += NB_CONTACT_BY_LOAD;
                nb_calls++;
            }
            nb_calls++;
            updateList(friends.size() - count, count);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    private int nb_calls = 0;
    private int nb_answer = 0;

    /**
     * Sends friends[page .. page + last_delta); page is an offset here, not a page number. Answer
     * entry i is written back to friends.get(page + i). For example, in the batch at offset 40,
     * answer index 3 updates friends[43].
     */
    public void updateList(final int last_delta, final int page) {
        JSONObject params = new JSONObject();
        JSONArray data = new JSONArray();
        for (int i = 0; i < last_delta; i++)
            data.put(friends.get(i + page).toJSON());
        try {
            params.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TSUServerRequest.requestUpdateContactList(this, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                nb_answer++;
                try {
                    JSONArray arr = response.getJSONArray("data");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject o = arr.optJSONObject(i);
                        // Null entries and the user's own account are skipped, leaving that
                        // contact unmatched.
                        if (o != null && (o.optLong("id") != data().getLongPreference("id"))) {
                            User u = new User();
                            u.setUsername(o.optString("username"));
                            u.setFull_name(o.optString("full_name"));
                            u.setProfile_picture_url(o.optString("profile_picture_url"));
                            u.setId(o.optLong("id"));
                            u.setIs_friend(o.optBoolean("is_friend"));
                            u.setIs_followed(o.optBoolean("is_following"));
                            // Friends and already-followed users are marked "followed", so their
                            // rows start in that state.
                            if (u.is_followed() || u.is_friend())
                                o.put("followed", true);
                            friends.get(page + i).setJo(o);
                            friends.get(page + i).setUser(u);
                            // Several contacts can map to the same user, so addUser keeps only the
                            // first row for each id.
                            addUser(o);
                        }
                    }
                    if (adapter == null) {
                        adapter = new FindFriendsLineAdapter(FriendsListActivity.this, friendOnTsu, FriendsListActivity.this, getIntent().getBooleanExtra("settings", false));
                        listView.setAdapter(adapter);
                    } else
                        adapter.notifyDataSetChanged();
                    // Success and error answers both count. endCalls runs once, when the last
                    // outstanding answer arrives.
                    if (nb_calls == nb_answer) {
                        endCalls();
                    }
                } catch (Exception ignored) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                nb_answer++;
                if (nb_calls == nb_answer) {
                    endCalls();
                }
            }
        });
    }

    /**
     * If every call failed, the adapter is still null, so neither no_match nor follow_all is
     * shown; only the progress is hidden.
     */
    void endCalls() {
        hideProgress();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (adapter.getCount() == 0)
                no_match.setVisibility(View.VISIBLE);
            else if (adapter.getCount() > 1)
                follow_all.setVisibility(View.VISIBLE);
        }

        // Caches every matched user's data under its address-book contact id, so the next read of
        // contacts can show matches before the server answers.
        for (int i = 0; i < friends.size(); i++) {
            if (friends.get(i).getJo() != null) {
                DataUtils.addContact(FriendsListActivity.this, friends.get(i).getContact_id());
                DataUtils.saveContact(FriendsListActivity.this, friends.get(i).getContact_id(), friends.get(i).getJo());
            }
        }
    }

    /**
     * Makes one query over phone and email data rows and merges consecutive rows with the same
     * display name into one MyContact. For example, rows Ann/phone, Ann/email, Bob/phone give two
     * contacts, Ann holding both values. Separate contacts sharing a name are merged and keep the
     * contact id of the later row.
     */
    public void readContactFast() {

        LongSparseArray<MyContact> myContacts = new LongSparseArray<>();
        String[] projection = new String[]{
                ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.DATA1,
                ContactsContract.CommonDataKinds.Phone.DATA2,
        };
        String selection = ContactsContract.Data.MIMETYPE + " in (?, ?)";
        String[] selectionArgs = new String[]{
                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
        };
        // Sorting by upper-cased name is what places rows of the same name next to each other,
        // which the merge below relies on.
        String sortOrder = "upper(" + ContactsContract.Data.DISPLAY_NAME + ") ASC";
        Uri uri = ContactsContract.Data.CONTENT_URI;

        Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        int mimeTypeIdx = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
        int nameIdx = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
        int dataIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);
        int contactIdIdx = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
        MyContact addressBookContact = null;
        // Contact ids cached by earlier runs; a row whose id is in this list gets its saved match
        // back.
        list = new ArrayList<>();
        JSONArray old = DataUtils.getContactList(FriendsListActivity.this);
        if (old != null)
            for (int i = 0; i < old.length(); i++)
                list.add(old.optLong(i));
        while (cursor.moveToNext()) {
            String name = cursor.getString(nameIdx);
            String data = cursor.getString(dataIdx);
            String mimeType = cursor.getString(mimeTypeIdx);
            final long contact_id = cursor.getLong(contactIdIdx);
            boolean different = false;
            // Concatenation turns a null previous name into the text "null", so the comparison
            // can't throw. A row whose own name is null never matches, so it always starts a new
            // contact.
            if (addressBookContact == null || !("" + addressBookContact.getName()).equals(name)) {
                addressBookContact = new MyContact();
                different = true;
            }
            addressBookContact.setName(name);
            addressBookContact.setContact_id(contact_id);
            // The selection returns only email and phone rows, so every non-email row is a phone.
            if (mimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE))
                addressBookContact.addEmail(data);
            else
                addressBookContact.addPhone(data);
            // contact_id is boxed to Long, so contains compares by value.
            if (list.contains(contact_id)) {
                JSONObject o = DataUtils.retreiveContact(FriendsListActivity.this, contact_id);
                if (o != null && (o.optLong("id") != data().getLongPreference("id"))) {
                    User u = new User();
                    u.setUsername(o.optString("username"));
                    u.setFull_name(o.optString("full_name"));
                    u.setProfile_picture_url(o.optString("profile_picture_url"));
                    u.setId(o.optLong("id"));
                    u.setIs_friend(o.optBoolean("is_friend"));
                    u.setIs_followed(o.optBoolean("is_following"));
                    if (u.is_followed() || u.is_friend())
                        try {
                            o.put("followed", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    addressBookContact.setUser(u);
                    addUser(o);
                }
            }
            // Only a newly started contact is appended; continuation rows change the one already
            // in friends.
            if (different)
                friends.add(addressBookContact);
        }
        cursor.close();

        // Moves each matched contact to the front, with no row skipped, since the elements before
        // i shift up by one. For [A, B*, C, D*], i=1 gives [B, A, C, D] and i=3 gives [D, B, A,
        // C], so matched contacts end up in reverse name order.
        for (int i = 0; i < friends.size(); i++) {
            if (friends.get(i).getUser() != null) {
                MyContact m = friends.get(i);
                friends.remove(m);
                friends.addFirst(m);
            }
        }
    }

    List<Long> list;

    /**
     * Linear scan by id; the first row seen for an id wins and later duplicates are dropped.
     */
    void addUser(JSONObject o) {
        for (JSONObject object : friendOnTsu)
            if (object.optLong("id") == o.optLong("id"))
                return;
        friendOnTsu.add(o);
    }

    @OnClick(R.id.follow_all)
    void followAll() {
        String type = getIntent().getStringExtra("type");
        if ("contact".equals(type))
            trackGA(tracker_category, getString(R.string.find_friends), getString(R.string.ga_follow_all_contact));
        else if ("facebook".equals(type))
            trackGA(tracker_category, getString(R.string.find_friends), getString(R.string.ga_follow_all_facebook));
        else if ("twitter".equals(type))
            trackGA(tracker_category, getString(R.string.find_friends), getString(R.string.ga_follow_all_twitter));
        else if ("instagram".equals(type))
            trackGA(tracker_category, getString(R.string.find_friends), getString(R.string.ga_follow_all_instagram));
        else if ("suggested".equals(type))
            trackGA(tracker_category, getString(R.string.find_friends), getString(R.string.ga_follow_all_suggested));
        // If there is no connection the progress shown here is hidden again at once.
        showProgress();
        if (!TSUServerRequest.checkForConnection(FriendsListActivity.this)) {
            hideProgress();
            showSnack(getString(R.string.no_internet));
        } else {
            JSONObject jo = new JSONObject();
            JSONArray ids = new JSONArray();
            for (JSONObject object : friendOnTsu)
                ids.put(object.optLong("id"));
            try {
                jo.put("user_ids", ids);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TSUServerRequest.requestFollowAll(FriendsListActivity.this, jo, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    hideProgress();
                    // In the suggested flow outside settings, success opens TutoActivity without
                    // calling finish; any other flow just closes. On error, the screen stays as it
                    // is.
                    if ("suggested".equals(getIntent().getStringExtra("type")) && !getIntent().getBooleanExtra("settings", false))
                        startActivityFading(new Intent(FriendsListActivity.this, TutoActivity.class));
                    else
                        finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgress();
                }
            });
        }
    }
}
