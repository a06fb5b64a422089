package com.veltera.mangatoonreader;

/**
 * Starts the stub server (stubs/server) once for the whole test run, as its own process, and
 * stops it when the JVM ends.
 */
public final class TestServer {

    public static synchronized void start() throws Exception {
        // A system property survives Robolectric's per-SDK class loaders.
        if (System.getProperty("stub.server.started") != null) {
            return;
        }
        run("start.sh");
        System.setProperty("stub.server.started", "true");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                run("stop.sh");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
    }

    private static void run(String script) throws Exception {
        Process process = new ProcessBuilder("bash", "stubs/server/" + script).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException(script + " failed");
        }
    }
}
