/*
 * Builds one preconfigured request builder per server endpoint, pairing an HTTP method, a URL from
 * the configured UrlFactory, a response decoder and an empty parameter object. Every method reads
 * the same static state set by configure, which must run first: until then mUrlFactory is null and
 * each factory method throws a NullPointerException. Each call creates fresh decoder and parameter
 * objects, so builders never share parameter instances. Nothing here sends a request; callers
 * finish and send the returned builder.
 */
package com.fennera.tsu.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.fennera.tsu.api.builder.CreatedPostAnswerBuilder;
import com.fennera.tsu.api.builder.DummyBuilder;
import com.fennera.tsu.api.builder.FriendListBuilder;
import com.fennera.tsu.api.builder.FriendRequestListBuilder;
import com.fennera.tsu.api.builder.GroupBuilder;
import com.fennera.tsu.api.builder.GroupCreatedBuilder;
import com.fennera.tsu.api.builder.GroupDismissBuilder;
import com.fennera.tsu.api.builder.GroupListBuilder;
import com.fennera.tsu.api.builder.GroupMembersBuilder;
import com.fennera.tsu.api.builder.GroupUserBuilder;
import com.fennera.tsu.api.builder.MembershipBuilder;
import com.fennera.tsu.api.builder.MembershipsBuilder;
import com.fennera.tsu.api.builder.MessageBuilder;
import com.fennera.tsu.api.builder.MessageListBuilder;
import com.fennera.tsu.api.builder.PostAnswerBuilder;
import com.fennera.tsu.api.builder.PostBuilder;
import com.fennera.tsu.api.builder.ReelsBuilder;
import com.fennera.tsu.api.builder.RequestJoinGroupBuilder;
import com.fennera.tsu.api.builder.UploadVideoAnswerBuilder;
import com.fennera.tsu.api.builder.UserBuilder;
import com.fennera.tsu.api.model.Friend;
import com.fennera.tsu.api.model.FriendRequestAnswer;
import com.fennera.tsu.api.model.Group;
import com.fennera.tsu.api.model.GroupUser;
import com.fennera.tsu.api.model.Membership;
import com.fennera.tsu.api.model.MessageItem;
import com.fennera.tsu.api.model.PostAnswer;
import com.fennera.tsu.api.model.Reel;
import com.fennera.tsu.api.model.UploadVideoAnswer;
import com.fennera.tsu.api.model.User;
import com.fennera.tsu.api.param.AboutUserParam;
import com.fennera.tsu.api.param.CreateGroupParam;
import com.fennera.tsu.api.param.CreatePostInGroupParam;
import com.fennera.tsu.api.param.CreatePostParam;
import com.fennera.tsu.api.param.DeleteUnsharePostParam;
import com.fennera.tsu.api.param.DismissGroupParam;
import com.fennera.tsu.api.param.EditAboutUserParam;
import com.fennera.tsu.api.param.EditGroupParam;
import com.fennera.tsu.api.param.EditPostParam;
import com.fennera.tsu.api.param.EditPostPrivacyParam;
import com.fennera.tsu.api.param.FriendListParam;
import com.fennera.tsu.api.param.FriendRequestsParam;
import com.fennera.tsu.api.param.GetGroupParam;
import com.fennera.tsu.api.param.GroupNoParam;
import com.fennera.tsu.api.param.InviteNonUserToGroupParam;
import com.fennera.tsu.api.param.JoinOrInviteGroupParam;
import com.fennera.tsu.api.param.ListGroupMemberParam;
import com.fennera.tsu.api.param.ListGroupPostParam;
import com.fennera.tsu.api.param.ListRequestToJoinGroupParam;
import com.fennera.tsu.api.param.MemberShipParam;
import com.fennera.tsu.api.param.MessageListConversationParam;
import com.fennera.tsu.api.param.MessageListParam;
import com.fennera.tsu.api.param.MessageSendParam;
import com.fennera.tsu.api.param.MessageSetReadParam;
import com.fennera.tsu.api.param.MessageUnreadParam;
import com.fennera.tsu.api.param.NoParam;
import com.fennera.tsu.api.param.PageParam;
import com.fennera.tsu.api.param.ReportParam;
import com.fennera.tsu.api.param.SearchFriendsParam;
import com.fennera.tsu.api.param.SearchMemberInGroupParam;
import com.fennera.tsu.api.param.UploadVideoInExistingStreamParam;
import com.fennera.tsu.api.request.RequestBuilder;
import com.fennera.tsu.dao.FeedItem;

