// Starts the stand-in servers (REST API and chat server) as one program on loopback, prints where each listens and
// writes the chat server's certificate to a trust store for the devices; runs until stopped.
package standin;

import standin.rest.RestStandIn;
import standin.xmpp.XmppStandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class StandIns {

    /** Arguments: the REST port (8091) and the trust store to write (target/standins/trust.p12). */
    public static void main(String[] args) throws Exception {
        int restPort = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        File trust = new File(args.length > 1 ? args[1] : "target/standins/trust.p12");
        XmppStandIn xmpp = new XmppStandIn();
        RestStandIn rest = new RestStandIn(restPort, xmpp.domain, xmpp.port());
        rest.accounts = xmpp.passwords;
        rest.xmpp = xmpp;
        trust.getParentFile().mkdirs();
        Files.copy(XmppStandIn.trustStore.toPath(), trust.toPath(), StandardCopyOption.REPLACE_EXISTING);
        System.out.println("REST API   http://127.0.0.1:" + restPort + "/api/v1/ (licence config at /config/)");
        System.out.println("chat (XMPP) 127.0.0.1:" + xmpp.port() + ", domain " + xmpp.domain);
        System.out.println("trust store " + trust.getPath() + " (password standin)");
        System.out.println("running; stop with Ctrl-C");
        Thread.currentThread().join();
    }
}
