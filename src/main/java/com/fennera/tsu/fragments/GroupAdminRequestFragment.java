/*
 * Presents a pending group admin promotion or invitation and lets the user accept or decline it.
 * The group id from the arguments selects a Membership from a local cookie store, which fills the
 * message, image and member count. Each button picks one of two endpoints by membership state. On
 * success it updates role or status, writes the membership back to both stores and finishes the
 * activity. Errors go to a listener that shows a snack or logs out.
 */
package com.fennera.tsu.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.api.RequestFactory;
import com.fennera.tsu.api.model.Group;
import com.fennera.tsu.api.model.Membership;
import com.fennera.tsu.api.param.Param;
import com.fennera.tsu.api.request.RequestBuilder;
import com.fennera.tsu.helpers.SnackDisplayOrLogoutErrorListener;
import com.fennera.tsu.shared.Utils;

import org.json.JSONObject;

public class GroupAdminRequestFragment extends BaseFragment {

	private static final String TAG = "GroupAdminRequestFragment";
	private static final String KEY_GROUP_ID = "key_group_id";
	@InjectView(R.id.text_msg)
	TextView msgTextView;
	@InjectView(R.id.image_photo)
	ImageView groupImageView;
	@InjectView(R.id.text_members)
	TextView membersTextView;
	private Membership membership;

	/**
	 * The value is stored under KEY_GROUP_ID and later selects the membership to show.
	 */
	public static GroupAdminRequestFragment build(long idPost) {
		GroupAdminRequestFragment groupFragment = new GroupAdminRequestFragment();
		Bundle args = new Bundle();
		args.putLong(KEY_GROUP_ID, idPost);
		groupFragment.setArguments(args);
		return groupFragment;
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_group_admin_request, container, false);
		// Must run before the fields below are used, since it fills the three injected views.
		ButterKnife.inject(this, v);
		// Read once here; both click handlers change and save this same object.
		membership = cookies().membership(getArguments().getLong(KEY_GROUP_ID)).retrieve();

		msgTextView.setText(getString(R.string.you_have_been_invited_to_admin, getTypeStringForMembership(membership.getGroup()),
				membership.getGroup().getName()));
		Utils.setImageGroup(getActivity(), groupImageView, membership.getGroup().getPictureUrl(), true, 0);
		membersTextView
				.setText(getResources().getQuantityString(R.plurals.members_count, membership.getGroup().getMembersCount(), membership.getGroup().getMembersCount()));
		return v;
	}

	private String getTypeStringForMembership(Group group) {
		// "open" shows public, "exclusive" private, and any other visibility, null included, shows
		// closed.
		return "open".equals(group.getVisibility()) ? getString(R.string.group_public) : "exclusive".equals(group.getVisibility()) ? getString(R.string.group_private) : getString(
				R.string.group_closed);
	}

	@OnClick(R.id.btn_accept) public void acceptPromotion() {
		RequestBuilder<JSONObject, ? extends Param> request;
		// A non-member holding an admin invitation uses the invitation endpoint; a member, or
		// anyone without an admin invitation, uses the promotion endpoint.
		if (membership.isUserMemberOfTheGroup() || !membership.hasAnAdminInvitation()) {
			request = RequestFactory.acceptPromotion().withParam().id(membership.getId()).end();
		} else {
			request = RequestFactory.acceptInvitation().withParam().id(membership.getId()).end();
		}

		request.succeedAndAttached(this, new Response.Listener<JSONObject>() {

			@Override public void onResponse(JSONObject jsonObject) {
				// Role and status are set the same way whichever endpoint answered.
				membership.setRole("admin");
				membership.setStatus("accepted");
				// Writes back under the group's id and updates the user's membership list only if
				// it already holds this membership.
				cookies().membership(membership.getGroup().getId()).save(membership, TAG);
				cookies().userMemberships().updateIfExists(membership, TAG);
				// Closes the host screen once the local stores reflect the answer.
				getActivity().finish();
			}
		}).errorAndAttached(this, new SnackDisplayOrLogoutErrorListener((BaseActivity) getActivity())).send();

	}

	@OnClick(R.id.btn_decline) public void declinePromotion() {
		RequestBuilder<JSONObject, ? extends Param> request;
		// Endpoint choice follows the same rule as acceptPromotion.
		if (membership.isUserMemberOfTheGroup() || !membership.hasAnAdminInvitation()) {
			request = RequestFactory.refusePromotion().withParam().id(membership.getId()).end();
		} else {
			request = RequestFactory.refuseInvitation().withParam().id(membership.getId()).end();
		}
		request.succeedAndAttached(this, new Response.Listener<JSONObject>() {

			@Override public void onResponse(JSONObject jsonObject) {
				// A member who declines stays a member; a declined invitation is refused.
				membership.setStatus(membership.isUserMemberOfTheGroup() ? "accepted" : "refused");
				cookies().membership(membership.getGroup().getId()).save(membership, TAG);
				cookies().userMemberships().updateIfExists(membership, TAG);
				getActivity().finish();
			}
		}).errorAndAttached(this, new SnackDisplayOrLogoutErrorListener((BaseActivity) getActivity())).send();

	}

}
