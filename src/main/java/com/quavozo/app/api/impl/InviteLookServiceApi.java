/*
 * Builds the command-3056 request, which carries a user id, and reads back a SimpleResult. The id
 * is kept in mUserId and written to the map under the key userId. parseResponse deserializes the
 * JSON reply through a Gson TypeToken, and the two factories return empty holders typed to
 * SimpleResult.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class InviteLookServiceApi extends ApiRequestSocketUiCallback<SimpleResult> {

  /**
   * This field is reached only through getUserId and setUserId, so the map key userId reads this
   * field.
   */
  private String mUserId;

  public String getUserId() {

    return mUserId;
  }

  public void setUserId(String userId) {

    mUserId = userId;
  }


  public InviteLookServiceApi(Available available) {
    super(3056, available);
  }

  @Override
  public ApiResponse<SimpleResult> newApiResponse() {
    return new ApiResponse<SimpleResult>();
  }

  @Override
  public ApiResponse.Entity<SimpleResult> parseResponse(String s) throws Exception {
    Gson gson = new Gson();
    Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
    }.getType();
    return gson.fromJson(s, type);
  }

  @Override
  public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
    return new SocketApiResponse<ApiResponse<SimpleResult>>();
  }

  @Override
  protected Map<String, Object> buildContent() {
    Map<String, Object> content = new HashMap<String, Object>();
    // The map holds exactly one entry, and its value is null when no id has been set.
    content.put("userId", getUserId());
    return content;
  }
}
