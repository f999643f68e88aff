/*
 * Probes a mail server on port 25 with a short SMTP exchange (greeting, EHLO, MAIL FROM, RCPT TO),
 * writing every command, reply and timing into an HTML log. It then appends a list of pass or fail
 * findings drawn from that exchange and from a reverse DNS lookup. onPreExecute hides the share
 * item and doInBackground runs testSmtpServer off the UI thread. Each publishProgress makes
 * onProgressUpdate hand the whole log so far to the activity. onPostExecute shows the final log
 * and makes the share item visible again. The log StringBuilder is the only channel between the
 * background work and the UI callbacks, since the task's result is always null.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ellevik.whois.WhoisActivity;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Record;

public final class SmtpTestTask extends AsyncTask {


     private final String host;
     /**
      * The HTML report, written by testSmtpServer and read by the UI callbacks. onProgressUpdate
      * sends all of it each time, not only the newest line.
      */
     private StringBuilder log;


     public SmtpTestTask(final WhoisActivity activity, final String host) {
          this.log = new StringBuilder();
          this.activity = activity;
          this.host = host;
     }


     @Override
     protected final void onPreExecute() {
          // Hidden for the length of the run and shown again in onPostExecute. The item is looked
          // up again on each use, and a null item is skipped.
          if (WhoisActivity.getShareMenuItem(activity) != null) {
               WhoisActivity.getShareMenuItem(activity).setVisible(false);
          }
     }


     @Override
     protected final Object doInBackground(final Object... params) {
          // The returned value is always null, so callers must read the outcome from log.
          return testSmtpServer();
     }

         
     @Override
     protected final void onProgressUpdate(final Object... values) {
          // Runs on the UI thread once per publishProgress. The varargs are ignored and the
          // current log is passed in full.
          WhoisActivity.appendResult(activity, "Testing Email server " + host, log.toString());
     }


     final WhoisActivity activity;
     

     @Override
     protected final void onPostExecute(final Object result) {

          // Reached even after network errors, because testSmtpServer catches every exception and
          // still returns normally.
          WhoisActivity.showResult(activity, "Email server test results for " + host, log.toString());

          if (WhoisActivity.getShareMenuItem(activity) != null) {
               WhoisActivity.getShareMenuItem(activity).setVisible(true);
          }
          
     }


     private Void testSmtpServer() {

          // In milliseconds, this is used both as the connect timeout and as the read timeout on
          // the socket.
          final int connectionTimeout = 15000;
          final String username = "test@probe.example";

          // Connect to "host" on port 25

          boolean isError = false;
          // These locals are declared outside the try so that finally can close the streams and
          // the analysis after it can read the flags. connectTime and totalTime are in
          // milliseconds.
          Socket socket  = null;
          String bannerHost = null;
          Writer w = null;
          boolean startTLS = false;
          boolean unsecuredAuthentication = false;
          boolean relay = false;
          InputStreamReader reader = null;
          long connectTime = 0;
          long totalTime = 0;
          
          try {
               this.log.append("Connecting to " + host + "<br />");
               publishProgress();
               
               // Building the InetSocketAddress resolves host. If the name cannot be resolved,
               // connect throws and the catch block logs the message.
               final InetSocketAddress socketAddress = new InetSocketAddress(host, 25);
               socket = new Socket();
               // The read timeout must be set before the first read, so that a server that never
               // sends a greeting throws a SocketTimeoutException after 15 s instead of blocking
               // forever.
               socket.setSoTimeout(connectionTimeout);
               socket.setKeepAlive(true);
               final long start = System.currentTimeMillis();
               socket.connect(socketAddress, connectionTimeout);
               reader = new InputStreamReader(socket.getInputStream());
               final String output = WhoisActivity.readMultiline(reader);
               // connectTime covers both the TCP connect and the greeting read. For example, a 120
               // ms connect plus a 30 ms banner gives 150 ms.
               connectTime = System.currentTimeMillis() - start;
               totalTime += connectTime;
               // Server text is HTML-encoded because it is placed inside the HTML log.
               this.log.append(TextUtils.htmlEncode(output) + " [" + connectTime + " ms]<br />");
               publishProgress();
               if (output.startsWith("220")) { // Check server is SMTP
                    // Try to get the SMTP Banner - e.g. "220 mail.example.com"
                    if(output.indexOf(' ') != -1) {
                         // Takes the second space-separated token. For example, "220
                         // mail.example.com ESMTP" gives "mail.example.com", which is later
                         // compared against the reverse DNS name.
                         bannerHost = output.split(" ")[1];
                    }
                    
                    final long ehloStart = System.currentTimeMillis();
                    final String ehlo = "EHLO android.probe.example";
                    this.log.append("<br />" + ehlo + "<br />");
                    // w always holds the most recent writer over the socket's output stream, so
                    // finally closes that one.
                    w = new OutputStreamWriter(socket.getOutputStream());
                    WhoisActivity.writeAndFlush(w, ehlo + "\r\n");
                    String result = WhoisActivity.readMultiline(reader);
                    // A multi-line EHLO reply comes back joined by CRLF, and each CRLF becomes an
                    // HTML line break.
                    this.log.append(TextUtils.htmlEncode(result).replaceAll("\\r\\n", "<br />") + " [" + (System.currentTimeMillis() - ehloStart) + " ms]<br />");
                    publishProgress();
                    totalTime += (System.currentTimeMillis() - ehloStart);
                    // Both flags are plain substring searches over the whole EHLO reply. For
                    // example, a line "250-AUTH PLAIN LOGIN" sets unsecuredAuthentication to true.
                    startTLS = result.contains("STARTTLS");
                    unsecuredAuthentication = (result.contains("AUTH") && (result.contains("LOGIN") || result.contains("PLAIN")));
                    
                    if (result.startsWith("250")) { // Check is ESMTP

                         final long mailfromStart = System.currentTimeMillis();
                         final String mailfrom = "MAIL FROM: " + username;
                         this.log.append("<br />" + mailfrom + "<br />");
                         w = new OutputStreamWriter(socket.getOutputStream());
                         WhoisActivity.writeAndFlush(w, mailfrom + "\r\n");
                         // MAIL FROM is answered with a single line, so only one line is read
                         // here.
                         result = WhoisActivity.readLine(reader);
                         this.log.append(TextUtils.htmlEncode(result) + " [" + (System.currentTimeMillis() - mailfromStart) + " ms]<br />");
                         publishProgress();
                         totalTime += (System.currentTimeMillis() - mailfromStart);
                         // The trailing space requires a final reply line. A reply starting "250-"
                         // takes the error branch.
                         if (result.startsWith("250 ")) {
                              
                              final long rcptTime = System.currentTimeMillis();
                              final String randomUsername = "test@example.com";
                              final String rcptTo = "RCPT TO: <" + randomUsername + ">";
                              this.log.append("<br />" + TextUtils.htmlEncode(rcptTo) + "<br />");
                              w = new OutputStreamWriter(socket.getOutputStream());
                              WhoisActivity.writeAndFlush(w, rcptTo + "\r\n");
                              result = WhoisActivity.readLine(reader);
                              this.log.append(TextUtils.htmlEncode(result) + " [" + (System.currentTimeMillis() - rcptTime) + " ms]<br />");
                              publishProgress();
                              totalTime += (System.currentTimeMillis() - rcptTime);
                              // relay becomes true when the server refuses the foreign recipient
                              // with a 4xx or 5xx code. For example, "554 relaying denied" gives
                              // true and "250 OK" gives false. The report further down reads true
                              // as "Not an open relay".
                              relay = (result.startsWith("5") || result.startsWith("4")); // open relay check
                              
                         } else {
                              this.log.append("<br />MAIL FROM not accepted by ESMTP server. [" + (System.currentTimeMillis() - mailfromStart) + " ms]<br />");
                              publishProgress();
                              isError = true;
                         }
                         
                    } else {
                         this.log.append("<br />Does not appear to be an ESMTP server. [" + (System.currentTimeMillis() - ehloStart) + " ms]<br />");
                         publishProgress();
                         isError = true;
                    }
                    
               } else {
                    this.log.append("<br />Does not appear to be an ESMTP server. [" + (System.currentTimeMillis() - start) + " ms]<br />");
                    publishProgress();
                    isError = true;
               }
               // Sends QUIT through the writer from the last command before finally closes
               // everything.
               if (w != null) WhoisActivity.writeAndFlush(w, "quit\r\n");
               
          } catch (Exception exception) {
               exception.printStackTrace();
               // String.valueOf turns a null message into the text "null", so htmlEncode always
               // receives a string.
               this.log.append("<br />" + TextUtils.htmlEncode(String.valueOf(exception.getMessage())));
               isError = true;
          } finally {
               // Errors while closing are only printed. They do not set isError and do not add
               // anything to the report.
               try {
                    if (reader != null) {
                         reader.close();
                    }
                    if (w != null) {
                         w.close();
                    }
                    if (socket != null) {
                         socket.close();
                    }
               } catch (Exception exception) {
                    exception.printStackTrace();
               }
          }
          
          // The findings are produced only when the whole dialogue completed without an error or
          // an exception.
          if (!isError) {
               try {
                    this.log.append("<br />");
                    // The host is resolved a second time here. reverse holds the dotted address
                    // text from getHostAddress, which appears in the messages below.
                    final InetAddress address = InetAddress.getByName(host);
                    final String reverse = address.getHostAddress();
                    
                    // Check reverse DNS
                    
                    final Record[] dnsRecords = WhoisActivity.queryDnsRecords(address.getHostAddress());
                    boolean reverseDNSMatches = false;
                    if (dnsRecords.length != 0) {
                         try {
                              // The first record is cast to PTRRecord. A failed cast or a null
                              // target jumps to the inner catch, which reports both checks as
                              // failed.
                              String reverseHost = ((PTRRecord) dnsRecords[0]).getTarget().toString().trim();
                              if (reverseHost.endsWith(".")) {
                                   // Removes the trailing root dot of a fully qualified name
                                   // before the case-insensitive comparison. For example,
                                   // "mail.example.com." becomes "mail.example.com".
                                   reverseHost = reverseHost.substring(0, reverseHost.length() - 1);
                              }
                              reverseDNSMatches = reverseHost.equalsIgnoreCase(host);
                              if (reverseDNSMatches) {
                                   log.append("\u2713 SMTP Reverse DNS Match - " + reverse + " resolves to " + host + "<br />");
                              } else {
                                   log.append("\u2717 SMTP Reverse DNS Mismatch - " + reverse + " resolves to " + TextUtils.htmlEncode(reverseHost) + "<br />");
                              }
                              
                              if (bannerHost != null) {
                                   final String cleanReverseDns = NetUtils.registrableDomain(reverseHost);
                                   // The banner passes when it ends with the value from
                                   // NetUtils.registrableDomain, or with the full reverse name
                                   // when that value is null. For example, banner
                                   // "mail.example.com" ends with itself and passes.
                                   if (bannerHost.endsWith(cleanReverseDns != null ? cleanReverseDns : reverseHost)) {
                                        log.append("\u2713 SMTP Reverse Banner Check - " + "Reverse DNS matches SMTP Banner <br />");
                                   } else {
                                        log.append("! SMTP Reverse Banner Check - " + "Reverse DNS does not match SMTP Banner <br />");
                                   }
                                   
                              } else {
                                   // With no banner host captured, the banner check is reported as
                                   // a failure.
                                   log.append("! SMTP Reverse Banner Check - "
                                              + "Reverse DNS does not match SMTP Banner <br />");
                              }
                              
                         } catch (Exception exception) {
                              log.append("\u2717 SMTP Reverse Banner Check - "
                                         + reverse
                                         + " does not resolve to "
                                         + host + "<br />");
                              log.append("\u2717 SMTP Reverse DNS Mismatch - Reverse DNS does not match SMTP Banner <br />");
                         }
                         
                    } else {
                         log.append("\u2717 SMTP Reverse Banner Check - "
                                    + reverse + " does not resolve to "
                                    + host + "<br />");
                         log.append("\u2717 SMTP Reverse DNS Mismatch - Reverse DNS does not match SMTP Banner <br />");
                    }
                    
                    if (startTLS) {
                         log.append("\u2713 SMTP TLS - Supports STARTTLS <br />");
                    } else {
                         log.append("\u2717 SMTP TLS - Does not support STARTTLS <br />");
                    }
                    
                    if (unsecuredAuthentication) {
                         log.append("\u2717 SMTP AUTH - Supports insecure AUTH protocols (LOGIN or PLAIN) <br />");
                    }
                    
                    // Connect Time
                    
                    if (connectTime > 0) {
                         
                         // The threshold is 2000 ms, and dividing by 1000.0 gives decimal seconds.
                         // For example, 1500 gives "1.5 seconds - Good" and 2000 gives "Slow".
                         if (connectTime < 2000) {
                              log.append("\u2713 SMTP Connection Time - " + (connectTime / 1000.0)
                                         + " seconds - Good on Connection time <br />");
                         } else {
                              log.append("\u2717 SMTP Connection Time - " + (connectTime / 1000.0)
                                         + " seconds - Slow Connection time <br />");
                         }
                    }
                    
                    // Per the rule at the RCPT TO step, true means the foreign recipient was
                    // refused.
                    if (relay) {
                         log.append("\u2713 SMTP Open Relay - Not an open relay <br />");
                    } else {
                         log.append("\u2717 SMTP Open Relay - Open relay! <br />");
                    }
                    
                    // Total Time
                    
                    if (totalTime > 0) {
                         
                         // totalTime sums the connect, EHLO, MAIL FROM and RCPT TO phases against
                         // a 10000 ms limit. For example, 150 + 200 + 100 + 120 gives 570 ms,
                         // shown as 0.57 seconds.
                         if (totalTime < 10000) {
                              log.append("\u2713 SMTP Transaction Time - " + (totalTime / 1000.0)
                                         + " seconds - Good on Transaction time <br />");
                         } else {
                              log.append("\u2717 SMTP Transaction Time - " + (totalTime / 1000.0)
                                         + " seconds - Slow Transaction time <br />");
                         }
                    }
                    
               } catch (Exception e) {
                    // A failure here, for example during resolution or the DNS query, is only
                    // printed. Findings already appended remain in the report.
                    e.printStackTrace();
               } 
          } 

          return null;
     }

}
