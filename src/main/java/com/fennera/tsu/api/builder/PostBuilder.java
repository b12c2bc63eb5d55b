/*
 * Parses a post by delegating to FeedItemWrapper.parseFeedItem with the context given at
 * construction and the OTHER_POST type.
 */
package com.fennera.tsu.api.builder;

import android.content.Context;

import com.fennera.tsu.dao.FeedItem;
import com.fennera.tsu.dao.FeedItemWrapper;

import org.json.JSONObject;

public class PostBuilder implements ModelBuilder<FeedItem> {

  private Context context;

  public PostBuilder(Context context) {
    this.context = context;
  }

  @Override
  public FeedItem build(JSONObject jsonObject) {
    // The field mapping happens in parseFeedItem; this builder supplies only the context and the
    // type.
    return FeedItemWrapper
        .parseFeedItem(context, jsonObject, FeedItemWrapper.type_post.OTHER_POST);
  }
}
