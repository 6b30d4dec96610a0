package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for tests (not part of the app): the certificate of the stand-in's HTTPS port, one
 * self-signed key per process made with the JDK's keytool, for the host names that the app reaches
 * over HTTPS (fbAuth.php on facebook-connect.&lt;web domain&gt;, Facebook's sign-in page and Graph
 * API). The device trusts it as a test device trusts a CA installed on it (trustOnDevice); the
 * names reach 127.0.0.1 through the hosts file stubs/standin/hosts that pom.xml gives the tests.
 */
public final class StandInTls {

    static final String NAMES = "dns:facebook-connect.127.0.0.1,dns:*.facebook.com,dns:localhost,ip:127.0.0.1";
    private static final char[] PASSWORD = "standin".toCharArray();
    private static KeyStore keyStore;

    private StandInTls() {
    }

    private static synchronized KeyStore keyStore() throws Exception {
        if (keyStore == null) {
            File file = File.createTempFile("standin", ".p12");
            file.delete();
            file.deleteOnExit();
            new File(file.getPath() + ".log").deleteOnExit();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=standin", "-ext", "SAN=" + NAMES, "-keystore", file.getPath(),
                    "-storetype", "PKCS12", "-storepass", new String(PASSWORD))
                    .redirectErrorStream(true).redirectOutput(new File(file.getPath() + ".log")).start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed: " + keytool.exitValue());
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, PASSWORD);
            }
            keyStore = store;
        }
        return keyStore;
    }

    /**
     * The server side: the stand-in's key and certificate.
     */
    static SSLContext serverContext() throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(), PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /**
     * The device trusts the stand-in's certificate for its HTTPS connections.
     */
    public static void trustOnDevice() throws Exception {
        Certificate certificate = keyStore().getCertificate("standin");
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("standin", certificate);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }
}
