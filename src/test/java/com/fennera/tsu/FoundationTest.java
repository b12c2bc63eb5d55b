/*
 * Checks the layers that screens rest on, each one built directly under Robolectric without a
 * server. The tests parse hand-built JSON posts, build request URLs from stored settings, and save
 * and reload cached items. They also drive a paging list by scrolling it, and check which parts of
 * a post's text become clickable links.
 */
package com.fennera.tsu;

import static com.fennera.tsu.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.activities.RightPanelActivity;
import com.fennera.tsu.api.UrlFactory;
import com.fennera.tsu.api.param.FriendListParam;
import com.fennera.tsu.cookie.CookieBuilder;
import com.fennera.tsu.cookie.CookieFactory;
import com.fennera.tsu.dao.FeedItem;
import com.fennera.tsu.dao.FeedItemWrapper;
import com.fennera.tsu.parser.GsonParser;
import com.fennera.tsu.shared.SessionData;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.LinkEnableTextView;
import com.fennera.tsu.views.PagingRecyclerView;
import com.fennera.tsu.views.TouchableSpan;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules of the layers that every screen rests on: parsing, URLs, the local cache, paging, links. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    /**
     * The placeholders are filled with id, full name and username, in that order.
     */
    private static final String USER = "{\"id\":%d,\"full_name\":\"%s\",\"username\":\"%s\",\"profile_picture_url\":\"http://127.0.0.1/p.jpg\"}";

    /**
     * Builds a full post with fixed counts. extra is inserted before the closing brace, so it must
     * begin with a comma.
     */
    private static String post(long id, String user, String extra) {
        return "{\"id\":" + id + ",\"user\":" + user + ",\"user_id\":1,\"timestamp\":1700000000000,\"privacy\":0,"
                + "\"content\":\"hello #news\",\"created_at\":\"1700000000\",\"like_count\":3,\"share_count\":1,"
                + "\"comment_count\":2,\"provider\":\"\",\"picture_width\":\"0\",\"picture_height\":\"0\","
                + "\"picture_url\":\"\",\"action\":0,\"comments\":[]" + extra + "}";
    }

    @Test
    public void sharedPostCarriesTheOriginalPostAndAuthor() throws Exception {
        String original = post(7, String.format(USER, 2, "Bob B", "bobby"), "");
        FeedItem item = FeedItemWrapper.parseFeedItem(app(),
                new JSONObject(post(9, String.format(USER, 3, "Carol C", "carol"), ",\"original_post\":" + original)),
                FeedItemWrapper.type_post.FEED_POST);
        // For a share, the id is taken from the original post (7, not 9). The user is the sharer,
        // and getOriginalUser is the author.
        assertEquals(7L, item.getId());
        assertEquals("Carol C", item.getUser().getFull_name());
        assertEquals("bobby", item.getOriginalUser().getUsername());
        assertEquals("hello #news", item.getContent());
        assertEquals(3, item.getLike_count());
        assertEquals(2, item.getComment_count());
    }

    @Test
    public void customBaseAndTokenBuildTheRequestUrl() {
        // A stored base_url replaces the default host; commit writes it synchronously.
        app().getSharedPreferences("custom_url", Context.MODE_PRIVATE).edit().putString("base_url", "http://127.0.0.1:9").commit();
        SessionData.getInstance(app()).setPreference("auth_token", "tok");
        String url = new UrlFactory(app()).urlForFriendsList().plugParams(new FriendListParam().userId(4).page(2));
        // Only the part before '?' is compared exactly, because the order of query parameters is
        // not fixed.
        assertEquals("http://127.0.0.1:9/api/v1/user/4/friends", url.substring(0, url.indexOf('?')));
        assertEquals(true, url.contains("access_token=tok") && url.contains("page=2"));
    }

    @Test
    public void cookieStoresAndReadsBackThroughGson() {
        CookieFactory cookies = new CookieFactory(app(), new GsonParser());
        FeedItem item = new FeedItem();
        item.setId(12);
        item.setContent("kept");
        CookieBuilder<FeedItem> cookie = cookies.feedItem(12);
        cookie.save(item, "test");
        // Saving completes asynchronously, so the test polls. New factories read from storage, not
        // from the instance that saved.
        waitFor("saved", () -> new CookieFactory(app(), new GsonParser()).feedItem(12).retrieve() != null);
        assertEquals("kept", new CookieFactory(app(), new GsonParser()).feedItem(12).retrieve().getContent());
        // clean removes saved items, so a new factory finds nothing.
        cookies.clean();
        assertNull(new CookieFactory(app(), new GsonParser()).feedItem(12).retrieve());
    }

    @Test
    public void nextPageIsAskedOnceAtTheEndAndNotWhileLoading() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        PagingRecyclerView list = new PagingRecyclerView(activity);
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 300));
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView row = new TextView(activity);
                row.setLayoutParams(new RecyclerView.LayoutParams(480, 100));
                return new RecyclerView.ViewHolder(row) { };
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            public int getItemCount() { return 20; }
        });
        int[] asked = {0};
        list.setPagingableListener(() -> asked[0]++);
        list.setHasMoreItems(true);
        // 20 rows of 100 px in a 300 px view give 2000 px of content, which is at most 1700 px of
        // scroll.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
        list.scrollBy(0, 500);
        // At 500 px the end is not near yet, so no page is asked for.
        assertEquals(0, asked[0]);
        list.scrollBy(0, 1500);
        list.scrollBy(0, -50);
        list.scrollBy(0, 50);
        // Scrolling 1500 more reaches the end (clamped at 1700) and asks once. Moving back and
        // forth doesn't ask again, because the list is still loading.
        assertEquals(1, asked[0]);
        list.setIsLoading(false);
        list.scrollBy(0, -50);
        // Clearing the loading flag re-enables paging, and the next scroll near the end asks
        // again.
        assertEquals(2, asked[0]);
    }

    @Test
    public void hashtagMentionAndUrlEachGetTheirLink() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        LinkEnableTextView tv = new LinkEnableTextView(activity, null);
        // Only usernames in the JSON list become mention links, so @bobby is linked and @nobody is
        // not; the author's name "Alice" is linked too.
        Utils.addLinkContentSimple(activity, tv, "alice", "Alice", "see #news from @bobby and @nobody at http://127.0.0.1/x", "[\"bobby\"]", true);
        Spanned text = (Spanned) tv.getText();
        TouchableSpan[] spans = text.getSpans(0, text.length(), TouchableSpan.class);
        StringBuilder linked = new StringBuilder();
        TouchableSpan hashtag = null;
        for (TouchableSpan span : spans) {
            String s = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            linked.append(s).append('|');
            if (s.equals("#news")) {
                hashtag = span;
            }
        }
        assertEquals("Alice|@bobby|#news|http://127.0.0.1/x|", linked.toString());
        assertNotNull(hashtag);
        hashtag.onClick(tv);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(RightPanelActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(RightPanelActivity.TYPE_SREEN_SIMPLE.HASH_TAGS, opened.getSerializableExtra(RightPanelActivity.TYPE));
        // The hashtag link opens the hashtag panel and passes the tag without its "#".
        assertEquals("news", opened.getStringExtra("hashtag"));
    }
}
