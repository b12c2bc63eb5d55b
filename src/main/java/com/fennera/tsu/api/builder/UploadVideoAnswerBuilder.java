/*
 * Reads the upload URL from data.upload_url and an optional top-level message into an
 * UploadVideoAnswer.
 */
package com.fennera.tsu.api.builder;

import com.fennera.tsu.api.model.UploadVideoAnswer;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadVideoAnswerBuilder implements ModelBuilder<UploadVideoAnswer> {

  @Override
  public UploadVideoAnswer build(JSONObject jsonObject) {
    UploadVideoAnswer createdPostAnswerBuilder = new UploadVideoAnswer();
    try {
      createdPostAnswerBuilder.setUploadUrl(jsonObject.getJSONObject("data").getString("upload_url"));
      createdPostAnswerBuilder.setMessage(jsonObject.optString("message"));
    } catch (JSONException e) {
      // A missing data object or upload_url makes the whole answer null; a missing message just
      // gives an empty string.
      createdPostAnswerBuilder = null;
    }
    return createdPostAnswerBuilder;
  }
}
