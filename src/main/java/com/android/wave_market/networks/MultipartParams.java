package com.android.wave_market.networks;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Holds multipart request bodies keyed by form field name.
 */
public final class MultipartParams {

  private HashMap<String, RequestBody> map = new HashMap<>();

  /**
   * Shares the builder's map, so later adds on the builder change this instance too.
   */
  public MultipartParams(Builder builder) {
    this.map = builder.map;
  }

  public HashMap<String, RequestBody> getMap() {
    return map;
  }

  public static class Builder {

    private HashMap<String, RequestBody> map = new HashMap<>();

    public Builder() {
    }

    /**
     * It will add param into map if value is not null/empty
     *
     * @param key K
     * @param value V
     * @return it self
     */
    public Builder add(String key, Object value) {
      // Plain values are sent as text/plain parts.
      if (value != null && !String.valueOf(value).isEmpty()) {
        map.put(key,
            RetrofitUtils.getRequestBodyFromString(
                String.valueOf(value)));
      }
      return this;
    }

    /**
     * It will add param into map
     *
     * @param key K
     * @param value V
     * @param isForced true/false if isForce is true then it will ignore null and empty value
     * @return it self
     */
    public Builder add(String key, Object value, boolean isForced) {
      if (!isForced && (value == null || String.valueOf(value).isEmpty())) {
        return this;
      }
      map.put(key,
          RetrofitUtils.getRequestBodyFromString(
              String.valueOf(value)));
      return this;
    }

    /**
     * @param key String
     * @param file file to upload
     * @return self instance
     */
    public Builder addFile(String key, File file) {
      if (file == null) {
        return this;
      }
          RequestBody requestBody =
              RequestBody.create(MediaType.parse(RetrofitUtils.getMimeType(file)), file);
      // The key closes the name's quote and appends a filename. For example, key "image" with file
      // a.png gives name="image"; filename="a.png".
      map.put(key + "\"; filename=\"" + file.getName(), requestBody);
      return this;
    }

    /**
     * @param key String
     * @param files array of files
     * @return self instance
     */
    public Builder addArrayOfFiles(String key, ArrayList<File> files) {
      if (files == null || files.size() == 0) {
        return this;
      }
      RequestBody requestBody;
      // Each key carries its file's name, so several files can share one field. Two files with the
      // same name replace each other, and null entries are skipped.
      for (int i = 0; i < files.size(); i++) {
        if (files.get(i) != null) {
          requestBody =
                  RequestBody.create(MediaType.parse(RetrofitUtils.getMimeType(files.get(i))),
                          files.get(i));
          map.put(key + "\"; filename=\"" + files.get(i).getName(), requestBody);
        }
      }
      return this;
    }

    public MultipartParams build() {
      return new MultipartParams(this);
    }
  }
}
