/*
 * Server hands each request to its Api while holding this Store's monitor, after setting base, so
 * the maps below are never read or changed by two requests at once. Records point at each other by
 * id, not by reference, and are looked up through these maps. Because id() starts at 1 and is
 * shared by all kinds, 0 is free to mean "none" in link fields such as recipient, group, orig and
 * parent. Times come from now(), which never repeats, so ordering by ts matches creation order.
 * The view methods at the end turn records into the JSON maps that Server serialises.
 */
package stubs.server;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The server's data, all in memory: accounts and sessions, posts, comments, messages, groups and
 * memberships, events (which make the notifications, the activity feed and the analytics),
 * video streams and uploaded files; with the JSON views that the app's parsers read. Times are
 * in ms; one id sequence serves every kind of record.
 */
public class Store {
    /** Notification kinds in the order of the app's *_mobile settings; the type code is index + 1. */
    static final List<String> KINDS = List.of("comment", "mention", "like", "like_comment", "message", "follow",
            "friend_request", "accepted", "wall", "joined", "share", "donation");
    /**
     * Sentence ends for notifications, aligned with KINDS by index: notif picks the entry at the
     * kind's position and puts the actor's name in front, e.g. a "like" reads as the name followed
     * by "liked your post".
     */
    static final String[] TEXTS = {"commented on your post", "mentioned you in a post", "liked your post",
            "liked your comment", "sent you a message", "is now following you", "sent you a friend request",
            "accepted your friend request", "posted on your wall", "joined your network", "shared your post",
            "sent you a donation"};
    /**
     * Push setting keys in KINDS order; none starts with "is_", so setting() reads each as on
     * until the user stores false.
     */
    static final String[] NOTIFS = {"new_comment_on_post_mobile", "someone_mentioned_you_in_a_post_mobile",
            "new_like_on_post_mobile", "new_like_on_comment_mobile", "new_direct_message_mobile", "new_follower_mobile",
            "new_friend_request_mobile", "notif_request_accepted_mobile", "new_post_on_your_wall_mobile",
            "someone_joined_your_network_mobile", "notif_share_mobile", "donation_received_mobile"};
    /**
     * Privacy flags copied into every info() view through setting().
     */
    static final String[] PRIVACY = {"is_wall_private", "is_message_private", "is_facebook_private",
            "is_twitter_private", "is_instagram_private", "is_friend_request_public", "donation_activated"};
    /** user[relationship_status] comes as the index of the app's list; it is kept as its label. */
    static final List<String> RELATIONSHIPS = List.of("", "single", "in a relationship", "engaged", "married",
            "it's complicated", "in an open relationship", "widowed", "separated", "divorced");
    static final Set<String> RESERVED = Set.of("admin", "administrator", "support", "settings", "help", "root");
    static final int POLICY = 2;
    /**
     * Newest first: the key is the negated time, so a post at 2000 sorts before one at 1000.
     */
    static final Comparator<Post> NEW = Comparator.comparingLong(p -> -p.ts);

    /**
     * Insertion-ordered, so scans such as byName and followers see accounts in id order and return
     * the earliest match.
     */
    public final Map<Long, User> users = new LinkedHashMap<>();
    /**
     * Session token to user id; Server.handle resolves access_token through this map and then
     * users. A user holds one token per session() call.
     */
    public final Map<String, Long> tokens = new HashMap<>();
    public final Map<Long, Post> posts = new LinkedHashMap<>();
    /**
     * Kept in insertion order, which is id and time order, so comments() lists oldest first.
     */
    public final Map<Long, Comment> comments = new LinkedHashMap<>();
    public final Map<Long, Msg> messages = new LinkedHashMap<>();
    public final Map<Long, Group> groups = new LinkedHashMap<>();
    /**
     * Group memberships keyed by their own id; member() scans them for a group and user pair.
     */
    public final Map<Long, Member> members = new LinkedHashMap<>();
    public final Map<Long, Stream> streams = new LinkedHashMap<>();
    /**
     * Only appended to here; notif turns one entry into one notification.
     */
    public final List<Event> events = new ArrayList<>();
    public final List<Map<String, Object>> reports = new ArrayList<>();
    /** Group invitations mailed to people with no account: group, email, inviter. */
    public final List<Map<String, Object>> mailed = new ArrayList<>();
    /**
     * Uploaded files keyed by the name save() gives them, such as "42.png".
     */
    public final Map<String, Media> media = new HashMap<>();
    /** Places that posts can be tagged with, as the places search finds them. */
    public final List<Place> places = new ArrayList<>();
    final Map<String, Long> uploads = new HashMap<>();
    /** Instagram sign-in codes that the authorize page made, to the token exchange's answer. */
    final Map<String, Object> codes = new HashMap<>();
    /** "http://host:port" of the request being answered, for absolute media URLs. */
    String base = "";
    /**
     * ids feeds id(); last is the latest time now() gave out.
     */
    private long ids, last;

