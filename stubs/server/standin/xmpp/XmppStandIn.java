// Stand-in for the chat service's XMPP server (c2s on 127.0.0.1): STARTTLS with a certificate made at start, SASL DIGEST-MD5, bind, presence (to the user's chat partners), message routing with timestamp, acknowledge, offline queue and sent carbons, and the connect path's IQs.
package standin.xmpp;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.sasl.AuthorizeCallback;
import javax.security.sasl.RealmCallback;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslException;
import javax.security.sasl.SaslServer;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * Serves XMPP on loopback: an accept thread gives each socket a daemon Session thread that goes
 * through STARTTLS, SASL and bind, restarting the XML stream whenever handle returns a new input
 * stream. Sessions share synchronized state: route passes a message to a registered domain
 * service, or queues it for a known user and pushes it to that user's available sessions, then
 * sends carbons and, for a chat body or recall, an acknowledge stamped in microseconds. Queued
 * messages stay until an ack IQ removes them and are resent when a session turns available. Other
 * IQs go to iqHandlers; one keytool certificate serves all instances.
 */
public final class XmppStandIn implements Closeable {
    private static final String TLS = "urn:ietf:params:xml:ns:xmpp-tls", SASL = "urn:ietf:params:xml:ns:xmpp-sasl",
            BIND = "urn:ietf:params:xml:ns:xmpp-bind", STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";

    /** The service domain (the certificate names it). */
    public static final String DOMAIN = "chat.test";
    public final String domain = DOMAIN;
    /** Accounts: user part of the JID to password. */
    public final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** vCard fields (parseVcardObj names) of each user, as clients sent them. */
    public final Map<String, Map<String, String>> vcards = new ConcurrentHashMap<>();
    /** PKCS12 trust store (password "standin") holding the server's certificate, for the client side. */
    public static final File trustStore;
    private static final KeyManagerFactory KEYS;
    private static final TrustManagerFactory TRUST;
    private final Map<String, Map<String, Element>> queued = new HashMap<>();
    final List<Session> sessions = new CopyOnWriteArrayList<>();
    /** Answers of the custom IQs, by the query's "name namespace"; each area of the service adds its own. */
    final Map<String, IqHandler> iqHandlers = new ConcurrentHashMap<>();
    /** Watchers of each routed message, given the sender's session and the message as delivered. */
    final List<BiConsumer<Session, Element>> routed = new CopyOnWriteArrayList<>();
    /** Watchers of each message queued for a user with no available device, given the user and the message (the push service). */
    public final List<BiConsumer<String, String>> queuedOffline = new CopyOnWriteArrayList<>();
    /** The users each user exchanged chat messages with: they see each other's presence. */
    final Map<String, Set<String>> contacts = new ConcurrentHashMap<>();
    /** When each user's last session went offline, in ms. */
    final Map<String, Long> lastSeen = new ConcurrentHashMap<>();
    /** The message store and its answers. */
    public Messaging messaging;
    /** Routes of the messages to another service of the domain (such as mix.<domain>), by that service's domain. */
    final Map<String, BiConsumer<Session, Element>> services = new ConcurrentHashMap<>();
    /** The groups service (mix.<domain>). */
    public final Groups groups;

    /** Answers an IQ: fills the result (addressed to the sender) and gives it, or gives an error. */
    interface IqHandler {
        Element answer(Session session, Element iq, Element query, Element result) throws Exception;
    }
    private final ServerSocket server;
    private final SSLContext tls;

