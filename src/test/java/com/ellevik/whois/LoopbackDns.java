package com.ellevik.whois;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.xbill.DNS.Flags;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Message;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;

/**
 * A DNS server for tests on 127.0.0.1:10053, where -Ddns.server points dnsjava: it answers each
 * query from the records it was given (master-file lines), NXDOMAIN for a name it has none for.
 */
final class LoopbackDns implements AutoCloseable {
    private final DatagramSocket socket;
    private final List<Record> records = new ArrayList<>();

    LoopbackDns(String... masterLines) throws IOException {
        for (String line : masterLines) {
            // Splitting into at most three fields keeps the record data whole even when it holds
            // spaces; "1.0.0.127.in-addr.arpa. PTR mail.test.example." gives name, type "PTR" and
            // data "mail.test.example.".
            String[] f = line.split("\\s+", 3);
            // Every record gets class IN and a 60-second TTL, and names in the data are taken
            // relative to the root.
            records.add(Record.fromString(org.xbill.DNS.Name.fromString(f[0]), org.xbill.DNS.Type.value(f[1]),
                    org.xbill.DNS.DClass.IN, 60, f[2], org.xbill.DNS.Name.root));
        }
        // Cleared so answers cached by an earlier test cannot stand in for this server's records.
        Lookup.getDefaultCache(org.xbill.DNS.DClass.IN).clearCache();
        // Created unbound so that address reuse can be switched on before binding; a test that
        // starts right after another can then take the same port.
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 10053));
        // A daemon thread, so a server nobody closed does not keep the JVM running.
        Thread thread = new Thread(this::serve);
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        byte[] buffer = new byte[4096];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                // The buffer is reused for each packet, so only the bytes received this time are
                // copied out and parsed.
                Message query = new Message(java.util.Arrays.copyOf(packet.getData(), packet.getLength()));
                Record question = query.getQuestion();
                Message answer = new Message(query.getHeader().getID());
                answer.getHeader().setFlag(Flags.QR);
                answer.getHeader().setFlag(Flags.RD);
                answer.getHeader().setFlag(Flags.RA);
                // The question is echoed back, as resolvers expect a reply to carry it.
                answer.addRecord(question, Section.QUESTION);
                // NXDOMAIN is set only when no record has the name at all; a known name asked for
                // another type gets an empty answer with no error code.
                boolean nameKnown = false;
                for (Record r : records) {
                    if (r.getName().equals(question.getName())) {
                        nameKnown = true;
                        if (r.getType() == question.getType()) {
                            answer.addRecord(r, Section.ANSWER);
                        }
                    }
                }
                if (!nameKnown) {
                    answer.getHeader().setRcode(Rcode.NXDOMAIN);
                }
                byte[] wire = answer.toWire();
                socket.send(new DatagramPacket(wire, wire.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // close() makes the blocked receive throw, which ends the loop; any other I/O
                // error skips that packet and the loop goes on.
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
