/*
 * Builds Reel objects from the "data" array, each with its post parsed by the injected builder.
 */
package com.fennera.tsu.api.builder;

import com.fennera.tsu.api.model.Reel;
import com.fennera.tsu.dao.FeedItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReelsBuilder implements ModelBuilder<List<Reel>> {

  private final ModelBuilder<FeedItem> postBuilder;

  public ReelsBuilder(ModelBuilder<FeedItem> postBuilder) {
    this.postBuilder = postBuilder;
  }

  @Override
  public List<Reel> build(JSONObject jsonObject) {
    List<Reel> reels = new ArrayList<>();
    try {
      // Without a "data" array the method returns an empty list.
      JSONArray datas = jsonObject.getJSONArray("data");
      for (int i = 0; i < datas.length(); i++) {
        // Every field read here is required; a reel missing any of them, or lacking a "post"
        // object, is skipped and the loop continues with the next.
        try {
          JSONObject data = datas.getJSONObject(i);
          Reel reel = new Reel();
          reel.setId(data.getString("id"));
          reel.setNbParts(data.getInt("nb_parts"));
          reel.setCreatedAt(data.getLong("created_at"));
          reel.setUpdatedAt(data.getLong("updated_at"));
          reel.setThumbnail(data.getString("thumbnail_url"));
          reel.setStatus(data.getString("status"));
          reel.setPost(postBuilder.build(data.getJSONObject("post")));
          reels.add(reel);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return reels;
  }
}
