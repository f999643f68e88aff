/*
 * Public suffixes under which names are registered, in lower case: the common generic TLDs, a set
 * of country-code TLDs and some well-known second-level suffixes. NetUtils.registrableDomain walks
 * a host name from the right until the part it has built is not in this set.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class DomainSuffixes {
  public static final Set<String> suffixes = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
      // Generic TLDs.
      "com", "net", "org", "edu", "gov", "mil", "int", "arpa", "info", "biz", "name", "pro",
      "aero", "coop", "museum", "mobi", "asia", "tel", "travel", "jobs", "cat",
      // Country-code TLDs.
      "ac", "ad", "ae", "ag", "ar", "at", "au", "be", "bg", "br", "by", "ca", "cc", "ch", "cl",
      "cn", "co", "cz", "de", "dk", "ee", "es", "eu", "fi", "fr", "gr", "hk", "hr", "hu", "id",
      "ie", "il", "in", "io", "ir", "is", "it", "jp", "kr", "kz", "li", "lt", "lu", "lv", "ma",
      "me", "mx", "my", "nl", "no", "nz", "pe", "ph", "pk", "pl", "pt", "ro", "rs", "ru", "sa",
      "se", "sg", "si", "sk", "th", "tr", "tv", "tw", "ua", "uk", "us", "vn", "ws", "za",
      // Second-level suffixes.
      "co.uk", "org.uk", "ac.uk", "gov.uk", "me.uk", "net.uk",
      "com.au", "net.au", "org.au", "edu.au", "gov.au",
      "co.jp", "ne.jp", "or.jp", "ac.jp",
      "co.nz", "net.nz", "org.nz",
      "com.cn", "net.cn", "org.cn",
      "com.br", "co.in", "co.za", "com.mx", "com.tw", "com.hk", "com.sg", "com.tr", "com.ar")));
}
