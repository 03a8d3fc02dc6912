// Stand-in for the app's backend (not available): the seed data (seed.xml) and the in-memory state that calls change.
package server;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The seed document is the state: calls add elements to its root (reads, comments, ...) or change
 * attributes. Attribute dates written "now-3d" / "now+2h" / "now-30m" are fixed at load time.
 */
final class Store {
    static final DateTimeFormatter D1 = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss.SSS");
    static final DateTimeFormatter D2 = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
    static final DateTimeFormatter D3 = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final LocalDateTime EPOCH = LocalDateTime.of(1990, 1, 1, 0, 0);
    private static final Pattern RELATIVE = Pattern.compile("now(?:([+-]\\d+)([dhm]))?");

    final Document doc;
    final Path files;

    Store(Path seed) throws Exception {
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(seed.toFile());
        files = seed.toAbsolutePath().resolveSibling("files").normalize();
        LocalDateTime now = LocalDateTime.now().withNano(0);
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            NamedNodeMap attrs = all.item(i).getAttributes();
            for (int j = 0; j < attrs.getLength(); j++) {
                Matcher m = RELATIVE.matcher(attrs.item(j).getNodeValue());
                if (!m.matches()) continue;
                long n = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
                String unit = m.group(2) == null ? "m" : m.group(2);
                LocalDateTime t = unit.equals("d") ? now.plusDays(n) : unit.equals("h") ? now.plusHours(n) : now.plusMinutes(n);
                attrs.item(j).setNodeValue(t.format(D3));
            }
        }
    }

    // ---- seed and state ----

    List<Element> all(String tag) {
        return list(doc.getElementsByTagName(tag));
    }

    Element one(String tag) {
        return (Element) doc.getElementsByTagName(tag).item(0);
    }

    Element find(String tag, String attr, String value) {
        for (Element e : all(tag)) {
            if (e.getAttribute(attr).equals(value)) return e;
        }
        return null;
    }

    /** Appends a state row, e.g. add("read", "message", id, "user", u, "time", t). */
    Element add(String tag, String... attrs) {
        Element e = doc.createElement(tag);
        for (int i = 0; i + 1 < attrs.length; i += 2) e.setAttribute(attrs[i], attrs[i + 1]);
        doc.getDocumentElement().appendChild(e);
        return e;
    }

    static String a(Element e, String name) {
        return e == null ? "" : e.getAttribute(name);
    }

    static String a(Element e, String name, String def) {
        String v = a(e, name);
        return v.isEmpty() ? def : v;
    }

    static List<Element> children(Node parent, String tag) {
        List<Element> out = new ArrayList<>();
        if (parent == null) return out;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (tag == null || n.getNodeName().equalsIgnoreCase(tag))) out.add((Element) n);
        }
        return out;
    }

    static Element child(Node parent, String tag) {
        List<Element> l = children(parent, tag);
        return l.isEmpty() ? null : l.get(0);
    }

    static String text(Node parent, String tag) {
        Element e = child(parent, tag);
        return e == null ? "" : e.getTextContent().trim();
    }

    /** Parses an XML fragment a client sent (the form field Param); null when it isn't XML. */
    static Element parse(String xml) {
        try {
            DocumentBuilder b = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            b.setErrorHandler(new DefaultHandler());
            return b.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    private static List<Element> list(NodeList nl) {
        List<Element> out = new ArrayList<>();
        for (int i = 0; i < nl.getLength(); i++) out.add((Element) nl.item(i));
        return out;
    }

    // ---- files ----

    /** The file under files/ that a seed URL "{server}/Files/x" names, or null. */
    Path file(String url) {
        String prefix = "{server}/Files/";
        if (url == null || !url.startsWith(prefix)) return null;
        Path p = files.resolve(url.substring(prefix.length())).normalize();
        return p.startsWith(files) && Files.isRegularFile(p) ? p : null;
    }

    long size(String url) {
        try {
            Path p = file(url);
            return p == null ? 0 : Files.size(p);
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- dates: D1 yyyy/MM/dd HH:mm:ss.SSS, D2 yyyy-MM-dd HH:mm:ss.SSS, D3 yyyy-MM-dd HH:mm:ss ----

    /** Reads D1, D2, D3 or the same without seconds' fraction; null when empty or malformed. */
    static LocalDateTime date(String s) {
        if (s == null || s.isBlank()) return null;
        String t = s.trim().replace('/', '-');
        int dot = t.indexOf('.');
        String ms = dot < 0 ? "000" : (t.substring(dot + 1) + "000").substring(0, 3);
        if (dot >= 0) t = t.substring(0, dot);
        if (t.length() == 10) t += " 00:00:00";
        try {
            return LocalDateTime.parse(t + "." + ms, D2);
        } catch (Exception e) {
            return null;
        }
    }

    /** A client's sync mark (LastGetDate); everything is newer than a missing one. */
    static LocalDateTime since(String s) {
        LocalDateTime t = date(s);
        return t == null ? EPOCH : t;
    }

    static String d1(LocalDateTime t) {
        return t == null ? "" : t.format(D1);
    }

    static String d2(LocalDateTime t) {
        return t == null ? "" : t.format(D2);
    }

    static String d3(LocalDateTime t) {
        return t == null ? "" : t.format(D3);
    }

    // ---- replies ----

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String esc(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    static String error(int value, String message) {
        return new X().open("exception").el("value", value).el("message", message).close("exception").toString();
    }

    /** Compact XML written as a string: no whitespace between elements. */
    static final class X {
        private final StringBuilder b = new StringBuilder();

        X open(String name) {
            b.append('<').append(name).append('>');
            return this;
        }

        X close(String name) {
            b.append("</").append(name).append('>');
            return this;
        }

        X el(String name, Object value) {
            String v = value == null ? "" : value.toString();
            if (v.isEmpty()) {
                b.append('<').append(name).append("/>");
                return this;
            }
            open(name);
            b.append(esc(v));
            return close(name);
        }

        /** Wraps another builder's content in one element. */
        X wrap(String name, X inner) {
            return open(name).raw(inner.toString()).close(name);
        }

        X raw(String xml) {
            b.append(xml);
            return this;
        }

        @Override
        public String toString() {
            return b.toString();
        }
    }
}
