/*
 * Stand-in for the app maker's HTTP backend (http://v4.artapp.example/, YKConstance.SERVICE_HOST)
 * and for the picture, voice and upload hosts and web pages the app uses, in memory, for the
 * tests and the start command. The real server can't be had.
 *
 * One listener on port 80 of the address that v4.artapp.example resolves to (the JVM maps the
 * app's host names through the hosts file given by -Djdk.net.hosts.file, e.g. stubs/hosts)
 * serves every host name, by the Host header:
 *   v4.artapp.example                       the API: path -> Api.Handler (see the area classes)
 *   pic.artapp.example, voice.artapp.example uploaded files by key (Uploads)
 *   upload.artapp.example                   the upload endpoint the Qiniu stand-in posts to
 *   any other, under update/                the app versions published and their packages (Releases)
 *   any other (artapp.example, www.artapp.example, share hosts)  plain HTML pages (WebPages)
 * An area adds its endpoints with one line in ROUTES below: XxxApi.register(ROUTES).
 * The listener is written on plain sockets, not com.sun.net.httpserver: that server re-cases
 * header names ("Content-type"), and the app takes JSON only under "Content-Type" exactly.
 */
package backend;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackendServer {

    public static final String API_HOST = "v4.artapp.example";
    public static final String PIC_HOST = "pic.artapp.example";
    public static final String VOICE_HOST = "voice.artapp.example";
    public static final String UPLOAD_HOST = "upload.artapp.example";
    public static final int PORT = 80;
    private static final String STOP_HOOK = "backend.stop";

    /** The API endpoints by path, e.g. "user/login". */
    private static final Map<String, Api.Handler> ROUTES = new HashMap<String, Api.Handler>();

    static {
        AccountApi.register(ROUTES);
        WebPages.register(ROUTES);
        MessageApi.register(ROUTES);
        ProfileApi.register(ROUTES);
        ReviewApi.register(ROUTES);
        CircleApi.register(ROUTES);
        PeopleApi.register(ROUTES);
        DiscoverApi.register(ROUTES);
    }

    private static Store store;
    private static ServerSocket socket;
    private static ExecutorService workers;

    private BackendServer() {
    }

    /** Starts the listener with the seed data loaded; later calls do nothing while it listens. */
    public static synchronized void start() {
        if (socket != null && !socket.isClosed()) {
            return;
        }
        try {
            store();
            // A test class run in another Robolectric sandbox loads this class anew: the copy
            // loaded before leaves a JVM-wide hook that closes its listener.
            Object earlier = System.getProperties().get(STOP_HOOK);
            if (earlier instanceof Runnable) {
                ((Runnable) earlier).run();
            }
            InetAddress address = InetAddress.getByName(API_HOST);
            ServerSocket listener = new ServerSocket();
            listener.setReuseAddress(true);
            listener.bind(new InetSocketAddress(address, PORT), 64);
            workers = Executors.newFixedThreadPool(16, daemonThreads("backend-worker-"));
            Thread acceptor = daemonThreads("backend-accept-").newThread(() -> accept(listener));
            acceptor.start();
            socket = listener;
            ExecutorService pool = workers;
            System.getProperties().put(STOP_HOOK, (Runnable) () -> {
                try {
                    listener.close();
                    // the port is free only once the accepting thread has left accept()
                    acceptor.join(5000);
                } catch (IOException | InterruptedException ignored) {
                }
                pool.shutdownNow();
            });
            System.out.println("[backend] listening on " + address.getHostAddress() + ":" + PORT);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not listen on " + API_HOST + ":" + PORT
                    + " (is -Djdk.net.hosts.file set, and are we root?)", e);
        }
    }

    /** Clears everything stored back to the seed data. */
    public static synchronized void reset() {
        store().reset();
    }

    /** What the backend holds, for tests to read what the app sent (users(), launches(), ...). */
    public static synchronized Store store() {
        if (store == null) {
            store = new Store();
        }
        return store;
    }

    private static void accept(ServerSocket listener) {
        while (!listener.isClosed()) {
            try {
                Socket connection = listener.accept();
                workers.execute(() -> serve(connection));
            } catch (SocketException closed) {
                return;
            } catch (IOException e) {
                System.err.println("[backend] accept failed: " + e);
            }
        }
    }

    /** One request per connection: read it, answer it, close. */
    private static void serve(Socket connection) {
        try (Socket s = connection) {
            s.setSoTimeout(30_000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            Exchange ex = Exchange.read(in, out);
            if (ex == null) {
                return;
            }
            Store current = store();
            try {
                synchronized (current) {
                    dispatch(ex, current);
                }
                if (!ex.answered()) {
                    Api.error(ex, 500, "-500", "endpoint gave no answer: " + ex.path);
                }
            } catch (Exception e) {
                System.err.println("[backend] " + ex.method + " " + ex.host + "/" + ex.path + " failed:");
                e.printStackTrace();
                if (!ex.answered()) {
                    Api.error(ex, 500, "-500", "服务器错误: " + e);
                }
            }
            out.flush();
        } catch (IOException e) {
            System.err.println("[backend] connection failed: " + e);
        }
    }

    private static void dispatch(Exchange ex, Store store) throws IOException {
        if (ex.host.isEmpty() || API_HOST.equals(ex.host)) {
            Api.Handler handler = ROUTES.get(ex.path);
            if (handler == null) {
                System.err.println("[backend] no endpoint for " + ex.method + " " + ex.path);
                Api.error(ex, 404, "-404", "no such endpoint: " + ex.path);
                return;
            }
            handler.handle(ex, store);
        } else if (PIC_HOST.equals(ex.host) || VOICE_HOST.equals(ex.host)) {
            Uploads.serve(ex, store);
        } else if (UPLOAD_HOST.equals(ex.host)) {
            Uploads.upload(ex, store);
        } else if (ex.path.startsWith(Releases.PATH)) {
            Releases.serve(ex, store);
        } else {
            WebPages.site(ex, store);
        }
    }

    private static ThreadFactory daemonThreads(String prefix) {
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, prefix + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
