/*
 * Hands out cookie builders that persist feed items, memberships, groups and a profile picture
 * string, each in its own SharedPreferences file, and all of them post change events on one Bus
 * owned by the factory. Single-list cookies are created on first use and kept in fields. Per-id
 * cookies are kept in LruCaches of ten, keyed by their storage key. createdMembership and
 * userProfilePicture build a new cookie on every call. Each cookie's buildEvent wraps the saved
 * value in its own event type, carrying the id where there is one, and clean wipes the preference
 * files before dropping the cached builders.
 */
package com.fennera.tsu.cookie;

import android.content.Context;
import android.support.v4.util.LruCache;

import com.fennera.tsu.api.model.Group;
import com.fennera.tsu.api.model.Membership;
import com.fennera.tsu.cookie.event.CookieEvent;
import com.fennera.tsu.cookie.event.CreatedMembershipEvent;
import com.fennera.tsu.cookie.event.GroupEvent;
import com.fennera.tsu.cookie.event.ItemEvent;
import com.fennera.tsu.cookie.event.MembershipEvent;
import com.fennera.tsu.cookie.event.MembershipsEvent;
import com.fennera.tsu.cookie.event.NewsEvent;
import com.fennera.tsu.cookie.event.PostForGroupEvent;
import com.fennera.tsu.cookie.event.ProfileEvent;
import com.fennera.tsu.cookie.event.SuggestedGroupsEvent;
import com.fennera.tsu.cookie.event.UserProfileImageEvent;
import com.fennera.tsu.dao.FeedItem;
import com.fennera.tsu.parser.ObjectParser;
import com.squareup.otto.Bus;

import java.util.List;

/**
 * The following class connects cookie and event bus
 */
public class CookieFactory {

    //Settings constants
    private static final long GENERIC = 0;
    //Android related items
    private final Context mContext;

    //Bus
    private Bus mBus;

    //Json Serializer
    private final ObjectParser mObjectParser;

    //Cookie for single Item
    private final LruCache<String, CookieBuilder<FeedItem>> feedItemCache = new LruCache<String, CookieBuilder<FeedItem>>(
            10);

    //Cookie for user profile feed
    private final LruCache<String, ListCookieBuilder<FeedItem>> userProfileCache = new LruCache<String, ListCookieBuilder<FeedItem>>(
            10);

    //Cookie for post for group feed
    private final LruCache<String, ListCookieBuilder<FeedItem>> postForGroupCache = new LruCache<String, ListCookieBuilder<FeedItem>>(
            10);

    //Cookie for news
    private ListCookieBuilder<FeedItem> news;
    /**
     * Holds builders for single memberships, keyed "key_item_" plus the group id. Once more than
     * ten keys are held, the least recently used builder is evicted, and a later call makes a new
     * one whose empty memory cache falls back to disk.
     */
    private final LruCache<String, CookieBuilder<Membership>> membershipCache = new LruCache<String, CookieBuilder<Membership>>(
            10);
    /**
     * Holds builders for single groups, cached and evicted the same way as membershipCache.
     */
    private final LruCache<String, CookieBuilder<Group>> groupCache = new LruCache<String, CookieBuilder<Group>>(
            10);

    //Cookie for user Membership
    private ListCookieBuilder<Membership> userMemberships;
    //Cookie for user Suggested Group
    private ListCookieBuilder<Group> userSuggestedGroup;

    /**
     * The Bus is created here rather than passed in, so subscribers must register on getCookieBus
     * of this same factory instance to receive cookie events.
     */
    public CookieFactory(Context context, ObjectParser objectParser) {
        //Android related items
        this.mContext = context;

        //Serializer
        this.mObjectParser = objectParser;

        //Bus initialization
        this.mBus = new Bus();
    }

