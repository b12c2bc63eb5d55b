/*
 * Lists a group's members page by page, lets the user search them, and promote, remove or open any
 * member. The group is loaded from the cookie cache by the id passed to build. Page results
 * accumulate in members, and a shared adapter shows that list. Typing replaces the adapter with
 * one over the search results, and clearing the text restores the members adapter. Promote and
 * remove go through membership-id requests. Only a removal changes the lists, dropping the user
 * from both members and the latest search results before refreshing the current adapter.
 */
package com.fennera.tsu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.activities.TopToolBarBaseActivity;
import com.fennera.tsu.activities.profile.ProfileNewActivity;
import com.fennera.tsu.api.RequestFactory;
import com.fennera.tsu.api.model.Group;
import com.fennera.tsu.api.model.GroupUser;
import com.fennera.tsu.api.param.ListGroupMemberParam;
import com.fennera.tsu.api.param.MemberShipParam;
import com.fennera.tsu.api.param.SearchMemberInGroupParam;
import com.fennera.tsu.api.request.TsuError;
import com.fennera.tsu.api.request.TsuErrorListener;
import com.fennera.tsu.api.request.TsuRequest;
import com.fennera.tsu.helpers.SnackDisplayOrLogoutErrorListener;
import com.fennera.tsu.views.PagingRecyclerView;
import com.fennera.tsu.views.adapter.GroupMembersAdapter;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EditMemberFragment extends BaseFragment implements PagingRecyclerView.Pagingable, GroupMembersAdapter.OnEditPopupItemSelectedListener {
  /**
   * This is the argument key that holds the group id set by build.
   */
  private static final String ID = "ID";
  private LinearLayout layout;
  private GroupMembersAdapter adapter;

  @InjectView(R.id.pagingListView)
  PagingRecyclerView listView;
  /**
   * members collects every page loaded so far, and found holds the latest search result list.
   */
  private List<GroupUser> members;
  private List<GroupUser> found;
  /**
   * page is the last page requested, starting at 1. It is increased before each load and stepped
   * back when the load fails.
   */
  private int page;
  private Group group;
  @InjectView(R.id.search_layout)
  View searchContainer;
  @InjectView(R.id.search_edit)
  EditText searchEditText;
  @InjectView(R.id.progressbar_circular)
  CircularProgressBar searchProgress;
  /**
   * This holds the latest search in flight, so the next keystroke can cancel it.
   */
  private TsuRequest<List<GroupUser>> searchRequest;
  private TopToolBarBaseActivity topToolBarBaseActivity;

  /**
   * The group id goes into the arguments, and onCreateView uses it to fetch the group from the
   * cookie cache.
   */
  public static EditMemberFragment build(long groupId) {
    EditMemberFragment fragment = new EditMemberFragment();
    Bundle bundle = new Bundle();
    bundle.putLong(ID, groupId);
    fragment.setArguments(bundle);
    return fragment;
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View appView = inflater.inflate(R.layout.fragment_friend_recycler, container, false);
    ButterKnife.inject(this, appView);
    // The shared list layout includes a search area, which is made visible for this screen.
    searchContainer.setVisibility(View.VISIBLE);
    page = 1;
    listView.setLayoutManager(new LinearLayoutManager(getActivity()));
    listView.setHasMoreItems(true);
    listView.setPagingableListener(this);
    members = new ArrayList<>();
    // The cached group supplies the id used for paging and searching.
    group = cookies().group(getArguments().getLong(ID)).retrieve();
    getMembers(group.getId(), page);
    searchEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Cancelling the previous search keeps a slow, stale response from replacing the results
        // for newer text.
        if(searchRequest != null)
          searchRequest.cancel();
        // Non-empty text starts a server search. Empty text swaps back to the accumulated members
        // list without a new request.
        if(s.length() > 0) {
          searchProgress.setVisibility(View.VISIBLE);
          searchRequest = RequestFactory.searchMemberInGroup()
                  .withParam()
                  .idGroup(group.getId())
                  .term(s.toString())
                  .end()
                  .succeedAndAttached(EditMemberFragment.this, new Response.Listener<List<GroupUser>>() {
                    @Override
                    public void onResponse(List<GroupUser> result) {
                      searchProgress.setVisibility(View.GONE);
                      // Search results come back as one list, so paging is turned off while they
                      // are shown.
                      listView.setHasMoreItems(false);
                      // found keeps the shown list so that onRemoveMember can drop a removed user
                      // from it too.
                      found = result;
                      adapter = new GroupMembersAdapter(getActivity(), result, true);
                      adapter.setListener(EditMemberFragment.this);
                      listView.setAdapter(adapter);
                    }
                  })
                  .errorAndAttached(EditMemberFragment.this, new SnackDisplayOrLogoutErrorListener(((BaseActivity) getActivity())))
                  .send();
        }else{
          displayMembers();
        }

      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    return appView;
  }

  @Override
  public void onDetach() {
    topToolBarBaseActivity = null;
    super.onDetach();
  }

  /**
   * Appends one page of members to the shared list. The first response builds the adapter, and
   * later ones only notify it.
   */
  private void getMembers(long id, int page) {
    RequestFactory.groupMembersList()
          .withParam()
          .page(page)
          .id(id).end()
          .succeedAndAttached(this, new Response.Listener<List<GroupUser>>() {
            @Override
            public void onResponse(List<GroupUser> response) {
              members.addAll(response);
              listView.setIsLoading(false);
              // Paging stays on while pages keep returning members, and stops at the first empty
              // page.
              listView.setHasMoreItems(!response.isEmpty());
              if(adapter == null)
                displayMembers();
              else
                adapter.notifyDataSetChanged();
            }
          })
          .errorAndAttached(this, new TsuErrorListener() {
            @Override
            public void onError(TsuError error) {
              // Any error clears the loading flag and steps the page back; an expired session
              // also logs out.
              listView.setIsLoading(false);
              // page here is the parameter, not the field. For example, if loading page 3 fails,
              // the field becomes 2 and the next scroll asks for page 3 again.
              EditMemberFragment.this.page = page - 1;
              if(error.hasSessionExpired())
                data().logout(getActivity());
            }
          })
          .send();
  }

  /**
   * The adapter wraps the members list itself, so later appended pages appear after
   * notifyDataSetChanged.
   */
  private void displayMembers() {
    adapter = new GroupMembersAdapter(getActivity(), members, true);
    adapter.setListener(this);
    listView.setAdapter(adapter);
  }

  @Override
  public void onLoadMoreItems() {
    // The page number goes up before the request and is rolled back if the request fails.
    ++page;
    listView.setIsLoading(true);
    getMembers(group.getId(), page);
  }

  @Override
  public void onPromoteMember(final GroupUser user) {
    // The request is keyed by the membership id rather than the user id. Success only shows a
    // snack, and the list is left unchanged.
    RequestFactory.promoteAdmin().withParam().id(user.getMembershipId()).end().succeedAndAttached(this, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject jsonObject) {
        showSnack(getString(R.string.user_promotion_send));
      }
    }).errorAndAttached(this, new SnackDisplayOrLogoutErrorListener(((BaseActivity) getActivity()))).send();
  }

  @Override
  public void onRemoveMember(final GroupUser user) {
    // On success the user is removed from the members list and from the latest search results. The
    // adapter is then notified, whichever list it is showing.
    RequestFactory.cancelMembership().withParam().id(user.getMembershipId()).end().succeedAndAttached(this, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject jsonObject) {
        members.remove(user);
        if (found != null)
          found.remove(user);
        adapter.notifyDataSetChanged();
      }
    }).errorAndAttached(this, new SnackDisplayOrLogoutErrorListener(((BaseActivity) getActivity()))).send();
  }

  @Override
  public void onDisplayMember(GroupUser user) {
    // The profile screen receives the member's user id and username as extras.
    startActivitySliding(new Intent(getActivity(), ProfileNewActivity.class).putExtra("currentUserId", user.getId()).putExtra("username", user.getUsername()));
  }
}
