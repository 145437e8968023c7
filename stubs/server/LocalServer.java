// Stand-in for the app's PHP server (AppConstants.serverUrl): a small HTTP server on 127.0.0.1 over a data folder.
// A list endpoint /public_html/android_ads/<name>.php (GET or POST, parameters ignored) answers
// {"success":1,"<table>":<rows>} with <rows> the JSON array in <dataDir>/public_html/android_ads/<table>.json,
// or {"success":0} when that file (or the name) is unknown. Every other path serves the file <dataDir>/<path> (404 if absent).
// Tests: LocalServer.start(dataDir, port) ... stop(). By hand: java stubs/server/LocalServer.java <dataDir> <port>
// and run the app with -DmiteVia.serverUrl=http://127.0.0.1:<port>
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalServer {
    static final String LIST_DIR = "/public_html/android_ads/";
    // php list name -> table: the key of the reply and <table>.json in LIST_DIR of the data folder
    static final String[][] LISTS = {
        {"get_all_theme_birthday_park_editor.php", "table_theme_birthday_park_editor"}, // LoadThemeGridTask, LoadProductsTask
        {"get_all_theme_ani_heart_creative.php", "table_theme_heart_creative"},         // LoadHeartThemeTask
        {"get_all_effect_video.php", "table_effect_video"},                             // LoadEffectVideoTask
        {"get_all_group_sticker.php", "table_group_sticker"},                           // LoadStickerGroupTask
        {"get_all_music.php", "table_music"},                                           // MusicLoaderTask
        {"get_style_frame_editor_golbal.php", "table_style_frame_editor"},              // FrameLoaderTask
        {"get_all_theme_music_editor_pip_2.php", "table_theme_music_editor_pip_2"},     // LoadStyleItemsTask (a style row's link)
        {"get_all_main_sticker.php", "table_main_sticker"},                             // StickerStyleLoadTask
        {"get_all_sub_sticker.php", "table_sub_sticker"},                               // StickerItemLoadTask
    };

    private final HttpServer http;
    private final ExecutorService workers;
    public final int port;

    private LocalServer(File dataDir, int port) throws IOException {
        final File root = dataDir.getCanonicalFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "LocalServer");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(workers);
        http.createContext("/", exchange -> {
            try {
                exchange.getRequestBody().readAllBytes();
                serve(root, exchange);
            } finally {
                exchange.close();
            }
        });
        http.start();
        this.port = http.getAddress().getPort();
    }

    // Port 0 picks a free port (see the port field).
    public static LocalServer start(File dataDir, int port) throws IOException {
        return new LocalServer(dataDir, port);
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    private static void serve(File root, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(LIST_DIR) && path.endsWith(".php")) {
            String json = "{\"success\":0}";
            for (String[] list : LISTS) {
                File rows = new File(root, LIST_DIR + list[1] + ".json");
                if (path.equals(LIST_DIR + list[0]) && rows.isFile()) {
                    json = "{\"success\":1,\"" + list[1] + "\":" + new String(Files.readAllBytes(rows.toPath()), StandardCharsets.UTF_8).trim() + "}";
                }
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(root, path).getCanonicalFile();
        if (file.isFile() && file.getPath().startsWith(root.getPath() + File.separator)) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        LocalServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("LocalServer on http://127.0.0.1:" + server.port + " serving " + args[0]);
    }
}
