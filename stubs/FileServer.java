/*
 * Stand-in for the content server (http://install.guide.example/) and the offline-maps server
 * (http://offmaps.guide.example/), which can't be reached here: a plain HTTP file server that
 * answers each request with the file at the request's path under one folder, with its length,
 * or 404. The app's URLs stay as written; the JVM's http.proxyHost and http.proxyPort
 * (127.0.0.1 and this server's port) send its requests here, where a proxied request arrives
 * with the original path.
 *
 * By hand: java stubs/FileServer.java FOLDER PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FileServer implements HttpHandler {

    private final File mRoot;
    private final HttpServer mServer;

    /** Serves pRoot on 127.0.0.1:pPort; port 0 takes a free one. */
    public FileServer(File pRoot, int pPort) throws IOException {
        mRoot = pRoot.getCanonicalFile();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", pPort), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange pExchange) throws IOException {
        final File aFile = new File(mRoot, pExchange.getRequestURI().getPath());
        try {
            if (!aFile.isFile()) {
                pExchange.sendResponseHeaders(404, -1);
                return;
            }
            pExchange.sendResponseHeaders(200, aFile.length());
            final OutputStream aBody = pExchange.getResponseBody();
            Files.copy(aFile.toPath(), aBody);
            aBody.close();
        } finally {
            pExchange.close();
        }
    }

    public static void main(String[] pArgs) throws IOException {
        final FileServer aServer = new FileServer(new File(pArgs[0]), Integer.parseInt(pArgs[1]));
        System.out.println("serving " + aServer.mRoot + " on 127.0.0.1:" + aServer.getPort());
    }
}
