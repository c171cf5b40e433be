/*
 * Stands for the SMTP server that sends the app's e-mail codes (VerifyUtils, through commons-email): a plain
 * SMTP server on a free loopback port that takes EHLO/HELO, AUTH LOGIN/PLAIN, MAIL FROM, RCPT TO, DATA, RSET,
 * NOOP and QUIT, and keeps every message it is given (sender, recipient, decoded subject and body). Point the
 * app at it with System.setProperty("tdprinter.smtp.host", server.host()), "tdprinter.smtp.port" set to
 * server.port(), and "tdprinter.smtp.ssl" set to "false".
 */
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

public class MailServer {

    /** One message as one recipient got it. */
    public static final class Mail {
        public final String from;
        public final String recipient;
        public final String subject;
        public final String body;

        Mail(String from, String recipient, String subject, String body) {
            this.from = from;
            this.recipient = recipient;
            this.subject = subject;
            this.body = body;
        }
    }

    private final ServerSocket socket;
    private final List<Mail> mails = new ArrayList<>();

    private MailServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts an empty mail server on a free loopback port. */
    public static MailServer start() throws IOException {
        final MailServer server = new MailServer();
        Thread accept = new Thread(() -> {
            while (!server.socket.isClosed()) {
                try {
                    final Socket client = server.socket.accept();
                    Thread session = new Thread(() -> server.serve(client), "MailServer-session");
                    session.setDaemon(true);
                    session.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "MailServer");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    public String host() {
        return socket.getInetAddress().getHostAddress();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** The messages received so far, oldest first. */
    public synchronized List<Mail> mails() {
        return new ArrayList<>(mails);
    }

    /** One SMTP session. Lines are read as ISO-8859-1, so that the message bytes pass unchanged. */
    private void serve(Socket client) {
        try (Socket s = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            OutputStream out = s.getOutputStream();
            reply(out, "220 " + host() + " ESMTP stand-in");
            boolean greeted = false;
            String from = null;
            List<String> recipients = new ArrayList<>();
            for (String line; (line = in.readLine()) != null; ) {
                String command = line.length() < 4 ? line.toUpperCase() : line.substring(0, 4).toUpperCase();
                String argument = line.length() > 5 ? line.substring(5).trim() : "";
                switch (command) {
                    case "EHLO":
                        greeted = true;
                        reply(out, "250-" + host() + "\r\n250-AUTH LOGIN PLAIN\r\n250 8BITMIME");
                        break;
                    case "HELO":
                        greeted = true;
                        reply(out, "250 " + host());
                        break;
                    case "AUTH":
                        if (!greeted) {
                            reply(out, "503 Send EHLO first");
                        } else if (authenticate(argument, in, out)) {
                            reply(out, "235 Authentication successful");
                        } else {
                            reply(out, "535 Authentication failed");
                        }
                        break;
                    case "MAIL":
                        // MAIL is taken without a prior AUTH, so a client that never logs in still
                        // has its message kept, unlike a server that demands authentication before
                        // accepting mail.
                        if (!greeted) {
                            reply(out, "503 Send EHLO first");
                        } else {
                            from = address(argument);
                            recipients.clear();
                            reply(out, "250 OK");
                        }
                        break;
                    case "RCPT":
                        if (from == null) {
                            reply(out, "503 Need MAIL first");
                        } else {
                            recipients.add(address(argument));
                            reply(out, "250 OK");
                        }
                        break;
                    case "DATA":
                        if (recipients.isEmpty()) {
                            reply(out, "503 Need RCPT first");
                            break;
                        }
                        reply(out, "354 End data with <CR><LF>.<CR><LF>");
                        StringBuilder data = new StringBuilder();
                        for (String dataLine; (dataLine = in.readLine()) != null && !dataLine.equals("."); ) {
                            data.append(dataLine.startsWith(".") ? dataLine.substring(1) : dataLine).append("\r\n");
                        }
                        // Nothing is relayed or delivered: the parsed message is only stored in
                        // memory, once per recipient, where mails() can read it back.
                        if (keep(from, recipients, data.toString())) {
                            reply(out, "250 OK");
                        } else {
                            reply(out, "554 Message not readable");
                        }
                        from = null;
                        recipients.clear();
                        break;
                    case "RSET":
                        from = null;
                        recipients.clear();
                        reply(out, "250 OK");
                        break;
                    case "NOOP":
                        reply(out, "250 OK");
                        break;
                    case "QUIT":
                        reply(out, "221 Bye");
                        return;
                    default:
                        reply(out, "502 Command not implemented");
                }
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /** AUTH LOGIN (user and password asked for in turn, or the user given at once) or AUTH PLAIN; any account. */
    private static boolean authenticate(String argument, BufferedReader in, OutputStream out) throws IOException {
        String[] parts = argument.split(" ", 2);
        String mechanism = parts[0].toUpperCase();
        String initial = parts.length > 1 ? parts[1] : null;
        if (mechanism.equals("LOGIN")) {
            String user = initial;
            if (user == null) {
                reply(out, "334 " + base64("Username:"));
                user = in.readLine();
            }
            reply(out, "334 " + base64("Password:"));
            String password = in.readLine();
            // LOGIN succeeds for any user that Base64-decodes to a non-empty string; the password
            // is only required to arrive, and is neither decoded nor checked.
            return !decode(user).isEmpty() && password != null;
        }
        if (mechanism.equals("PLAIN")) {
            String credentials = initial;
            if (credentials == null) {
                reply(out, "334 ");
                credentials = in.readLine();
            }
            // authorization id, user and password, separated by NUL
            return decode(credentials).split("\0").length >= 2;
        }
        return false;
    }

    private synchronized boolean keep(String from, List<String> recipients, String data) {
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(new Properties()),
                    new ByteArrayInputStream(data.getBytes(StandardCharsets.ISO_8859_1)));
            String subject = message.getSubject();
            String body = String.valueOf(message.getContent());
            for (String recipient : recipients) {
                mails.add(new Mail(from, recipient, subject, body));
            }
            return true;
        } catch (MessagingException | IOException e) {
            return false;
        }
    }

    /** "FROM:<a@b>" or "TO:<a@b>" (maybe with parameters after it) → "a@b". */
    private static String address(String argument) {
        int start = argument.indexOf('<');
        int end = argument.indexOf('>', start + 1);
        if (start >= 0 && end > start) {
            return argument.substring(start + 1, end);
        }
        return argument.substring(argument.indexOf(':') + 1).trim();
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return new String(Base64.getDecoder().decode(text.trim()), "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return "";
        }
    }

    private static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }
}
