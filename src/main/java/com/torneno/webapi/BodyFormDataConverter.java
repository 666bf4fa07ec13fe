package com.torneno.webapi;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Converts a request body with "application/x-www-form-urlencoded" content-type to form data
 *
 * Form data is a list consisting of key value pairs.  Each unique key may appear multiple times in the list.
 * This function assumes that every body is url encoded, and it will URL decode every time conversion is called.
 * If the body is not valid, then the function will throw.
 */
public class BodyFormDataConverter {

  /**
   *
   * @param body Body to be parsed to form data.
   *             Each key and value should be URL encoded
   * @return A list of [key, value] pairs. The keys and values are URL decoded
   */
  public List<Pair<String, String>> convertBodyToListOfFormData(String body) throws UnsupportedEncodingException {
    // An empty or null body fails this check with IllegalArgumentException before any splitting
    // happens.
    Preconditions.checkArgument(!Strings.isNullOrEmpty(body));
    List<Pair<String, String>> formDataList = Lists.newArrayList();
    for (String entry : body.split("&")) {
      int equalSignIndex = entry.indexOf("=");
      // This rejects entries with no '=' (index -1) or an empty name (index 0). An empty entry, as
      // in "a=1&&b=2", is also rejected.
      if (equalSignIndex < 1) {
        throw new RuntimeException("");
      }
      String[] nameValuePair = entry.split("=", 2);
      String decodedName = URLDecoder.decode(nameValuePair[0], Charsets.UTF_8.displayName());
      String decodedValue;
      // Only the first '=' splits, so the value keeps any later '=' and "a=" gives the value "".
      if (nameValuePair.length == 1) {
        decodedValue = "";
      } else {
        decodedValue = URLDecoder.decode(nameValuePair[1], Charsets.UTF_8.displayName());
      }
      Pair<String, String> formDataPair = Pair.of(decodedName, decodedValue);
      formDataList.add(formDataPair);
    }
    return formDataList;
  }
}
