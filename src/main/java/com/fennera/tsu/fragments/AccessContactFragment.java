/*
 * Shows the device address book as a searchable list, marks contacts who have an account, and lets
 * the user follow, invite or add them to a group. onCreateView starts the background ReadContacts
 * task. readContactFast queries the contacts provider for email and phone rows, merges rows with
 * the same display name into MyContact entries, and restores cached account data. onPostExecute
 * builds the adapter and sends the whole list to the server in pages of 40. Each response fills
 * user data into the contacts at its page offset; once nb_answer equals nb_calls, endCalls moves
 * matched contacts to the front, caches them and may reveal the follow-all button.
 */
package com.fennera.tsu.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.util.LongSparseArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.activities.TopToolBarBaseActivity;
import com.fennera.tsu.activities.profile.ProfileNewActivity;
import com.fennera.tsu.api.RequestFactory;
import com.fennera.tsu.api.model.MyContact;
import com.fennera.tsu.dao.User;
import com.fennera.tsu.helpers.SnackDisplayOrLogoutErrorListener;
import com.fennera.tsu.shared.DataUtils;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.PagingListView;
import com.fennera.tsu.views.adapter.ContactAdapter;
import com.fennera.tsu.views.adapter.listener.OnContactClickListener;
import com.fennera.tsu.webservice.TSUServerRequest;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment de liste de contact récupéré depuis l'addressbook
 */
public class AccessContactFragment extends BaseFragment implements OnContactClickListener, EditableToolbarFragment {

    /**
     * Argument key for the group id. When it is absent, endCalls and onPostExecute read it as -1
     * (join mode), while the group invite requests read it as 0.
     */
    private static final String GROUP_ID = "GROUP_ID";
    private static final String KEY_CONTENT = "TestFragment:Content";

    /**
     * Stores the group id, so getLong(GROUP_ID, -1) != -1 holds: the adapter is built in group
     * mode and the follow-all button stays hidden.
     */
    public static AccessContactFragment buildForInviteToGroup(long groupId) {
        AccessContactFragment f = new AccessContactFragment();
        Bundle b = new Bundle();
        b.putLong(GROUP_ID, groupId);
        f.setArguments(b);
        return f;
    }

    /**
     * Uses an empty but non-null arguments bundle, because endCalls and onPostExecute call
     * getArguments().getLong without a null check; every GROUP_ID lookup returns its default.
     */
    public static AccessContactFragment buildForInviteToJoin() {
        AccessContactFragment f = new AccessContactFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is set only when the host activity implements it, and each group-invite
        // path checks it for null before use.
        if (activity instanceof OnFriendInvitedToGroupListener) {
            inviteFriendToGroupListener = (OnFriendInvitedToGroupListener) activity;
        }
    }

    /**
     * Contact ids cached by DataUtils on an earlier run, loaded in readContactFast so known
     * account holders can be shown before the server answers.
     */
    List<Long> list;
    List<MyContact> friendOnTsu;

    private View appView;
    @InjectView(R.id.pagingListView)
    PagingListView listView;
    @InjectView(R.id.search_edit)
    EditText searchEdit;

    @InjectView(R.id.progressbar_circular)
    CircularProgressBar progress;

    @InjectView(R.id.follow_all)
    TextView follow_all;


    /**
     * One MyContact per display-name group, handed directly to ContactAdapter and reordered in
     * place. updateList pages address it by index, so the order at the time the requests are sent
     * decides which contact each response fills.
     */
    LinkedList<MyContact> friends;
    /**
     * Page size for the server contact lookup in onPostExecute.
     */
    private static int NB_CONTACT_BY_LOAD = 40;
    private ContactAdapter adapter;
    LinearLayout layout;
    /**
     * nb_calls counts the requests sent by onPostExecute, and nb_answer counts the responses and
     * errors received; endCalls runs when the two become equal.
     */
    private int nb_calls = 0, nb_answer = 0;


