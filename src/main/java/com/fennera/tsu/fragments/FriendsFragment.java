/*
 * Shows a paged list of a user's friends, loaded as Friend objects through a RequestFactory
 * request builder rather than raw JSON. The user id comes from the "currentUserId" extra, falling
 * back to the stored "id" preference. onCreateView shows a progress indicator, resets page to 1
 * and requests the first page. Each load-more event raises page and calls getUserFriends, whose
 * success listener appends to friends and whose error listener steps page back. Both listeners
 * hide the progress indicator, and the adapter is created once and then only notified.
 */
package com.fennera.tsu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.profile.ProfileNewActivity;
import com.fennera.tsu.activities.start.ContactListActivity;
import com.fennera.tsu.api.RequestFactory;
import com.fennera.tsu.api.model.Friend;
import com.fennera.tsu.api.request.TsuError;
import com.fennera.tsu.api.request.TsuErrorListener;
import com.fennera.tsu.views.PagingListView;
import com.fennera.tsu.views.adapter.SearchFriendAdapter;
import com.fennera.tsu.views.adapter.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class FriendsFragment extends BaseFragment implements OnItemClickListener<Friend> {

	private static final String KEY_CONTENT = "TestFragment:Content";

	private View appView;
	LinearLayout layout;

	/**
	 * All friends loaded so far; the adapter is attached to this list and is refreshed after each
	 * append.
	 */
	List<Friend> friends;
	private SearchFriendAdapter adapter;
	/**
	 * Last requested page, from 1; set to one below the failed page when a request errors.
	 */
	private int page;

	private LinearLayout hint;
	private ImageView close_hint;
    private PagingListView listView;

    private String mContent = "???";
	private int mPosition;

	public FriendsFragment() {
	}


	
	/**
	 * The index is stored in the arguments bundle under KEY_CONTENT.
	 */
	public static Fragment newInstance(int i) {
		FriendsFragment f = new FriendsFragment();


		Bundle b = new Bundle();
		b.putInt(KEY_CONTENT, i);
		f.setArguments(b);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		page=1;
		appView = inflater.inflate(R.layout.fragment_friend, container, false);
        listView =(PagingListView)appView.findViewById(R.id.pagingListView);


        hint=(LinearLayout)appView.findViewById(R.id.hint);
		close_hint=(ImageView)appView.findViewById(R.id.close_hint);




        // The hint shows only on the signed-in user's own list; a missing extra falls back to the
        // stored id, which makes the test true.
        if(data().getLongPreference("id")==getActivity().getIntent().getLongExtra("currentUserId",data().getLongPreference("id"))) {
			hint.setVisibility(View.VISIBLE);
			hint.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivitySliding(new Intent(getActivity(), ContactListActivity.class).putExtra("settings", true));

				}
			});
			close_hint.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					hint.setVisibility(View.GONE);
				}
			});
		}else{
			hint.setVisibility(View.GONE);
		}



        // Starts true so the first scroll can ask for page 2; an empty response switches it off.
        listView.setHasMoreItems(true);
        listView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // The page number rises before the request and is stepped back if the request
                // fails.
                page++;
                listView.setIsLoading(true);
                getUserFriends( getActivity().getIntent().getLongExtra("currentUserId",data().getLongPreference("id")),page);
            }
        });


		// Must be created before the first request, because the success listener calls addAll on
		// it.
		friends = new ArrayList<>();
		// Shown before the first load and hidden by whichever listener runs.
		showProgress();
		getUserFriends(getActivity().getIntent().getLongExtra("currentUserId",data().getLongPreference("id")),page);

		return appView;
	}




    void getUserFriends(long id,int pageNum){
        // Unlike the other lists, there is no connection check here, so an offline request reaches
        // the error listener, which rolls back the page.
        RequestFactory.friendsList().withParam().userId(id).page(pageNum).end()
                .succeedAndAttached(this, new Response.Listener<List<Friend>>() {
                    @Override
                    public void onResponse(List<Friend> response) {
                        hideProgress();
                        friends.addAll(response);
                        listView.setIsLoading(false);
                        // An empty page marks the end: pages of 10 and then 0 friends leave 10
                        // rows and stop loading.
                        listView.setHasMoreItems(response.size() > 0);
                        if(adapter==null) {
                            adapter=new SearchFriendAdapter(getActivity(),friends,FriendsFragment.this);
                            listView.setAdapter(adapter);
                        }else {
                            adapter.notifyDataSetChanged();
                        }

                    }
                }).errorAndAttached(this, new TsuErrorListener() {
            @Override
            public void onError(TsuError error) {
                // Errors clear the progress indicator and the list's loading flag; only an
                // expired session logs out.
                hideProgress();
                listView.setIsLoading(false);
                // Based on pageNum, so a failure on page 3 leaves page at 2, and the next scroll
                // asks for 3 again.
                page = pageNum - 1;
                if (error.hasSessionExpired()) {
                    data().logout(getActivity());
                }

            }
        }).send();
    }

    @Override
    public void onItemClicked(Friend friend) {
        // Tapping the friend whose list is being shown does not reopen that same profile.
        if (friend.getId() != getActivity().getIntent().getLongExtra(
                "currentUserId",
                data().getLongPreference("id"))) {
            startActivitySliding(new Intent(getActivity(),ProfileNewActivity.class).putExtra("currentUserId",friend.getId()));

        }
    }
}
