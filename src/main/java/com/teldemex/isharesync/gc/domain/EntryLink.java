/*
 * Maps an entry link's XML: attributes href, readOnly and rel, plus a nested entry element.
 */
package com.teldemex.isharesync.gc.domain;

import com.google.api.client.util.Key;

public class EntryLink {

  @Key("entry")
  public Entry  entry;
  /** href attribute. */
  @Key("@href")
  public String href;

  /** readOnly attribute. */
  @Key("@readOnly")
  public Boolean readOnly;

  /** rel attribute. */
  @Key("@rel")
  public String  rel;
  
  
}
