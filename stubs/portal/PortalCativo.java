/*
 * Stand-in for the university network's login portal, which can't be had here. It listens on
 * 127.0.0.1 port 80 and answers POST /control/auth.php, as the app's LoginInteractorImpl sends it,
 * with {"success":true} when a line "matricula senha tipo" of the users file matches name, password
 * and userType and acceptTerms is 1, else {"success":false}.
 *
 * Start: java stubs/portal/PortalCativo.java stubs/portal/usuarios.txt
 */
package portal;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortalCativo {

    public static void main(String[] args) throws IOException {
        iniciar(Paths.get(args[0]));
        System.out.println("Portal em http://127.0.0.1:80/control/auth.php");
    }

    public static HttpServer iniciar(Path usuarios) throws IOException {
        List<String> linhas = Files.readAllLines(usuarios, StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/control/auth.php", troca -> {
            if (!troca.getRequestMethod().equals("POST")) {
                troca.sendResponseHeaders(405, -1);
                return;
            }
            Map<String, String> campos = new HashMap<>();
            String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String par : corpo.split("&")) {
                String[] kv = par.split("=", 2);
                campos.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String pedido = campos.get("name") + " " + campos.get("password") + " " + campos.get("userType");
            boolean sucesso = "1".equals(campos.get("acceptTerms"))
                    && linhas.stream().anyMatch(l -> l.trim().equals(pedido));
            byte[] resposta = ("{\"success\":" + sucesso + "}").getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().set("Content-Type", "application/json");
            troca.sendResponseHeaders(200, resposta.length);
            try (OutputStream out = troca.getResponseBody()) {
                out.write(resposta);
            }
        });
        server.start();
        return server;
    }
}