    /** Callback to inform an activity that a friend has been removed/added */
    private OnFriendInvitedToGroupListener inviteFriendToGroupListener;
    /** the top toolbar of the activity associated with this fragment. Gives access to the invite buttons */
    private TopToolBarBaseActivity topToolBarBaseActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection must run before searchEdit and listView are used below.
        appView = inflater.inflate(R.layout.fragment_access_contact, container, false);
        ButterKnife.inject(this, appView);
        appView.findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
        // Each keystroke re-filters the adapter. Before the adapter exists, filterContactWith does
        // nothing, and onPostExecute reapplies the current text once the adapter is created.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                filterContactWith(cs);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { /*Not used*/ }

            @Override
            public void afterTextChanged(Editable s) { /* Not used */ }
        });

        // Paging is turned off; the whole contact list is loaded in one pass.
        listView.setHasMoreItems(false);
        friends = new LinkedList<>();
        listView.setIsLoading(false);
        friendOnTsu = new ArrayList<>();
        showProgress();
        // The address book is read off the main thread; doInBackground ignores the "" argument.
        new AccessContactFragment.ReadContacts().execute("");
        return appView;

    }

    private void filterContactWith(CharSequence cs) {
        if (adapter != null) {
            // Null text is filtered as the empty string, which shows the whole list.
            adapter.getFilter().filter(cs == null ? "" : cs.toString());
        }
    }

    /**
     * Sends last_delta contacts starting at index page of friends as one request; page is an
     * element offset, not a page number.
     */
    public void updateList(int last_delta, final int page) {
        JSONObject params = new JSONObject();
        JSONArray data = new JSONArray();
        for (int i = 0; i < last_delta; i++) {
            // Each element is built from the contact's toJSON output, in list order.
            data.put(friends.get(i + page).toJSON());
        }

        // A JSON failure is only printed; the request is still sent.
        try {
            params.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TSUServerRequest.requestUpdateContactList(getActivity(), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A response that arrives after the fragment is detached is dropped without being
                // counted in nb_answer.
                if (getActivity() == null || !AccessContactFragment.this.isAdded()) {
                    return;
                }
                // The answer is counted before parsing, so the nb_calls == nb_answer check below
                // sees this response.
                nb_answer++;
                hideProgress();
                try {
                    // The response array is taken to run parallel to the page sent: element i
                    // fills friends.get(page + i).
                    JSONArray arr = response.getJSONArray("data");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject o = arr.optJSONObject(i);
                        // Null entries, and entries whose id equals the logged-in user's stored
                        // id, are skipped, so that contact stays without a user.
                        if (o == null || o.optLong("id") == data().getLongPreference("id")) {
                            continue;
                        }
                        User u = new User();
                        u.setUsername(o.optString("username"));
                        u.setFull_name(o.optString("full_name"));
                        u.setProfile_picture_url(o.optString("profile_picture_url"));
                        u.setId(o.optLong("id"));
                        u.setIs_friend(o.optBoolean("is_friend"));
                        u.setIs_followed(o.optBoolean("is_following"));
                        // followed is set when the user is already followed or is a friend;
                        // onFollowClick reads this flag to choose between follow and unfollow.
                        if (u.is_followed() || u.is_friend()) {
                            o.put("followed", true);
                        }
                        MyContact m = friends.get(page + i);
                        m.setJo(o);
                        m.setUser(u);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    // Only the response that brings nb_answer up to nb_calls finishes the load.
                    if (nb_calls == nb_answer) {
                        endCalls();
                    }
                } catch (Exception e) {
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors count as answers, so a failed page still lets endCalls run once the last
                // page has answered.
                nb_answer++;
                if (nb_calls == nb_answer) {
                    endCalls();
                }
                hideProgress();

                // A 401 status logs the user out.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    data().logout(getActivity());
                }
            }
        });
    }

    void endCalls() {
        if (getActivity() != null && isAdded()) {
            progress.setVisibility(View.GONE);
            int i;
            // Moves every contact that has a user to the head of the list. Removing index i and
            // adding it first leaves the next unvisited element at i+1, so each element is checked
            // once. Example: [A, b, C], where capitals have users, becomes [A, b, C] and then [C,
            // A, b].
            for (i = 0; i < friends.size(); i++) {
                if (friends.get(i).getUser() != null) {
                    MyContact m = friends.get(i);
                    friends.remove(m);
                    friends.addFirst(m);
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Caches the id and JSON of the matched contacts for the next readContactFast. The
            // loop stops at the first contact without a user, so it depends on the reordering
            // above.
            for (i = 0; i < friends.size() && friends.get(i).getUser() != null; i++) {
                DataUtils.addContact(getActivity(), friends.get(i).getContact_id());
                DataUtils.saveContact(getActivity(), friends.get(i).getContact_id(), friends.get(i).getJo());
            }
            // Follow-all is offered only in join mode, when no group id was given.
            if (getArguments().getLong(GROUP_ID, -1) == -1) {
                follow_all.setVisibility(View.VISIBLE);
            }
        }
        // Runs even when the fragment is detached, unlike the block above.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onInviteClick(View v, final MyContact contact) {
        trackGA(getString(R.string.ga_settings), getString(R.string.find_friends), getString(R.string.ga_invite_contact_user));
        if (contact == null) {
            return;
        }
        if (contact.toList() != null && contact.toList().size() == 1) {
            if (contact.toList().get(0).contains("@")) {
                Utils.growNetworkEmail(getActivity(), contact.toList().get(0));
            } else {
                Utils.growNetworkSMS(getActivity(), contact.toList().get(0));
            }

        } else {
            PopupMenu popup = new PopupMenu(getActivity(), v);
            if (contact.toList() != null) {
                for (int i = 0; i < contact.toList().size(); i++) {
                    popup.getMenu().add(contact.toList().get(i));
                }
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getTitle().toString().contains("@")) {
                        Utils.growNetworkEmail(getActivity(), item.getTitle().toString());
                    } else {
                        Utils.growNetworkSMS(getActivity(), item.getTitle().toString());
                    }
                    return true;
                }
            });

            popup.show();
        }
    }

    @Override
    public void onFollowClick(ImageView view, final MyContact contact) {
        // With no connection, a snack is shown and nothing changes.
        if (!TSUServerRequest.checkForConnection(getActivity())) {
            showSnack(getString(R.string.no_internet));
            return;
        }
        // A contact whose JSON has no followed flag is treated as not followed, so a follow
        // request is sent.
        if (contact.getJo() != null && !contact.getJo().has("followed")) {
            try {
                contact.getJo().put("followed", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (contact != null && contact.getJo() != null) {
            trackGA(getString(R.string.ga_settings), getString(R.string.find_friends), contact.getJo().optBoolean("followed") ? getString(R.string.ga_unfollow_user_contact) : getString(R.string.ga_follow_user_contact));
            trackGA(getString(R.string.ga_user_relationships), contact.getJo().optBoolean("followed") ? getString(R.string.ga_unfollow) : getString(R.string.ga_follow), null);
        }
        // A followed flag of true sends "unfollow" and false sends "follow". On success both the
        // JSON flag and User.is_followed are flipped; on error only the stack trace is printed, so
        // local state stays as it was.
        TSUServerRequest.requestFollowOrUnfollow(contact.getUser().getId(), getActivity(), contact.getJo().optBoolean("followed") ? "unfollow" : "follow", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    contact.getJo().put("followed", !contact.getJo().optBoolean("followed"));
                    contact.getUser().setIs_followed(!contact.getUser().is_followed());
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
    }

    @Override
    public void onProfileClick(MyContact contact) {
        // Opens the profile of the contact's matched account, so the contact must have a user.
        startActivitySliding(new Intent(getActivity(), ProfileNewActivity.class).putExtra("currentUserId", contact.getUser().getId()));
    }

    @Override
    public void onGroupInviteClick(View v, MyContact contact) {
        // Toggles this user in the listener's selection, then refreshes the toolbar's invite
        // button.
        if (inviteFriendToGroupListener != null) {
            inviteFriendToGroupListener.addOrRemoveId(contact.getUser().getId(), contact.getUser().getUsername());
        }
        updateToolbar(topToolBarBaseActivity);
    }

    @Override
    public void onGroupInviteViaClick(View v, final MyContact contact) {
        // A group invite for a non-user needs at least one email; without one, a snack is shown
        // and no request is sent.
        if (contact.getEmails() == null || contact.getEmails().size() == 0) {
            showSnack(getString(R.string.no_email_group_invite));
            return;
        }

        RequestFactory.inviteNonUserToGroup().withParam()
                .setGroupId(getArguments().getLong(GROUP_ID, 0))
                .addEmails(contact.getEmails())
                .end().succeedAndAttached(this, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // On success the adapter marks the contact as invited, and a snack names
                        // them.
                        adapter.setUserInvited(contact);
                        showSnack(getResources().getString(R.string.success_user_invited_group,
                                contact.getName()));
                    }
                }).errorAndAttached(this,
                new SnackDisplayOrLogoutErrorListener((BaseActivity) getActivity())).send();

    }

    @Override
    public void editToolbar(TopToolBarBaseActivity topToolBarBaseActivity) {
        this.topToolBarBaseActivity = topToolBarBaseActivity;
        updateToolbar(topToolBarBaseActivity);
    }

    private void updateToolbar(TopToolBarBaseActivity topToolBarBaseActivity) {
        // The invite button is always made visible; its click sends the selected friends for the
        // GROUP_ID group, defaulting to 0.
        topToolBarBaseActivity.setInviteVisible(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inviteFriendToGroupListener != null) {
                    inviteFriendToGroupListener.inviteSelectedFriends(getArguments().getLong(GROUP_ID, 0));
                }
            }
        });
    }


    /**
     * Called from doInBackground, so it runs off the main thread and fills friends before
     * onPostExecute creates the adapter.
     */
    public void readContactFast() {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        LongSparseArray<JSONObject> array_number;
        array_number = new LongSparseArray<>();
        // Every row is one email or phone entry of a contact, carrying the contact's display name;
        // rows are sorted by upper-cased name, so rows with the same name arrive together.
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Contactables.MIMETYPE,
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Contactables.DATA,
                ContactsContract.Data.DATA2};

        // Only email and phone rows
        String selection = ContactsContract.CommonDataKinds.Contactables.MIMETYPE + " in (?, ?)";

        // Selection arguments
        String[] selectionArgs = new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};

        // Sort order
        String sortOrder = "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC";
        Cursor cursor;
        Uri uri;
        uri = ContactsContract.Data.CONTENT_URI;

        if (getActivity() == null || !isAdded() || getActivity().getContentResolver() == null) {
            Toast.makeText(getActivity(), topToolBarBaseActivity.getString(R.string.error_contacts), Toast.LENGTH_LONG).show();
            getActivity().finish();
            return;
        }
        cursor = getActivity().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        int mimeTypeIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.MIMETYPE);
        int nameIdx = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        int dataIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DATA);
        int contactIdIdx = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);

        MyContact addressBookContact = null;

        // Restores the ids of contacts saved by a previous endCalls.
        list = new ArrayList<>();
        JSONArray old = DataUtils.getContactList(getActivity());
        if (old != null) {
            for (int i = 0; i < old.length(); i++) {
                list.add(old.optLong(i));
            }
        }
        while (cursor.moveToNext()) {
            String name = cursor.getString(nameIdx);
            String data = cursor.getString(dataIdx);
            String mimeType = cursor.getString(mimeTypeIdx);
            long contact_id = cursor.getLong(contactIdIdx);

            boolean different = false;

            // A new MyContact starts whenever the display name differs from the previous row's
            // name; matching rows add data to the current one. Example: rows Ann/email, Ann/phone,
            // Bob/phone give two entries, Ann holding one email and one phone. The contact id is
            // overwritten on each row, so the last row's id stays.
            if ((addressBookContact == null || !("" + addressBookContact.getName()).equals(name))) {
                addressBookContact = new MyContact();
                different = true;
            }
            addressBookContact.setName(name);
            addressBookContact.setContact_id(contact_id);

            // Email rows go to the email list; every other row, which the selection limits to
            // phones, goes to the phone list.
            if (mimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                addressBookContact.addEmail(data);
            } else {
                addressBookContact.addPhone(data);
            }
            friendOnTsu = new ArrayList<>();

            //# it's in our contact list
            if (list.contains(contact_id)) {
                JSONObject o = DataUtils.retreiveContact(getActivity(), contact_id);
                if (o != null && o.optLong("id") != data().getLongPreference("id")) {
                    User u = new User();
                    u.setUsername(o.optString("username"));
                    u.setFull_name(o.optString("full_name"));
                    u.setProfile_picture_url(o.optString("profile_picture_url"));
                    u.setId(o.optLong("id"));
                    u.setIs_friend(o.optBoolean("is_friend"));
                    u.setIs_followed(o.optBoolean("is_following"));
                    if (u.is_followed() || u.is_friend()) {
                        try {
                            o.put("followed", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    addressBookContact.setJo(o);
                    addressBookContact.setUser(u);
                }
            }
            // Only a newly created entry is appended; later rows with the same name extend an
            // object that is already in the list.
            if (different) {
                friends.add(addressBookContact);
            }
        }
        cursor.close();
        int i;
        // Same move-to-front pass as in endCalls, so cached matches appear first before the server
        // answers.
        for (i = 0; i < friends.size(); i++) {
            if (friends.get(i).getUser() != null) {
                MyContact m = friends.get(i);
                friends.remove(m);
                friends.addFirst(m);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.follow_all)
    void followAll() {
        trackGA(getString(R.string.ga_settings), getString(R.string.find_friends), getString(R.string.ga_follow_all_contact));
        showProgress();
        if (!TSUServerRequest.checkForConnection(getActivity())) {
            hideProgress();
            showSnack(getString(R.string.no_internet));
            return;
        }
        JSONObject jo = new JSONObject();
        JSONArray ids = new JSONArray();
        // The contacts that have an account, the ones the list shows with a follow button.
        for (MyContact j : friends) {
            if (j.getUser() != null) {
                ids.put(j.getUser().getId());
            }
        }
        try {
            jo.put("user_ids", ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TSUServerRequest.requestFollowAll(getActivity(), jo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null || !AccessContactFragment.this.isAdded()) {
                    return;
                }
                hideProgress();
                getActivity().finish();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null || !AccessContactFragment.this.isAdded()) {
                    return;
                }
                hideProgress();
            }
        });
    }

    /**
     * doInBackground reads the contacts on a worker thread; onPostExecute then runs on the main
     * thread to bind the adapter and start the server lookups.
     */
    private class ReadContacts extends AsyncTask<String, Void, String> {
        protected void onPreExecute() { }

        protected String doInBackground(String... urls) {
            readContactFast();
            return "Executed";
        }

        protected void onProgressUpdate(Void... values) { }

        @Override
        protected void onPostExecute(String result) {
            // Nothing is shown or sent if the fragment has already lost its activity.
            if (getActivity() == null) {
                return;
            }
            if (adapter == null) {
                // The last argument turns on group mode when a group id was given, and the current
                // search text is reapplied to the new adapter.
                adapter = new ContactAdapter(getActivity(), friends, AccessContactFragment.this, getArguments().getLong(GROUP_ID, -1) != -1);
                listView.setAdapter(adapter);
                hideProgress();
                filterContactWith(searchEdit.getText());
            } else {
                adapter.notifyDataSetChanged();
            }
            friendOnTsu = new ArrayList<>();

            int page = 0;

            // Example with 95 contacts: the loop sends (40, 0) and (40, 40) and stops when page is
            // 80, because 120 is not below 95. The final call sends (15, 80), leaving nb_calls at
            // 3.
            nb_calls = 0;
            progress.setVisibility(View.VISIBLE);

            while (NB_CONTACT_BY_LOAD + page < friends.size()) {
                updateList(NB_CONTACT_BY_LOAD, page);
                page += NB_CONTACT_BY_LOAD;
                nb_calls++;
            }
            // The last request covers the remainder and is always sent, even with fewer than 40
            // contacts, so endCalls still runs; with no contacts it sends an empty data array.
            nb_calls++;
            updateList(friends.size() - page, page);
        }
    }
}
