/*
 * Unwraps a created-post response and hands the inner post object to the injected feed-item
 * builder, which produces the FeedItem.
 */
package com.fennera.tsu.api.builder;

import com.fennera.tsu.dao.FeedItem;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatedPostAnswerBuilder implements ModelBuilder<FeedItem> {

  private final ModelBuilder<FeedItem> feedItemModelBuilder;

  public CreatedPostAnswerBuilder(ModelBuilder<FeedItem> feedItemModelBuilder) {
    this.feedItemModelBuilder = feedItemModelBuilder;
  }

  @Override
  public FeedItem build(JSONObject jsonObject) {
    FeedItem feedItem = null;
    try {
      JSONObject postJsonObject = null;
      // "data" wins when both keys exist; if the chosen key is absent or not an object,
      // getJSONObject throws and the method returns null.
      if (jsonObject.has("data")) {
        postJsonObject = jsonObject.getJSONObject("data");
      } else {
        postJsonObject = jsonObject.getJSONObject("post");
      }
      feedItem = feedItemModelBuilder.build(postJsonObject);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return feedItem;
  }
}
