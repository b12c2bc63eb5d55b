/*
 * The "data" object is mapped onto api.model.User by Gson through its string form. When "data" is
 * missing or is not an object, an empty object is parsed instead, giving a User whose fields all
 * hold their defaults.
 */
package com.fennera.tsu.api.builder;

import com.fennera.tsu.api.model.User;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Reads the about data of a user from "data" (keys as named in User); never returns null.
 */
public class UserBuilder implements ModelBuilder<User> {

  @Override
  public User build(JSONObject jsonObject) {
    JSONObject data = jsonObject.optJSONObject("data");
    return new Gson().fromJson(data == null ? "{}" : data.toString(), User.class);
  }
}
