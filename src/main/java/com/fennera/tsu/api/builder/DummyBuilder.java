/*
 * Passes the received JSON object through unchanged, so the caller gets the raw response.
 */
package com.fennera.tsu.api.builder;

import org.json.JSONObject;

public class DummyBuilder implements ModelBuilder<JSONObject> {
  @Override
  public JSONObject build(JSONObject jsonObject) {
    return jsonObject;
  }
}
