/*
 * Reads the kernel's ARP cache. Each returned line has the fields "IP address, HW type, Flags, HW
 * address, Mask, Device" separated by whitespace, so field 3 is the MAC address. The header line
 * and blank lines are left out; if the file cannot be read the list is empty.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ArpTable {
  public static List<String> readEntries() {
    List<String> entries = new ArrayList<String>();
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader("/proc/net/arp"));
      // The first line is the column header.
      String line = reader.readLine();
      while ((line = reader.readLine()) != null) {
        if (line.trim().length() != 0)
          entries.add(line);
      }
    } catch (IOException e) {
      e.printStackTrace();
      entries.clear();
    } finally {
      try {
        if (reader != null)
          reader.close();
      } catch (IOException ignored) {
      }
    }
    return entries;
  }
}
