// Stand-in for the web client that a phone logs in by QR code: a browser's socket on the call signalling server. It prints
// its QR code as the phone reads it (its socket id, browser and platform, sealed with the app's licence key) and writes it
// to a file for the phone's calls file, then prints the login that a phone hands it (qrlogin). The stand-ins' console
// opens one: web-login <licence key>.
package standin.calls;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.rest.RestStandIn;

public final class WebBrowserStandIn {

    private WebBrowserStandIn() {
    }

    public static void open(String signallingUrl, String licenceKey, File codeFile) throws Exception {
        Socket socket = IO.socket(signallingUrl);
        socket.on("id", id -> {
            JsonObject code = new JsonObject();
            code.addProperty("token", id[0].toString());
            code.addProperty("browser", "Firefox");
            code.addProperty("platform", "Linux");
            try {
                String sealed = RestStandIn.seal(code.toString(), licenceKey);
                Files.write(codeFile.toPath(), sealed.getBytes(StandardCharsets.UTF_8));
                System.out.println("web browser " + id[0] + ": QR code " + sealed + " (in " + codeFile.getPath() + ")");
            } catch (Exception e) {
                System.out.println("web browser " + id[0] + ": " + e);
            }
        }).on("qrlogin", login -> {
            try {
                JsonObject opened = JsonParser.parseString(RestStandIn.open(
                        JsonParser.parseString(login[0].toString()).getAsJsonObject().get("id").getAsString(), licenceKey)).getAsJsonObject();
                opened.remove("password");
                System.out.println("web browser " + socket.id() + ": qrlogin " + login[0] + ", logged in as " + opened);
            } catch (Exception e) {
                System.out.println("web browser " + socket.id() + ": qrlogin " + login[0] + ", not opened: " + e);
            }
        });
        socket.connect();
    }
}
