package com.teldemex.isharesync.gc.domain;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * Atom link element.
 *
 */
public class Link {

  @Key("@href")
  public String href;

  @Key("@rel")
  public String rel;

  /**
   * href of the first link with the given rel, or null.
   */
  public static String find(List<Link> links, String rel) {
    if (links != null) {
      for (Link link : links) {
        if (rel.equals(link.rel)) {
          return link.href;
        }
      }
    }
    return null;
  }
}
