/*
 * Runs a TCP server on a loopback address and port for tests. The constructor binds and starts a
 * daemon acceptor thread that hands each accepted socket to the handler on a fresh thread, closing
 * the socket once the handler returns. close() closes the listening socket, which makes accept
 * throw and ends the acceptor, then waits briefly for that thread.
 */
package com.ellevik.whois;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** A TCP server on a loopback address for tests: each connection goes to the handler. */
final class LoopbackServer implements AutoCloseable {
    interface Handler {
        void serve(Socket client) throws IOException;
    }

    private final ServerSocket serverSocket;
    private final Thread acceptor;

    /**
     * The handler is shared by every connection and may run on several threads at once.
     */
    LoopbackServer(String address, int port, final Handler handler) throws IOException {
        // Unbound at first so address reuse is set before bind, letting consecutive tests reopen
        // the same port.
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName(address), port));
        acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    final Socket client = serverSocket.accept();
                    // One thread per connection keeps a slow handler from holding up the next
                    // accept.
                    new Thread(() -> {
                        try (Socket c = client) {
                            // With a 5-second read timeout, a handler waiting on a silent client
                            // gets an exception instead of hanging its thread.
                            c.setSoTimeout(5000);
                            handler.serve(c);
                        } catch (IOException ignored) {
                            // the client went away
                        }
                    }).start();
                } catch (IOException closed) {
                    // accept throws once the server socket is closed, and that ends the acceptor
                    // thread.
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        try {
            acceptor.join(2000); // the port is free once accept has returned
        } catch (InterruptedException e) {
            // The interrupt flag is set again so that callers further up still see it.
            Thread.currentThread().interrupt();
        }
    }
}
