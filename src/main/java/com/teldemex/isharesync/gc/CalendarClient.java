/*
 * Executes GData Atom calls using the HttpRequestFactory it is given. Each execute method builds
 * one request to a GoogleUrl, runs it, and parses the Atom response into the feed or entry class
 * the caller wants. DICTIONARY maps the empty prefix to Atom and the gCal and gd prefixes to their
 * schemas. It is used both to serialise outgoing entries and by the parser that initializeParser
 * adds. parseAs depends on that parser being present on the request.
 */
package com.teldemex.isharesync.gc;

import com.google.api.client.googleapis.GoogleUrl;
import com.google.api.client.googleapis.xml.atom.AtomPatchRelativeToOriginalContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.xml.atom.AtomContent;
import com.google.api.client.http.xml.atom.AtomParser;
import com.google.api.client.xml.XmlNamespaceDictionary;
import com.teldemex.isharesync.gc.domain.Entry;
import com.teldemex.isharesync.gc.domain.Feed;

import java.io.IOException;

/**
 * Executes the GData v2 Atom requests of the calendar sync.
 *
 */
public class CalendarClient {

  static final XmlNamespaceDictionary DICTIONARY = new XmlNamespaceDictionary()
      .set("", "http://www.w3.org/2005/Atom")
      .set("gCal", "http://schemas.google.com/gCal/2005")
      .set("gd", "http://schemas.google.com/g/2005");

  private final HttpRequestFactory requestFactory;

  public CalendarClient(HttpRequestFactory requestFactory) {
    this.requestFactory = requestFactory;
  }

  public void initializeParser(HttpRequest request) {
    // Every request that will call parseAs needs this Atom parser added beforehand.
    request.addParser(new AtomParser(DICTIONARY));
  }

  public <F extends Feed> F executeGetFeed(GoogleUrl url, Class<F> feedClass) throws IOException {
    // The whole response feed is parsed into feedClass, so the caller picks the feed subclass that
    // matches the URL.
    return requestFactory.buildGetRequest(url).execute().parseAs(feedClass);
  }

  public void executeDelete(String editLink) throws IOException {
    // The entry's edit link is the delete target. The response body has no use, so ignore()
    // discards it.
    requestFactory.buildDeleteRequest(new GoogleUrl(editLink)).execute().ignore();
  }

  public Entry executeInsert(Entry entry, GoogleUrl url) throws IOException {
    AtomContent content = AtomContent.forEntry(DICTIONARY, entry);
    // The response is parsed into the class of the entry sent, so a subclass gets the server's
    // copy back as the same subclass.
    return requestFactory.buildPostRequest(url, content).execute().parseAs(entry.getClass());
  }

  /**
   * Sends only the fields of updated that differ from original. The library's content takes the
   * original first.
   */
  public Entry executePatchRelativeToOriginal(Entry updated, Entry original) throws IOException {
    AtomPatchRelativeToOriginalContent content =
        new AtomPatchRelativeToOriginalContent(DICTIONARY, original, updated);
    // The patch goes to the updated entry's edit link, and the reply is parsed as the updated
    // entry's class.
    return requestFactory.buildPatchRequest(new GoogleUrl(updated.getEditLink()), content)
        .execute().parseAs(updated.getClass());
  }
}
