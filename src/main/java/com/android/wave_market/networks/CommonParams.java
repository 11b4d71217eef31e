package com.android.wave_market.networks;

import java.util.HashMap;

public final class CommonParams {

  private HashMap<String, String> map = new HashMap<>();

  private CommonParams(Builder builder) {
    // This instance shares the builder's map, so adds made after build() also show up here.
    this.map = builder.map;
  }

  public HashMap<String, String> getMap() {
    return map;
  }

  public static class Builder {

    private HashMap<String, String> map = new HashMap<>();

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
      // The test runs on String.valueOf(value), so values like 0 or false are kept; only null and
      // "" are dropped.
      if (value != null && !String.valueOf(value).isEmpty()) {
        map.put(key, String.valueOf(value));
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
      // With isForced set, a null value is stored as the text "null" from String.valueOf.
      if (!isForced && (value == null || String.valueOf(value).isEmpty())) {
        return this;
      }
      map.put(key, String.valueOf(value));
      return this;
    }

    public CommonParams build() {
      return new CommonParams(this);
    }
  }
}
