/*
 * Loads one group's join requests page by page into a GroupUser list that an inline ArrayAdapter
 * draws. The group id comes from the arguments set by build. A page counter starting at 1 is
 * raised before each further page is requested and lowered again if that request fails. Accept and
 * refuse both go through answer, which sends the chosen request builder with the user's membership
 * id and drops the row on success. The empty view follows the list size after every load or
 * answer.
 */
package com.fennera.tsu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.activities.profile.ProfileNewActivity;
import com.fennera.tsu.api.RequestFactory;
import com.fennera.tsu.api.model.GroupUser;
import com.fennera.tsu.api.param.MemberShipParam;
import com.fennera.tsu.api.request.RequestBuilder;
import com.fennera.tsu.helpers.SnackDisplayOrLogoutErrorListener;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.PagingListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * For a group admin: the users asking to join the group, page by page. Each row accepts or refuses
 * the request (by its membership id) and leaves the list once the server agrees; a tap on the row
 * opens the user's profile.
 */
public class PendingGroupRequestFragment extends BaseFragment {

    /**
     * Arguments key for the group id.
     */
    private static final String ID = "ID";
    private final List<GroupUser> users = new ArrayList<>();
    private ArrayAdapter<GroupUser> adapter;
    private PagingListView listView;
    private View noData;
    /**
     * Last page requested; the first request uses 1.
     */
    private int page = 1;

    /**
     * Keeps the group id in the arguments, where getRequests reads it for every page.
     */
    public static Fragment build(long groupId) {
        PendingGroupRequestFragment fragment = new PendingGroupRequestFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(ID, groupId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View appView = inflater.inflate(R.layout.fragment_pending_group_request, container, false);
        noData = appView.findViewById(R.id.no_data);
        listView = (PagingListView) appView.findViewById(R.id.pagingListView);
        adapter = new ArrayAdapter<GroupUser>(getActivity(), R.layout.item_pending_group_request, users) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                // Rows are recycled, so views are reused, but the listeners below are set again on
                // every bind and point each button at the user now in that position.
                if (row == null) {
                    row = getActivity().getLayoutInflater().inflate(R.layout.item_pending_group_request, parent, false);
                }
                final GroupUser user = getItem(position);
                ((TextView) row.findViewById(R.id.textView1)).setText(user.getFullname());
                Utils.setImageUser(getActivity(), row.findViewById(R.id.imageView1), user.getPicture());
                row.findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both buttons go through answer; only the request builder differs.
                        answer(user, RequestFactory.acceptInvitation());
                    }
                });
                row.findViewById(R.id.decline).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        answer(user, RequestFactory.refuseInvitation());
                    }
                });
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivitySliding(new Intent(getActivity(), ProfileNewActivity.class).putExtra("currentUserId", user.getId()).putExtra("username", user.getUsername()));
                    }
                });
                return row;
            }
        };
        listView.setAdapter(adapter);
        // Lets the list ask for page 2 once the user reaches its end; an empty page turns this
        // off.
        listView.setHasMoreItems(true);
        listView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // Raised before the request. Example: at page 1, reaching the end asks for page 2.
                page++;
                listView.setIsLoading(true);
                getRequests();
            }
        });
        getRequests();
        return appView;
    }

    private void getRequests() {
        RequestFactory.listRequestToJoinGroup()
                .withParam()
                .idGroup(getArguments().getLong(ID))
                .page(page)
                .end()
                .succeedAndAttached(this, new Response.Listener<List<GroupUser>>() {
                    @Override
                    public void onResponse(List<GroupUser> result) {
                        // Pages are appended and never replace what is shown; users only shrink
                        // when a request is answered.
                        users.addAll(result);
                        listView.setIsLoading(false);
                        // An empty page ends paging, and nothing in this class sets it back to
                        // true.
                        listView.setHasMoreItems(!result.isEmpty());
                        adapter.notifyDataSetChanged();
                        noData.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                })
                .errorAndAttached(this, new SnackDisplayOrLogoutErrorListener((BaseActivity) getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        listView.setIsLoading(false);
                        // Undoes the raise in onLoadMoreItems. If page 2 fails, the counter
                        // returns to 1 and the next scroll asks for page 2 again.
                        page--;
                    }
                }))
                .send();
    }

    private void answer(final GroupUser user, RequestBuilder<JSONObject, MemberShipParam> request) {
        // The membership id, not the user id, names the request to accept or refuse.
        request.withParam().id(user.getMembershipId()).end()
                .succeedAndAttached(this, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The row leaves only after the server agrees; on error it stays and
                        // SnackDisplayOrLogoutErrorListener handles the failure.
                        users.remove(user);
                        adapter.notifyDataSetChanged();
                        noData.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                })
                .errorAndAttached(this, new SnackDisplayOrLogoutErrorListener((BaseActivity) getActivity()))
                .send();
    }
}
