/*
 * Generic response envelope holding a status string, a message and an untyped data payload. Gson
 * first parses data into maps and lists, and the toResponse methods serialize it back to JSON and
 * parse it again into the caller's model class.
 */
package com.android.wave_market.networks;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class CommonResponse {

  @SerializedName("status")
  private String statusCode;

  @SerializedName("message")
  private String message;

  @SerializedName("data")
  private Object data;

  public String getMessage() {
    return message;
  }

  public String getStatusCode() {
    return statusCode;
  }

  public int getIntStatusCode() {
    // Throws NumberFormatException when status is null or not a decimal integer, for example "ok".
    return Integer.parseInt(statusCode);
  }

  @Override
  public String toString() {
    return statusCode + " " + message + "\n" + data;
  }

  public <T> T toResponseModel(Class<T> modelClass) {
    // The round trip is needed because data holds Gson's generic map form; e.g.
    // {"memberships":[...]} becomes a MemberShipsDataList through
    // toResponseModel(MemberShipsDataList.class).
    return new Gson().fromJson(new Gson().toJson(data), modelClass);
  }

  public <T> List<T> toResponseListModel(Class<T> modelClass) {
    // Builds the List<modelClass> type at runtime, since a plain List.class would yield maps, not
    // model objects.
    return new Gson().fromJson(new Gson().toJson(data),
        TypeToken.getParameterized(List.class, modelClass).getType());
  }
}
