/*
 * Models a self-closing inline markup tag found in rich text, such as an at element with id, name
 * and alt attributes. It keeps the tag name, an attribute map, and the offset and length where the
 * tag sat in the source string. parseText finds candidate tags with a regex and parses each one
 * with an XmlPullParser into a tag object, using TagAt when the name is "at". getXml writes a tag
 * back as a self-closing element. getDisplayContent gives the text shown in place of the tag.
 */
package me.torrenor.mobilecg.richedit;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.torrenor.mobilecg.util.StringUtil;
import me.torrenor.mobilecg.util.Utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 丰富文本标签基类
 */
public class RichEditTag {
  private String tagName;

  /**
   * Attributes are kept in a HashMap, so setting a name a second time overwrites the old value.
   * getXml writes them in the map's iteration order, not in insertion order.
   */
  private Map<String, String> attrs;

  public static final String ATTR_ALT = "alt";

  /**
   * Only parseText sets these two fields; tags built any other way keep 0 for both.
   */
  private int start;
  private int length;

  public RichEditTag(String tagName) {
    this.tagName = tagName;
    attrs = new HashMap<>();
  }

  public void setAttribute(String name, String value) {
    attrs.put(name, value);
  }

  public String getAttribute(String name) {
    return attrs.get(name);
  }

  /**
   * Values are appended as stored, with no escaping, and each attribute is followed by a space. A
   * tag "at" with id=5 gives <at id="5" />, and a tag with no attributes gives <at />.
   */
  public String getXml() {
    StringBuilder xmlSb = new StringBuilder();

    xmlSb.append("<").append(tagName).append(' ');

    Set<Map.Entry<String, String>> entrySet = attrs.entrySet();
    for (Map.Entry<String, String> entry : entrySet) {
      xmlSb.append(entry.getKey()).append("=");

      xmlSb.append('"');
      xmlSb.append(entry.getValue());
      xmlSb.append('"');
      xmlSb.append(' ');
    }
    xmlSb.append("/>");
    return xmlSb.toString();
  }

  @Override
  public String toString() {
    return getXml();
  }

  /**
   * Get display content.
   * 
   * @return formatted content
   */
  public String getDisplayContent() {
    return StringUtil.unescapeXml(getAttribute(ATTR_ALT));
  }

  /**
   * Returns null when the input has no start tag. When parsing throws, the exception is logged and
   * whatever object was built so far is returned. Only the first start tag picks the class, but
   * the attributes of every start tag are merged into that one object.
   */
  public static RichEditTag parseXmlNode(String node) {
    RichEditTag obj = null;
    try {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      factory.setNamespaceAware(true);
      XmlPullParser xpp = factory.newPullParser();

      xpp.setInput(new StringReader(node));

      int eventType = xpp.getEventType();

      while (eventType != XmlPullParser.END_DOCUMENT) {
        switch (eventType) {
          case XmlPullParser.START_TAG:
            if (obj == null) {
              obj = createTag(xpp.getName());
            }

            int attrCount = xpp.getAttributeCount();
            for (int i = 0; i < attrCount; i++) {
              String attrName = xpp.getAttributeName(i);
              String attrValue = xpp.getAttributeValue(i);
              if (obj != null) {
                obj.setAttribute(attrName, attrValue);
              }
            }
            break;
          default:
            break;
        }
        eventType = xpp.next();
      }
    } catch (Exception e) {
      Utils.debug("Exception " + e.getMessage());
    }
    return obj;
  }

  private static RichEditTag createTag(String tagName) {
    if (null == tagName) {
      return new RichEditTag("");
    } else if (tagName.equals(Tags.AT)) {
      return new TagAt();
    } else {
      return new RichEditTag(tagName);
    }
  }

  public static RichEditTag[] parseText(String text) {
    // A match needs whitespace right after the tag name and must end in "/>". So <at id="1"/>
    // matches while <at/> does not.
    Pattern p = Pattern.compile("<\\w+\\s[^<>]*/>");
    Matcher m = p.matcher(text);

    ArrayList<RichEditTag> list = new ArrayList<>();

    while (m.find()) {
      RichEditTag obj = parseXmlNode(m.group());
      if (obj != null) {
        // In "hi <at id="1" />" the match starts at offset 3 and is 13 characters long.
        obj.start = m.start();
        obj.length = m.group().length();
        list.add(obj);
      }
    }
    RichEditTag[] ps = new RichEditTag[list.size()];
    ps = list.toArray(ps);

    return ps;
  }

  public static String getAttrAlt() {
    return ATTR_ALT;
  }

  public String getTagName() {
    return tagName;
  }


  public int getStart() {
    return start;
  }

  public int getLength() {
    return length;
  }
}
