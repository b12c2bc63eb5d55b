/*
 * Builds request URLs for the app's REST endpoints. The constructor fixes a root once from the
 * environnement string resource, and for one value from a stored preference. Each urlFor... method
 * then returns a fresh TsuUrl whose plugParams turns a parameter object into a full URL string.
 * Most endpoints seed a map with the session token through
 * generateConnectionVariableObjectWithHashMap, add their own pairs, and let addMapToUrl append the
 * percent-encoded pairs; a few return a bare path with no token in the query. StreamsPageUrl and
 * UploadVideoInExistingStreamUrl receive this factory so they can call the same two helpers. The
 * token is read each time plugParams runs, while the root changes only with a new factory.
 */
package com.fennera.tsu.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fennera.tsu.R;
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
import com.fennera.tsu.shared.SessionData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UrlFactory {

    private static final String API_USER = "user/";

    private static final String BASE_URL_PROD = "https://mobile.social.example";

    private static final String BASE_URL_STAGING = "https://staging.social.example";

    private static final String BASE_URL_DEV = "https://integration.social.example";

    /**
     * Kept so that getApiToken can reach SessionData each time a URL is built, not only while
     * constructing.
     */
    private Context mContext;

    /**
     * Environment root plus "/api/". Each endpoint adds a version segment such as "v1/" or "v2/"
     * before its path. Assigned only in the constructor.
     */
    private String mBaseUrl;

    /**
     * The base URL is fixed here once from the environnement string resource and the stored
     * preference; the server picker gives RequestFactory a new instance after each choice.
     */
    public UrlFactory(Context context) {
        mContext = context;

        // For the value "7", the root comes from the "custom_url" preferences file under key
        // "base_url". When that key is absent, it falls back to the production root.
        if ("7".equals(context.getString(R.string.environnement))) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("custom_url", 0);
            String baseUrl = sharedPreferences.getString("base_url", BASE_URL_PROD);
            // The suffix is appended as is, so a stored value ending in '/' yields "//api/".
            mBaseUrl = baseUrl + "/api/";
        } else if ("0".equals(context.getString(R.string.environnement))) {
            mBaseUrl = BASE_URL_PROD + "/api/";
        } else if ("1".equals(context.getString(R.string.environnement))) {
            mBaseUrl = BASE_URL_STAGING + "/api/";
        } else if ("2".equals(context.getString(R.string.environnement))) {
            mBaseUrl = BASE_URL_DEV + "/api/";
        } else {
            // default environment
            mBaseUrl = BASE_URL_PROD + "/api/";
        }
    }

    /**
     * The path already carries a query ("?with_info=true&"), so addMapToUrl adds no second '?' and
     * appends the token right after it. For id 42, the result ends
     * user/42/life-events?with_info=true&access_token=abc&.
     */
    public TsuUrl<AboutUserParam> urlAboutUser() {
        return new TsuUrl<AboutUserParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(AboutUserParam p) {
                return addMapToUrl(mUrl + "user/" + p.getId() + "/life-events?with_info=true&", generateConnectionVariableObjectWithHashMap());
            }
        };
    }

    /**
     * Returns the bare settings/info path; no token pair is placed in this URL.
     */
    public TsuUrl<EditAboutUserParam> urlEditUserInfo() {
        return new TsuUrl<EditAboutUserParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(EditAboutUserParam p) {
                return mUrl + "settings/info";
            }
        };
    }

    /**
     * Page is always sent, zero included, as its decimal text, and the user id goes into the path.
     * An example result is user/7/friends?page=2&access_token=abc&; pair order follows HashMap
     * iteration and is not fixed.
     */
    public TsuUrl<FriendListParam> urlForFriendsList() {
        return new TsuUrl<FriendListParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(FriendListParam p) {
                HashMap<String, String> queryParams = generateConnectionVariableObjectWithHashMap();
                queryParams.put("page", String.valueOf(p.getPage()));
                return addMapToUrl(mUrl + "user/" + p.getUserId() + "/friends", queryParams);
            }
        };
    }

    public TsuUrl<FriendRequestsParam> urlForFriendsRequestsList() {
        return new TsuUrl<FriendRequestsParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(FriendRequestsParam p) {
                HashMap<String, String> queryParams = generateConnectionVariableObjectWithHashMap();
                // A cursor of zero or less is left out, while count is always sent. So cursor 0
                // with count 20 yields only count=20 and the token.
                if (p.getCursor() > 0) {
                    queryParams.put("cursor", "" + p.getCursor());
                }
                queryParams.put("count", "" + p.getCount());
                return addMapToUrl(mUrl + "friends/pending", queryParams);
            }
        };
    }

    /**
     * Builds only the path for post creation, with no token pair in the query.
     */
    public TsuUrl<CreatePostParam> urlForCreatePost() {
        return new TsuUrl<CreatePostParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(CreatePostParam p) {
                return mUrl + "posts/create";
            }
        };
    }

    /**
     * Editing targets the v2 base, whereas urlForDeletePost builds the same posts/{id} shape on
     * v1. Both carry the token pair.
     */
    public TsuUrl<EditPostParam> urlForEditPost() {
        return new TsuUrl<EditPostParam>(mBaseUrl + "v2/") {
            @Override
            public String plugParams(EditPostParam p) {
                HashMap<String, String> queryParams = generateConnectionVariableObjectWithHashMap();
                return addMapToUrl(mUrl + "posts/" + p.getId(), queryParams);
            }
        };
    }

    /**
     * Privacy is sent as the decimal text of getPrivacy() next to the token, for example
     * posts/5/privacy?privacy=1&access_token=abc&.
     */
    public TsuUrl<EditPostPrivacyParam> urlForEditPostPrivacy() {
        return new TsuUrl<EditPostPrivacyParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(EditPostPrivacyParam p) {
                HashMap<String, String> queryParams = generateConnectionVariableObjectWithHashMap();
                queryParams.put("privacy", String.valueOf(p.getPrivacy()));
                return addMapToUrl(mUrl + "posts/" + p.getId() + "/privacy", queryParams);
            }
        };
    }

    /**
     * Builds posts/{id} on the v1 base. The unshare URL below differs only by the "unshare/"
     * segment before the id.
     */
    public TsuUrl<DeleteUnsharePostParam> urlForDeletePost() {
        return new TsuUrl<DeleteUnsharePostParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(DeleteUnsharePostParam p) {
                HashMap<String, String> queryParams = generateConnectionVariableObjectWithHashMap();
                return addMapToUrl(mUrl + "posts/" + p.getId(), queryParams);
            }
        };
    }

    public TsuUrl<DeleteUnsharePostParam> urlForUnsharePost() {
        return new TsuUrl<DeleteUnsharePostParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(DeleteUnsharePostParam p) {
                HashMap<String, String> queryParams = generateConnectionVariableObjectWithHashMap();
                return addMapToUrl(mUrl + "posts/unshare/" + p.getId(), queryParams);
            }
        };
    }

    public TsuUrl<GroupNoParam> urlForSuggestedGroup() {
        return new TsuUrl<GroupNoParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(GroupNoParam p) {
                HashMap<String, String> queryParams = generateConnectionVariableObjectWithHashMap();
                return addMapToUrl(mUrl + "/groups/suggested", queryParams);
            }
        };
    }

    public TsuUrl<DismissGroupParam> urlForDismissSuggestedGroup() {
        return new TsuUrl<DismissGroupParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(DismissGroupParam p) {
                HashMap<String, String> queryParams = generateConnectionVariableObjectWithHashMap();
                return addMapToUrl(mUrl + "/groups/" + p.getId() + "/dismiss", queryParams);
            }
        };
    }

    /**
     * The create, edit and post-in-group URLs return bare paths without the token pair. Edit and
     * post-in-group insert the group id from the parameter into the path.
     */
    public TsuUrl<CreateGroupParam> urlForCreateGroup() {
        return new TsuUrl<CreateGroupParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(CreateGroupParam param) {
                return mUrl + "groups";
            }
        };
    }

    public TsuUrl<EditGroupParam> urlForEditGroup() {
        return new TsuUrl<EditGroupParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(EditGroupParam param) {
                return mUrl + "groups/" + param.getGroupId();
            }
        };
    }

    public TsuUrl<CreatePostInGroupParam> urlForCreatePostInGroup() {
        return new TsuUrl<CreatePostInGroupParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(CreatePostInGroupParam param) {
                return mUrl + "groups/" + param.getGroupId() + "/posts";
            }
        };
    }
    /**
     * NoParam carries nothing, so the URL is fixed apart from the token read at call time.
     */
    public TsuUrl<NoParam> urlForMembershipsList() {
        return new TsuUrl<NoParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(NoParam param) {
                HashMap<String, String> queryParams = generateConnectionVariableObjectWithHashMap();
                return addMapToUrl(mUrl + "memberships", queryParams);
            }
        };
    }

    /**
     * Page is always added, zero included, while the group id goes into the path.
     */
    public TsuUrl<ListGroupMemberParam> urlForGroupMemberList() {
        return new TsuUrl<ListGroupMemberParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(ListGroupMemberParam param) {
                HashMap<String, String> queryParams = generateConnectionVariableObjectWithHashMap();
                queryParams.put("page", ""+param.getPage());
                return addMapToUrl(mUrl + "groups/" + param.getId() + "/members", queryParams);
            }
        };
    }

    /**
     * Join and invite share one memberships path under the group, with no token query. Nothing in
     * the URL itself tells the two actions apart.
     */
    public TsuUrl<JoinOrInviteGroupParam> urlForJoinOrInvitGroup() {
        return new TsuUrl<JoinOrInviteGroupParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(JoinOrInviteGroupParam param) {
                return mUrl + "groups/" + param.getGroupId() + "/memberships";
            }
        };
    }

    /**
     * This and the membership URLs below all take the membership id from the parameter and differ
     * only in the last segment. The segments are promote, accept, accept_promotion, demote for
     * refusing a promotion, refuse, and none at all for cancelling.
     */
    public TsuUrl<MemberShipParam> urlForPromoteAdmin() {
        return new TsuUrl<MemberShipParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(MemberShipParam param) {
                HashMap<String, String> queryParams = generateConnectionVariableObjectWithHashMap();
                return addMapToUrl(mUrl + "memberships/" + param.getId() + "/promote", queryParams);
            }
        };
    }

    public TsuUrl<MemberShipParam> urlForAcceptInvitation() {
        return new TsuUrl<MemberShipParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(MemberShipParam param) {
                HashMap<String, String> queryParams = generateConnectionVariableObjectWithHashMap();
                return addMapToUrl(mUrl + "memberships/" + param.getId() + "/accept", queryParams);
            }
        };
    }

    public TsuUrl<MemberShipParam> urlForAcceptPromotion() {
        return new TsuUrl<MemberShipParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(MemberShipParam param) {
                HashMap<String, String> queryParams = generateConnectionVariableObjectWithHashMap();
                return addMapToUrl(mUrl + "memberships/" + param.getId() + "/accept_promotion", queryParams);
            }
        };
    }

    public TsuUrl<MemberShipParam> urlForRefusePromotion() {
        return new TsuUrl<MemberShipParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(MemberShipParam param) {
                HashMap<String, String> queryParams = generateConnectionVariableObjectWithHashMap();
                return addMapToUrl(mUrl + "memberships/" + param.getId() + "/demote", queryParams);
            }
        };
    }

    public TsuUrl<MemberShipParam> urlForRefuseInvitation() {
        return new TsuUrl<MemberShipParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(MemberShipParam param) {
                HashMap<String, String> queryParams = generateConnectionVariableObjectWithHashMap();
                return addMapToUrl(mUrl + "memberships/" + param.getId() + "/refuse", queryParams);
            }
        };
    }

    public TsuUrl<MemberShipParam> urlForCancelMembership() {
        return new TsuUrl<MemberShipParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(MemberShipParam param) {
                HashMap<String, String> queryParams = generateConnectionVariableObjectWithHashMap();
                return addMapToUrl(mUrl + "memberships/" + param.getId(), queryParams);
            }
        };
    }

    public TsuUrl<ListGroupPostParam> urlForGroupPostsList() {
        return new TsuUrl<ListGroupPostParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(ListGroupPostParam param) {
                HashMap<String, String> queryParams = generateConnectionVariableObjectWithHashMap();
                // Until and count are each dropped when zero or negative, so a request with
                // neither sends only the token. Until 1500 with count 10 adds both pairs.
                if (param.getUntil() > 0) {
                    queryParams.put("until", ""+ param.getUntil());
                }
                if (param.getCount() > 0) {
                    queryParams.put("count", ""+ param.getCount());
                }
                return addMapToUrl(mUrl + "groups/" + param.getId() + "/posts", queryParams);
            }
        };
    }

    public TsuUrl<SearchMemberInGroupParam> urlForSearchMemberInGroup() {
        return new TsuUrl<SearchMemberInGroupParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(SearchMemberInGroupParam param) {
                HashMap<String, String> queryParams = generateConnectionVariableObjectWithHashMap();
                // The term is always sent and is percent-encoded by addMapToUrl, so "ann lee" goes
                // out as ann+lee. Count is dropped when not positive.
                queryParams.put("term", param.getTerm());
                if (param.getCount() > 0) {
                    queryParams.put("count", ""+ param.getCount());
                }
                return addMapToUrl(mUrl + "groups/" + param.getIdGroup() + "/search", queryParams);
            }
        };
    }

    public TsuUrl<ListRequestToJoinGroupParam> urlForListRequestToJoinGroup() {
        return new TsuUrl<ListRequestToJoinGroupParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(ListRequestToJoinGroupParam param) {
                HashMap<String, String> queryParams = generateConnectionVariableObjectWithHashMap();
                // Count and page are each omitted when not positive. So page 0 sends no page pair
                // at all, while page 1 sends page=1.
                if (param.getCount() > 0) {
                    queryParams.put("count", ""+ param.getCount());
                }
                if (param.getpage() > 0) {
                    queryParams.put("page", ""+ param.getpage());
                }
                return addMapToUrl(mUrl + "groups/" + param.getIdGroup() + "/pending_requests", queryParams);
            }
        };
    }

    /**
     * Friend search is not tied to a group path. A positive group id goes into the query as
     * group_id instead, and the term is always sent.
     */
    public TsuUrl<SearchFriendsParam> urlForSearchFriendsList() {
        return new TsuUrl<SearchFriendsParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(SearchFriendsParam param) {
                HashMap<String, String> queryParams = generateConnectionVariableObjectWithHashMap();
                queryParams.put("term", param.getTerm());
                if (param.getCount() > 0) {
                    queryParams.put("count", ""+ param.getCount());
                }
                if (param.getIdGroup() > 0) {
                    queryParams.put("group_id", ""+ param.getIdGroup());
                }
                return addMapToUrl(mUrl + "groups/search_friends", queryParams);
            }
        };
    }

    public TsuUrl<GetGroupParam> urlForGetGroup() {
        return new TsuUrl<GetGroupParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(GetGroupParam param) {
                // A non-null name takes precedence over the id, so name "chess" with id 9 resolves
                // to groups/chess. The name goes into the path without encoding, unlike query
                // values.
                String path = mUrl + "groups/" + (param.getName() != null? param.getName() : param.getId());
                return addMapToUrl(path, generateConnectionVariableObjectWithHashMap());
            }
        };
    }

    /**
     * Only the group id shapes this URL; the people being invited do not appear in it.
     */
    public TsuUrl<InviteNonUserToGroupParam> urlForInviteNonUserToGroup() {
        return new TsuUrl<InviteNonUserToGroupParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(InviteNonUserToGroupParam param) {
                String path = mUrl + "groups/" + param.getGroupId() + "/invite";
                return addMapToUrl(path, generateConnectionVariableObjectWithHashMap());
            }
        };
    }

    public TsuUrl<ReportParam> urlForReport() {
        return new TsuUrl<ReportParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(ReportParam param) {
                HashMap<String, String> queryParams = generateConnectionVariableObjectWithHashMap();
                // The target id and type are always sent. The email, when non-null, travels as
                // additional_field.
                queryParams.put("reportable_id",  ""+ param.getReportId());
                queryParams.put("type",  param.getType());
                if (param.getEmail() != null) {
                    queryParams.put("additional_field", param.getEmail());
                }
                // Nature is added for every type except exactly "user", so type "post" with nature
                // 3 gets nature=3, while a user report has no nature pair. A null type also gets
                // nature, since equals on "user" is false.
                if (!"user".equals(param.getType())) {
                    queryParams.put("nature",  "" + param.getNature());
                }
                return addMapToUrl(mUrl + "reports", queryParams);
            }
        };
    }

    /**
     * Read on every call rather than cached, so URLs built after the stored auth_token changes
     * pick up the new value.
     */
    private String getApiToken() {
        return SessionData.getInstance(mContext).getPreference("auth_token");
    }

    /**
     * Each call returns a new map seeded with access_token, so endpoints can add pairs without
     * touching other URLs. It is package-private and final so the standalone TsuUrl classes can
     * share it.
     */
    final HashMap<String, String> generateConnectionVariableObjectWithHashMap(){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", getApiToken());
        return params;
    }

    /**
     * Keys are appended as given; only values go through encodeQueryValue. Every pair, the last
     * included, ends with '&', which lets StreamsPageUrl append another pair directly. Pair order
     * follows HashMap iteration, not insertion.
     */
    final String addMapToUrl(String url, HashMap<String, String> param){
        StringBuilder stringBuilder = new StringBuilder(url);
        // A path that already holds '?', as in urlAboutUser, keeps its query, and the pairs are
        // appended after it. Whether the path ends in '&' is not checked.
        if(!url.contains("?")){
            stringBuilder.append("?");
        }
        for (Map.Entry<String, String> entry : param.entrySet()) {
            stringBuilder.append(entry.getKey());
            stringBuilder.append('=');
            // A null value comes back as null, and StringBuilder writes it as the four letters
            // "null".
            stringBuilder.append(encodeQueryValue(entry.getValue()));
            stringBuilder.append('&');
        }
        return stringBuilder.toString();
    }

    // percent-encodes a query value so characters like '&', '#' or '+' keep their meaning; null stays null
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            // URLEncoder applies form encoding, so "a&b c" becomes a%26b+c.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this raw fallback is not expected to run.
            return value;
        }
    }

    public TsuUrl<MessageSendParam> urlForSendMessage() {
        return new TsuUrl<MessageSendParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(MessageSendParam p) {
                HashMap<String, String> queryParams = generateConnectionVariableObjectWithHashMap();
                // The path keeps its trailing slash, so the result reads
                // messages/create/?access_token=abc&.
                return addMapToUrl(mUrl+"messages/create/", queryParams);
            }
        };
    }
    public TsuUrl<MessageUnreadParam> urlForGetMessagesUnread() {
        return new TsuUrl<MessageUnreadParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(MessageUnreadParam p) {
                HashMap<String, String> queryParams = generateConnectionVariableObjectWithHashMap();
                // Since is sent only when positive; with 0, only the token remains in the query.
                if (p.getSince() > 0) {
                    queryParams.put("since", ""+ p.getSince());
                }
                return addMapToUrl(mUrl+"messages/check/contacted-users/", queryParams);
            }
        };
    }
    public TsuUrl<MessageListParam> urlForGetListMessage() {
        return new TsuUrl<MessageListParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(MessageListParam p) {
                HashMap<String, String> queryParams = generateConnectionVariableObjectWithHashMap();
                // Until is optional in the same way, so 0 requests the list with just the token.
                if (p.getUntil() > 0) {
                    queryParams.put("until", ""+ p.getUntil());
                }
                return addMapToUrl(mUrl+"messages/contacted-users/", queryParams);
            }
        };
    }
    public TsuUrl<MessageSetReadParam> urlForSetMessageRead() {
        return new TsuUrl<MessageSetReadParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(MessageSetReadParam p) {
                HashMap<String, String> queryParams = generateConnectionVariableObjectWithHashMap();
                // The ids are joined with commas before encoding, so ids {5, 9} produce
                // message_ids=5%2C9. A null or empty array leaves the pair out.
                if (p.getMessageIds() != null && p.getMessageIds().length > 0) {
                    queryParams.put("message_ids",  TextUtils.join(",", p.getMessageIds()));
                }
                return addMapToUrl(mUrl+"messages/mark/", queryParams);
            }
        };
    }

    public TsuUrl<MessageListConversationParam> urlForGetListConversationMessage() {
        return new TsuUrl<MessageListConversationParam>(mBaseUrl + "v1/") {
            @Override
            public String plugParams(MessageListConversationParam p) {
                HashMap<String, String> queryParams = generateConnectionVariableObjectWithHashMap();
                // Both null and the empty string omit the before pair, while the recipient id
                // always goes into the path.
                if (p.getBefore() != null && !"".equals(p.getBefore())) {
                    queryParams.put("before", ""+ p.getBefore());
                }
                return addMapToUrl(mUrl + "messages/show/" + p.getRecipientId(), queryParams);
            }
        };
    }

    /**
     * This and the next method pass this factory so the separate URL classes can call the token
     * and query helpers. They get the same v1 base as the inline URLs.
     */
    public TsuUrl<PageParam> urlForVideoStreams() {
        return new StreamsPageUrl(this, mBaseUrl + "v1/");
    }

    public TsuUrl<UploadVideoInExistingStreamParam> urlForUploadVideoInExistingStream() {
        return new UploadVideoInExistingStreamUrl(this, mBaseUrl + "v1/");
    }

}
