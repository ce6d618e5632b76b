/*
 * Stands in for the servers the app downloads from (the update server over HTTPS, the media range
 * downloads over HTTP): serves the files of one folder on 127.0.0.1 at a free port, over plain HTTP
 * or over HTTPS with a self-signed certificate made at start (BouncyCastle, which Robolectric brings
 * onto the class path). GET answers 200 with the whole file, or 206 with the part a "Range: bytes=a-"
 * or "bytes=a-b" header asks for (416 when the range starts past the end); a missing file is 404.
 * chunkDelayMs slows each 16 KiB chunk down, so a download can be cancelled midway. trust() makes
 * HTTPS connections of this JVM accept the certificate, as a device that trusts the server would.
 * The console starts one on request and tests start their own.
 */
package console;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public final class FileServer implements Closeable {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final char[] PASSWORD = "file-server".toCharArray();
    private static KeyStore keyStore;

    public final File root;
    public final boolean https;
    public final int port;
    public volatile int chunkDelayMs;
    private final HttpServer server;
    private final ExecutorService executor;

    private FileServer(File root, boolean https) throws Exception {
        this.root = root;
        this.https = https;
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        if (https) {
            HttpsServer secure = HttpsServer.create(address, 0);
            secure.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
            server = secure;
        } else {
            server = HttpServer.create(address, 0);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        port = server.getAddress().getPort();
    }

    /** Starts serving root on 127.0.0.1 at a free port, over HTTPS or plain HTTP. */
    public static FileServer start(File root, boolean https) throws Exception {
        return new FileServer(root, https);
    }

    /** The URL of a file under root, such as https://127.0.0.1:40123/app.apk. */
    public String url(String path) {
        return (https ? "https" : "http") + "://127.0.0.1:" + port + "/" + path;
    }

    /** An SSLContext whose trust store holds the servers' certificate. */
    public static SSLContext trustContext() throws Exception {
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("file-server", keyStore().getCertificate("file-server"));
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, factory.getTrustManagers(), null);
        return context;
    }

    /** Makes every HttpsURLConnection of this JVM trust the servers' certificate. */
    public static void trust() throws Exception {
        HttpsURLConnection.setDefaultSSLSocketFactory(trustContext().getSocketFactory());
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static SSLContext serverContext() throws Exception {
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore(), PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /** The key and self-signed certificate for 127.0.0.1 and localhost, made once per run. */
    private static synchronized KeyStore keyStore() throws Exception {
        if (keyStore == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            X509V3CertificateGenerator certificates = new X509V3CertificateGenerator();
            X500Principal name = new X500Principal("CN=127.0.0.1");
            long now = System.currentTimeMillis();
            certificates.setSerialNumber(BigInteger.valueOf(now));
            certificates.setIssuerDN(name);
            certificates.setSubjectDN(name);
            certificates.setNotBefore(new Date(now - 86_400_000L));
            certificates.setNotAfter(new Date(now + 30L * 86_400_000L));
            certificates.setPublicKey(pair.getPublic());
            certificates.setSignatureAlgorithm("SHA256WithRSA");
            certificates.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[]{
                    new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost")}));
            X509Certificate certificate = certificates.generate(pair.getPrivate());
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(null, null);
            store.setKeyEntry("file-server", pair.getPrivate(), PASSWORD, new Certificate[]{certificate});
            keyStore = store;
        }
        return keyStore;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (!file.getPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            long length = file.length();
            long start = 0;
            long end = length - 1;
            int status = 200;
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher matcher = range != null ? RANGE.matcher(range.trim()) : null;
            if (matcher != null && matcher.matches()) {
                start = Long.parseLong(matcher.group(1));
                if (!matcher.group(2).isEmpty()) {
                    end = Math.min(end, Long.parseLong(matcher.group(2)));
                }
                if (start >= length || start > end) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                status = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
            }
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            long count = end - start + 1;
            exchange.sendResponseHeaders(status, count == 0 ? -1 : count);
            try (RandomAccessFile input = new RandomAccessFile(file, "r"); OutputStream output = exchange.getResponseBody()) {
                input.seek(start);
                byte[] buffer = new byte[16 * 1024];
                while (count > 0) {
                    int read = input.read(buffer, 0, (int) Math.min(buffer.length, count));
                    if (read < 0) {
                        break;
                    }
                    output.write(buffer, 0, read);
                    output.flush();
                    count -= read;
                    if (chunkDelayMs > 0) {
                        Thread.sleep(chunkDelayMs);
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
