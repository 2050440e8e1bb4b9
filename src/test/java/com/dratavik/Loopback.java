package com.dratavik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.dratavik.ma_explore.PushAppApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * A server on loopback that answers every http:// URL, since it sets http.proxyPort to its port:
 * each full URL gets its page, or 404; the Date header says {@link #time}, or now.
 */
public class Loopback implements Closeable {
    public final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public volatile long time = -1;
    private final ServerSocket socket;

    public Loopback() throws Exception {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve);
        thread.setDaemon(true);
        thread.start();
        System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        // The app's one PushAppProxy keeps the files folder of the test that made it: start anew.
        Field proxy = PushAppApplication.class.getDeclaredField("mPushAppProxy");
        proxy.setAccessible(true);
        proxy.set(null, null);
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket s = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
                String url = in.readLine().split(" ")[1];
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                }
                byte[] body = pages.get(url);
                String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(
                        Instant.ofEpochMilli(time < 0 ? System.currentTimeMillis() : time).atZone(ZoneOffset.UTC));
                OutputStream out = s.getOutputStream();
                out.write(((body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nDate: " + date
                        + "\r\nContent-Type: application/octet-stream\r\nContent-Length: " + (body == null ? 0 : body.length)
                        + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                if (body != null) {
                    out.write(body);
                }
                out.flush();
                requests.add(url);
            } catch (Exception e) {
                // the next connection is served all the same
            }
        }
    }

    public void page(String url, String text) {
        pages.put(url, text.getBytes());
    }

    /** Serves a small PNG image at the URL. */
    public void image(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        pages.put(url, out.toByteArray());
    }

    @Override
    public void close() {
        try {
            socket.close();
        } catch (Exception e) {
        }
        System.setProperty("http.proxyPort", "9");
    }

    /** Runs the main looper's work until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Installs a package on the device. */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** How many times the message was logged under the tag. */
    public static long count(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.equals(msg)).count();
    }

    public static boolean logged(String tag, String msg) {
        return count(tag, msg) > 0;
    }

    /** Whether the game received the message. */
    public static boolean sent(String msg) {
        return logged("Unity", msg);
    }
}
