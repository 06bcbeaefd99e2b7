// Stand-in for the app's upload server: keeps each upload sent to /upload in a folder.
// Run: java stubs/upload-server/UploadServer.java <port> <folder>
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Base64;

public class UploadServer {
    public static void main(String[] args) throws Exception {
        Path folder = Files.createDirectories(Paths.get(args[1]));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String fileName = exchange.getRequestHeaders().getFirst("file-name");
            int code = 400;
            if (exchange.getRequestMethod().equals("POST") && exchange.getRequestURI().getPath().equals("/upload") && fileName != null) {
                String name = new String(Base64.getDecoder().decode(fileName), StandardCharsets.UTF_8);
                Path file = folder.resolve(Paths.get(name).getFileName());
                Files.copy(exchange.getRequestBody(), file, StandardCopyOption.REPLACE_EXISTING);
                System.out.println("Saved " + file);
                code = 200;
            }
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
    }
}
