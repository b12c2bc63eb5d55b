/*
 * Builds one page of posts: reads the next page number from meta and converts each element of
 * "posts" with the injected feed-item builder.
 */
package com.fennera.tsu.api.builder;

import com.fennera.tsu.api.model.PostAnswer;
import com.fennera.tsu.dao.FeedItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostAnswerBuilder implements ModelBuilder<PostAnswer> {

	private final ModelBuilder<FeedItem> feedItemModelBuilder;

	public PostAnswerBuilder(ModelBuilder<FeedItem> feedItemModelBuilder) {
		this.feedItemModelBuilder = feedItemModelBuilder;
	}

	@Override
	public PostAnswer build(JSONObject jsonObject) {
		// The next page becomes -1 when meta.next_page is absent; a present but non-numeric value
		// gives 0.
		PostAnswer postAnswer = new PostAnswer();
		// set page number
		if (jsonObject.has("meta")
				&& jsonObject.optJSONObject("meta").has("next_page"))
						postAnswer.setNextPage(jsonObject.optJSONObject("meta").optLong("next_page", 0));
		else
			postAnswer.setNextPage(-1l);
		// set Feed items
		List<FeedItem> posts = new ArrayList<>();
		try {
				// getJSONArray throws JSONException when "posts" is absent, leaving the list empty.
				JSONArray postsArray = jsonObject.getJSONArray("posts");
				for (int i = 0; i < postsArray.length(); i++) {
						// Each result is added as is, so a null from the feed-item builder becomes
						// a null entry in the list.
						posts.add(feedItemModelBuilder.build(postsArray
								.getJSONObject(i)));
				}
	         }
		  catch (JSONException e) {
			e.printStackTrace();
		   }
		 postAnswer.setFeedItems(posts);
		return postAnswer;
	}
}
