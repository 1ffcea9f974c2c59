/*
 * Checks how ClasspathServer picks a free port within a range, that shutdown releases the port for
 * reuse, and that it answers GET and HEAD for class-path resources over HTTP.
 */
package edu.renmefen.jlib.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.jupiter.api.Test;

/**
 * ClasspathServer's ports and answers.
 */
class ClasspathServerTest {

	@Test
	void takesNextFreePortOfItsRange() throws Exception {
		// Port 0 lets the system choose a free port, which this socket then holds, so the server's
		// first choice is taken.
		try (ServerSocket taken = new ServerSocket(0)) {
			int port = taken.getLocalPort();
			// With the first port busy the server must settle on port + 1; a server asked for only
			// the held port throws BindException.
			ClasspathServer server = new ClasspathServer(port, port + 9, true);
			server.shutdown();
			assertEquals(port + 1, server.getPort());
			assertThrows(BindException.class, () -> new ClasspathServer(port, true));
		}
	}

	@Test
	void freesItsPortOnShutdown() throws Exception {
		ClasspathServer server = new ClasspathServer(2000, 2999, true);
		// Rebinding the same port fifty times in a row fails unless each shutdown really releases
		// it.
		for (int i = 0; i < 50; i++) {
			server.shutdown();
			server = new ClasspathServer(server.getPort(), true);
		}
		server.shutdown();
	}

	@Test
	void servesClassesByPath() throws Exception {
		ClasspathServer server = new ClasspathServer(2000, 2999, true);
		String path = "edu/renmefen/jlib/net/ClasspathServer.class";
		try (InputStream served = new URL(server.getURL(), path).openStream();
				InputStream local = getClass().getClassLoader().getResourceAsStream(path)) {
			byte[] bytes = local.readAllBytes();
			assertArrayEquals(bytes, served.readAllBytes());
			HttpURLConnection head = (HttpURLConnection) new URL(server.getURL(), path).openConnection();
			head.setRequestMethod("HEAD");
			assertEquals(200, head.getResponseCode());
			// HEAD must report the same length as the body GET returned.
			assertEquals(bytes.length, head.getContentLength());
			assertThrows(FileNotFoundException.class, () -> new URL(server.getURL(), "no/such.class").openStream());
			// This META-INF path must also be answered as not found.
			assertThrows(FileNotFoundException.class, () -> new URL(server.getURL(), "META-INF/PREFERRED.LIST").openStream());
		} finally {
			server.shutdown();
		}
	}
}
