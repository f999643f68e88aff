/*
 * Sends a Wake-on-LAN magic packet for the given MAC address to the broadcast address of the Wi-Fi
 * subnet. The device IP comes from the DHCP info, the prefix length comes from the matching
 * interface address, and SubnetRange turns the two into the broadcast address. The result is null
 * on success or the exception message on failure, and onPostExecute shows it as a toast.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.format.Formatter;
import android.widget.Toast;

import com.ellevik.whois.WhoisActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Iterator;

public final class WolPacketTask extends AsyncTask {
  final WhoisActivity activity;
  private final String macTarget;

  public WolPacketTask(WhoisActivity whoisActivity, String macTarget) {
    activity = whoisActivity;
    this.macTarget = macTarget;
  }

  private String sendMagicPacket() {
    WifiManager wifiMgr = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);

    String deviceIpAddress = Formatter.formatIpAddress(wifiMgr.getDhcpInfo().ipAddress);
    // Stays 31 when no interface holds the device IP, no interface address matches it, or the
    // lookup throws one of the caught exceptions.
    short networkPrefixLength = 31;
    try {
      NetworkInterface deviceInterface = NetworkInterface.getByInetAddress(InetAddress.getByName(deviceIpAddress));
      Iterator<InterfaceAddress> intfIter = deviceInterface == null
          ? Collections.<InterfaceAddress>emptyIterator() : deviceInterface.getInterfaceAddresses().iterator();
      while (intfIter.hasNext()) {
        InterfaceAddress intfAddr = intfIter.next();
        if (deviceIpAddress.equals(intfAddr.getAddress().getHostAddress())) {
          networkPrefixLength = intfAddr.getNetworkPrefixLength();
          break;
        }
      }

    } catch (SocketException error) {
      error.printStackTrace();
    } catch (UnknownHostException error) {
      error.printStackTrace();
    }

    String localBroadcastIp = new SubnetRange(deviceIpAddress + "/" + networkPrefixLength).getInfo().getBroadcastAddress();
    byte[] macBytes = WhoisActivity.parseMacAddress(macTarget);
    // Six 0xFF bytes followed by sixteen copies of the MAC; for a 6-byte MAC that is 6 + 96 = 102
    // bytes.
    byte[] packetBytes = new byte[macBytes.length * 16 + 6];
    for (int i = 0; i < 6; ++i) {
      packetBytes[i] = (byte) 0xFF;
    }

    // Steps by the MAC length so each copy follows the previous one, at offsets 6, 12, 18 and so
    // on for a 6-byte MAC.
    for (int i = 6; i < packetBytes.length; i += macBytes.length) {
      System.arraycopy(macBytes, 0, packetBytes, i, macBytes.length);
    }

    String errorMessage = null;
    try {
      InetAddress broadcastIP = InetAddress.getByName(localBroadcastIp);
      // Port 9 is the discard port commonly used for Wake-on-LAN.
      DatagramPacket wakePacket = new DatagramPacket(packetBytes, packetBytes.length, broadcastIP, 9);
      try (DatagramSocket wakeSocket = new DatagramSocket()) {
        wakeSocket.send(wakePacket);
      }
    } catch (Exception error) {
      error.printStackTrace();
      errorMessage = error.getLocalizedMessage();
    }
    return errorMessage;
  }

  protected final Object doInBackground(Object[] parameters) {
    return sendMagicPacket();
  }

  protected final void onPostExecute(Object errorMessage) {
    if (null == errorMessage) {
      Toast.makeText(activity, "Magic WOL packet sent successfully.", Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(activity, "Failed to send WOL packet: " + errorMessage, Toast.LENGTH_SHORT).show();
    }
  }
}
