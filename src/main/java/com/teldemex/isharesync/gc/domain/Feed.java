package com.teldemex.isharesync.gc.domain;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * Structured representation of an Atom feed; subclasses hold the entries.
 *
 */
public class Feed {

  @Key("link")
  public List<Link> links;

  public String getNextLink() {
    return Link.find(links, "next");
  }
}
