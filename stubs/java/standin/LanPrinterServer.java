/*
 * Stands for a LAN 3D printer's network board: a TCP server on 127.0.0.1:8080 that takes the G-code and
 * M-code lines the app sends (notes/E-lan.md) and answers in the forms the app's readers parse, "ok" first and
 * "\n" line ends. It keeps the printer's state: IDLE / PRINTING / PAUSE, heaters moving toward their targets,
 * the SD card ("1:") and U disk ("0:") with folders and files (seeded from standin/lan-printer-seed.txt), the
 * selected file and the print's progress with time, the head's position, the fan, and files written with
 * M28 ... M29 (lines, or 1024-byte blocks for a ".gco" file).
 */
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LanPrinterServer {

    public static final int PORT = 8080;
    private static final float AMBIENT = 25f;
    private static final float DEGREES_PER_SECOND = 10f;

    /** A folder (children not null) or a file on one of the two storages. */
    static final class Entry {
        final String name;
        final Entry parent;
        final List<Entry> children;
        long size;
        byte[] data;

        Entry(String name, Entry parent, boolean folder) {
            this.name = name;
            this.parent = parent;
            this.children = folder ? new ArrayList<Entry>() : null;
            if (parent != null) {
                parent.children.add(this);
            }
        }
    }

    private final Entry sdCard = new Entry("SDCard", null, true);
    private final Entry uDisk = new Entry("UDisk", null, true);
    private String state = "IDLE";
    /** Tool 0, tool 1, bed. */
    private final float[] temperatures = {AMBIENT, AMBIENT, AMBIENT};
    private final float[] targets = new float[3];
    /** X, Y, Z, E. */
    private final float[] position = new float[4];
    private boolean relative;
    private int tool;
    private int fan;
    private Entry selected;
    private long printedMs;
    private long lastTick = System.currentTimeMillis();
    private final List<String> received = new ArrayList<>();
    private final List<Socket> clients = new ArrayList<>();
    private ServerSocket server;

    public LanPrinterServer() throws IOException {
        InputStream in = LanPrinterServer.class.getResourceAsStream("/standin/lan-printer-seed.txt");
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+");
            String path = parts[0];
            boolean folder = path.endsWith("/");
            int cut = path.replaceAll("/$", "").lastIndexOf('/');
            Entry parent = resolve(path.substring(0, cut), null);
            String name = path.substring(cut + 1).replaceAll("/$", "");
            new Entry(name, parent, folder).size = folder ? 0 : Long.parseLong(parts[1]);
        }
        reader.close();
    }

    /** Listens on 127.0.0.1:8080, one thread per connection. */
    public void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    synchronized (clients) {
                        clients.add(socket);
                    }
                    Thread reader = new Thread(() -> serve(socket), "lan-printer-client");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "lan-printer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Closes the port and every connection. */
    public void stop() throws IOException {
        server.close();
        synchronized (clients) {
            for (Socket socket : clients) {
                socket.close();
            }
        }
    }

    /** "IDLE", "PRINTING" or "PAUSE". */
    public synchronized String state() {
        tick();
        return state;
    }

    /** The selected file as M994 names it, e.g. "1:/benchy.gcode", or null. */
    public synchronized String selectedFile() {
        return selected == null ? null : path(selected);
    }

    /** X, Y, Z, E. */
    public synchronized float[] position() {
        return position.clone();
    }

    /** Every command line received, in order (not the bytes of a file being written). */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** The bytes of a file written with M28, by its path such as "SDCard/part.g", or null. */
    public synchronized byte[] file(String path) {
        Entry entry = resolve(path, null);
        return entry == null ? null : entry.data;
    }

    /** One connection: its current folder and the file it writes between M28 and M29. */
    private final class Connection {
        Entry folder = sdCard;
        Entry writing;
        ByteArrayOutputStream written;
        final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        final OutputStream out;

        Connection(OutputStream out) {
            this.out = out;
        }

        void reply(String text) throws IOException {
            if (text.length() > 0) {
                out.write(text.getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
        }
    }

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(150);
            InputStream in = socket.getInputStream();
            Connection connection = new Connection(socket.getOutputStream());
            byte[] buffer = new byte[4096];
            while (true) {
                int count;
                try {
                    count = in.read(buffer);
                } catch (SocketTimeoutException e) {
                    count = 0;
                }
                if (count < 0) {
                    break;
                }
                connection.pending.write(buffer, 0, count);
                if (connection.writing != null && connection.writing.name.endsWith(".gco")) {
                    takeBlocks(connection, count == 0);
                } else {
                    takeLines(connection);
                }
            }
        } catch (IOException e) {
            // the app or stop() closed the connection
        } finally {
            synchronized (clients) {
                clients.remove(socket);
            }
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** Text: each complete line is a command, or a line of the file being written. */
    private void takeLines(Connection connection) throws IOException {
        byte[] bytes = connection.pending.toByteArray();
        int start = 0;
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '\n' || bytes[i] == '\r') {
                String line = new String(bytes, start, i - start, StandardCharsets.US_ASCII).trim();
                start = i + 1;
                if (line.length() > 0) {
                    connection.reply(take(connection, line));
                }
            }
        }
        connection.pending.reset();
        connection.pending.write(bytes, start, bytes.length - start);
    }

    /**
     * A ".gco" file comes as 1024-byte blocks, one per "ok"; the last one is shorter and is taken when
     * nothing more arrives. M110 and M29 come as lines between blocks.
     */
    private void takeBlocks(Connection connection, boolean quiet) throws IOException {
        while (connection.writing != null && connection.pending.size() > 0) {
            byte[] bytes = connection.pending.toByteArray();
            String head = new String(bytes, 0, Math.min(4, bytes.length), StandardCharsets.US_ASCII);
            int take;
            if (head.startsWith("M110") || head.startsWith("M29")) {
                int end = 0;
                while (end < bytes.length && bytes[end] != '\n') {
                    end++;
                }
                if (end == bytes.length) {
                    return;
                }
                take = end + 1;
                connection.reply(take(connection, new String(bytes, 0, end, StandardCharsets.US_ASCII).trim()));
            } else if (bytes.length >= 1024 || quiet) {
                take = Math.min(1024, bytes.length);
                connection.written.write(bytes, 0, take);
                connection.reply("ok\n");
            } else {
                return;
            }
            connection.pending.reset();
            connection.pending.write(bytes, take, bytes.length - take);
        }
        if (connection.writing == null) {
            takeLines(connection);
        }
    }

    /** Carries out one command line and gives the reply text. */
    private synchronized String take(Connection connection, String line) {
        tick();
        String[] words = line.split("\\s+");
        String code = words[0].toUpperCase(Locale.ROOT);
        if (connection.writing != null) {
            if (code.equals("M29")) {
                received.add(line);
                connection.writing.data = connection.written.toByteArray();
                connection.writing.size = connection.writing.data.length;
                connection.writing = null;
                return "Done saving file.\nok\n";
            }
            if (!code.equals("M110")) {
                connection.written.write((line + "\n").getBytes(StandardCharsets.US_ASCII), 0, line.length() + 1);
                return "ok\n";
            }
        }
        received.add(line);
        String argument = line.substring(words[0].length()).trim();
        switch (code) {
            case "M997":
                return "ok\nM997 " + state + "\n";
            case "M994":
                return "ok\nM994 " + (selected == null ? "" : path(selected)) + ";" + (selected == null ? 0 : selected.size) + "\n";
            case "M105":
                return String.format(Locale.ROOT, "ok T:%.1f /%.1f B:%.1f /%.1f T0:%.1f /%.1f T1:%.1f /%.1f @:0 B@:0\n",
                        temperatures[tool == 1 ? 1 : 0], targets[tool == 1 ? 1 : 0], temperatures[2], targets[2],
                        temperatures[0], targets[0], temperatures[1], targets[1]);
            case "M27":
                return "ok\nM27 " + progress() + "\n";
            case "M992":
                long seconds = printedMs / 1000;
                return String.format(Locale.ROOT, "ok\nM992 %02d:%02d:%02d\n", seconds / 3600, seconds / 60 % 60, seconds % 60);
            case "M114":
                return String.format(Locale.ROOT, "ok\nX:%.2f Y:%.2f Z:%.2f E:%.2f\n", position[0], position[1], position[2], position[3]);
            case "G28":
                for (int i = 0; i < 3; i++) {
                    if (argument.isEmpty() || argument.toUpperCase(Locale.ROOT).contains("XYZ".substring(i, i + 1))) {
                        position[i] = 0;
                    }
                }
                return "ok\n";
            case "G90":
            case "G91":
                relative = code.equals("G91");
                return "ok\n";
            case "G0":
            case "G1":
                for (int i = 0; i < 4; i++) {
                    Float value = number(words, "XYZE".charAt(i));
                    if (value != null) {
                        position[i] = relative ? position[i] + value : value;
                    }
                }
                return "ok\n";
            case "M104":
            case "M140":
                Float heater = code.equals("M140") ? Float.valueOf(2) : number(words, 'T');
                Float degrees = number(words, 'S');
                if (degrees != null) {
                    targets[heater == null ? tool : heater.intValue()] = degrees;
                }
                return "ok\n";
            case "M106":
                Float speed = number(words, 'S');
                fan = speed == null ? 255 : speed.intValue();
                return "ok\n";
            case "M107":
                fan = 0;
                return "ok\n";
            case "M20":
                Entry folder = folder(connection, argument);
                StringBuilder list = new StringBuilder("ok\nBegin file list\n");
                if (folder != null) {
                    connection.folder = folder;
                    for (Entry entry : folder.children) {
                        list.append(entry.children != null ? entry.name + ".dir" : entry.name + " " + entry.size).append('\n');
                    }
                }
                return list.append("End file list\n").toString();
            case "M23":
                Entry file = resolve(argument, connection.folder);
                if (file == null || file.children != null || !state.equals("IDLE")) {
                    return "ok\nfile.open failed\n";
                }
                selected = file;
                printedMs = 0;
                return "ok\nFile selected\n";
            case "M24":
                if (state.equals("PAUSE") || (state.equals("IDLE") && selected != null)) {
                    if (state.equals("IDLE")) {
                        printedMs = 0;
                    }
                    state = "PRINTING";
                }
                return "ok\n";
            case "M25":
                if (state.equals("PRINTING")) {
                    state = "PAUSE";
                }
                return "ok\n";
            case "M26":
                if (!state.equals("IDLE")) {
                    state = "IDLE";
                    selected = null;
                    printedMs = 0;
                }
                return "ok\n";
            case "M28":
                Entry target = resolve(argument, connection.folder);
                if (target == null) {
                    target = new Entry(argument.substring(argument.lastIndexOf('/') + 1), connection.folder, false);
                }
                connection.writing = target;
                connection.written = new ByteArrayOutputStream();
                return "Writing to file: " + target.name + "\n";
            default:
                if (code.matches("T\\d")) {
                    tool = code.charAt(1) - '0';
                }
                // M84, M110 and the rest: accepted
                return "ok\n";
        }
    }

    /** Moves heaters toward their targets and the print forward by the time since the last call. */
    private void tick() {
        long now = System.currentTimeMillis();
        float step = DEGREES_PER_SECOND * (now - lastTick) / 1000f;
        for (int i = 0; i < 3; i++) {
            // Each heater moves in a straight line at 10 degrees a second toward its target, or
            // toward 25 degrees when the target is lower; a real heater's rate depends on its
            // hardware and is not fixed like this. For example, a target of 200 reached from 25
            // takes 17.5 seconds here.
            float goal = Math.max(targets[i], AMBIENT);
            float change = Math.min(step, Math.abs(goal - temperatures[i]));
            temperatures[i] += goal > temperatures[i] ? change : -change;
        }
        if (state.equals("PRINTING")) {
            printedMs = Math.min(printedMs + now - lastTick, duration());
            if (printedMs == duration()) {
                state = "IDLE";
            }
        }
        lastTick = now;
    }

    private long duration() {
        return Math.max(1, selected.size / 1024) * 1000;
    }

    private int progress() {
        return selected == null ? 0 : (int) (printedMs * 100 / duration());
    }

    /** "1:/models/vase.gcode" */
    private String path(Entry entry) {
        String path = entry.name;
        for (Entry folder = entry.parent; folder != null; folder = folder.parent) {
            path = (folder.parent == null ? (folder == sdCard ? "1:" : "0:") : folder.name) + "/" + path;
        }
        return path;
    }

    /** The folder M20 names ("SDCard.dir", a folder's name as listed, or "" for the one listed last). */
    private Entry folder(Connection connection, String name) {
        name = name.replaceAll("(?i)\\.dir$", "");
        if (name.isEmpty()) {
            return connection.folder;
        }
        Entry child = child(connection.folder, name);
        if (child != null && child.children != null) {
            return child;
        }
        return resolve(name, null);
    }

    /**
     * A path that starts at a storage ("SDCard/a.gcode", "1:/a.gcode") or at a folder found by its name
     * ("models/vase.gcode", first in the given folder, then anywhere).
     */
    private Entry resolve(String path, Entry near) {
        List<String> parts = new ArrayList<>(Arrays.asList(path.replaceAll("^/+", "").split("/")));
        String first = parts.remove(0);
        Entry entry = first.equals("SDCard") || first.equals("1:") ? sdCard
                : first.equals("UDisk") || first.equals("0:") ? uDisk
                : near != null && child(near, first) != null ? child(near, first) : find(sdCard, first);
        if (entry == null) {
            entry = find(uDisk, first);
        }
        for (String part : parts) {
            entry = entry == null ? null : child(entry, part);
        }
        return entry;
    }

    private static Entry child(Entry folder, String name) {
        if (folder.children != null) {
            for (Entry entry : folder.children) {
                if (entry.name.equals(name)) {
                    return entry;
                }
            }
        }
        return null;
    }

    private static Entry find(Entry folder, String name) {
        for (Entry entry : folder.children) {
            if (entry.name.equals(name)) {
                return entry;
            }
            Entry found = entry.children == null ? null : find(entry, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The value after a letter, e.g. 'S' in "M104 T0 S200" gives 200, or null. */
    private static Float number(String[] words, char letter) {
        for (int i = 1; i < words.length; i++) {
            if (words[i].length() > 1 && Character.toUpperCase(words[i].charAt(0)) == letter) {
                return Float.parseFloat(words[i].substring(1));
            }
        }
        return null;
    }
}
