/*
 * Tests DefaultReallySimpleSyndicationService end to end. One test serves a hand-built RSS
 * document from an in-process HTTP server on the loopback address, then checks the User-Agent
 * header and the parsed items. The other test expects RSSException from three bad sources.
 */
package au.com.ixmelix.android.xml.sax.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import au.com.ixmelix.android.xml.sax.entity.Item;

@RunWith(RobolectricTestRunner.class)
public class DefaultReallySimpleSyndicationServiceTest {

    /**
     * A fresh directory for each test, removed afterwards; it holds the entity target file and the
     * truncated feed.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A feed served on 127.0.0.1 is fetched with the Android agent and its items read in order; external entities stay unresolved. */
    @Test
    public void readsTheItemsOfALocalFeed() throws Exception {
        File secret = folder.newFile("secret.txt");
        Files.write(secret.toPath(), "SECRET".getBytes(StandardCharsets.UTF_8));
        // Entity x points at the secret file's URI and the second title references it; &amp;
        // should decode to a plain ampersand, and the third description keeps its newlines.
        final byte[] feed = ("<?xml version=\"1.0\"?><!DOCTYPE rss [<!ENTITY x SYSTEM \"" + secret.toURI() + "\">]>"
                + "<rss version=\"2.0\"><channel><title>Channel</title>"
                + "<item><title>First</title><description>Age group &amp; pro results</description><link>http://a/1</link>"
                + "<pubDate>Tue, 15 Jan 2030 10:00:00 GMT</pubDate></item>"
                + "<item><title>Second &x;</title><link>http://a/2</link></item>"
                + "<item><title>Third</title><description>\nLine one\nLine two</description></item></channel></rss>")
                .getBytes(StandardCharsets.UTF_8);
        // A one-element array lets the handler lambda record the header, because locals a lambda
        // captures must be effectively final.
        final String[] agent = new String[1];
        // Port 0 lets the OS pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/feed", exchange -> {
            agent[0] = exchange.getRequestHeaders().getFirst("User-Agent");
            exchange.sendResponseHeaders(200, feed.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(feed);
            }
        });
        server.start();
        try {
            List<Item> items = new DefaultReallySimpleSyndicationService()
                    .getItems("http://127.0.0.1:" + server.getAddress().getPort() + "/feed");
            assertEquals("Android/m3-rc37a", agent[0]);
            assertEquals(3, items.size());
            assertEquals("First", items.get(0).getTitle());
            assertEquals("Age group & pro results", items.get(0).getDescription());
            assertEquals("http://a/1", items.get(0).getLink());
            assertEquals("Tue, 15 Jan 2030 10:00:00 GMT", items.get(0).getPublishedDate());
            // Had entity x been resolved, this title would contain SECRET.
            assertFalse(items.get(1).getTitle().contains("SECRET"));
            assertNull(items.get(1).getDescription());
            assertEquals("\nLine one\nLine two", items.get(2).getDescription());
        } finally {
            // Stopping with no delay frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    /** Unreadable sources and malformed feeds surface as RSSException. */
    @Test
    public void wrapsFailuresInRssException() throws Exception {
        File broken = folder.newFile("broken.xml");
        Files.write(broken.toPath(), "<rss><channel>".getBytes(StandardCharsets.UTF_8));
        // The cases are a string with no URL scheme, a file URI that does not exist, and a file
        // whose XML ends mid-document.
        for (String url : new String[] {"no-scheme", new File(folder.getRoot(), "missing.xml").toURI().toString(),
                broken.toURI().toString()}) {
            try {
                new DefaultReallySimpleSyndicationService().getItems(url);
                // AssertionError is not an RSSException, so it escapes the catch and names the
                // failing URL.
                throw new AssertionError(url);
            } catch (RSSException expected) {
                // wrapped
            }
        }
    }
}
