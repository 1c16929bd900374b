// Stand-in for the tracking server: accepts a Track whose Key is the MD5 of Track + MD5Key.
import com.sun.net.httpserver.HttpServer;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;

public class TrackServer {
    public static void main(String[] args) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/Mobile/TrackData.aspx", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            int split = body.indexOf("&Key=");
            String track = URLDecoder.decode(body.substring("Track=".length(), split), "UTF-8");
            String key = URLDecoder.decode(body.substring(split + 5), "UTF-8");
            byte[] digest = md5.digest((track + "MD5_KEY_PLACEHOLDER").getBytes("UTF-8"));
            boolean ok = key.equals(String.format("%032x", new BigInteger(1, digest)));
            System.out.println((ok ? "accepted " : "refused ") + track);
            exchange.sendResponseHeaders(ok ? 200 : 403, -1);
            exchange.close();
        });
        server.start();
    }
}
