/*
 * The addresses of one subnet, read from SubnetUtils.SubnetInfo. getAddressCount is the number of
 * usable hosts; low and high are the first and last usable host as ints.
 */
package unnamed;

import org.apache.commons.net.util.SubnetUtils;

public final class HostRange {
  private final SubnetUtils.SubnetInfo info;

  HostRange(SubnetUtils.SubnetInfo info) {
    this.info = info;
  }

  public int getAddressCount() {
    long count = info.getAddressCountLong();
    if (count > Integer.MAX_VALUE)
      throw new IllegalStateException("Too many addresses: " + count);
    return (int) count;
  }

  public int low() {
    return info.asInteger(info.getLowAddress());
  }

  public int high() {
    return info.asInteger(info.getHighAddress());
  }

  public String getBroadcastAddress() {
    return info.getBroadcastAddress();
  }

  public String getNetworkAddress() {
    return info.getNetworkAddress();
  }

  public String getNetmask() {
    return info.getNetmask();
  }

  public String getLowAddress() {
    return info.getLowAddress();
  }

  public String getHighAddress() {
    return info.getHighAddress();
  }
}
