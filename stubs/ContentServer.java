/*
 * ContentServer -- a STAND-IN for the game's HTTP content server, written for local runs and tests.
 * It is not the original server and does not rebuild it: it only answers the requests this game's
 * code sends (RecordCache.buildServerRequest -> WorkerAction/HttpTask -> SettingsLoader -> one
 * loader by mode), computing each reply from its own small catalogue of episodes and the request.
 *
 * Start:  java stubs/ContentServer.java [port] [--cut <bytes>]
 *         port defaults to 8765; it listens on 127.0.0.1 only. --cut ends every download reply
 *         after that many payload bytes (the reply still announces the full length): a cut-off
 *         download, for tests.
 *
 * Request: GET or POST  /?mode=<m>&uid=<u>&x=<x>&y=<y>&z=<z>
 *   POST body: the game's logged events, rows of 3 big-endian ints {kind, event + episode*1000, value}.
 * Reply: int 0xEEFFFFEE, int blockLength, then the block of [short len][name] (+ int value for
 *   uid/list/dl/poll), then the payload of the mode:
 *   mode 0 catalogue: "list" n, payload [int count] + count x [short id][str title][str desc][int size]
 *   mode 1 download of episode x: "dl" n, payload = the episode's content archive (404 if unknown)
 *   mode 2 poll y of episode x with z answers: "poll" n, payload [int z] + z signed bytes, the
 *          percentage of the uploaded answers (rows whose event is y and episode x) for each answer.
 *   A request with uid 0 gets a new player id; every reply carries "uid".
 *
 * An episode is a content archive (the game's "/<id>_<page>" format): [int total][int count]
 * [count x int offset], entries [int 0][int length][byte 0 = stored][bytes]; entry 0 is the header
 * [short id][str title][str description][int size]; entry 1023 is the compiled start scene
 * (see ScriptWriter).
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentServer {
    static final int MAGIC = 0xEEFFFFEE;
    /** Archive entry of a downloaded episode's first scene (scene id -1 & 1023). */
    static final int START_SCENE = 1023;

    /** One catalogue entry. */
    static final class Episode {
        final int id;
        final String title;
        final String description;
        final byte[] archive;

        Episode(int id, String title, String description, List<byte[]> scripts) throws IOException {
            this.id = id;
            this.title = title;
            this.description = description;
            // The header carries the archive size, which depends on the header: one pass with a
            // placeholder size, then the real one (the header length does not change).
            byte[] first = archive(header(0), scripts);
            this.archive = archive(header(first.length), scripts);
        }

        byte[] header(int size) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            d.writeShort(id);
            writeString(d, title);
            writeString(d, description);
            d.writeInt(size);
            return b.toByteArray();
        }
    }

    final List<Episode> catalogue = new ArrayList<>();
    /** Uploaded answers: "episode/event" -> counts per answer value. */
    final Map<String, Map<Integer, Integer>> votes = new HashMap<>();
    final int cut;
    int nextUid = 1001;
    ServerSocket server;

    public ContentServer(int cut) throws IOException {
        this.cut = cut;
        catalogue.add(new Episode(301, "Harbour Lights", "A short night walk by the sea.",
            List.of(script("You reach the harbour. The lights are on.", 1, "Stay|Leave", 2))));
        catalogue.add(new Episode(302, "Mountain Pass", "Snow, a guide and a choice.",
            List.of(script("The guide waits at the pass.", 1, "Climb|Rest|Return", 3))));
    }

    public static void main(String[] args) throws IOException {
        int port = 8765;
        int cut = -1;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--cut")) {
                cut = Integer.parseInt(args[++i]);
            } else {
                port = Integer.parseInt(args[i]);
            }
        }
        new ContentServer(cut).start(port);
    }

    /** Serves one connection at a time (HTTP/1.0, one request per connection). */
    public void start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("ContentServer (stand-in) listening on 127.0.0.1:" + port);
        while (!server.isClosed()) {
            try (Socket c = server.accept()) {
                handle(c.getInputStream(), c.getOutputStream());
            } catch (IOException e) {
                System.out.println("connection: " + e);
            }
        }
    }

    void handle(InputStream rawIn, OutputStream out) throws IOException {
        DataInputStream in = new DataInputStream(rawIn);
        String requestLine = line(in);
        String[] parts = requestLine.split(" ");
        if (parts.length < 2) {
            return;
        }
        int length = 0;
        for (String h = line(in); !h.isEmpty(); h = line(in)) {
            if (h.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(h.substring(15).trim());
            }
        }
        byte[] body = new byte[length];
        in.readFully(body);
        String target = parts[1];
        int qm = target.indexOf('?');
        Map<String, Integer> q = query(qm < 0 ? null : target.substring(qm + 1));
        int mode = q.getOrDefault("mode", -1);
        int uid = q.getOrDefault("uid", 0);
        int x = q.getOrDefault("x", 0);
        int y = q.getOrDefault("y", 0);
        int z = q.getOrDefault("z", 0);
        acceptRows(body);
        if (uid == 0) {
            uid = nextUid++;
        }
        System.out.println(parts[0] + " mode=" + mode + " uid=" + uid + " x=" + x + " y=" + y + " z=" + z
            + " rows=" + body.length / 12);

        ByteArrayOutputStream block = new ByteArrayOutputStream();
        DataOutputStream b = new DataOutputStream(block);
        writeString(b, "uid");
        b.writeInt(uid);
        byte[] payload;
        String name;
        if (mode == 0) {
            payload = catalogue();
            name = "list";
        } else if (mode == 1 && find(x) != null) {
            payload = find(x).archive;
            name = "dl";
        } else if (mode == 2) {
            payload = poll(x, y, z);
            name = "poll";
        } else {
            reply(out, "404 Not Found", new byte[0], -1);
            return;
        }
        writeString(b, name);
        b.writeInt(payload.length);

        ByteArrayOutputStream all = new ByteArrayOutputStream();
        DataOutputStream a = new DataOutputStream(all);
        a.writeInt(MAGIC);
        a.writeInt(block.size());
        a.write(block.toByteArray());
        int head = all.size();
        a.write(payload);
        reply(out, "200 OK", all.toByteArray(), mode == 1 && cut >= 0 ? head + cut : -1);
    }

    /** Sends data announcing its full length; stops after limit bytes when limit >= 0 (the connection then closes). */
    static void reply(OutputStream out, String status, byte[] data, int limit) throws IOException {
        String head = "HTTP/1.0 " + status + "\r\nContent-Type: application/octet-stream\r\nContent-Length: "
            + data.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes("US-ASCII"));
        int n = limit >= 0 && limit < data.length ? limit : data.length;
        out.write(data, 0, n);
        out.flush();
        if (n < data.length) {
            System.out.println("reply cut off after " + n + " of " + data.length + " bytes");
        }
    }

    static String line(DataInputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    byte[] catalogue() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(catalogue.size());
        for (Episode e : catalogue) {
            d.writeShort(e.id);
            writeString(d, e.title);
            writeString(d, e.description);
            d.writeInt(e.archive.length);
        }
        return out.toByteArray();
    }

    Episode find(int id) {
        for (Episode e : catalogue) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    /** Rows {101, event + episode*1000, value}: value is the answer given to poll event. */
    void acceptRows(byte[] body) {
        for (int i = 0; i + 12 <= body.length; i += 12) {
            int kind = readInt(body, i);
            int key = readInt(body, i + 4);
            int value = readInt(body, i + 8);
            if (kind == 101) {
                votes.computeIfAbsent(key / 1000 + "/" + key % 1000, k -> new HashMap<>()).merge(value, 1, Integer::sum);
            }
        }
    }

    /** Percent of the uploaded answers per answer 0..answers-1 (rounded down). */
    byte[] poll(int episode, int event, int answers) throws IOException {
        Map<Integer, Integer> counts = votes.getOrDefault(episode + "/" + event, new HashMap<>());
        int total = 0;
        for (int n : counts.values()) {
            total += n;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        int n = Math.max(0, Math.min(answers, 100));
        d.writeInt(n);
        for (int i = 0; i < n; i++) {
            d.writeByte(total == 0 ? 0 : counts.getOrDefault(i, 0) * 100 / total);
        }
        return out.toByteArray();
    }

    /**
     * The content archive: entry 0 the header, entry 1023 the start scene (a downloaded episode
     * starts at scene -1, which is entry 1023: its catalogue entry has no start scene), all stored
     * unpacked; the entries between point at the header.
     */
    static byte[] archive(byte[] header, List<byte[]> scripts) throws IOException {
        List<byte[]> entries = new ArrayList<>();
        entries.add(header);
        entries.addAll(scripts);
        int count = START_SCENE + 1;
        int[] index = new int[entries.size()];
        index[0] = 0;
        for (int i = 1; i < index.length; i++) {
            index[i] = START_SCENE - (index.length - 1 - i);
        }
        int offset = 8 + 4 * count;
        int[] offsets = new int[count];
        int[] at = new int[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            at[i] = offset;
            offset += 9 + entries.get(i).length;
        }
        for (int i = 0; i < count; i++) {
            offsets[i] = at[0];
        }
        for (int i = 0; i < index.length; i++) {
            offsets[index[i]] = at[i];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(offset);
        d.writeInt(count);
        for (int o : offsets) {
            d.writeInt(o);
        }
        for (byte[] e : entries) {
            d.writeInt(0);
            d.writeInt(e.length);
            d.writeByte(0);
            d.write(e);
        }
        return out.toByteArray();
    }

    /** A scene script: a dialog text, then a poll (event, answers), then the end. */
    static byte[] script(String text, int pollEvent, String answers, int answerCount) {
        return ScriptWriter.scene(text, pollEvent, answers, answerCount);
    }

    static void writeString(DataOutputStream d, String s) throws IOException {
        byte[] b = s.getBytes("UTF-8");
        d.writeShort(b.length);
        d.write(b);
    }

    static int readInt(byte[] b, int i) {
        return (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | b[i + 3] & 0xff;
    }

    static Map<String, Integer> query(String raw) {
        Map<String, Integer> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    try {
                        q.put(pair.substring(0, eq), Integer.parseInt(pair.substring(eq + 1)));
                    } catch (NumberFormatException e) {
                        // not a number: ignored
                    }
                }
            }
        }
        return q;
    }
}

