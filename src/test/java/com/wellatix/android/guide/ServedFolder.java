package com.wellatix.android.guide;

import org.junit.rules.TemporaryFolder;

import java.io.IOException;

import stubs.FileServer;

/**
 * A temporary folder that the stub file server serves, with the JVM's HTTP proxy pointed at it
 * while the test runs.
 */
class ServedFolder extends TemporaryFolder {

    private FileServer mServer;

    void serve() throws IOException {
        mServer = new FileServer(getRoot(), 0);
        proxyTo(mServer.getPort());
    }

    static void proxyTo(int pPort) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(pPort));
    }

    void stop() {
        if (mServer != null) {
            mServer.stop();
            mServer = null;
        }
    }

    @Override
    protected void after() {
        stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        super.after();
    }
}
