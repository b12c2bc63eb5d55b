/*
 * Answers the app's backend calls from the in-memory Store alone and reaches no outside service:
 * verification codes and reset tokens go to standard output instead of mail or text, and link
 * previews fetch only pages on this machine. The Instagram and Foursquare endpoints answer without
 * the credentials those services require.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import stubs.server.Server.Fail;
import stubs.server.Server.Req;
import stubs.server.Store.Comment;
import stubs.server.Store.Event;
import stubs.server.Store.Group;
import stubs.server.Store.Media;
import stubs.server.Store.Member;
import stubs.server.Store.Msg;
import stubs.server.Store.Post;
import stubs.server.Store.User;

import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Comparator.comparingLong;
import static stubs.server.Store.m;

/**
 * The endpoints that the app calls, each doing its work on the {@link Store}: checks, stores,
 * lists, counts and pages, and answers in the shape that the app's parsers read.
 */
class Api {
    private static final Map<String, String> ACTIVITY = Map.of("follow", "follow", "accepted", "friendship", "like", "like", "comment", "comment");
    private final Store s;

    Api(Store s) {
        this.s = s;
    }

    Object route(Req r) {
        String[] a = r.seg;
        if (r.is("POST", "user/login")) {
            String l = r.need("login");
            User u = s.users.values().stream().filter(x -> x.username.equalsIgnoreCase(l) || l.equalsIgnoreCase(x.email)).findFirst().orElse(null);
            if (u == null || !u.password.equals(r.s("password"))) throw new Fail(422, "Invalid login or password");
            return m("data", s.session(u));
        }
        if (r.is("POST", "user/signup")) return signup(r);
        if (r.is("GET", "user/check-username")) {
            String n = r.need("username");
            User o = s.byName(n);
            return m("is_unique", o == null || o == r.me, "is_reserved", Store.RESERVED.contains(n.toLowerCase()));
        }
        if (r.is("GET", "user/reset-password")) {
            // an unknown address comes as 200 with "error", which the screen shows
            User u = s.byEmail(r.need("email"));
            if (u == null) return m("error", true, "message", "No account uses this email");
            u.reset = Long.toHexString(Double.doubleToLongBits(Math.random()));
            // stands for the mail that carries the link to choose a new password
            System.out.println("Password reset for " + u.username + ": " + u.reset);
            return m("message", "We sent you an email to choose a new password");
        }
        if (r.is("GET", "ad.json")) return m(); // no ad to show
        if (r.is("GET", "venues/search")) return venues(r.need("ll"));
        if (r.is("GET", "media/*")) {
            if (!s.media.containsKey(a[1])) throw nf();
            return s.media.get(a[1]);
        }
        if (r.is("PUT", "upload/*")) {
            Long id = s.uploads.remove(a[1]);
            if (id == null) throw nf();
            Store.Stream st = s.streams.get(id);
            s.posts.get(st.post).video = s.save(new Media(r.body, "video/mp4"));
            st.parts++;
            st.updated = s.now();
            return m();
        }
        // Instagram's sign-in, a plain stand-in: the authorize page signs a local account in at once and
        // sends the app's callback a code it made; the token exchange answers that code once.
        if (r.is("GET", "oauth/authorize")) {
            String code = Long.toHexString(Double.doubleToLongBits(Math.random()));
            s.codes.put(code, m("access_token", Long.toHexString(Double.doubleToLongBits(Math.random())),
                    "user", m("id", "1", "username", "localuser", "full_name", "Local User")));
            // Reads no client id, response type or scope, which Instagram's authorize page checks,
            // and every code it makes stands for the same user, id "1", named localuser.
            return URI.create(r.need("redirect_uri") + "?code=" + code);
        }
        if (r.is("POST", "oauth/access_token")) {
            // Only the code is read from the form body; Instagram's exchange also requires the
            // client id, client secret, grant type and redirect address to match.
            Matcher code = Pattern.compile("(?:^|&)code=([^&]*)").matcher(new String(r.body, UTF_8));
            Object answer = code.find() ? s.codes.remove(code.group(1)) : null;
            if (answer == null) throw new Fail(400, "No such authorization code");
            return answer;
        }
        User me = r.me();
        switch (a[0]) {
            case "user": case "verification": return user(r, me);
            case "posts": return posts(r, me);
            case "comments": return comments(r, me);
            case "messages": case "conversation": return messages(r, me);
            case "groups": return groups(r, me);
            case "memberships": return memberships(r, me);
            case "friends": case "relationships": case "search": case "blocks": case "reports": return people(r, me);
            case "settings": return settings(r, me);
            case "activity_feed": return activity(r, me);
            case "users": return notifications(r, me);
            case "account": case "accounts": return account(r, me);
            case "streams": return streams(r, me);
            default: throw nf();
        }
    }

    static Fail nf() {
        return new Fail(404, "Not found");
    }

