/*
 * Turns a failed Retrofit response into an ApiError. It tries the error body first, then the HTTP
 * status line, and it never throws to the caller.
 */
package com.android.wave_market.networks;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * to handle the error in api
 */
final class ErrorUtils {

  /**
   * Used wherever no usable status code exists, including ApiError.getStatusCode for a 0 value.
   */
  static final int DEFAULT_STATUS_CODE = 900;

  private ErrorUtils() {

  }

  static ApiError parseError(Response<?> response, Retrofit retrofit) {
    // Reuses the converter registered on this Retrofit instance, so the error body is parsed the
    // same way as successful bodies.
    Converter<ResponseBody, ApiError> converter =
        retrofit.responseBodyConverter(ApiError.class, new Annotation[0]);
    ApiError error;
    try {
      if (response.errorBody() != null) {
        error = converter.convert(response.errorBody());
      } else {
        // With no error body, the HTTP status code and reason phrase stand in for the server's
        // message.
        error = new ApiError(response.code(), response.message());
      }
    } catch (Exception e) {
      // Any conversion failure, such as malformed JSON, falls back to the HTTP code, or to 900 if
      // that is 0.
      int code = response.code() != 0 ? response.code() : DEFAULT_STATUS_CODE;
      String msg;
      if (response.message() != null && !response.message().isEmpty()) {
        msg = response.message();
      } else {
        msg = "";
      }
      error = new ApiError(code, msg);
    }
    return error;
  }
}
