package com.fennera.tsu.api.builder;

import org.json.JSONObject;

/**
 * Converts one parsed JSON response into a model; each builder decides its own result on bad
 * input.
 */
public interface ModelBuilder<T> {
  /**
   * Build a model from a JsonObject.
   *
   * @param jsonObject A JsonObject to be converted
   * @return The generated model.
   */
  T build(JSONObject jsonObject);
}