    public static class User {
        public long id, invitedBy;
        public String username, password, email, firstname = "", lastname = "", gender = "", birthday = "",
                role = "user", phone = "", picture = "", cover = "", code, reset;
        public boolean birthdayPrivate, verified;
        public int verifiedStatus, policy = 1;
        public double balance;
        /** bio, website, youtube, pinterest, tumblr, current_location, hometown, relationship_status... */
        public final Map<String, String> about = new HashMap<>();
        /**
         * Friendship is kept on both sides, and load also makes seeded friends follow each other;
         * following alone is one-way.
         */
        public final Set<Long> following = new LinkedHashSet<>(), friends = new LinkedHashSet<>(), blocked = new HashSet<>();
        /** Friend requests received: sender id to time. */
        public final Map<Long, Long> requests = new LinkedHashMap<>();
        public final Map<String, Boolean> settings = new HashMap<>();
        /** Connected social networks: provider to user name. */
        public final Map<String, String> social = new LinkedHashMap<>();
        public final List<Tx> transactions = new ArrayList<>();
        public final List<String> devices = new ArrayList<>();
        /** Work, education and other events ({type, active, employer, school, major, title}), from the seed. */
        public List<Map<String, Object>> lifeEvents = new ArrayList<>();

        /**
         * The trim keeps a missing first or last name from leaving a stray space; with both empty
         * it gives "".
         */
        public String name() {
            return (firstname + " " + lastname).trim();
        }
    }

    public static class Tx {
        public long ts;
        public double amount;
        public String memo;
    }

    /**
     * Plain post, share or group post: orig, group and recipient hold another record's id, with 0
     * meaning none.
     */
    public static class Post {
        public long id, user, ts, recipient, group, orig;
        public int privacy, action;
        /**
         * picture is a path from save() or "" for none; width and height are text and stay "0"
         * until picture() reads the image.
         */
        public String content, title, picture = "", width = "0", height = "0", location, lat = "", lng = "", link, linkTitle,
                linkDesc, linkImage, video;
        public boolean gif, twitter, facebook;
        /** user id to time */
        public final Map<Long, Long> likes = new LinkedHashMap<>();
    }

    public static class Comment {
        /**
         * parent 0 marks a comment on the post itself; otherwise it holds the id of the comment
         * replied to.
         */
        public long id, post, parent, user, ts;
        public String body;
        public final Set<Long> likes = new LinkedHashSet<>();
    }

    public static class Msg {
        public long id, from, to, ts;
        public String body, picture = "";
        public boolean read;
        public final Set<Long> hidden = new HashSet<>();
    }

    public static class Group {
        public long id, owner;
        public String name, description, visibility = "open", layout = "list", language = "en", picture = "";
        public final Set<Long> dismissed = new HashSet<>();
    }

    public static class Member {
        public long id, group, user, invitedBy;
        /**
         * status "accepted" or "promoted" counts as membership in in(); "pending" counts as a join
         * request in group().
         */
        public String status, role = "member";
    }

    /** Something a user did to another's post, comment or account. */
    public static class Event {
        /**
         * owner is who gets the notification; target is read by notif as a post id.
         */
        public long id, ts, actor, owner, target;
        public String kind;
        public boolean read;
    }

    public static class Stream {
        public long id, post, created, updated;
        public int parts;
    }

    /**
     * save() picks the stored file's extension from type.
     */
    public static class Media {
        public final byte[] data;
        public final String type;