    static int num(String v) {
        try {
            return v == null ? 0 : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonArray arr(String json) {
        JsonElement e = json == null ? null : new JsonParser().parse(json);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static <T> List<T> slice(List<T> l, int from, int n) {
        from = Math.min(l.size(), Math.max(0, from));
        return l.subList(from, Math.min(l.size(), from + Math.max(0, n)));
    }

    /** Pages of a list, counted from 1. */
    static <T> List<T> page(List<T> l, Req r, int n) {
        return slice(l, (r.i("page", 1) - 1) * n, n);
    }

    static boolean staff(User u) {
        return Set.of("admin", "sheriff", "moderator").contains(u.role);
    }

    /** Users whose user name or full name holds the term; all of them for no term. */
    static Stream<User> match(Stream<User> users, String term) {
        return users.filter(u -> term == null || (u.username + " " + u.name()).toLowerCase().contains(term.toLowerCase()));
    }

    /** Newest first, older than "until", "count" (or def) a page, "page" counted from 1. */
    List<Map<String, Object>> feed(Stream<Post> posts, Req r, int def, User me) {
        long until = r.l("until");
        int n = r.i("count", def);
        return page(posts.filter(p -> until == 0 || p.ts < until).sorted(Store.NEW).toList(), r, n).stream().map(p -> s.post(p, me)).toList();
    }

    boolean inFeed(Post p, User me) {
        return p.group == 0 && s.canSee(p, me) && (p.user == me.id || p.recipient == me.id
                || me.following.contains(p.user) || me.friends.contains(p.user));
    }

    Post visible(long id, User me) {
        Post p = s.posts.get(id);
        if (p == null) throw new Fail(404, "This post was deleted");
        if (!s.canSee(p, me)) throw new Fail(403, "This post is private");
        return p;
    }

    void follow(User me, User u) {
        if (u != me && me.following.add(u.id)) s.event("follow", me, u.id, u.id);
    }

    Object signup(Req r) {
        String un = r.need("user[username]"), em = r.need("user[email]"), pw = r.need("user[password]"), by = r.s("user[invited_by_username]");
        User inviter = by == null ? null : s.byName(by);
        List<String> errors = new ArrayList<>();
        if (!un.matches("\\w{5,}")) errors.add("Username must have at least 5 letters, digits or _");
        else if (s.byName(un) != null || Store.RESERVED.contains(un.toLowerCase())) errors.add("Username has already been taken");
        if (!em.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.add("Email is invalid");
        else if (s.byEmail(em) != null) errors.add("Email has already been taken");
        if (pw.length() < 8) errors.add("Password is too short (minimum is 8 characters)");
        if (by != null && inviter == null) errors.add("Invitation code is unknown");
        if (!errors.isEmpty()) throw new Fail(422, errors);
        User u = new User();
        u.id = s.id();
        u.username = un;
        u.email = em;
        u.password = pw;
        u.firstname = r.s("user[firstname]", "");
        u.lastname = r.s("user[lastname]", "");
        u.gender = r.s("user[gender]", "");
        u.phone = r.s("user[phone_number]", "");
        if (r.s("birth_year") != null) {
            u.birthday = String.format("%04d-%02d-%02d", r.l("birth_year"), r.l("birth_month"), r.l("birth_day"));
        }
        u.code = String.format("%04d", (int) (Math.random() * 10000));
        s.users.put(u.id, u);
        // stands for the text or mail that carries the code
        System.out.println("Verification code for " + un + " (" + r.s("verify_method") + "): " + u.code);
        if (inviter != null) {
            u.invitedBy = inviter.id;
            u.friends.add(inviter.id);
            inviter.friends.add(u.id);
            u.following.add(inviter.id);
            inviter.following.add(u.id);
            s.event("joined", u, inviter.id, u.id);
        }
        return m("data", s.session(u));
    }

    Object user(Req r, User me) {
        if (r.is("GET", "user/info")) {
            User u = r.s("username") != null ? s.byName(r.s("username")) : s.users.get(r.l("user_id"));
            if (u == null) throw new Fail(404, "User not found");
            return m("data", s.info(u, me));
        }
        if (r.is("GET", "user/signout")) {
            s.tokens.remove(r.s("access_token"));
            return m();
        }
        if (r.is("PUT", "verification")) {
            if (!r.need("code").equals(me.code)) throw new Fail(404, "Wrong code");
            me.verified = true;
            return m("data", true);
        }
        if (r.is("POST", "verification/resend")) {
            if (r.s("phone_number") != null) me.phone = r.s("phone_number");
            if (r.s("email") != null) me.email = r.s("email");
            me.code = String.format("%04d", (int) (Math.random() * 10000));
            // As at signup, the new code is printed to standard output instead of being sent by
            // text or mail to the number or address just set.
            System.out.println("Verification code for " + me.username + ": " + me.code);
            return m("data", true);
        }
        User u = s.user(r.id(1));
        if (r.is("POST", "user/*/device_token")) {
            if (r.s("device_token") != null) me.devices.add(r.s("device_token"));
            return m();
        }
        if (r.is("GET", "user/*/life-events")) return m("data", s.about(u, me));
        if (r.is("GET", "user/*/friends")) return rel(r, u.friends.stream().map(s.users::get).toList(), me);
        if (r.is("GET", "user/*/followers")) return rel(r, s.followers(u), me);
        if (r.is("GET", "user/*/followings")) return rel(r, u.following.stream().map(s.users::get).toList(), me);
        if (r.is("GET", "user/*/photos")) {
            return m("data", feed(s.posts.values().stream().filter(p -> p.user == u.id && p.orig == 0 && p.video == null
                    && !p.picture.isEmpty() && s.canSee(p, me)), r, 9, me));
        }
        if (r.is("GET", "user/*/discover")) {
            // people that the user doesn't follow yet, those followed by the user's network first
            List<User> l = s.users.values().stream().filter(x -> x != u && !u.following.contains(x.id) && !u.blocked.contains(x.id))
                    .sorted(comparingLong(x -> -s.followers(x).stream().filter(f -> u.following.contains(f.id)).count())).toList();
            return rel(r, slice(l, (r.i("page", 1) - 1) * r.i("per_page", 50), r.i("per_page", 50)), me);
        }
        throw nf();
    }

    Object rel(Req r, List<User> users, User me) {
        List<User> l = r.s("per_page") != null ? users : page(users, r, 20);
        return m("data", l.stream().map(x -> s.rel(x, me)).toList());
    }

    Object posts(Req r, User me) {
        String[] a = r.seg;
        if (r.is("GET", "posts/feed")) return m("data", feed(s.posts.values().stream().filter(p -> inFeed(p, me)), r, 7, me));
        if (r.is("GET", "posts/feed/check")) {
            long since = r.l("since");
            return m("count", s.posts.values().stream().filter(p -> inFeed(p, me) && p.user != me.id && p.ts > since).count());
        }
        if (r.is("GET", "posts/list/*")) {
            User u = s.user(r.id(2));
            return m("data", feed(s.posts.values().stream().filter(p -> p.group == 0 && (p.user == u.id || p.recipient == u.id) && s.canSee(p, me)), r, 18, me));
        }
        if (r.is("GET", "posts/hashtag")) {
            Pattern tag = Pattern.compile("#" + Pattern.quote(r.need("hashtag").replace("#", "")) + "\\b", Pattern.CASE_INSENSITIVE);
            List<Map<String, Object>> l = feed(s.posts.values().stream().filter(p -> p.orig == 0 && p.content != null
                    && tag.matcher(p.content).find() && s.canSee(p, me)), r, 10, me);
            return m("data", l, "next", l.size() < r.i("count", 10) ? "done" : "" + (r.i("page", 1) + 1));
        }
        if (r.is("GET", "posts/discovery")) {
            int off = r.i("page_key[offset]", 0);
            List<Post> l = s.posts.values().stream().filter(p -> p.orig == 0 && p.group == 0 && p.privacy == 0 && p.action == 0 && s.canSee(p, me))
                    .sorted(Comparator.comparingLong((Post p) -> -(p.likes.size() + s.comments(p.id, 0).size() + s.shares(p).size()))
                            .thenComparing(Store.NEW)).toList();
            return m("data", slice(l, off, 18).stream().map(p -> s.post(p, me)).toList(),
                    "next_page", off + 18 < l.size() ? m("offset", off + 18) : null);
        }
        if (r.is("POST", "posts/create")) return create(r, me, null);
        if (r.is("GET", "posts/parse-url")) return parseUrl(r.need("url"));
        if (r.is("GET", "posts/like-list")) {
            List<Long> l = new ArrayList<>(visible(r.l("post_id"), me).likes.keySet());
            Collections.reverse(l);
            return m("data", l.stream().map(id -> s.rel(s.users.get(id), me)).toList());
        }
        if (r.is("GET", "posts/post/*")) {
            Post p = visible(r.id(2), me);
            if (p.user != me.id) s.event("view", me, p.user, p.id);
            return m("data", s.post(p, me));
        }
        if (r.is("GET", "posts/like/*") || r.is("GET", "posts/unlike/*")) {
            Post p = visible(r.id(2), me);
            if (a[1].equals("unlike")) p.likes.remove(me.id);
            else if (p.likes.putIfAbsent(me.id, s.now()) == null) s.event("like", me, p.user, p.id);
            return m("like_count", p.likes.size());
        }
        if (r.is("GET", "posts/share/*")) {
            Post v = visible(r.id(2), me), o = v.orig != 0 ? s.posts.get(v.orig) : v;
            Post mine = s.shares(o).stream().filter(x -> x.user == me.id).findFirst().orElse(null);
            if (mine == null) {
                mine = s.newPost(me, 0, "", 0);
                mine.orig = o.id;
                s.event("share", me, o.user, o.id);
            }
            return m("data", s.post(mine, me));
        }
        if (r.is("GET", "posts/unshare/*")) {
            long id = r.id(2);
            s.posts.values().removeIf(x -> x.user == me.id && x.orig == id);
            return m();
        }
        Post p = s.posts.get(r.id(1));
        if (p == null) throw new Fail(404, "This post was deleted");
        if (r.is("DELETE", "posts/*")) {
            if (p.user != me.id && p.recipient != me.id && !staff(me) && !(p.group != 0 && s.admin(s.groups.get(p.group), me))) {
                throw new Fail(403, "You can't delete this post");
            }
            s.posts.values().removeIf(x -> x == p || x.orig == p.id);
            s.comments.values().removeIf(c -> c.post == p.id);
            return m();
        }
        if (p.user != me.id) throw new Fail(403, "You can only edit your own posts");
        if (r.is("PUT", "posts/*")) p.content = r.s("content");
        else if (r.is("PATCH", "posts/*/privacy")) p.privacy = r.i("privacy", 0);
        else throw nf();
        return m("data", s.post(p, me));
    }

    /** posts/create (flat fields) or groups/{id}/posts (post[...] fields); with "stream" a video post. */
    Object create(Req r, User me, Group g) {
        UnaryOperator<String> f = k -> r.s(g == null ? k : "post[" + k + "]");
        Media pic = r.files.get(g == null ? "picture" : "post[picture]"), gif = r.files.get(g == null ? "gif" : "post[gif]");
        String text = f.apply(g == null ? "text" : "content");
        boolean stream = "1".equals(f.apply("stream")), link = "true".equals(f.apply("has_link")) && f.apply("link") != null;
        if (text == null && pic == null && gif == null && !link && !stream) throw new Fail(422, "Write something or add a picture");
        long to = num(f.apply("recipient_id"));
        if (to != 0 && to != me.id) {
            User u = s.user(to);
            if (s.setting(u, "is_wall_private") && !u.friends.contains(me.id)) throw new Fail(403, "Only friends can post on this wall");
        } else {
            to = 0;
        }
        Post p = s.newPost(me, 0, "", to);
        p.group = g == null ? 0 : g.id;
        p.content = text;
        p.title = f.apply("title");
        p.privacy = num(f.apply("privacy"));
        p.twitter = "1".equals(f.apply("twitter"));
        p.facebook = "1".equals(f.apply("facebook"));
        if (f.apply("location_name") != null) {
            p.location = f.apply("location_name");
            p.lat = r.s(g == null ? "latitude" : "post[latitude]", "");
            p.lng = r.s(g == null ? "longitude" : "post[longitude]", "");
        }
        if (link) {
            p.link = f.apply("link");
            p.linkTitle = f.apply("link_title");
            p.linkDesc = f.apply("link_description");
            p.linkImage = f.apply("link_image_path");
        }
        if (gif != null || pic != null) s.picture(p, gif != null ? gif : pic);
        p.gif = gif != null;
        if (to != 0) s.event("wall", me, to, p.id);
        for (String n : s.mentions(text)) s.event("mention", me, s.byName(n).id, p.id);
        if (!stream) return m("data", s.post(p, me));
        p.video = "";
        Store.Stream st = new Store.Stream();
        st.id = s.id();
        st.post = p.id;
        st.created = st.updated = p.ts;
        s.streams.put(st.id, st);
        return uploadUrl(st);
    }

    Object uploadUrl(Store.Stream st) {
        String key = Long.toHexString(Double.doubleToLongBits(Math.random())) + st.id;
        s.uploads.put(key, st.id);
        return m("data", m("upload_url", s.base + "/upload/" + key), "message", "Send the video to upload_url");
    }

    /**
     * A link preview from the page's title, description and images (its og:image tags, then its
     * img tags, as absolute addresses). Only pages on this machine are fetched
     * (the server reaches nothing outside); any other page gives its address only.
     */
    Object parseUrl(String url) {
        String html = "", host = null;
        try {
            host = new URI(url).getHost();
            if (!"127.0.0.1".equals(host) && !"localhost".equals(host)) throw new java.io.IOException(host);
            URLConnection c = URI.create(url).toURL().openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            html = new String(c.getInputStream().readNBytes(300000), UTF_8);
        } catch (Exception e) {
            // no preview text
        }
        String title = meta(html, "og:title");
        Matcher t = Pattern.compile("<title[^>]*>([^<]*)", Pattern.CASE_INSENSITIVE).matcher(html);
        List<Object> pictures = new ArrayList<>();
        Matcher img = Pattern.compile("<meta[^>]+property=[\"']og:image[\"'][^>]*content=[\"']([^\"']+)|<img[^>]+src=[\"']([^\"']+)",
                Pattern.CASE_INSENSITIVE).matcher(html);
        while (img.find()) {
            Object pic = m("link_image_path", URI.create(url).resolve(img.group(1) != null ? img.group(1) : img.group(2)).toString());
            if (!pictures.contains(pic)) pictures.add(pic);
        }
        return m("provider_display", host != null ? host : url, "link", url, "title", title != null ? title : t.find() ? t.group(1).trim() : null,
                "description", meta(html, "og:description") != null ? meta(html, "og:description") : meta(html, "description"),
                "pictures", pictures);
    }

    /** The places search, in the shape of Foursquare's venues/search: places within 5 km of "lat,lng", nearest first. */
    Object venues(String ll) {
        // Reads only "ll": no client credentials or version, which Foursquare requires, and no
        // query, radius or limit, so every place within a fixed 5 km comes back, and each venue
        // lacks the id and categories Foursquare gives.
        String[] at = ll.split(",");
        double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]);
        return m("response", m("venues", s.places.stream().filter(pl -> distance(pl, lat, lng) <= 5000)
                .sorted(comparingLong(pl -> distance(pl, lat, lng))).map(pl -> m("name", pl.name, "location",
                        m("lat", pl.lat, "lng", pl.lng, "distance", distance(pl, lat, lng), "formattedAddress", pl.address))).toList()));
    }

    /** Metres from a place to a point. */
    static long distance(Store.Place pl, double lat, double lng) {
        double dLat = Math.toRadians(pl.lat - lat), dLng = Math.toRadians(pl.lng - lng);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(pl.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    static String meta(String html, String name) {
        Matcher x = Pattern.compile("<meta[^>]+(?:property|name)=[\"']" + name + "[\"'][^>]*content=[\"']([^\"']*)", Pattern.CASE_INSENSITIVE).matcher(html);
        return x.find() ? x.group(1) : null;
    }

    Object comments(Req r, User me) {
        if (r.is("GET", "comments/like/*") || r.is("GET", "comments/unlike/*")) {
            Comment c = comment(r.id(2), me);
            if (r.seg[1].equals("unlike")) c.likes.remove(me.id);
            else if (c.likes.add(me.id)) s.event("like_comment", me, c.user, c.post);
            return m("like_count", c.likes.size());
        }
        if (r.is("GET", "comments/reply/*")) {
            Comment c = comment(r.id(2), me);
            return m("data", last25(s.comments(c.post, c.id), r, me));
        }
        if (r.is("POST", "comments/reply/*")) {
            Comment c = comment(r.id(2), me);
            return m("data", s.comment(add(r, me, c.post, c.id), me));
        }
        if (r.is("GET", "comments/*")) return m("data", last25(s.comments(visible(r.id(1), me).id, 0), r, me));
        if (r.is("POST", "comments/*")) {
            Post p = visible(r.id(1), me);
            Comment c = add(r, me, p.id, 0);
            s.event("comment", me, p.user, p.id);
            return m("data", s.comment(c, me));
        }
        if (r.is("DELETE", "comments/*")) {
            Comment c = comment(r.id(1), me);
            if (c.user != me.id && s.posts.get(c.post).user != me.id && !staff(me)) throw new Fail(403, "You can't delete this comment");
            s.comments.values().removeIf(x -> x == c || x.parent == c.id);
            return m();
        }
        throw nf();
    }

    /** The 25 newest of the comments older than "until", oldest first. */
    List<Map<String, Object>> last25(List<Comment> l, Req r, User me) {
        long until = r.l("until");
        List<Comment> f = l.stream().filter(c -> until == 0 || c.ts < until).toList();
        return slice(f, f.size() - 25, 25).stream().map(c -> s.comment(c, me)).toList();
    }

    Comment comment(long id, User me) {
        Comment c = s.comments.get(id);
        if (c == null) throw new Fail(404, "This comment was deleted");
        visible(c.post, me);
        return c;
    }

    Comment add(Req r, User me, long post, long parent) {
        Comment c = new Comment();
        c.body = r.need("text");
        c.id = s.id();
        c.ts = s.now();
        c.post = post;
        c.parent = parent;
        c.user = me.id;
        s.comments.put(c.id, c);
        for (String n : s.mentions(c.body)) s.event("mention", me, s.byName(n).id, post);
        return c;
    }

    Object messages(Req r, User me) {
        if (r.is("GET", "messages/contacted-users")) {
            long until = r.l("until");
            Map<Long, Msg> last = new LinkedHashMap<>();
            for (Msg x : s.messages.values()) if (mine(x, me)) last.put(other(x, me), x);
            return m("data", last.values().stream().filter(x -> until == 0 || x.ts < until).sorted(comparingLong(x -> -x.ts))
                    .limit(20).map(s::msg).toList());
        }
        if (r.is("GET", "messages/show/*")) {
            long with = r.id(2), before = r.l("before");
            List<Msg> l = s.messages.values().stream().filter(x -> mine(x, me) && other(x, me) == with && (before == 0 || x.id < before)).toList();
            return m("data", slice(l, l.size() - 20, 20).stream().map(s::msg).toList());
        }
        if (r.is("POST", "messages/create")) {
            User to = s.user(r.l("message[recipient_id]"));
            Media pic = r.files.get("message[picture]");
            if (s.setting(to, "is_message_private") && !to.friends.contains(me.id)) throw new Fail(403, to.firstname + " only takes messages from friends");
            if (r.s("message[body]") == null && pic == null) throw new Fail(422, "The message is empty");
            Msg x = new Msg();
            x.id = s.id();
            x.ts = s.now();
            x.from = me.id;
            x.to = to.id;
            x.body = r.s("message[body]");
            if (pic != null) x.picture = s.save(pic);
            s.messages.put(x.id, x);
            s.event("message", me, to.id, x.id);
            return m("id", x.id, "data", List.of(s.msg(x)));
        }
        if (r.is("GET", "messages/mark")) {
            for (String id : String.valueOf(r.s("message_ids")).split(",")) {
                Msg x = s.messages.get((long) num(id));
                if (x != null && x.to == me.id) x.read = true;
            }
            return m();
        }
        if (r.is("DELETE", "conversation/*")) {
            long with = r.id(1);
            s.messages.values().stream().filter(x -> mine(x, me) && other(x, me) == with).forEach(x -> x.hidden.add(me.id));
            return m();
        }
        throw nf();
    }

    static boolean mine(Msg x, User me) {
        return (x.from == me.id || x.to == me.id) && !x.hidden.contains(me.id);
    }

    static long other(Msg x, User me) {
        return x.from == me.id ? x.to : x.from;
    }

    List<Group> suggested(User me) {
        return s.groups.values().stream().filter(g -> s.member(g, me) == null && !g.dismissed.contains(me.id)
                && !"exclusive".equals(g.visibility)).toList();
    }

    Group group(long id) {
        Group g = s.groups.get(id);
        if (g == null) throw new Fail(404, "Group not found");
        return g;
    }

    Member join(Group g, User u, String status, String role, long by) {
        Member x = new Member();
        x.id = s.id();
        x.group = g.id;
        x.user = u.id;
        x.status = status;
        x.role = role;
        x.invitedBy = by;
        s.members.put(x.id, x);
        return x;
    }

    void edit(Group g, Req r) {
        String n = r.s("group[name]");
        if (n != null && s.groups.values().stream().anyMatch(x -> x != g && x.name.equalsIgnoreCase(n))) throw new Fail(422, "Name has already been taken");
        if (n != null) g.name = n;
        if (g.name == null) throw new Fail(422, "The group needs a name");
        if (r.s("group[visibility]") != null) g.visibility = r.s("group[visibility]");
        if (r.s("group[language]") != null) g.language = r.s("group[language]");
        if (r.s("group[layout]") != null) g.layout = r.s("group[layout]");
        if (r.p.get("group[description]") != null) g.description = r.p.get("group[description]");
        if (r.files.get("group[picture]") != null) g.picture = s.save(r.files.get("group[picture]"));
        s.groups.put(g.id, g);
    }

    Object groups(Req r, User me) {
        if (r.is("GET", "groups/suggested")) return m("groups", suggested(me).stream().map(g -> s.group(g, me)).toList());
        if (r.is("GET", "groups/search_friends")) {
            Group in = s.groups.get(r.l("group_id"));
            return m("data", match(me.friends.stream().map(s.users::get), r.s("term")).filter(u -> in == null || s.member(in, u) == null)
                    .limit(r.i("count", 20)).map(u -> s.rel(u, me)).toList());
        }
        if (r.is("POST", "groups")) {
            Group g = new Group();
            g.id = s.id();
            g.owner = me.id;
            g.description = "";
            edit(g, r);
            join(g, me, "accepted", "admin", 0);
            return m("group", s.groupWith(g, me));
        }
        if (r.is("GET", "groups/*")) {
            String n = r.seg[1];
            return m("group", s.groupWith(s.groups.values().stream().filter(x -> x.name.equalsIgnoreCase(n)).findFirst().orElseGet(() -> group(r.id(1))), me));
        }
        Group g = group(r.id(1));
        if (r.is("PUT", "groups/*")) {
            if (!s.admin(g, me)) throw new Fail(403, "Only admins can edit the group");
            edit(g, r);
            return m("group", s.groupWith(g, me));
        }
        if (r.is("PUT", "groups/*/dismiss")) {
            g.dismissed.add(me.id);
            long last = r.l("last_id");
            Group next = suggested(me).stream().filter(x -> x.id > last).findFirst().orElse(null);
            return next == null ? m() : m("group", s.group(next, me));
        }
        List<Member> ms = s.members.values().stream().filter(x -> x.group == g.id).toList();
        List<Member> in = ms.stream().filter(x -> s.in(g, s.users.get(x.user))).toList();
        if (r.is("GET", "groups/*/members")) return m("members", page(in, r, 20).stream().map(s::groupUser).toList());
        if (r.is("GET", "groups/*/search")) {
            return m("members", in.stream().filter(x -> match(Stream.of(s.users.get(x.user)), r.s("term")).count() > 0)
                    .limit(r.i("count", 20)).map(s::groupUser).toList());
        }
        if (r.is("GET", "groups/*/pending_requests")) {
            return m("users", page(ms.stream().filter(x -> "pending".equals(x.status)).toList(), r, r.i("count", 20)).stream().map(s::groupUser).toList());
        }
        if (r.is("GET", "groups/*/posts")) {
            if (!"open".equals(g.visibility) && !s.in(g, me)) throw new Fail(403, "Only members see this group's posts");
            long until = r.l("until");
            int n = r.i("count", 10);
            List<Post> l = s.posts.values().stream().filter(p -> p.group == g.id && (until == 0 || p.ts < until)).sorted(Store.NEW).limit(n).toList();
            return m("posts", l.stream().map(p -> s.post(p, me)).toList(), "meta", m("next_page", l.size() == n ? l.get(n - 1).ts : 0));
        }
        if (r.is("POST", "groups/*/posts")) {
            if (!s.in(g, me)) throw new Fail(403, "Only members can post in this group");
            return create(r, me, g);
        }
        if (r.is("POST", "groups/*/memberships")) {
            long uid = r.l("membership[user_id]");
            String role = r.s("membership[role]");
            User u = uid == 0 ? me : s.user(uid);
            Member x = s.member(g, u);
            if (u == me) {
                if (x == null) x = join(g, me, null, "member", 0);
                if (!s.in(g, me)) x.status = "invited".equals(x.status) || "open".equals(g.visibility) ? "accepted" : "pending";
            } else {
                if (!s.in(g, me)) throw new Fail(403, "Only members can invite");
                if (x == null) x = join(g, u, "invited", role == null ? "member" : role, me.id);
                else if ("admin".equals(role) && s.in(g, u) && !"admin".equals(x.role)) x.status = "promoted";
            }
            return m("membership", s.member(x, null));
        }
        if (r.is("POST", "groups/*/invite")) {
            if (!s.in(g, me)) throw new Fail(403, "Only members can invite");
            Matcher e = Pattern.compile("[^\\s,\\[\\]\"]+@[^\\s,\\[\\]\"]+").matcher(String.valueOf(r.s("emails")));
            while (e.find()) {
                User u = s.byEmail(e.group());
                if (u != null && s.member(g, u) == null) join(g, u, "invited", "member", me.id);
                if (u == null) s.mailed.add(m("group", g.id, "email", e.group(), "by", me.id));
            }
            return m("message", "Invitations sent");
        }
        throw nf();
    }

    Object memberships(Req r, User me) {
        if (r.is("GET", "memberships")) {
            return m("memberships", s.members.values().stream().filter(x -> x.user == me.id && s.groups.containsKey(x.group)).map(x -> s.member(x, me)).toList());
        }
        Member x = s.members.get(r.id(1));
        if (x == null) throw nf();
        Group g = s.groups.get(x.group);
        boolean self = x.user == me.id, admin = s.admin(g, me);
        String act = r.seg.length == 3 ? r.seg[2] : "";
        if (!r.method.equals(act.isEmpty() ? "DELETE" : "PUT")) throw nf();
        boolean answer = self && "invited".equals(x.status) || admin && "pending".equals(x.status);
        if (act.isEmpty() && (self || admin)) s.members.remove(x.id);
        else if (act.equals("accept") && answer) x.status = "accepted";
        else if (act.equals("refuse") && answer) x.status = "refused";
        else if (act.equals("promote") && admin && "accepted".equals(x.status)) x.status = "promoted";
        else if (act.equals("accept_promotion") && self && "promoted".equals(x.status)) {
            x.status = "accepted";
            x.role = "admin";
        } else if (act.equals("demote") && (self && "promoted".equals(x.status) || admin && !self)) {
            x.status = "accepted";
            x.role = "member";
        } else {
            throw new Fail(403, "You can't do that");
        }
        return m("membership", s.member(x, null));
    }

    Object people(Req r, User me) {
        String[] a = r.seg;
        if (r.is("GET", "friends/pending")) {
            List<Long> l = new ArrayList<>(me.requests.keySet());
            Collections.reverse(l);
            int from = r.i("cursor", 0), n = r.i("count", 20);
            return m("data", m("friend_requests", slice(l, from, n).stream().map(id -> {
                User u = s.users.get(id);
                return m("user_id", id, "username", u.username, "full_name", u.name(), "profile_picture_url", s.abs(u.picture),
                        "profile_url", s.base + "/" + u.username, "created_at", me.requests.get(id) / 1000);
            }).toList()), "has_more", from + n < l.size(), "cursor", from + n);
        }
        if (r.is("GET", "friends/*/*")) {
            boolean f = a[2].equals("follow") || a[2].equals("unfollow");
            User u = s.user(r.id(f ? 1 : 2));
            switch (f ? a[2] : a[1]) {
                case "follow" -> follow(me, u);
                case "unfollow" -> me.following.remove(u.id);
                case "decline" -> me.requests.remove(u.id);
                case "accept", "request" -> {
                    if (u == me || me.friends.contains(u.id)) break;
                    if (me.requests.remove(u.id) != null) {
                        me.friends.add(u.id);
                        u.friends.add(me.id);
                        me.following.add(u.id);
                        u.following.add(me.id);
                        s.event("accepted", me, u.id, u.id);
                    } else if (a[1].equals("accept")) {
                        throw new Fail(404, "No friend request from " + u.username);
                    } else if (!s.setting(u, "is_friend_request_public") && u.friends.stream().noneMatch(me.friends::contains)) {
                        throw new Fail(403, u.firstname + " only takes friend requests from friends of friends");
                    } else if (u.requests.putIfAbsent(me.id, s.now()) == null) {
                        s.event("friend_request", me, u.id, me.id);
                    }
                }
                default -> throw nf();
            }
            return m("data", s.info(u, me));
        }
        if (r.is("DELETE", "friends/*")) {
            User u = s.user(r.id(1));
            me.friends.remove(u.id);
            u.friends.remove(me.id);
            u.requests.remove(me.id);
            return m();
        }
        if (r.is("POST", "relationships/follow_all")) {
            for (JsonElement e : arr(r.s("user_ids"))) follow(me, s.user(e.getAsLong()));
            return m();
        }
        if (r.is("POST", "search/contacts")) {
            // each contact ({name, emails, phones}) gets its user, or null, in the same order
            List<Object> out = new ArrayList<>();
            for (JsonElement c : arr(r.s("data"))) {
                String t = c.toString().toLowerCase();
                out.add(s.users.values().stream().filter(u -> u.email != null && t.contains("\"" + u.email.toLowerCase() + "\"")
                        || !u.phone.isEmpty() && t.contains(u.phone)).findFirst().map(u -> s.rel(u, me)).orElse(null));
            }
            return m("data", out);
        }
        if (r.is("GET", "search/users/*")) return m("data", match(s.users.values().stream(), a[2]).limit(r.i("limit", 20)).map(s::lite).toList());
        if (r.is("GET", "search/*")) {
            String q = a[1].replace("#", "").toLowerCase();
            List<Object> l = new ArrayList<>();
            if (!a[1].startsWith("#")) match(s.users.values().stream(), q).forEach(u -> l.add(s.rel(u, me)));
            Set<String> tags = new TreeSet<>();
            for (Post p : s.posts.values()) {
                Matcher t = Pattern.compile("#(\\w+)").matcher(p.content == null || !s.canSee(p, me) ? "" : p.content);
                while (t.find()) if (t.group(1).toLowerCase().contains(q)) tags.add(t.group(1));
            }
            tags.forEach(t -> l.add(m("hash", true, "text", t)));
            return m("data", slice(l, 0, r.i("limit", 20)));
        }
        if (r.is("POST", "blocks") || r.is("DELETE", "blocks")) {
            User u = s.user(r.l("user_id"));
            if (r.method.equals("DELETE")) {
                me.blocked.remove(u.id);
            } else {
                me.blocked.add(u.id);
                me.following.remove(u.id);
                u.following.remove(me.id);
                me.friends.remove(u.id);
                u.friends.remove(me.id);
            }
            return m();
        }
        if (r.is("POST", "reports")) {
            s.reports.add(m("reporter", me.id, "reportable_id", r.l("reportable_id"), "type", r.s("type"), "nature", r.l("nature"),
                    "additional_field", r.s("additional_field")));
            return m("message", "Thank you, we received your report");
        }
        throw nf();
    }

    Object settings(Req r, User me) {
        if (r.is("POST", "settings/info")) {
            for (String k : List.of("bio", "website", "youtube", "pinterest", "tumblr", "current_location", "hometown", "relationship_with_id")) {
                if (r.p.get("user[" + k + "]") != null) me.about.put(k, r.p.get("user[" + k + "]"));
            }
            if (r.p.get("user[phone]") != null) me.phone = r.p.get("user[phone]");
            int rs = num(r.s("user[relationship_status]"));
            if (r.s("user[relationship_status]") != null) me.about.put("relationship_status", Store.RELATIONSHIPS.get(rs < Store.RELATIONSHIPS.size() ? rs : 0));
            if (r.files.get("user[profile_picture]") != null) {
                me.picture = s.save(r.files.get("user[profile_picture]"));
                s.picture(s.newPost(me, 1, "", 0), r.files.get("user[profile_picture]"));
            }
            if (r.files.get("user[cover_picture]") != null) {
                me.cover = s.save(r.files.get("user[cover_picture]"));
                s.picture(s.newPost(me, 2, "", 0), r.files.get("user[cover_picture]"));
            }
            return m("data", s.about(me, me));
        }
        if (r.is("POST", "settings/general")) {
            // refusals come as 200 with a message, which the screen shows
            String un = r.s("user[username]"), em = r.s("user[email]"), pw = r.s("user[password]");
            String err = !me.password.equals(r.s("user[current_password]")) ? "Current password is wrong"
                    : un != null && (s.byName(un) != null && s.byName(un) != me || !un.matches("\\w{5,}")) ? "Username is not available"
                    : em != null && s.byEmail(em) != null && s.byEmail(em) != me ? "Email has already been taken"
                    : pw != null && (pw.length() < 8 || !pw.equals(r.s("user[password_confirmation]"))) ? "Password confirmation doesn't match" : null;
            if (err != null) return m("error", true, "message", err);
            if (un != null) me.username = un;
            if (em != null) me.email = em;
            if (pw != null) me.password = pw;
            if (r.s("user[firstname]") != null) me.firstname = r.s("user[firstname]");
            if (r.s("user[lastname]") != null) me.lastname = r.s("user[lastname]");
            if (r.s("user[gender]") != null) me.gender = r.s("user[gender]");
            if (r.s("user[birthdate]") != null) me.birthday = r.s("user[birthdate]");
            if (r.s("user[is_birthday_private]") != null) me.birthdayPrivate = r.b("user[is_birthday_private]");
            return m("data", m("full_name", me.name(), "username", me.username));
        }
        if (r.is("GET", "settings/notification") || r.is("GET", "settings/privacy")) {
            Map<String, Object> j = m();
            for (String k : r.seg[1].equals("privacy") ? Store.PRIVACY : Store.NOTIFS) j.put(k, s.setting(me, k));
            if (r.seg[1].equals("privacy")) j.put("is_activity_feed_private", me.settings.get("is_activity_feed_private"));
            j.values().remove(null);
            return m("data", j);
        }
        if (r.is("POST", "settings/notification") || r.is("POST", "settings/privacy")) {
            r.p.forEach((k, v) -> {
                if (k.startsWith("user_settings[")) me.settings.put(k.substring(14, k.length() - 1), Boolean.parseBoolean(v));
            });
            return m();
        }
        if (r.is("GET", "settings/social")) {
            return m("data", me.social.entrySet().stream().map(e -> m("provider", e.getKey(), "provider_username", e.getValue())).toList());
        }
        if (r.is("POST", "settings/social")) {
            me.social.put(r.need("authentication[provider]"), r.s("authentication[provider_username]", ""));
            return m();
        }
        if (r.is("DELETE", "settings/social")) {
            me.social.remove(r.s("provider"));
            return m();
        }
        if (r.is("GET", "settings/suggested-users/*")) {
            // "tsu": people not followed yet; a network: people who connected the same network
            String pv = r.seg[2];
            return m("data", s.users.values().stream().filter(u -> u != me && !me.blocked.contains(u.id) && ("tsu".equals(pv)
                    ? !me.following.contains(u.id) : u.social.containsKey(pv) && me.social.containsKey(pv)))
                    .limit(r.i("count", 35)).map(u -> s.rel(u, me)).toList());
        }
        if (r.is("PATCH", "settings/accept-policy")) {
            me.policy = Store.POLICY;
            return m();
        }
        throw nf();
    }

    Object activity(Req r, User me) {
        long until = r.l("until");
        List<Event> l = s.events.stream().filter(e -> ACTIVITY.containsKey(e.kind) && e.actor != me.id
                && (me.following.contains(e.actor) || me.friends.contains(e.actor))
                && !Boolean.TRUE.equals(s.users.get(e.actor).settings.get("is_activity_feed_private"))
                && (until == 0 || e.ts < until) && target(e, me) != null).sorted(comparingLong(e -> -e.ts)).limit(20).toList();
        return m("activities", l.stream().map(e -> m("type", ACTIVITY.get(e.kind), "multiple", false, "user", s.lite(s.users.get(e.actor)),
                "target", target(e, me), "timestamp", e.ts)).toList(), "next_timestamp", l.size() == 20 ? l.get(19).ts : null);
    }

    /** What an activity is about: the user followed or befriended, or the post liked or commented. */
    Map<String, Object> target(Event e, User me) {
        if (e.kind.equals("follow") || e.kind.equals("accepted")) return s.lite(s.users.get(e.owner));
        Post p = s.posts.get(e.target);
        return p == null || !s.canSee(p, me) ? null : m("id", p.id, "content", p.content, "picture_url", Store.ne(s.abs(p.picture)));
    }

    Object notifications(Req r, User me) {
        List<Event> l = s.events.stream().filter(e -> e.owner == me.id && e.actor != me.id && Store.KINDS.contains(e.kind))
                .sorted(comparingLong(e -> -e.id)).toList();
        List<Long> unread = l.stream().filter(e -> !e.read).map(e -> e.id).toList();
        if (r.is("GET", "users/*/notifications/feed")) {
            long cursor = r.l("cursor");
            List<Event> pg = l.stream().filter(e -> cursor == 0 || e.id < cursor).limit(20).toList();
            return m("data", pg.stream().map(s::notif).toList(), "unread_notification_ids", unread,
                    "cursor", pg.size() == 20 ? "" + pg.get(19).id : null);
        }
        if (r.is("GET", "users/*/notifications/summary")) {
            return m("data", l.stream().limit(r.i("limit", 3)).map(s::notif).toList(), "unread_notification_ids", unread, "count", unread.size());
        }
        if (r.is("PUT", "users/*/notifications/*")) {
            long until = r.l("until") * 1000 + 999;
            l.stream().filter(e -> e.ts <= until).forEach(e -> e.read = true);
            return m();
        }
        if (r.is("PUT", "users/*/notification/*/read")) {
            long id = r.id(3);
            l.stream().filter(e -> e.id == id).forEach(e -> e.read = true);
            return m();
        }
        throw nf();
    }

    /** Counts of one kind of event on the user's posts for each of the last 7 days (UTC). */
    List<Object> chart(User me, String kind) {
        long day = 86400000L, today = System.currentTimeMillis() / day * day;
        List<Object> l = new ArrayList<>();
        for (int i = 6; i >= 0; i--) {
            long from = today - i * day;
            l.add(m("count", s.events.stream().filter(e -> e.kind.equals(kind) && e.owner == me.id && e.ts >= from && e.ts < from + day).count(),
                    "timestamp", from / 1000));
        }
        return l;
    }

    long views(Post p) {
        return s.events.stream().filter(e -> e.kind.equals("view") && e.target == p.id).count();
    }

    Object account(Req r, User me) {
        if (r.is("GET", "account/bank")) {
            String yesterday = Store.day(System.currentTimeMillis() - 86400000L);
            List<Store.Tx> l = new ArrayList<>(me.transactions);
            Collections.reverse(l);
            return m("data", m("pending_balance", me.balance, "royalty_yesterday",
                    l.stream().filter(t -> Store.day(t.ts).equals(yesterday)).mapToDouble(t -> t.amount).sum(),
                    "user_monetization_policy_version", me.policy, "current_monetization_policy_version", Store.POLICY,
                    "transactions", l.stream().map(t -> m(t.amount < 0 ? "debit" : "credit", Math.abs(t.amount), "created_at", Store.day(t.ts), "memo", t.memo)).toList()));
        }
        if (r.is("GET", "account/analytics")) {
            List<Post> mine = s.posts.values().stream().filter(p -> p.user == me.id && p.orig == 0).toList();
            return m("data", m("view_count", mine.stream().mapToLong(this::views).sum(), "like_count", mine.stream().mapToLong(p -> p.likes.size()).sum(),
                    "comment_count", mine.stream().mapToLong(p -> s.comments(p.id, 0).size()).sum(), "follower_count", s.followers(me).size(),
                    "posts", mine.stream().map(p -> m("id", p.id, "content", p.content, "picture_url", s.abs(p.picture), "view_count", views(p),
                            "like_count", p.likes.size(), "comment_count", s.comments(p.id, 0).size(), "share_count", s.shares(p).size())).toList(),
                    "views", chart(me, "view")));
        }
        if (r.is("GET", "account/chart/*")) return m("data", chart(me, r.seg[2].replaceAll("s$", "")));
        if (r.is("GET", "account/tree")) {
            User u = r.s("username") != null ? s.byName(r.s("username")) : s.user(r.l("user_id"));
            if (u == null) throw new Fail(404, "User not found");
            return rel(r, s.users.values().stream().filter(x -> x.invitedBy == u.id).toList(), me);
        }
        if (r.is("POST", "accounts/donate")) {
            // refusals come as 200 with "error", which the dialog shows
            User to = s.user(r.l("charity_user_id"));
            double amount;
            try {
                amount = Double.parseDouble(r.need("amount"));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            String err = !me.password.equals(r.s("password")) ? "Wrong password" : amount <= 0 ? "Enter an amount"
                    : amount > me.balance ? "Your balance is too low" : to == me ? "You can't send money to yourself"
                    : !s.setting(to, "donation_activated") ? "This user doesn't take donations" : null;
            if (err != null) return m("error", true, "message", err);
            me.balance -= amount;
            to.balance += amount;
            s.tx(me, -amount, "Sent to @" + to.username);
            s.tx(to, amount, "Received from @" + me.username);
            s.event("donation", me, to.id, to.id);
            s.newPost(me, 3, "", to.id);
            return m("message", String.format("You sent $%.2f to @%s", amount, to.username));
        }
        throw nf();
    }

    Object streams(Req r, User me) {
        if (r.is("GET", "streams")) {
            List<Store.Stream> l = s.streams.values().stream().filter(st -> s.posts.containsKey(st.post) && s.posts.get(st.post).user == me.id)
                    .sorted(comparingLong(st -> -st.created)).toList();
            return m("data", page(l, r, 20).stream().map(st -> {
                Post p = s.posts.get(st.post);
                return m("id", "" + st.id, "nb_parts", st.parts, "created_at", st.created / 1000, "updated_at", st.updated / 1000,
                        "thumbnail_url", s.abs(p.picture), "status", st.parts > 0 ? "ready" : "waiting", "post", s.post(p, me));
            }).toList());
        }
        if (r.is("POST", "streams/*/upload_url")) {
            Store.Stream st = s.streams.get(r.id(1));
            if (st == null || !s.posts.containsKey(st.post) || s.posts.get(st.post).user != me.id) throw nf();
            return uploadUrl(st);
        }
        throw nf();
    }
}