import java.util.List;

import org.json.JSONObject;

/**
 * Static-only holder with no instance state, so every builder made anywhere draws on the same
 * queue, URL factory and messages.
 */
public class RequestFactory {
    /**
     * The shared Volley queue is handed to every builder, so all endpoints here go through one
     * dispatch queue.
     */
    private static RequestQueue mRequestQueue;

    /**
     * Source of each endpoint URL; each factory method calls exactly one of its methods, so a new
     * endpoint needs a matching UrlFactory method.
     */
    private static UrlFactory mUrlFactory;

    /**
     * Both message strings pass unchanged into every builder; this class never reads them itself.
     */
    private static String mNoNetworkMessage;
    private static String mInternalErrorMessage;

    /**
     * Call once before any factory method. Calling it again affects only builders created
     * afterwards, because each builder receives these values at construction rather than a
     * reference to the fields.
     */
    public static void configure(UrlFactory urlFactory, RequestQueue requestQueue, String noNetworkMessage, String internalErrorMessage) {
        mUrlFactory = urlFactory;
        mRequestQueue = requestQueue;
        mNoNetworkMessage = noNetworkMessage;
        mInternalErrorMessage = internalErrorMessage;
    }

    /**
     * GET with an AboutUserParam, decoded by UserBuilder into a User; editUserInfo reuses the same
     * decoder, so UserBuilder has to handle both endpoints' responses.
     */
    public static RequestBuilder<User, AboutUserParam> aboutUser() {
        // The raw constructor call skips generic checking, so the compiler does not verify that
        // the decoder yields the declared result type; keep the decoder and the return type in
        // step when editing any method here.
        return new RequestBuilder(
                Request.Method.GET,
                mUrlFactory.urlAboutUser(),
                new UserBuilder(),
                new AboutUserParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    /**
     * POST variant of the user endpoint; the response is decoded into a User just as in aboutUser.
     */
    public static RequestBuilder<User, EditAboutUserParam> editUserInfo() {
        return new RequestBuilder(
                Request.Method.POST,
                mUrlFactory.urlEditUserInfo(),
                new UserBuilder(),
                new EditAboutUserParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    /**
     * FriendListBuilder takes no arguments here or in searchFriends, so both endpoints decode to
     * List<Friend> with the same logic.
     */
    public static RequestBuilder<List<Friend>, FriendListParam> friendsList() {
        return new RequestBuilder(
                Request.Method.GET,
                mUrlFactory.urlForFriendsList(),
                new FriendListBuilder(),
                new FriendListParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    /**
     * The result is a single FriendRequestAnswer object, not a List as in friendsList.
     */
    public static RequestBuilder<FriendRequestAnswer, FriendRequestsParam> friendsRequestList() {
        return new RequestBuilder(
                Request.Method.GET,
                mUrlFactory.urlForFriendsRequestsList(),
                new FriendRequestListBuilder(),
                new FriendRequestsParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    /**
     * The Context goes only into PostBuilder, which CreatedPostAnswerBuilder wraps to turn the
     * response into a FeedItem; createPostInGroup uses the same pair.
     */
    public static RequestBuilder<FeedItem, CreatePostParam> createPost(Context context) {
        return new RequestBuilder(
                Request.Method.POST,
                mUrlFactory.urlForCreatePost(),
                new CreatedPostAnswerBuilder(new PostBuilder(context)),
                new CreatePostParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    //onSuccess -> JSONObject
    public static RequestBuilder<JSONObject, EditPostParam> editPost() {
        // Sent with PUT. DummyBuilder is the decoder for every JSONObject-typed endpoint in this
        // class, so none of them produces a model class.
        return new RequestBuilder(
                Request.Method.PUT,
                mUrlFactory.urlForEditPost(),
                new DummyBuilder(),
                new EditPostParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    //onSuccess -> JSONObject
    public static RequestBuilder<JSONObject, EditPostPrivacyParam> editPostPrivacy() {
        // The only endpoint here sent with PATCH; editPost sends PUT to its own URL, so changing
        // one verb leaves the other as it is.
        return new RequestBuilder(
                Request.Method.PATCH,
                mUrlFactory.urlForEditPostPrivacy(),
                new DummyBuilder(),
                new EditPostPrivacyParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    //onSuccess -> JSONObject
    public static RequestBuilder<JSONObject, DeleteUnsharePostParam> deletePost() {
        // DELETE with a DeleteUnsharePostParam; unsharePost takes the same parameter class, so the
        // code that fills it can be shared, but the verb and the URL differ.
        return new RequestBuilder(
                Request.Method.DELETE,
                mUrlFactory.urlForDeletePost(),
                new DummyBuilder(),
                new DeleteUnsharePostParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    //onSuccess -> JSONObject
    public static RequestBuilder<JSONObject, DeleteUnsharePostParam> unsharePost() {
        // Unlike deletePost, this is sent as GET, with the same parameter class and a separate
        // URL.
        return new RequestBuilder(
                Request.Method.GET,
                mUrlFactory.urlForUnsharePost(),
                new DummyBuilder(),
                new DeleteUnsharePostParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    //onSuccess -> List<Group>
    public static RequestBuilder<List<Group>, GroupNoParam> suggestedGroupList() {
        // GroupBuilder is passed into GroupListBuilder, as in dismissSuggestedGroup, so both read
        // group entries with the same decoder class.
        return new RequestBuilder(
                Request.Method.GET,
                mUrlFactory.urlForSuggestedGroup(),
                new GroupListBuilder(new GroupBuilder()),
                new GroupNoParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    public static RequestBuilder<Group, DismissGroupParam> dismissSuggestedGroup() {
        // A PUT decoded to a single Group through GroupDismissBuilder, which wraps its own
        // GroupBuilder.
        return new RequestBuilder(
                Request.Method.PUT,
                mUrlFactory.urlForDismissSuggestedGroup(),
                new GroupDismissBuilder(new GroupBuilder()),
                new DismissGroupParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    public static RequestBuilder<Membership, CreateGroupParam> createGroup() {
        // The result type is Membership, not Group: GroupCreatedBuilder gets both a GroupBuilder
        // and a MembershipBuilder. editGroup and getGroup use the same decoder, so all three
        // return a Membership.
        return new RequestBuilder(
                Request.Method.POST,
                mUrlFactory.urlForCreateGroup(),
                new GroupCreatedBuilder(new GroupBuilder(), new MembershipBuilder()),
                new CreateGroupParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    public static RequestBuilder<Membership, EditGroupParam> editGroup() {
        // PUT counterpart of createGroup with the identical decoder, so the edit response must
        // satisfy the same parsing.
        return new RequestBuilder(
                Request.Method.PUT,
                mUrlFactory.urlForEditGroup(),
                new GroupCreatedBuilder(new GroupBuilder(), new MembershipBuilder()),
                new EditGroupParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    public static RequestBuilder<Membership, GetGroupParam> getGroup() {
        // A GET on a single group that still yields a Membership from GroupCreatedBuilder, as
        // createGroup does.
        return new RequestBuilder(
                Request.Method.GET,
                mUrlFactory.urlForGetGroup(),
                new GroupCreatedBuilder(new GroupBuilder(), new MembershipBuilder()),
                new GetGroupParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    //onSuccess -> List<Membership>
    public static RequestBuilder<List<Membership>, NoParam> membershipsList() {
        // Takes NoParam, unlike GroupNoParam in suggestedGroupList. MembershipsBuilder receives
        // MembershipBuilder and GroupBuilder in the opposite order from GroupCreatedBuilder.
        return new RequestBuilder(
                Request.Method.GET,
                mUrlFactory.urlForMembershipsList(),
                new MembershipsBuilder(new MembershipBuilder(), new GroupBuilder()),
                new NoParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    //onSuccess -> PostAnswer
    public static RequestBuilder<PostAnswer, ListGroupPostParam> groupPostsList(Context context) {
        // PostBuilder needs the Context, so this is one of four factory methods taking one; the
        // rest need no Android objects.
        return new RequestBuilder(
                Request.Method.GET,
                mUrlFactory.urlForGroupPostsList(),
                new PostAnswerBuilder(new PostBuilder(context)),
                new ListGroupPostParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    public static RequestBuilder<List<GroupUser>, ListGroupMemberParam> groupMembersList() {
        // GroupMembersBuilder wraps GroupUserBuilder; searchMemberInGroup builds the same pair, so
        // both yield List<GroupUser>.
        return new RequestBuilder(
                Request.Method.GET,
                mUrlFactory.urlForGroupMemberList(),
                new GroupMembersBuilder(new GroupUserBuilder()),
                new ListGroupMemberParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    public static RequestBuilder<Membership, JoinOrInviteGroupParam> joinOrInvitGroup() {
        // A POST decoded by a bare MembershipBuilder with no GroupBuilder, unlike the group
        // creation endpoints.
        return new RequestBuilder(
                Request.Method.POST,
                mUrlFactory.urlForJoinOrInvitGroup(),
                new MembershipBuilder(),
                new JoinOrInviteGroupParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    public static RequestBuilder<JSONObject, MemberShipParam> acceptInvitation() {
        // A PUT on the invitation URL; like the other MemberShipParam endpoints below, it decodes
        // with DummyBuilder.
        return new RequestBuilder(
                Request.Method.PUT,
                mUrlFactory.urlForAcceptInvitation(),
                new DummyBuilder(),
                new MemberShipParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    //onSuccess -> JSONObject
    public static RequestBuilder<JSONObject, MemberShipParam> promoteAdmin() {
        // Same MemberShipParam and PUT as acceptInvitation; only the URL from UrlFactory tells
        // these membership actions apart.
        return new RequestBuilder(
                Request.Method.PUT,
                mUrlFactory.urlForPromoteAdmin(),
                new DummyBuilder(),
                new MemberShipParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    //onSuccess -> JSONObject
    public static RequestBuilder<JSONObject, MemberShipParam> acceptPromotion() {
        // Identical to promoteAdmin except for the URL.
        return new RequestBuilder(
                Request.Method.PUT,
                mUrlFactory.urlForAcceptPromotion(),
                new DummyBuilder(),
                new MemberShipParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    //onSuccess -> JSONObject
    public static RequestBuilder<JSONObject, MemberShipParam> refusePromotion() {
        // Differs from acceptPromotion only in its URL.
        return new RequestBuilder(
                Request.Method.PUT,
                mUrlFactory.urlForRefusePromotion(),
                new DummyBuilder(),
                new MemberShipParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    //onSuccess -> JSONObject
    public static RequestBuilder<JSONObject, MemberShipParam> refuseInvitation() {
        // Another PUT with MemberShipParam, separated from acceptInvitation only by
        // urlForRefuseInvitation.
        return new RequestBuilder(
                Request.Method.PUT,
                mUrlFactory.urlForRefuseInvitation(),
                new DummyBuilder(),
                new MemberShipParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    //onSuccess -> JSONObject
    public static RequestBuilder<JSONObject, MemberShipParam> cancelMembership() {
        // The only MemberShipParam endpoint sent as DELETE; the other five use PUT.
        return new RequestBuilder(
                Request.Method.DELETE,
                mUrlFactory.urlForCancelMembership(),
                new DummyBuilder(),
                new MemberShipParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    public static RequestBuilder<FeedItem, CreatePostInGroupParam> createPostInGroup(Context context) {
        // Same decoder pair as createPost, so a post made in a group also comes back as a
        // FeedItem; only the URL and the parameter class differ.
        return new RequestBuilder(
                Request.Method.POST,
                mUrlFactory.urlForCreatePostInGroup(),
                new CreatedPostAnswerBuilder(new PostBuilder(context)),
                new CreatePostInGroupParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    //onSuccess -> List<GroupUser>
    public static RequestBuilder<List<GroupUser>, SearchMemberInGroupParam> searchMemberInGroup() {
        // Search results are parsed exactly as in groupMembersList, through GroupMembersBuilder
        // wrapping GroupUserBuilder.
        return new RequestBuilder(
                Request.Method.GET,
                mUrlFactory.urlForSearchMemberInGroup(),
                new GroupMembersBuilder(new GroupUserBuilder()),
                new SearchMemberInGroupParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    //onSuccess -> List<GroupUser>
    public static RequestBuilder<List<GroupUser>, ListRequestToJoinGroupParam> listRequestToJoinGroup() {
        // Uses RequestJoinGroupBuilder instead of GroupMembersBuilder, still wrapping
        // GroupUserBuilder and still yielding List<GroupUser>.
        return new RequestBuilder(
                Request.Method.GET,
                mUrlFactory.urlForListRequestToJoinGroup(),
                new RequestJoinGroupBuilder(new GroupUserBuilder()),
                new ListRequestToJoinGroupParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    //onSuccess -> List<Friend>
    public static RequestBuilder<List<Friend>, SearchFriendsParam> searchFriends() {
        // Shares FriendListBuilder with friendsList; only the URL and SearchFriendsParam change.
        return new RequestBuilder(
                Request.Method.GET,
                mUrlFactory.urlForSearchFriendsList(),
                new FriendListBuilder(),
                new SearchFriendsParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    //onSuccess -> JSONObject
    public static RequestBuilder<JSONObject, InviteNonUserToGroupParam> inviteNonUserToGroup() {
        // A POST with an InviteNonUserToGroupParam; no model is built from the reply.
        return new RequestBuilder(
                Request.Method.POST,
                mUrlFactory.urlForInviteNonUserToGroup(),
                new DummyBuilder(),
                new InviteNonUserToGroupParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    //onSuccess -> JSONObject
    public static RequestBuilder<JSONObject, ReportParam> report() {
        // A POST whose reply is not mapped to a model class.
        return new RequestBuilder(
                Request.Method.POST,
                mUrlFactory.urlForReport(),
                new DummyBuilder(),
                new ReportParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    public static RequestBuilder<MessageItem, MessageSendParam> sendMessage() {
        // A POST whose reply MessageBuilder turns into a single MessageItem, the same item type
        // getListMessage returns in a list.
        return new RequestBuilder(
                Request.Method.POST,
                mUrlFactory.urlForSendMessage(),
                new MessageBuilder(),
                new MessageSendParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    //onSuccess -> List<MessageItem>
    public static RequestBuilder<List<MessageItem>, MessageListParam> getListMessage() {
        // MessageListBuilder takes no inner builder here, and getListConversationMessage reuses
        // it, so both list endpoints decode the same way.
        return new RequestBuilder(
                Request.Method.GET,
                mUrlFactory.urlForGetListMessage(),
                new MessageListBuilder(),
                new MessageListParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    //onSuccess -> JSONObject
    public static RequestBuilder<JSONObject, MessageSetReadParam> setMessageRead() {
        // Sent as GET, like getMessagesUnread below; each takes its own parameter class and
        // replies without a model.
        return new RequestBuilder(
                Request.Method.GET,
                mUrlFactory.urlForSetMessageRead(),
                new DummyBuilder(),
                new MessageSetReadParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    //onSuccess -> JSONObject
    public static RequestBuilder<JSONObject, MessageUnreadParam> getMessagesUnread() {
        return new RequestBuilder(
                Request.Method.GET,
                mUrlFactory.urlForGetMessagesUnread(),
                new DummyBuilder(),
                new MessageUnreadParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    //onSuccess -> List<MessageItem>
    public static RequestBuilder<List<MessageItem>, MessageListConversationParam> getListConversationMessage() {
        // Same MessageListBuilder as getListMessage, with MessageListConversationParam as the
        // parameter object.
        return new RequestBuilder(
                Request.Method.GET,
                mUrlFactory.urlForGetListConversationMessage(),
                new MessageListBuilder(),
                new MessageListConversationParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    //onSuccess -> List<Reel>
    public static RequestBuilder<List<Reel>, PageParam> getVideoStreams(Context context) {
        // ReelsBuilder wraps a Context-bound PostBuilder, so reel entries are parsed with the same
        // post decoder as createPost and groupPostsList.
        return new RequestBuilder(
                Request.Method.GET,
                mUrlFactory.urlForVideoStreams(),
                new ReelsBuilder(new PostBuilder(context)),
                new PageParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

    //onSuccess -> UploadVideoAnswer, the URL the video file is then sent to
    public static RequestBuilder<UploadVideoAnswer, UploadVideoInExistingStreamParam> uploadVideoInExistingStream() {
        // A POST; UploadVideoAnswerBuilder is constructed with no inner builder.
        return new RequestBuilder(
                Request.Method.POST,
                mUrlFactory.urlForUploadVideoInExistingStream(),
                new UploadVideoAnswerBuilder(),
                new UploadVideoInExistingStreamParam(),
                mRequestQueue,
                mNoNetworkMessage,
                mInternalErrorMessage);
    }

}
