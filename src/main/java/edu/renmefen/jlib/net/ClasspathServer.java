package edu.renmefen.jlib.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * A small HTTP server of this program's class path: a GET of /com/x/Y.class answers the class file
 * (any resource by its path), so that RMI clients can download classes from the codebase URL. A HEAD
 * (as class loaders send to find a resource) answers the same head without the file. The class path
 * has no preferred list of its own (META-INF/PREFERRED.LIST belongs to one jar), so that one is not
 * served: clients load the classes they have from their own class path.
 */
public class ClasspathServer implements Runnable {

	private final ServerSocket serverSocket;
	private final boolean daemon;
	private final Thread acceptor;

	/**
	 * Serves on the first free port of the range.
	 * @param minPort The lowest port to try.
	 * @param maxPort The highest port to try.
	 * @param daemon Whether the server's threads are daemon threads.
	 * @throws IOException No port of the range is free.
	 */
	public ClasspathServer(int minPort, int maxPort, boolean daemon) throws IOException {
		this.serverSocket = bind(minPort, maxPort);
		this.daemon = daemon;
		this.acceptor = start(this, "classpath server on port " + getPort());
	}

	/**
	 * Serves on the given port.
	 * @param port The port.
	 * @param daemon Whether the server's threads are daemon threads.
	 * @throws IOException The port is taken.
	 */
	public ClasspathServer(int port, boolean daemon) throws IOException {
		this(port, port, daemon);
	}

	private static ServerSocket bind(int minPort, int maxPort) throws IOException {
		for (int port = minPort; port <= maxPort; port++) {
			try {
				return new ServerSocket(port);
			} catch (BindException taken) {
				// try the next port
			}
		}
		throw new BindException("No free port from " + minPort + " to " + maxPort + ".");
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/**
	 * @return The codebase URL of this server; its host is java.rmi.server.hostname when set, else
	 * this host's address.
	 */
	public URL getURL() throws IOException {
		String host = System.getProperty("java.rmi.server.hostname", InetAddress.getLocalHost().getHostAddress());
		return new URL("http", host, getPort(), "/");
	}

	/**
	 * Stops accepting requests and returns once the port is free: a socket closed while its
	 * accepting thread is blocked is released only when that thread has woken.
	 */
	public void shutdown() {
		try {
			serverSocket.close();
			acceptor.join();
		} catch (IOException io) {
			io.printStackTrace();
		} catch (InterruptedException interrupted) {
			Thread.currentThread().interrupt();
		}
	}

	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				start(() -> serve(socket), "classpath request");
			} catch (IOException io) {
				if (!serverSocket.isClosed()) io.printStackTrace();
			}
		}
	}

	private Thread start(Runnable task, String name) {
		Thread thread = new Thread(task, name);
		thread.setDaemon(daemon);
		thread.start();
		return thread;
	}

	private void serve(Socket socket) {
		try (Socket s = socket; OutputStream out = s.getOutputStream()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			String request = in.readLine();
			String[] parts = request == null ? new String[0] : request.split(" ");
			byte[] body = null;
			boolean head = parts.length >= 2 && parts[0].equals("HEAD");
			if (parts.length >= 2 && (head || parts[0].equals("GET"))) {
				String path = URLDecoder.decode(parts[1].replaceFirst("^/+", ""), "UTF-8");
				try (InputStream resource = ClasspathServer.class.getClassLoader().getResourceAsStream(path)) {
					if (resource != null && !path.equals("META-INF/PREFERRED.LIST")) body = resource.readAllBytes();
				}
			}
			String status = body == null
				? "HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n"
				: "HTTP/1.0 200 OK\r\nContent-Type: application/java\r\nContent-Length: " + body.length + "\r\n";
			out.write((status + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			if (body != null && !head) out.write(body);
		} catch (IOException io) {
			io.printStackTrace();
		}
	}
}