/**
 * Compiles the stand-in's scene scripts into the game's script entry format (GameSession.executeOp(3)):
 * [4 bytes][byte version 1][short 0 = empty skipped block][short args 0][short locals 0][short globals]
 * [short code length][globals][instructions: opcode byte, + short operand for the opcodes listed in
 * hasOperand]. Texts live in the globals, two bytes a word, zero-terminated. A native command is
 * 72, 74, 26 <arg>..., 31 <command << 8 | argCount>, 34; its returned value is then in the register (33).
 */
final class ScriptWriter {
    final List<int[]> code = new ArrayList<>();
    final List<Integer> globals = new ArrayList<>();

    ScriptWriter() {
        for (int i = 0; i < 16; i++) {
            globals.add(0);
        }
    }

    /** A dialog, a choice whose answer is logged as event pollEvent (command 45), the poll of that
     *  event (command 46), a closing message, then the end of the episode (command 43). */
    static byte[] scene(String text, int pollEvent, String answers, int answerCount) {
        ScriptWriter s = new ScriptWriter();
        s.call(24, s.str(text), 0, 0);
        s.call(26, s.str("Your choice?"), s.str(answers));
        s.callWithRegister(45, 1, 0, pollEvent);
        s.call(46, s.str("Asking the others..."), pollEvent, s.str(answers));
        s.call(33, s.str("Thank you for playing."));
        s.call(43);
        return s.bytes();
    }

