// Stand-in for Tencent's avatar picture host (qlogo.cn), which QQ and WeChat profiles link to: serves the made-up identities' pictures over HTTP on 127.0.0.1.
package com.tencent.qlogo;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;

public final class AvatarHost {

    /** A 4x4 PNG, the picture of every made-up identity. */
    private static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGOw6roBRwzEcQCT8hnBNRmo6QAAAABJRU5ErkJggg==");

    private static HttpServer server;

    private AvatarHost() {
    }

    /** The picture address of the identity id, as a profile gives it. */
    public static synchronized String url(String id) {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Every path gets the same picture, whatever the id.
            server.createContext("/", ex -> {
                ex.getResponseHeaders().add("Content-Type", "image/png");
                ex.sendResponseHeaders(200, PICTURE.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(PICTURE);
                }
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + id + "/100";
    }
}
