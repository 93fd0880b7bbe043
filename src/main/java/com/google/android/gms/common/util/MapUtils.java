/*
 * Appends a map as one JSON object to a builder the caller supplies, so the caller controls what
 * comes before and after it.
 */
package com.google.android.gms.common.util;

import java.util.HashMap;

public final class MapUtils
{
  public static void writeStringMapToJson(StringBuilder json, HashMap<String, String> map)
  {
    json.append("{");
    boolean first = true;
    // Keys come in HashMap order, which is unspecified. An empty map yields {}.
    for (String key : map.keySet())
    {
      // The first flag puts commas only between entries, never before the first one.
      if (!first)
      {
        json.append(",");
      }
      else
      {
        first = false;
      }
      String value = map.get(key);
      json.append("\"").append(key).append("\":");
      // A null value is written as the bare literal null.
      if (value == null) {
        json.append("null");
      }
      else {
        json.append("\"").append(value).append("\"");
      }
    }
    json.append("}");
  }
}