    /**
     * The builder is created on the first call and reused afterwards, so every caller shares one
     * memory cache for the "key_news" list.
     */
    public ListCookieBuilder<FeedItem> news() {
        //Create plain text cookie
        if (news == null) {
            news = new ListCookieBuilder<FeedItem>(mContext.getSharedPreferences("news", Context.MODE_PRIVATE),
                    mObjectParser, mBus, "key_news", FeedItem.class) {
                @Override
                public CookieEvent<List<FeedItem>> buildEvent(List<FeedItem> instance, Action action,
                                                              String tag) {
                    return new NewsEvent(instance, action, tag);
                }
            };
        }
        return news;
    }

    public ListCookieBuilder<FeedItem> userProfile(long id) {
        //This will keep the feedItems.
        final long finalId = id;
        String key = "key_profile_" + finalId;
        // On a miss the builder is built and stored, and the second get returns it. For example,
        // userProfile(42) uses key "key_profile_42" in the "userProfile" file, and its events
        // carry 42.
        if (userProfileCache.get(key) == null) {
            userProfileCache.put(key, new ListCookieBuilder<FeedItem>(
                    mContext.getSharedPreferences("userProfile",
                            Context.MODE_PRIVATE), mObjectParser, mBus, key, FeedItem.class) {
                @Override
                public CookieEvent<List<FeedItem>> buildEvent(List<FeedItem> instance, Action action,
                                                              String tag) {
                    return new ProfileEvent(instance, action, tag, id);
                }
            });
        }
        return userProfileCache.get(key);
    }

    public ListCookieBuilder<FeedItem> postForGroup(long id) {
        //This will keep the feedItems.
        final long finalId = id;
        // The key format is the same as in userProfile, but the entry lives in the
        // "postForGroupCache" preference file and in its own LruCache, so postForGroup(42) and
        // userProfile(42) never overwrite each other.
        String key = "key_profile_" + finalId;
        if (postForGroupCache.get(key) == null) {
            postForGroupCache.put(key, new ListCookieBuilder<FeedItem>(
                    mContext.getSharedPreferences("postForGroupCache",
                            Context.MODE_PRIVATE), mObjectParser, mBus, key, FeedItem.class) {
                @Override
                public CookieEvent<List<FeedItem>> buildEvent(List<FeedItem> instance, Action action,
                                                              String tag) {
                    return new PostForGroupEvent(instance, action, tag, id);
                }
            });
        }
        return postForGroupCache.get(key);
    }

    public ListCookieBuilder<Membership> userMemberships() {
        //Create plain text cookie
        if (userMemberships == null) {
            userMemberships = new ListCookieBuilder<Membership>(mContext
                    .getSharedPreferences("userMemberships", Context.MODE_PRIVATE),
                    mObjectParser, mBus, "key_memberships", Membership.class) {
                @Override
                public CookieEvent<List<Membership>> buildEvent(List<Membership> instance, Action action,
                                                                String tag) {
                    return new MembershipsEvent(instance, action, tag);
                }
            };
        }
        return userMemberships;
    }

    public ListCookieBuilder<Group> userSuggestedGroups() {
        //This will keep the Groups.
        if (userSuggestedGroup == null) {
            userSuggestedGroup = new ListCookieBuilder<Group>(
                    mContext.getSharedPreferences("userSuggestedGroup",
                            Context.MODE_PRIVATE), mObjectParser, mBus, "key_group", Group.class) {
                @Override
                public CookieEvent<List<Group>> buildEvent(List<Group> instance, Action action,
                                                           String tag) {
                    return new SuggestedGroupsEvent(instance, action, tag);
                }
            };
        }
        return userSuggestedGroup;
    }

    /**
     * The events carry idGroup so subscribers can tell which group's membership changed.
     */
    public CookieBuilder<Membership> membership(long idGroup) {
        //This will keep the Membership.
        final long finalIdGroup = idGroup;
        String key = "key_item_" + finalIdGroup;
        if (membershipCache.get(key) == null) {
            membershipCache.put(key,
                    new CookieBuilder<Membership>(mContext.getSharedPreferences("membership",
                            Context.MODE_PRIVATE), mObjectParser, mBus, key, Membership.class) {
                        @Override
                        public CookieEvent<Membership> buildEvent(Membership instance, String tag) {
                            return new MembershipEvent(instance, tag, finalIdGroup);
                        }
                    });
        }
        return membershipCache.get(key);
    }