    void op(int opcode, int operand) {
        code.add(new int[] {opcode, operand});
    }

    int str(String text) {
        int at = globals.size();
        byte[] b = (text + "\0").getBytes();
        for (int i = 0; i < b.length; i += 2) {
            globals.add((b[i] & 0xff) << 8 | (i + 1 < b.length ? b[i + 1] & 0xff : 0));
        }
        return at;
    }

    void call(int cmd, int... args) {
        callWithRegister(cmd, 0, args);
    }

    /** As call; argument number regArg (1-based, 0 none) is the register, the last returned value. */
    void callWithRegister(int cmd, int regArg, int... args) {
        op(72, 0);
        op(74, 0);
        for (int i = 0; i < args.length; i++) {
            if (i + 1 == regArg) {
                op(33, 0);
            } else {
                op(26, args[i]);
            }
        }
        op(31, cmd << 8 | args.length);
        op(34, 0);
    }

    static boolean hasOperand(int op) {
        switch (op) {
        case 1: case 25: case 26: case 27: case 30: case 31: case 32: case 35:
        case 40: case 41: case 42: case 43: case 44: case 45: case 46: case 64: case 65: case 92:
            return true;
        default:
            return false;
        }
    }

    byte[] bytes() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(o);
        try {
            d.writeInt(0);
            d.writeByte(1);
            d.writeShort(0);
            d.writeShort(0);
            d.writeShort(0);
            d.writeShort(globals.size());
            d.writeShort(code.size());
            for (int g : globals) {
                d.writeShort(g);
            }
            for (int[] ins : code) {
                d.writeByte(ins[0]);
                if (hasOperand(ins[0])) {
                    d.writeShort(ins[1]);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return o.toByteArray();
    }
}
