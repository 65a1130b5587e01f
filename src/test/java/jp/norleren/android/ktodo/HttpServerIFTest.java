package jp.norleren.android.ktodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.norleren.android.common.http.HttpServerIF;
import jp.norleren.android.common.mng.ImageDownLoader;

/** The HTTP helper against a server started here on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpServerIFTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // The PNG bytes are built once per test and served unchanged by /img.png.
        final byte[] pngBytes = TodoTestSupport.png(100, 60);
        // Port 0 lets the system choose a free port, and backlog 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/text", ex -> reply(ex, 200, "line1\nline2".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/post", ex -> {
            // The echo puts the method, Content-Type and User-Agent on the first line and the body
            // after a newline, so one string compare checks all four.
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply(ex, 200, (ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type")
                    + " " + ex.getRequestHeaders().getFirst("User-Agent") + "\n" + body).getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/img.png", ex -> reply(ex, 200, pngBytes));
        server.createContext("/missing", ex -> reply(ex, 404, "no".getBytes(StandardCharsets.UTF_8)));
        server.start();
        // The real port is read only after start, because port 0 was requested.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void reply(com.sun.net.httpserver.HttpExchange ex, int code, byte[] body) throws java.io.IOException {
        // The exact length is sent up front; every body here is non-empty, which matters because a
        // length of 0 would select chunked encoding.
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        // Closing the exchange ends the response and releases the connection.
        ex.close();
    }

    @After
    public void stopServer() {
        // The loader singleton is cleared so its workers stop, and so it does not carry over into
        // the next test.
        ImageDownLoader.clearInstance();
        server.stop(0);
    }

    @Test
    public void textGetDropsNewlinesAndReportsHttpErrors() {
        HttpServerIF http = new HttpServerIF(null, HttpServerIF.TEMP_USER_AGENT);
        assertEquals(200, http.requestTextGet(base + "/text"));
        assertEquals("line1line2", http.getResText());
        assertEquals("", http.getErrorText());

        assertEquals(404, http.requestTextGet(base + "/missing"));
        assertEquals("", http.getResText());
        assertFalse(http.getErrorText().isEmpty());
        // An empty URL yields the helper's UNKNOWN_HOST code instead of an HTTP status.
        assertEquals(HttpServerIF.UNKNOWN_HOST, http.requestTextGet(""));
    }

    @Test
    public void textPostSendsFormBodyAndKeepsNewlines() {
        HttpServerIF http = new HttpServerIF(null, "KTodoTest");
        assertEquals(200, http.requestTextPost(base + "/post", "a=1&b=x%20y"));
        assertEquals("POST application/x-www-form-urlencoded KTodoTest\na=1&b=x%20y", http.getResText());
    }

    @Test
    public void imageGetIsScaledDownBySampleSize() {
        HttpServerIF http = new HttpServerIF(null, HttpServerIF.TEMP_USER_AGENT);
        assertEquals(200, http.requestImage(base + "/img.png", 30, 30));
        Bitmap bm = http.getResBitmap();
        assertNotNull(bm);
        // 100x60 into 30x30: sample size max(100/30+1, 60/30+1) = 4
        assertEquals(25, bm.getWidth());
        assertEquals(15, bm.getHeight());
    }

    @Test
    public void imageDownLoaderShowsTheImageInTheTaggedView() throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(ctx);
        ProgressBar progress = new ProgressBar(ctx);
        String url = base + "/img.png";
        // The tag equals the URL, so the loader treats the view as still waiting for this image.
        view.setTag(url);
        ImageDownLoader.getInstance(ctx).doDownloadBitmap(view, progress, url, 200, 200);
        TodoTestSupport.waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        // With a 200x200 limit the 100x60 image is decoded without downscaling, so its width stays
        // 100.
        assertEquals(100, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertEquals(android.view.View.GONE, progress.getVisibility());
    }

    @Test
    public void aLateAnswerForARecycledViewLeavesItsNewImage() throws Exception {
        // asked signals that the request reached the server, and answer holds the reply until the
        // test has swapped the view's tag and image.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        server.createContext("/slow", ex -> {
            asked.countDown();
            try {
                // The wait is capped at five seconds so a failing test cannot hang the server
                // thread; an interrupt only sends the reply early.
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            reply(ex, 404, "no".getBytes(StandardCharsets.UTF_8));
        });
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(ctx);
        ProgressBar progress = new ProgressBar(ctx);
        view.setTag(base + "/slow");
        ImageDownLoader.getInstance(ctx).doDownloadBitmap(view, progress, base + "/slow", 200, 200);
        assertTrue(asked.await(5, TimeUnit.SECONDS));
        view.setTag(base + "/img.png"); // the row now shows another todo's picture
        // The view now shows a 10x10 bitmap that the late 404 reply must leave in place.
        view.setImageBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        answer.countDown();
        // The progress bar turning GONE marks the point where the loader is done with the slow
        // request.
        TodoTestSupport.waitFor(() -> progress.getVisibility() == android.view.View.GONE);
        // A bitmap is still present after the failed reply.
        assertNotNull(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void clearingTheLoaderEndsItsWorkers() throws Exception {
        ImageDownLoader.getInstance(RuntimeEnvironment.getApplication());
        // Getting the instance starts its workers, and the test waits until at least three are
        // running before clearing.
        TodoTestSupport.waitFor(() -> workers() >= 3);
        ImageDownLoader.clearInstance();
        TodoTestSupport.waitFor(() -> workers() == 0);
    }

    /** The live threads that run the loader's download workers. */
    static long workers() {
        // A thread counts when any frame of its stack belongs to ImageDownLoader$DownloadWorker,
        // so both busy and waiting workers are found.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> java.util.Arrays.stream(t.getStackTrace())
                .anyMatch(e -> e.getClassName().endsWith("ImageDownLoader$DownloadWorker"))).count();
    }
}
