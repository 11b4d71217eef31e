package com.android.wave_market.networks;

import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * to generate the MultipartBody.Part from file
 */

public final class RetrofitUtils {
  private static final String TAG = RetrofitUtils.class.getSimpleName();

  private RetrofitUtils() {
  }

  static RequestBody getRequestBodyFromString(String value) {
    return RequestBody.create(MediaType.parse("text/plain"), value);
  }

  /**
   * Builds a form-data part named key, using the file's own name as the filename and a MIME type
   * taken from its extension.
   */
  public static MultipartBody.Part getPartBodyFromFile(String key, File fileObject) {
    RequestBody requestBody =
        RequestBody.create(MediaType.parse(getMimeType(fileObject)), fileObject);
    return MultipartBody.Part.createFormData(key, fileObject.getName(), requestBody);
  }

  /**
   * Returns application/octet-stream when the extension has no known type. image/png is used only
   * when the lookup throws.
   */
  static String getMimeType(File file) {
    String type;
    try {
      String extension =
          MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
      type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    } catch (Exception e) {
      Log.e(TAG, e.toString());
      type = "image/png";
    }
    return type != null ? type : "application/octet-stream";
  }
}
