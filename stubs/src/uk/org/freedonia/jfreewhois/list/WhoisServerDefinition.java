/*
 * Stand-in for the whois library's server definition: a plain bean holding a server's display
 * name, its host address and the TLDs it serves. The TLD list is never null; callers add to it.
 */
package uk.org.freedonia.jfreewhois.list;

import java.util.ArrayList;
import java.util.List;

public class WhoisServerDefinition {
  private String serverName;
  private String serverAddress;
  private final List<String> nameTld = new ArrayList<String>();

  public String getServerName() {
    return serverName;
  }

  public void setServerName(String serverName) {
    this.serverName = serverName;
  }

  public String getServerAddress() {
    return serverAddress;
  }

  public void setServerAddress(String serverAddress) {
    this.serverAddress = serverAddress;
  }

  public List<String> getNameTld() {
    return nameTld;
  }
}
