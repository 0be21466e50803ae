package com.teldemex.isharesync.gc.domain;

import com.google.api.client.util.Data;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Structured representation of an Atom entry.
 *
 */
public class Entry implements Cloneable {

  @Key
  public String id;

  @Key
  public String title;

  @Key
  public String content;

  @Key
  public DateTime published;

  @Key
  public DateTime updated;

  @Key("link")
  public List<Link> links;

  /**
   * Deep copy, so the copy can be patched against this entry.
   */
  @Override
  public Entry clone() {
    try {
      Entry result = (Entry) super.clone();
      Data.deepCopy(this, result);
      return result;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  public String getEditLink() {
    return Link.find(links, "edit");
  }

  /**
   * The Google id of the item is its atom id.
   */
  public String getGCID() {
    return id;
  }
}
