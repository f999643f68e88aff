/*
 * A subnet given in CIDR notation, such as "192.168.1.10/24". SubnetUtils does the arithmetic, with
 * its default host count that leaves out the network and broadcast addresses. Bad input makes the
 * constructor throw IllegalArgumentException. toOctets and formatAddress turn an address held in
 * an int into dotted text.
 */
package unnamed;

import org.apache.commons.net.util.SubnetUtils;

public final class SubnetRange {
  private final SubnetUtils subnet;

  public SubnetRange(String cidr) {
    this.subnet = new SubnetUtils(cidr);
  }

  public HostRange getInfo() {
    return new HostRange(subnet.getInfo());
  }

  // Most significant octet first, each in 0..255.
  public static int[] toOctets(int address) {
    int[] octets = new int[4];
    for (int i = 0; i < 4; i++)
      octets[i] = (address >>> (24 - 8 * i)) & 0xFF;
    return octets;
  }

  public static String formatAddress(int[] octets) {
    return octets[0] + "." + octets[1] + "." + octets[2] + "." + octets[3];
  }
}
