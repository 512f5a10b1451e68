package server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Part of the servers' stand-in (see StandInServer): registers every route class and the
 * evaluation engine's WebSocket (Evaluation), and answers what no route takes: images with one
 * plain placeholder (a picture book's page, /book/TRACK/PAGE.png, one of the page's own colour),
 * audio with a second of silence, any other path with the servers' not-found form.
 */
final class Routes {

    private Routes() {
    }

    static void register() {
        StandInServer.route("/", Routes::media);
        ContentRoutes.register();
        // The evaluation engine's WebSocket: a new evaluator for each connection.
        StandInServer.upgrade("cloud.lanvatia.com", (head, socket) -> new Evaluation().serve(head, socket));
        AccountRoutes.register();
        PayRoutes.register();
        TextbookRoutes.register();
        MiscRoutes.register();
        LearningRoutes.register();
    }

    private static void media(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().toLowerCase();
        if (path.matches("/book/\\d+/\\d+\\.png")) {
            int page = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1, path.length() - ".png".length()));
            Data.file(exchange, "image/png", placeholder(Color.HSBtoRGB(page * 0.618f, 0.4f, 0.9f)));
        } else if (path.matches(".*\\.(png|jpe?g|webp|gif)")) {
            Data.file(exchange, "image/png", placeholder(0x7FB2E5));
        } else if (path.matches(".*\\.(mp3|m4a|aac|wav|mp4|m3u8)")) {
            Data.file(exchange, "audio/wav", Data.silence());
        } else {
            Data.reply(exchange, 404, "{\"ret\":404,\"msg\":\"not found\"}");
        }
    }

    private static byte[] placeholder(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, new Color(rgb).getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
