// Starts the stand-in servers (REST API, chat server, call signalling and video room) as one program on loopback, prints
// where each listens and writes the chat server's certificate to a trust store for the devices; runs until stopped.
package standin;

import com.google.gson.JsonArray;

import standin.calls.SignallingStandIn;
import standin.calls.VideoRoomStandIn;
import standin.calls.WebBrowserStandIn;
import standin.rest.RestStandIn;
import standin.xmpp.Accounts;
import standin.xmpp.XmppStandIn;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class StandIns {

    /**
     * Arguments: the REST port (8091), the trust store to write (target/standins/trust.p12), and the ports of the call
     * signalling and of the video room (free ports by default).
     */
    public static void main(String[] args) throws Exception {
        int restPort = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        File trust = new File(args.length > 1 ? args[1] : "target/standins/trust.p12");
        XmppStandIn xmpp = new XmppStandIn();
        RestStandIn rest = new RestStandIn(restPort, xmpp.domain, xmpp.port());
        rest.accounts = xmpp.passwords;
        rest.xmpp = xmpp;
        SignallingStandIn signalling = new SignallingStandIn(args.length > 2 ? Integer.parseInt(args[2]) : 0);
        VideoRoomStandIn videoRoom = new VideoRoomStandIn(args.length > 3 ? Integer.parseInt(args[3]) : 0);
        rest.signalling = signalling;
        rest.callSettings.addProperty("signalServerDomain", signalling.url());
        rest.callSettings.addProperty("callRoutingServer", videoRoom.url());
        JsonArray stuns = new JsonArray();
        stuns.add(videoRoom.iceServer());
        rest.callSettings.add("stuns", stuns);
        trust.getParentFile().mkdirs();
        Files.copy(XmppStandIn.trustStore.toPath(), trust.toPath(), StandardCopyOption.REPLACE_EXISTING);
        System.out.println("REST API   http://127.0.0.1:" + restPort + "/api/v1/ (licence config at /config/)");
        System.out.println("chat (XMPP) 127.0.0.1:" + xmpp.port() + ", domain " + xmpp.domain);
        System.out.println("call signalling (Socket.IO) " + signalling.url());
        System.out.println("video room (WebSocket) " + videoRoom.url() + ", ICE server " + videoRoom.iceServer());
        System.out.println("trust store " + trust.getPath() + " (password standin)");
        System.out.println("running; stop with Ctrl-C; the service's admin: type admin-block <user> or admin-unblock <user>; a web browser: web-login <licence key>");
        BufferedReader admin = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = admin.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words.length == 2 && words[0].matches("admin-(un)?block")) Accounts.adminBlocked(xmpp, words[1], words[0].equals("admin-block"));
            if (words.length == 2 && words[0].equals("web-login")) WebBrowserStandIn.open(signalling.url(), words[1], new File(trust.getParentFile(), "web-login.txt"));
        }
        Thread.currentThread().join();
    }
}