    static {
        try {
            // One certificate for every instance: a client's TLS may keep the first trust store it read.
            File dir = Files.createTempDirectory("xmpp-standin").toFile();
            File keys = new File(dir, "server.p12");
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "xmpp",
                    "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=" + DOMAIN, "-ext", "SAN=dns:" + DOMAIN, "-validity", "2",
                    "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "standin").inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keys)) { keyStore.load(in, "standin".toCharArray()); }
            KEYS = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            KEYS.init(keyStore, "standin".toCharArray());
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("xmpp", keyStore.getCertificate("xmpp"));
            TRUST = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            TRUST.init(trusted);
            trustStore = new File(dir, "trust.p12");
            try (FileOutputStream out = new FileOutputStream(trustStore)) { trusted.store(out, "standin".toCharArray()); }
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public XmppStandIn() throws IOException, GeneralSecurityException {
        tls = SSLContext.getInstance("TLS");
        tls.init(KEYS.getKeyManagers(), TRUST.getTrustManagers(), null);
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Thread session = new Thread(new Session(server.accept()), "xmpp-standin-session");
                    session.setDaemon(true);
                    session.start();
                } catch (IOException ignored) {
                }
            }
        }, "xmpp-standin-accept");
        accept.setDaemon(true);
        accept.start();
        Messaging.install(this);
        Accounts.install(this);
        groups = Groups.install(this);
        Calls.install(this);
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The stanzas stored for user that no session of theirs has acknowledged yet. */
    public synchronized List<String> queuedFor(String user) {
        List<String> list = new ArrayList<>();
        for (Element e : queued.getOrDefault(user, Map.of()).values()) list.add(e.toXml("jabber:client"));
        return list;
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Session s : sessions) s.socket.close();
    }

    synchronized void route(Session from, Element message) {
        String to = bare(message.attrs.get("to"));
        BiConsumer<Session, Element> service = services.get(to.substring(to.indexOf('@') + 1));
        if (service != null) {
            service.accept(from, message);
            return;
        }
        String user = to.endsWith("@" + domain) ? to.substring(0, to.indexOf('@')) : null;
        if (user == null || !passwords.containsKey(user)) {
            from.send(error(message, "cancel", "service-unavailable").toXml("jabber:client"));
            return;
        }
        message.attrs.put("from", from.jid);
        deliver(user, message);
        for (BiConsumer<Session, Element> watcher : routed) watcher.accept(from, message);
        for (Session own : sessions)
            if (own != from && own.user.equals(from.user) && own.available && own.carbons && "chat".equals(message.attrs.get("type")))
                own.send(new Element("message", "jabber:client").attr("type", "chat").attr("from", from.user + "@" + domain).attr("to", own.jid)
                        .add(new Element("sent", "urn:xmpp:carbons:2").add(new Element("forwarded", "urn:xmpp:forward:0").add(message)))
                        .toXml("jabber:client"));
        Element recall = message.child("recall", "urn:xmpp:receipts");
        if ((message.child("body", null) != null || recall != null) && "chat".equals(message.attrs.get("type"))) {
            Element ack = new Element("message", "jabber:client").attr("type", "chat").attr("from", domain).attr("to", from.jid)
                    .attr("id", UUID.randomUUID().toString());
            ack.children.add(new Element("acknowledge", "urn:xmpp:receipts").attr("id", recall != null ? recall.attrs.get("id") : message.attrs.get("id"))
                    .attr("type", recall != null ? "recall" : "acknowledge").attr("sent_to", to));
            ack.children.add(new Element("timestamp", "urn:xmpp:messagetime").attr("time_stamp", micros()));
            from.send(ack.toXml("jabber:client"));
        }
    }

    /** Sends a message from the service (or a user) to each of the user's devices, queued until acknowledged as a routed one is. */
    synchronized void deliver(String user, String from, Element receipt) {
        deliver(user, new Element("message", "jabber:client").attr("type", "chat").attr("from", from).attr("to", user + "@" + domain).add(receipt));
    }

    /** Sends the stanza to each available device of the user. */
    synchronized void push(String user, Element stanza) {
        for (Session s : sessions) if (user.equals(s.user) && s.available) s.send(stanza.toXml("jabber:client"));
    }

    /** Stamps the message and hands it to the user's available sessions, keeping it until one acknowledges it. */
    synchronized void deliver(String user, Element message) {
        if (message.attrs.get("id") == null) message.attrs.put("id", UUID.randomUUID().toString());
        message.children.add(new Element("timestamp", "urn:xmpp:messagetime").attr("time_stamp", micros()));
        queued.computeIfAbsent(user, u -> new LinkedHashMap<>()).put(message.attrs.get("id"), message);
        push(user, message);
        if (sessions.stream().noneMatch(s -> user.equals(s.user) && s.available))
            for (BiConsumer<String, String> watcher : queuedOffline) watcher.accept(user, message.toXml("jabber:client"));
    }

    private synchronized void answerIq(Session s, Element iq) {
        String type = iq.attrs.get("type");
        if (!"get".equals(type) && !"set".equals(type)) return;
        Element q = null;
        for (Object c : iq.children) if (q == null && c instanceof Element) q = (Element) c;
        String key = q == null ? "" : q.name + " " + q.ns;
        Element reply = new Element("iq", "jabber:client").attr("type", "result").attr("id", iq.attrs.get("id")).attr("to", s.jid);
        if (iq.attrs.get("to") != null) reply.attr("from", iq.attrs.get("to"));
        switch (key) {
            case "bind " + BIND: {
                Element resource = q.child("resource", BIND);
                s.jid = s.user + "@" + domain + "/" + (resource != null ? resource.text() : UUID.randomUUID().toString());
                reply.attrs.put("to", s.jid);
                reply.children.add(new Element("bind", BIND).add(new Element("jid", BIND).add(s.jid)));
                break;
            }
            case "session urn:ietf:params:xml:ns:xmpp-session":
                break;
            case "enable urn:xmpp:carbons:2":
                s.carbons = true;
                break;
            case "query urn:xmpp:norroria:ack:message":
            case "query urn:xmpp:norroria:ack:mute":
                if (queued.containsKey(s.user)) queued.get(s.user).remove(q.attrs.get("id"));
                break;
            case "vCard vcard-temp": {
                String of = iq.attrs.get("to") == null ? s.user : bare(iq.attrs.get("to")).replace("@" + domain, "");
                if ("set".equals(type)) {
                    Map<String, String> fields = new LinkedHashMap<>();
                    for (Object c : q.children) if (c instanceof Element) fields.put(((Element) c).name, ((Element) c).text());
                    vcards.put(s.user, fields);
                    // The other users' devices get the new vCard, as the answer to a profile request would carry it.
                    Element vcard = new Element("vCard", "vcard-temp");
                    fields.forEach((k, v) -> vcard.add(new Element(k, "vcard-temp").add(v)));
                    for (String user : passwords.keySet()) if (!user.equals(s.user)) push(user, new Element("iq", "jabber:client")
                            .attr("type", "result").attr("id", "push-" + UUID.randomUUID()).attr("from", s.user + "@" + domain).add(vcard));
                } else if (vcards.containsKey(of)) {
                    Element vcard = new Element("vCard", "vcard-temp");
                    vcards.get(of).forEach((k, v) -> vcard.add(new Element(k, "vcard-temp").add(v)));
                    reply.children.add(vcard);
                } else {
                    reply = error(iq, "cancel", "item-not-found");
                }
                break;
            }
            default:
                IqHandler handler = iqHandlers.get(key);
                try {
                    reply = handler == null ? error(iq, "cancel", "service-unavailable") : handler.answer(s, iq, q, reply);
                } catch (Exception e) {
                    reply = error(iq, "wait", "internal-server-error");
                }
        }
        s.send(reply.toXml("jabber:client"));
    }

    private synchronized void presence(Session s, Element presence) {
        String type = presence.attrs.get("type");
        if (presence.attrs.get("to") != null || (type != null && !"unavailable".equals(type))) return;
        boolean wasAvailable = s.available;
        s.available = type == null;
        presence.attrs.put("from", s.jid);
        Set<String> seenBy = contacts.getOrDefault(s.user, Set.of());
        for (Session other : sessions)
            if (other.available && (s.user.equals(other.user) || seenBy.contains(other.user))) other.send(presence.toXml("jabber:client"));
        if (!s.available) lastSeen.put(s.user, System.currentTimeMillis());
        if (!s.available || wasAvailable) return;
        for (Session other : sessions)
            if (other.available && seenBy.contains(other.user)) s.send(new Element("presence", "jabber:client").attr("from", other.jid).toXml("jabber:client"));
        for (Element e : queued.getOrDefault(s.user, Map.of()).values()) s.send(e.toXml("jabber:client"));
    }

    static Element error(Element stanza, String type, String condition) {
        Element e = new Element(stanza.name, "jabber:client").attr("type", "error").attr("id", stanza.attrs.get("id"))
                .attr("from", stanza.attrs.get("to"));
        e.children.add(new Element("error", "jabber:client").attr("type", type).add(new Element(condition, STANZAS)));
        return e;
    }

    static String bare(String jid) {
        return jid == null ? "" : jid.split("/", 2)[0];
    }

    static String micros() {
        return String.valueOf(System.currentTimeMillis() * 1000);
    }

    final class Session implements Runnable {
        private Socket socket;
        private Writer out;
        String user, jid;
        private boolean secure, authenticated, carbons;
        boolean available;
        private SaslServer sasl;

        Session(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            sessions.add(this);
            try {
                InputStream in = socket.getInputStream();
                out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                while (in != null) {
                    XMLStreamReader reader = XMLInputFactory.newFactory().createXMLStreamReader(in);
                    while (reader.next() != XMLStreamConstants.START_ELEMENT) { }
                    openStream();
                    in = null;
                    for (Element e; in == null && (e = Element.read(reader)) != null; ) in = handle(e);
                }
                send("</stream:stream>");
            } catch (Exception ignored) {
            } finally {
                if (available) presence(this, new Element("presence", "jabber:client").attr("type", "unavailable"));
                sessions.remove(this);
                try { socket.close(); } catch (IOException ignored) { }
            }
        }

        private void openStream() {
            String features = !secure ? "<starttls xmlns='" + TLS + "'><required/></starttls>"
                    : !authenticated ? "<mechanisms xmlns='" + SASL + "'><mechanism>DIGEST-MD5</mechanism></mechanisms>"
                    : "<bind xmlns='" + BIND + "'/>";
            send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='"
                    + UUID.randomUUID() + "' from='" + domain + "' version='1.0' xml:lang='en'><stream:features>" + features + "</stream:features>");
        }

        /** Handles one top-level element; returns the stream to read a restarted XML stream from, or null. */
        private InputStream handle(Element e) throws Exception {
            if (!secure) {
                if (!e.name.equals("starttls")) throw new IOException("STARTTLS required");
                send("<proceed xmlns='" + TLS + "'/>");
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                socket = ssl;
                out = new OutputStreamWriter(ssl.getOutputStream(), StandardCharsets.UTF_8);
                secure = true;
                return ssl.getInputStream();
            }
            if (!authenticated) return authenticate(e);
            if (jid == null && !e.name.equals("iq")) return null;
            switch (e.name) {
                case "iq": answerIq(this, e); break;
                case "presence": presence(this, e); break;
                case "message": route(this, e); break;
                default: break;
            }
            return null;
        }

        private InputStream authenticate(Element e) throws Exception {
            try {
                if (e.name.equals("auth")) {
                    sasl = Sasl.createSaslServer(e.attrs.get("mechanism"), "xmpp", domain, Map.of(Sasl.QOP, "auth"), callbacks -> {
                        String name = null;
                        for (Object c : callbacks) {
                            if (c instanceof NameCallback) name = ((NameCallback) c).getDefaultName();
                            if (c instanceof PasswordCallback && passwords.containsKey(name))
                                ((PasswordCallback) c).setPassword(passwords.get(name).toCharArray());
                            if (c instanceof AuthorizeCallback) {
                                AuthorizeCallback a = (AuthorizeCallback) c;
                                a.setAuthorized(a.getAuthorizationID() == null || a.getAuthorizationID().equals(a.getAuthenticationID()));
                            }
                            if (c instanceof RealmCallback) ((RealmCallback) c).setText(((RealmCallback) c).getDefaultText());
                        }
                    });
                    if (sasl == null) throw new SaslException("no mechanism " + e.attrs.get("mechanism"));
                } else if (!e.name.equals("response") || sasl == null) {
                    throw new SaslException("unexpected " + e.name);
                }
                String data = e.text();
                byte[] out = sasl.evaluateResponse(data.isEmpty() || data.equals("=") ? new byte[0] : Base64.getDecoder().decode(data));
                String b64 = out == null ? "" : Base64.getEncoder().encodeToString(out);
                if (!sasl.isComplete()) {
                    send("<challenge xmlns='" + SASL + "'>" + b64 + "</challenge>");
                    return null;
                }
                user = sasl.getAuthorizationID();
                authenticated = true;
                send("<success xmlns='" + SASL + "'>" + b64 + "</success>");
                return socket.getInputStream();
            } catch (SaslException failed) {
                sasl = null;
                send("<failure xmlns='" + SASL + "'><not-authorized/></failure>");
                return null;
            }
        }

        synchronized void send(String xml) {
            try {
                out.write(xml);
                out.flush();
            } catch (IOException ignored) {
            }
        }
    }

    /** An XML element with its attributes and its children (elements and text). */
    static final class Element {
        final String name, ns;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final List<Object> children = new ArrayList<>();

        Element(String name, String ns) {
            this.name = name;
            this.ns = ns == null ? "" : ns;
        }

        Element attr(String key, String value) {
            if (value != null) attrs.put(key, value);
            return this;
        }

        Element add(Object child) {
            children.add(child);
            return this;
        }

        Element child(String name, String ns) {
            for (Object c : children)
                if (c instanceof Element && ((Element) c).name.equals(name) && (ns == null || ((Element) c).ns.equals(ns))) return (Element) c;
            return null;
        }

        String text() {
            StringBuilder sb = new StringBuilder();
            for (Object c : children) if (c instanceof String) sb.append(c);
            return sb.toString();
        }

        /** Reads the next element at the reader's depth; null at the end of the enclosing element (the stream). */
        static Element read(XMLStreamReader r) throws Exception {
            int event;
            do {
                event = r.next();
                if (event == XMLStreamConstants.END_ELEMENT || event == XMLStreamConstants.END_DOCUMENT) return null;
            } while (event != XMLStreamConstants.START_ELEMENT);
            return readCurrent(r);
        }

        private static Element readCurrent(XMLStreamReader r) throws Exception {
            Element e = new Element(r.getLocalName(), r.getNamespaceURI());
            for (int i = 0; i < r.getAttributeCount(); i++) {
                String prefix = r.getAttributePrefix(i);
                e.attrs.put(prefix == null || prefix.isEmpty() ? r.getAttributeLocalName(i) : prefix + ":" + r.getAttributeLocalName(i),
                        r.getAttributeValue(i));
            }
            while (true) {
                int event = r.next();
                if (event == XMLStreamConstants.START_ELEMENT) e.children.add(readCurrent(r));
                else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) e.children.add(r.getText());
                else if (event == XMLStreamConstants.END_ELEMENT) return e;
            }
        }

        String toXml(String parentNs) {
            StringBuilder sb = new StringBuilder("<").append(name);
            if (!ns.equals(parentNs)) sb.append(" xmlns='").append(escape(ns)).append('\'');
            attrs.forEach((k, v) -> sb.append(' ').append(k).append("='").append(escape(v)).append('\''));
            if (children.isEmpty()) return sb.append("/>").toString();
            sb.append('>');
            for (Object c : children) sb.append(c instanceof Element ? ((Element) c).toXml(ns) : escape((String) c));
            return sb.append("</").append(name).append('>').toString();
        }

        private static String escape(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
        }
    }
}