        Media(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    public static class Place {
        public String name;
        public double lat, lng;
        public List<String> address = List.of();
    }

    /**
     * Gson builds this through its no-argument constructor, so a key absent from seed.json keeps
     * its empty list.
     */
    static class Seed {
        List<User> users = List.of();
        List<String[]> friends = List.of(), follows = List.of();
        List<Place> places = List.of();
    }

    /** Loads the seed accounts, friendships ([a, b]), follows ([follower, followed]) and places, if the file exists. */
    void load(Path seed) throws IOException {
        // With no seed file the store starts empty.
        if (!Files.exists(seed)) return;
        Seed s = new Gson().fromJson(new String(Files.readAllBytes(seed), UTF_8), Seed.class);
        // Any ids in the seed are replaced by fresh ones, so accounts are numbered from 1 in file
        // order.
        for (User u : s.users) {
            u.id = id();
            users.put(u.id, u);
            // The balance field keeps its value; this only adds a matching first transaction.
            if (u.balance > 0) tx(u, u.balance, "Opening balance");
        }
        for (String[] f : s.friends) {
            // Both names must match seed users (case ignored), since byName gives null for any
            // other.
            User a = byName(f[0]), b = byName(f[1]);
            a.friends.add(b.id);
            b.friends.add(a.id);
            a.following.add(b.id);
            b.following.add(a.id);
        }
        // One-way: the first user follows the second.
        for (String[] f : s.follows) byName(f[0]).following.add(byName(f[1]).id);
        places.addAll(s.places);
    }

    long id() {
        // Pre-increment, so the first id is 1 and no record gets 0.
        return ++ids;
    }

    long now() {
        // Strictly increasing: two calls within millisecond 1000 give 1000 and 1001, and a clock
        // set back still moves on from last.
        return last = Math.max(System.currentTimeMillis(), last + 1);
    }

    /**
     * Takes key, value pairs in order; a null value drops its key, which is how views leave out
     * absent fields, e.g. m("a", 1, "b", null) gives {a=1}.
     */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** null for an empty text, so that the key is left out. */
    static String ne(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    String abs(String u) {
        return u == null ? "" : u.startsWith("/") ? base + u : u;
    }

    User byName(String n) {
        // Case-insensitive linear scan; among names that differ only by case, the older account
        // wins.
        return users.values().stream().filter(u -> u.username.equalsIgnoreCase(n)).findFirst().orElse(null);
    }

    User byEmail(String e) {
        // Accounts without an email are skipped; otherwise the same first-match rule as byName.
        return users.values().stream().filter(u -> u.email != null && u.email.equalsIgnoreCase(e)).findFirst().orElse(null);
    }

    User user(long id) {
        User u = users.get(id);
        // Server.handle turns this Fail into a 404 answer with the message.
        if (u == null) throw new Server.Fail(404, "User not found");
        return u;
    }

    List<User> followers(User u) {
        // Followers aren't stored, so this scans every account's following set.
        return users.values().stream().filter(x -> x.following.contains(u.id)).toList();
    }

    boolean setting(User u, String k) {
        // A stored value wins; otherwise keys not starting with "is_" read true and "is_" keys
        // false, except is_friend_request_public, which reads true, so is_wall_private reads false
        // and donation_activated true.
        return u.settings.getOrDefault(k, !k.startsWith("is_") || k.equals("is_friend_request_public"));
    }

    /** Starts a session: a new token and the account fields that login and signup answer. */
    Map<String, Object> session(User u) {
        // Random bits and then the current time, both in hex; as now() never repeats, two sessions
        // get different tokens even if the random part matched.
        String t = Long.toHexString(Double.doubleToLongBits(Math.random())) + Long.toHexString(now());
        tokens.put(t, u.id);
        // lite's fields come first, then the login fields; a null email is left out by m.
        Map<String, Object> j = lite(u);
        j.putAll(m("auth_token", t, "firstname", u.firstname, "lastname", u.lastname, "email", u.email,
                "gender", u.gender, "birthday", u.birthday, "role", u.role));
        return j;
    }

    /**
     * notif needs kind to be one of KINDS, since it indexes TEXTS by its position.
     */
    void event(String kind, User actor, long owner, long target) {
        Event e = new Event();
        e.id = id();
        e.ts = now();
        e.kind = kind;
        e.actor = actor.id;
        e.owner = owner;
        e.target = target;
        events.add(e);
    }

    void tx(User u, double amount, String memo) {
        Tx t = new Tx();
        t.ts = now();
        t.amount = amount;
        t.memo = memo;
        u.transactions.add(t);
    }

    /** Keeps an uploaded file and answers its path under this server. */
    String save(Media md) {
        String name = id() + (md.type.contains("gif") ? ".gif" : md.type.contains("png") ? ".png"
                : md.type.startsWith("video") ? ".mp4" : ".jpg");
        media.put(name, md);
        return "/media/" + name;
    }

    /** Stores a post's picture and reads its size. */
    void picture(Post p, Media md) {
        p.picture = save(md);
        try {
            // ImageIO.read returns null for a format it can't read, so getWidth then throws and
            // lands in the catch as well; width and height keep their earlier values.
            BufferedImage im = ImageIO.read(new ByteArrayInputStream(md.data));
            p.width = "" + im.getWidth();
            p.height = "" + im.getHeight();
        } catch (Exception e) {
            // not an image the JDK reads: the size stays unknown
        }
    }

    /**
     * Sets id, time and links only; content, privacy and the other fields stay at their defaults
     * for the caller to fill.
     */
    Post newPost(User u, int action, String picture, long recipient) {
        Post p = new Post();
        p.id = id();
        p.ts = now();
        p.user = u.id;
        p.action = action;
        p.picture = picture;
        p.recipient = recipient;
        posts.put(p.id, p);
        return p;
    }

    Member member(Group g, User u) {
        // Linear scan giving the first record for this group and user, or null.
        return members.values().stream().filter(x -> x.group == g.id && x.user == u.id).findFirst().orElse(null);
    }

    boolean in(Group g, User u) {
        Member x = member(g, u);
        // Pending or any other status does not count as being in the group.
        return x != null && ("accepted".equals(x.status) || "promoted".equals(x.status));
    }

    boolean admin(Group g, User u) {
        // Needs an accepted or promoted membership as well as the admin role.
        return in(g, u) && "admin".equals(member(g, u).role);
    }

    /**
     * A block in either direction hides everything. Group posts follow group visibility; otherwise
     * privacy 0 is public and any other value shows the post only to its author, its wall
     * recipient and the author's friends.
     */
    boolean canSee(Post p, User me) {
        User a = users.get(p.user);
        if (a.blocked.contains(me.id) || me.blocked.contains(a.id)) return false;
        if (p.group != 0) {
            Group g = groups.get(p.group);
            return g != null && ("open".equals(g.visibility) || in(g, me));
        }
        return p.privacy == 0 || p.user == me.id || p.recipient == me.id || a.friends.contains(me.id);
    }

    List<Post> shares(Post p) {
        return posts.values().stream().filter(x -> x.orig == p.id).toList();
    }

    /** Top-level comments of a post (parent 0) or replies to a comment, oldest first. */
    List<Comment> comments(long post, long parent) {
        // parent 0 gives top-level comments; the order comes from the map's insertion order.
        return comments.values().stream().filter(c -> c.post == post && c.parent == parent).toList();
    }

    /** The user names that a text mentions with "@name". */
    List<String> mentions(String text) {
        List<String> l = new ArrayList<>();
        // \w+ stops at the first non-word character, so "@bob," yields bob. Only names of existing
        // accounts are kept, once each in first-seen order; the check against l is case-sensitive,
        // so "@Bob" and "@bob" are both listed.
        Matcher x = Pattern.compile("@(\\w+)").matcher(text == null ? "" : text);
        while (x.find()) if (byName(x.group(1)) != null && !l.contains(x.group(1))) l.add(x.group(1));
        return l;
    }

    static String day(long ts) {
        // Formats in the JVM's default time zone.
        return new SimpleDateFormat("MM/dd/yyyy").format(new Date(ts));
    }

    // ---- JSON views ----

    Map<String, Object> lite(User u) {
        // A relative picture path becomes absolute through abs, an empty one stays ""; rel, info
        // and session build on this map.
        return m("id", u.id, "username", u.username, "full_name", u.name(), "profile_picture_url", abs(u.picture),
                "verified_status", u.verifiedStatus);
    }

    /** A user with the viewer's follow flags, as the follow and discover lists read it. */
    Map<String, Object> rel(User u, User me) {
        Map<String, Object> j = lite(u);
        boolean f = me.following.contains(u.id);
        // is_following and followed carry the same value, for parsers that read either key.
        j.putAll(m("name", u.name(), "is_following", f, "followed", f, "is_friend", me.friends.contains(u.id)));
        return j;
    }

    /** user/info: the account and, for the profile, counts, relation to the viewer and privacy. */
    Map<String, Object> info(User u, User me) {
        Map<String, Object> j = rel(u, me);
        // Birthday and email go out only to the user themselves (null drops the key).
        // friendship_status is tested in this order: friend; pending when the other user sent the
        // viewer a request, since requests are kept on the receiver; sent when the viewer sent
        // one; else none.
        j.putAll(m("firstname", u.firstname, "lastname", u.lastname, "gender", u.gender,
                "birthday", u.birthdayPrivate && u != me ? null : u.birthday, "is_birthday_private", u.birthdayPrivate,
                "email", u == me ? u.email : null, "role", u.role, "cover_picture_url", abs(u.cover),
                "bio", ne(u.about.get("bio")), "friend_count", u.friends.size(), "follower_count", followers(u).size(),
                "followings_count", u.following.size(), "friendship_status", me.friends.contains(u.id) ? "friend"
                        : me.requests.containsKey(u.id) ? "pending" : u.requests.containsKey(me.id) ? "sent" : "none"));
        for (String k : PRIVACY) j.put(k, setting(u, k));
        return j;
    }

    /** The about page (life-events, settings/info): keys with no value are left out. */
    Map<String, Object> about(User u, User me) {
        // ne drops an empty birthday and phone; life_events is always present.
        Map<String, Object> j = m("profile_picture_url", abs(u.picture), "cover_picture_url", abs(u.cover),
                "birthday", u.birthdayPrivate && u != me ? null : ne(u.birthday), "is_birthday_private", u.birthdayPrivate,
                "phone", ne(u.phone), "life_events", u.lifeEvents);
        for (String k : List.of("bio", "current_location", "hometown", "relationship_status", "website", "youtube", "pinterest", "tumblr")) {
            if (ne(u.about.get(k)) != null) j.put(k, u.about.get(k));
        }
        return j;
    }

    /**
     * A post as FeedItemWrapper reads it; a share carries its original under "original_post". The
     * follow flag is about the original's author, or the post's own author for a post not shared.
     */
    Map<String, Object> post(Post p, User me) {
        // ou is the original's author for a share, else the post's own author; f is true for the
        // viewer themselves, anyone they follow and any friend. ou == me works because both come
        // from the same users map.
        User ou = users.get(p.orig == 0 ? p.user : posts.get(p.orig).user);
        boolean f = ou == me || me.following.contains(ou.id) || me.friends.contains(ou.id);
        if (p.orig == 0) {
            Map<String, Object> j = body(p, me, false);
            j.put("is_following_or_friend_with_original_user", f);
            return j;
        }
        // A share's own map carries few fields; its content sits under original_post, built with
        // is_share true.
        return m("timestamp", p.ts, "privacy", p.privacy, "id", p.id, "user", lite(users.get(p.user)),
                "is_following_or_friend_with_original_user", f, "original_post", body(posts.get(p.orig), me, true));
    }

    private Map<String, Object> body(Post p, User me, boolean share) {
        // cs holds all top-level comments, oldest first: its size is comment_count, and only its
        // last two (the newest) are sent, e.g. five comments send indices 3 and 4.
        List<Comment> cs = comments(p.id, 0);
        Group g = groups.get(p.group);
        // users.get(0) is null for a post with no recipient, so both recipient keys drop out,
        // while group_id stays present as 0.
        User r = users.get(p.recipient);
        // A post with video reports no picture: the video path becomes the preview link and the
        // picture its preview image.
        boolean vid = p.video != null;
        // created_at is in seconds (ts / 1000) while timestamp keeps milliseconds.
        return m("timestamp", p.ts, "privacy", p.privacy, "id", p.id, "created_at", p.ts / 1000,
                "like_count", p.likes.size(), "share_count", shares(p).size(), "comment_count", cs.size(),
                "user_id", p.user, "has_picture", !vid && !p.picture.isEmpty(), "has_video", vid, "has_gif", p.gif,
                "has_link", p.link != null, "is_share", share, "provider", "tsu", "picture_width", p.width,
                "picture_height", p.height, "picture_url", vid ? "" : abs(p.picture), "has_liked", p.likes.containsKey(me.id),
                "action", p.action, "user", lite(users.get(p.user)), "content", p.content, "title", p.title,
                "recipient_id", r == null ? null : r.id, "recipient", r == null ? null : lite(r),
                "has_shared", shares(p).stream().anyMatch(x -> x.user == me.id), "group_id", p.group,
                "group_name", g == null ? null : g.name, "mentions", mentions(p.content),
                "location", p.location == null ? null : m("latitude", p.lat, "longitude", p.lng, "location_name", p.location),
                "link_preview", vid ? m("link", abs(p.video), "link_image_path", abs(p.picture), "link_image_width", p.width, "link_image_height", p.height)
                        : p.link == null ? null : m("link", p.link, "link_title", p.linkTitle, "link_description", p.linkDesc,
                        "link_image_path", p.linkImage, "link_image_width", "0", "link_image_height", "0"),
                "comments", cs.subList(Math.max(0, cs.size() - 2), cs.size()).stream().map(c -> comment(c, me)).toList());
    }

    Map<String, Object> comment(Comment c, User me) {
        // reply_count is counted only for top-level comments; a reply always reports 0.
        return m("id", c.id, "body", c.body, "created_at", c.ts / 1000, "like_count", c.likes.size(),
                "reply_count", c.parent == 0 ? comments(c.post, c.id).size() : 0, "timestamp", c.ts, "post_id", c.post,
                "user_id", c.user, "has_liked", c.likes.contains(me.id), "mentions", mentions(c.body), "user", lite(users.get(c.user)));
    }

    Map<String, Object> msg(Msg x) {
        return m("id", x.id, "is_read", x.read, "timestamp", x.ts, "text", x.body, "picture_url", abs(x.picture),
                "sender_id", x.from, "recipient_id", x.to, "sender", lite(users.get(x.from)), "recipient", lite(users.get(x.to)));
    }

    Map<String, Object> group(Group g, User me) {
        // Counts come from scanning memberships: members_count takes accepted or promoted ones,
        // requests_count pending ones, related_count members who are the viewer's friends;
        // unseen_posts and published are fixed values.
        List<Member> ms = members.values().stream().filter(x -> x.group == g.id).toList();
        return m("id", g.id, "name", g.name, "description", g.description, "unseen_posts", 0,
                "members_count", ms.stream().filter(x -> in(g, users.get(x.user))).count(), "picture_url", abs(g.picture),
                "visibility", g.visibility, "layout", g.layout, "requests_count", ms.stream().filter(x -> "pending".equals(x.status)).count(),
                "language", g.language, "owner_id", g.owner, "owner_name", users.get(g.owner).name(), "published", true,
                "related_count", ms.stream().filter(x -> in(g, users.get(x.user)) && me.friends.contains(x.user)).count());
    }

    /** A group with the viewer's membership inside, as GroupCreatedBuilder reads it. */
    Map<String, Object> groupWith(Group g, User me) {
        Map<String, Object> j = group(g, me);
        Member x = member(g, me);
        // member gets null here, so the membership carries no nested copy of this group.
        if (x != null) j.put("membership", member(x, null));
        return j;
    }

    Map<String, Object> member(Member x, User withGroupFor) {
        // add_content is true for accepted only, not promoted; the group view is nested only when
        // withGroupFor is given.
        return m("id", x.id, "status", x.status, "role", x.role, "invited_by_id", x.invitedBy,
                "add_content", "accepted".equals(x.status), "group", withGroupFor == null ? null : group(groups.get(x.group), withGroupFor));
    }

    Map<String, Object> groupUser(Member x) {
        User u = users.get(x.user);
        return m("id", u.id, "membership_id", x.id, "username", u.username, "fullname", u.name(),
                "profile_picture_url", abs(u.picture), "role", x.role);
    }

    Map<String, Object> notif(Event e) {
        User d = users.get(e.actor);
        Post p = posts.get(e.target);
        User po = p == null ? null : users.get(p.user);
        // notification_type is the KINDS position plus one, e.g. "like" gives 3. target_id and the
        // post owner keys appear only when target is a post id; as ids are shared across kinds, a
        // comment or user id never matches a post. Times go out as text in seconds.
        int t = KINDS.indexOf(e.kind);
        return m("id", e.id, "created_at", "" + e.ts / 1000, "updated_at", "" + e.ts / 1000, "deliver_id", d.id,
                "deliver_name", d.name(), "deliver_username", d.username, "is_read", e.read, "notification_type", t + 1,
                "target_id", p == null ? null : e.target, "user_id", e.owner, "post_owner_name", po == null ? null : po.name(),
                "post_owner_usernmae", po == null ? null : po.username, "text", d.name() + " " + TEXTS[t]);
    }
}