    /**
     * This builder is not cached, so each call returns a fresh one with an empty memory cache. Its
     * retrieve reads from disk, and only a value saved through that same builder is served from
     * memory. Its events carry GENERIC, which is 0.
     */
    public CookieBuilder<Membership> createdMembership() {
        //This will keep the created Membership.
        String key = "key_item";
        return new CookieBuilder<Membership>(mContext.getSharedPreferences("createdMembership",
                Context.MODE_PRIVATE), mObjectParser, mBus, key, Membership.class) {
            @Override
            public CookieEvent<Membership> buildEvent(Membership instance, String tag) {
                return new CreatedMembershipEvent(instance, tag, GENERIC);
            }
        };
    }

    public CookieBuilder<Group> group(long id) {
        //This will keep the Group.
        final long finalId = id;
        String key = "key_item_" + finalId;
        if (groupCache.get(key) == null) {
            groupCache.put(key,
                    new CookieBuilder<Group>(mContext.getSharedPreferences("group",
                            Context.MODE_PRIVATE), mObjectParser, mBus, key, Group.class) {
                        @Override
                        public CookieEvent<Group> buildEvent(Group instance, String tag) {
                            return new GroupEvent(instance, tag, finalId);
                        }
                    });
        }
        return groupCache.get(key);
    }

    /**
     * Feed item cookies use the "feedItem" file, so key "key_item_5" here does not collide with
     * the same key in the "group" or "membership" files.
     */
    public CookieBuilder<FeedItem> feedItem(long id) {
        //This will keep the item.
        final long finalId = id;
        String key = "key_item_" + finalId;
        if (feedItemCache.get(key) == null) {
            feedItemCache.put(key, new CookieBuilder<FeedItem>(
                    mContext.getSharedPreferences("feedItem",
                            Context.MODE_PRIVATE), mObjectParser, mBus, key, FeedItem.class) {
                @Override
                public CookieEvent<FeedItem> buildEvent(FeedItem instance, String tag) {
                    return new ItemEvent(instance, tag, finalId);
                }
            });
        }
        return feedItemCache.get(key);
    }

    /**
     * Like createdMembership, this builder is not cached, so each call starts with an empty memory
     * cache. The value is a plain string serialized through the ObjectParser under "key_item".
     */
    public CookieBuilder<String> userProfilePicture() {
        //This will keep the plain text value
        String key = "key_item";
        return new CookieBuilder<String>(mContext.getSharedPreferences("userProfilePicture",
                Context.MODE_PRIVATE), mObjectParser, mBus, key, String.class) {
            @Override
            public CookieEvent<String> buildEvent(String instance, String tag) {
                return new UserProfileImageEvent(instance, tag);
            }
        };

    }

    /**
     * The bus
     *
     * @return bus
     */
    public Bus getCookieBus() {
        return mBus;
    }

    /**
     * Each clear() empties its whole preference file, so clearing the builder for id 0 wipes every
     * id stored in that file. For example, feedItem(0).clear() also removes "key_item_7" from
     * "feedItem".
     */
    public void clean() {
        news().clear();
        feedItem(0).clear();
        userProfile(0).clear();
        group(0).clear();
        membership(0).clear();
        userMemberships().clear();
        userSuggestedGroups().clear();
        createdMembership().clear();
        postForGroup(0).clear();
        // Evicting after the clears also drops the id-0 builders those calls may have just
        // created. Later lookups then start with empty memory caches and read the now empty disk.
        feedItemCache.evictAll();
        userProfileCache.evictAll();
        postForGroupCache.evictAll();
        groupCache.evictAll();
        membershipCache.evictAll();
    }
}
