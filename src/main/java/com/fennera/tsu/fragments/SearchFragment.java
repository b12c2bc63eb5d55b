/*
 * Every edit of the search field starts one server search for the field's text with '#' removed.
 * Each answer replaces the whole result list that SearchAdapter draws. Several searches can be in
 * flight, but an answer is kept only if it matches the current text, so the latest text wins
 * whatever order the answers arrive in. An empty query clears the list locally without a request.
 * A tap on a result picks the hashtag feed or a profile by the result's hash flag.
 */
package com.fennera.tsu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.RightPanelActivity;
import com.fennera.tsu.activities.profile.ProfileNewActivity;
import com.fennera.tsu.views.adapter.SearchAdapter;
import com.fennera.tsu.views.adapter.listener.OnItemClickListener;
import com.fennera.tsu.webservice.TSUServerRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search (RightPanelActivity SEARCH): the users and hashtags the server finds for the typed text
 * (search/{q}), asked for again as the text changes. A user opens the profile, a hashtag its feed.
 */
public class SearchFragment extends BaseFragment implements OnItemClickListener<JSONObject> {

    /**
     * Current results, or the single noitem marker when a search found nothing.
     */
    private final List<JSONObject> items = new ArrayList<>();
    private SearchAdapter adapter;
    private EditText search_edit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View appView = inflater.inflate(R.layout.fragment_search, container, false);
        search_edit = (EditText) appView.findViewById(R.id.search_edit);
        adapter = new SearchAdapter(getActivity(), items, this);
        ((ListView) appView.findViewById(R.id.listView)).setAdapter(adapter);
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including each typed letter, with no delay and no
                // cancelling of earlier requests.
                search(query());
            }
        });
        return appView;
    }

    /**
     * '#' is left out, so "#cats" is searched as "cats".
     */
    private String query() {
        return search_edit.getText().toString().replace("#", "").trim();
    }

    private void search(final String keyword) {
        // This also makes pending answers stale: once the field is cleared, query() is empty and
        // no answer can match it.
        if (keyword.isEmpty()) {
            items.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        TSUServerRequest.requestSearch(keyword, getActivity(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An answer for text that has changed since is dropped; the newer search follows.
                if (getActivity() == null || !isAdded() || !keyword.equals(query())) return;
                // The list is cleared only when a matching answer arrives, so earlier results stay
                // on screen while waiting.
                items.clear();
                JSONArray data = response.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    items.add(data.optJSONObject(i));
                }
                // SearchAdapter shows a "noitem" entry as the no-result row.
                if (items.isEmpty()) {
                    items.add(new JSONObject(Collections.singletonMap("noitem", true)));
                }
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a 401 is handled, by logging out; other failures leave the previous results
                // on screen.
                if (getActivity() != null && isAdded() && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    data().logout(getActivity());
                }
            }
        });
    }

    @Override
    public void onItemClicked(JSONObject item) {
        // Example: {"hash": true, "text": "cats"} opens the cats hashtag feed; without the flag,
        // id and username open a profile.
        if (item.optBoolean("hash")) {
            startActivitySliding(new Intent(getActivity(), RightPanelActivity.class)
                    .putExtra(RightPanelActivity.TYPE, RightPanelActivity.TYPE_SREEN_SIMPLE.HASH_TAGS)
                    .putExtra("hashtag", item.optString("text")));
        } else {
            startActivitySliding(new Intent(getActivity(), ProfileNewActivity.class)
                    .putExtra("currentUserId", item.optLong("id"))
                    .putExtra("username", item.optString("username")));
        }
    }
}
