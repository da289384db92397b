/*
 * Stand-in for a Denon/Marantz AV receiver on the LAN, the device the app finds, measures a room
 * through and sends curves to. A receiver is hardware, not software that can be had, so this plain
 * program plays one on loopback only:
 *  - its UPnP description XML over HTTP (http://<host>:<httpPort>/description.xml);
 *  - answers to SSDP M-SEARCH on UDP <host>:<ssdpPort>, with a LOCATION pointing at that description;
 *  - the binary command protocol on TCP <host>:<commandPort> (the DMH:X_AudysseyPort it announces):
 *    'T' frames in, 'R' frames out, one write per frame, JSON parameters, answered from its own state.
 * Commands are looked up in a dispatch table (register(name, handler)); unknown ones get a NACK.
 *
 * Settings are system properties with the defaults the app knows:
 *   standin.host 127.0.0.1 (must be a loopback address), standin.httpPort 8080, standin.ssdpPort 1900,
 *   standin.commandPort 1256 (0 picks a free port), standin.model "Denon AVR-X3700H",
 *   standin.manufacturer Denon, standin.friendlyName "Stand-in AVR", standin.udn,
 *   standin.speakers "FL:S,C:S,FR:S,SLA:S,SRA:S,SW1:E", standin.eqType MultEQXT32, standin.ifver 0.08,
 *   standin.mic true, standin.headphones false, standin.bluetooth false,
 *   standin.coefWaitTime 0 (ms the receiver asks for before INIT_COEFS and FINZ_COEFS; 0 skips them),
 *   standin.preset None (the speaker preset it reports in SpPreset: 1, 2, Both or None),
 *   standin.textPort -1 (the port of its text protocol for the speaker preset; the app uses 23; -1 is off).
 * A speaker entry may go on with what measuring finds: code:setting[:distance cm[:level[:report]]], where level
 * scales its impulse response (1.0 = 75 dB at the mic) and report N says "not connected", R "reversed polarity";
 * the defaults are 300 cm, 1.0 and connected as set, e.g. "FL:L:350:1.0,C:S:300:0.8,FR:L:360:0.9:R,SW1:E:420:0.5".
 * Start: java -cp target/classes standin.StandInReceiver
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInReceiver implements AutoCloseable {

    /** The receiver's settings and state; it lasts across connections. */
    public static class State {
        public String host = System.getProperty("standin.host", "127.0.0.1");
        public int httpPort = Integer.getInteger("standin.httpPort", 8080);
        public int ssdpPort = Integer.getInteger("standin.ssdpPort", 1900);
        public int commandPort = Integer.getInteger("standin.commandPort", 1256);
        public volatile String model = System.getProperty("standin.model", "Denon AVR-X3700H");
        public volatile String manufacturer = System.getProperty("standin.manufacturer", "Denon");
        public volatile String friendlyName = System.getProperty("standin.friendlyName", "Stand-in AVR");
        public volatile String udn = System.getProperty("standin.udn", "uuid:5f9ec1b3-ed59-1900-4530-0005cd112233");
        /** Channel codes and their setting (S small, L large, E exists, N none), as GET_AVRSTS reports them. */
        public volatile String speakers = System.getProperty("standin.speakers", "FL:S,C:S,FR:S,SLA:S,SRA:S,SW1:E");
        public volatile String eqType = System.getProperty("standin.eqType", "MultEQXT32");
        public volatile String ifver = System.getProperty("standin.ifver", "0.08");
        public volatile boolean mic = Boolean.parseBoolean(System.getProperty("standin.mic", "true"));
        public volatile boolean headphones = Boolean.getBoolean("standin.headphones");
        public volatile boolean bluetooth = Boolean.getBoolean("standin.bluetooth");
        public volatile boolean audysseyMode;
        public volatile int coefWaitTime = Integer.getInteger("standin.coefWaitTime", 0);
        public volatile String preset = System.getProperty("standin.preset", "None");
        public int textPort = Integer.getInteger("standin.textPort", -1);
        /** The settings sent to it (the SET_SETDAT chunks merged into one JSON object). */
        public final StringBuilder settings = new StringBuilder();
        /** The display curves received, "Audy FL" or "Flat FL" (SET_DISFIL), in order. */
        public final List<String> displayFilters = Collections.synchronizedList(new ArrayList<String>());
        /** The filters received whole (SET_COEFDT), keyed "Audy|Flat 32000|44100|48000 <channel code, hex>". */
        public final Map<String, float[]> filters = Collections.synchronizedMap(new java.util.LinkedHashMap<String, float[]>());
        /** Every line received on the text port ("ZM?", "SPPR ?", "SPPR 1", ...). */
        public final List<String> textReceived = Collections.synchronizedList(new ArrayList<String>());
        /** Every channel START_CHNL checked, in order ("FL", "SWMIX"...). */
        public final List<String> checked = Collections.synchronizedList(new ArrayList<String>());
        /** Every SSDP search and command received, in order ("M-SEARCH", "GET_AVRINF", ...). */
        public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    }

    /** One received 'T' frame. */
    public static class Frame {
        public final String name;
        public final int currentSeq;
        public final int lastSeq;
        public final byte[] parameter;

        Frame(String name, int currentSeq, int lastSeq, byte[] parameter) {
            this.name = name;
            this.currentSeq = currentSeq;
            this.lastSeq = lastSeq;
            this.parameter = parameter;
        }

        public String text() {
            return new String(parameter, StandardCharsets.US_ASCII);
        }
    }

    /** One connection from the app; replies go out as whole 'R' frames. */
    public static class Session {
        private final OutputStream out;
        private final java.io.ByteArrayOutputStream coefficients = new java.io.ByteArrayOutputStream();

        Session(OutputStream out) {
            this.out = out;
        }

        public synchronized void reply(String name, int currentSeq, int lastSeq, byte[] parameter) throws IOException {
            int length = 19 + parameter.length;
            byte[] frame = new byte[length];
            frame[0] = 'R';
            frame[1] = (byte) (length >> 8);
            frame[2] = (byte) length;
            frame[3] = (byte) currentSeq;
            frame[4] = (byte) lastSeq;
            System.arraycopy(name.getBytes(StandardCharsets.US_ASCII), 0, frame, 5, 10);
            frame[16] = (byte) (parameter.length >> 8);
            frame[17] = (byte) parameter.length;
            System.arraycopy(parameter, 0, frame, 18, parameter.length);
            int sum = 0;
            for (int i = 0; i < length - 1; i++) {
                sum += frame[i];
            }
            frame[length - 1] = (byte) sum;
            out.write(frame);
            out.flush();
        }

        public void reply(String name, String json) throws IOException {
            reply(name, 0, 0, json.getBytes(StandardCharsets.US_ASCII));
        }

        public void ack(String name) throws IOException {
            reply(name, "{\"Comm\":\"ACK\"}");
        }

        public void nack(String name, String status) throws IOException {
            reply(name, "{\"Comm\":\"NACK\",\"NackStatus\":\"" + status + "\"}");
        }
    }

    public interface Command {
        void handle(Session session, Frame request) throws IOException;
    }

    /** One protocol's side of an accepted connection; it returns or throws when the app closes it. */
    private interface Connection {
        void serve(Socket socket) throws IOException;
    }

    public final State state;
    private final Map<String, Command> commands = new HashMap<String, Command>();
    private final List<AutoCloseable> open = Collections.synchronizedList(new ArrayList<AutoCloseable>());
    private final ExecutorService threads = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "stand-in receiver");
        thread.setDaemon(true);
        return thread;
    });
    private HttpServer http;
    private DatagramSocket ssdp;
    private ServerSocket commandServer;
    private ServerSocket textServer;

    public StandInReceiver(State state) {
        this.state = state;
        registerCommands();
    }

    /** The commands of finding and connecting; the measuring and sending commands register here too. */
    protected void registerCommands() {
        register("GET_AVRINF", (session, request) -> session.reply(request.name, avrInfo()));
        register("GET_AVRSTS", (session, request) -> session.reply(request.name, avrStatus()));
        register("ENTER_AUDY", (session, request) -> {
            state.audysseyMode = true;
            session.ack(request.name);
        });
        register("EXIT_AUDMD", (session, request) -> {
            state.audysseyMode = false;
            session.ack(request.name);
        });
        register("ABORT_OPRT", this::abortOperation);
        register("SET_POSNUM", (session, request) -> session.ack(request.name));
        register("START_CHNL", this::startChannel);
        register("GET_RESPON", this::getResponse);
        register("START_LVLM", this::startLevelMatching);
        register("SET_SETDAT", this::setSettings);
        register("SET_DISFIL", this::setDisplayFilter);
        register("INIT_COEFS", (session, request) -> session.ack(request.name));
        register("SET_COEFDT", this::setCoefficients);
        register("FINZ_COEFS", (session, request) -> session.ack(request.name));
    }

    /** One settings chunk, a JSON object; its members join those kept so far. */
    private void setSettings(Session session, Frame request) throws IOException {
        String chunk = request.text().trim();
        synchronized (state.settings) {
            if (state.settings.length() > 0) {
                state.settings.setLength(state.settings.length() - 1);
                state.settings.append(',').append(chunk.substring(1));
            } else {
                state.settings.append(chunk);
            }
        }
        session.ack(request.name);
    }

    private void setDisplayFilter(Session session, Frame request) throws IOException {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"EqType\":\"(\\w+)\",\"ChData\":\"(\\w+)\"").matcher(request.text());
        state.displayFilters.add(m.find() ? m.group(1) + " " + m.group(2) : request.text());
        session.ack(request.name);
    }

    /** Packets of one filter: a 4-byte header (curve, rate, channel code, 0), then little-endian float taps. */
    private void setCoefficients(Session session, Frame request) throws IOException {
        if (request.currentSeq == 0) {
            session.coefficients.reset();
        }
        session.coefficients.write(request.parameter);
        if (request.currentSeq == request.lastSeq) {
            byte[] stream = session.coefficients.toByteArray();
            java.nio.FloatBuffer taps = java.nio.ByteBuffer.wrap(stream, 4, stream.length - 4)
                    .order(java.nio.ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            float[] filter = new float[taps.remaining()];
            taps.get(filter);
            state.filters.put((stream[0] == 0 ? "Audy " : "Flat ") + new String[]{"32000", "44100", "48000"}[stream[1]]
                    + String.format(" %02X", stream[2]), filter);
        }
        session.ack(request.name);
    }

    public void register(String name, Command command) {
        commands.put(name, command);
    }

    public String avrInfo() {
        return "{\"Ifver\":\"" + state.ifver + "\",\"DType\":\"Float\",\"CoefWaitTime\":{\"Init\":" + state.coefWaitTime
                + ",\"Final\":" + state.coefWaitTime + "},"
                + "\"ADC\":0.0,\"SysDelay\":0,\"EQType\":\"" + state.eqType + "\",\"SWLvlMatch\":true,\"LFC\":true,"
                + "\"Auro\":false,\"Upgrade\":\"None\",\"DolbyVersion\":1.6}";
    }

    public String avrStatus() {
        StringBuilder channels = new StringBuilder();
        int subwoofers = 0;
        for (String speaker : state.speakers.split(",")) {
            String[] codeAndSetting = speaker.trim().split(":");
            channels.append(channels.length() > 0 ? "," : "")
                    .append("{\"").append(codeAndSetting[0]).append("\":\"").append(codeAndSetting[1]).append("\"}");
            subwoofers += codeAndSetting[0].startsWith("SW") ? 1 : 0;
        }
        return "{\"HPPlug\":" + state.headphones + ",\"Mic\":" + state.mic + ",\"AmpAssign\":\"Normal\",\"AssignBin\":\"0\","
                + "\"ChSetup\":[" + channels + "],\"BTTXStatus\":" + state.bluetooth + ",\"SpPreset\":\"" + state.preset + "\","
                + "\"SWSetup\":{\"SWNum\":" + subwoofers + ",\"SWMode\":\"Standard\",\"SWLayout\":\"N/A\"}}";
    }

    /**
     * The layout entry of a channel code ("FL", "SW2"): {code, setting, distance cm, level, report}, or null. "SWn" is
     * also the n-th subwoofer of a layout that names them SWMIX1..4.
     */
    public String[] speaker(String code) {
        for (String entry : state.speakers.split(",")) {
            if (entry.trim().split(":")[0].equals(code)) {
                return entry(entry);
            }
        }
        List<String[]> subwoofers = code.matches("SW[1-4]") ? subwoofers() : new ArrayList<String[]>();
        int index = subwoofers.isEmpty() ? 0 : code.charAt(2) - '1';
        return index < subwoofers.size() ? subwoofers.get(index) : null;
    }

    private List<String[]> subwoofers() {
        List<String[]> subwoofers = new ArrayList<>();
        for (String entry : state.speakers.split(",")) {
            if (entry.trim().startsWith("SW")) {
                subwoofers.add(entry(entry));
            }
        }
        return subwoofers;
    }

    private static String[] entry(String entry) {
        String[] given = entry.trim().split(":");
        String[] speaker = {given[0], given[1], "300", "1.0", given[1]};
        System.arraycopy(given, 2, speaker, 2, given.length - 2);
        return speaker;
    }

    private static String parameter(Frame request, String key) {
        String text = request.text();
        int start = text.indexOf("\"" + key + "\"");
        if (start < 0) {
            return "";
        }
        start = text.indexOf(':', start) + 1;
        int end = start;
        while (end < text.length() && ",}".indexOf(text.charAt(end)) < 0) {
            end++;
        }
        return text.substring(start, end).replace("\"", "").trim();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Refuses a measuring command while the mic is out or headphones are in, as the receiver does; true if refused. */
    private boolean refusedWithoutMic(Session session, Frame request) throws IOException {
        if (!state.mic || state.headphones) {
            session.nack(request.name, state.mic ? "HP_On" : "Mic_Off");
            return true;
        }
        return false;
    }

    /** A channel's check: in progress, then its report (subwoofers "SW1", or "SWMIX"... for all, report inside SubEQHT). */
    private void startChannel(Session session, Frame request) throws IOException {
        if (refusedWithoutMic(session, request)) {
            return;
        }
        String code = parameter(request, "Channel");
        state.checked.add(code);
        session.reply(request.name, "{\"Comm\":\"INPROGRESS\"}");
        pause(200);
        String[] speaker = speaker(code);
        List<String[]> reported = new ArrayList<>();
        if (code.startsWith("SWMIX")) {
            reported.addAll(subwoofers());
        } else if (speaker != null) {
            reported.add(speaker);
        }
        if (reported.isEmpty()) {
            session.reply(request.name, "{\"Comm\":\"ACK\",\"SpConnect\":\"N\",\"Polarity\":\"N\",\"Distance\":0,\"ResponseCoef\":1.0}");
            return;
        }
        String[] first = reported.get(0);
        StringBuilder subEq = new StringBuilder();
        for (int n = 0; code.startsWith("SW") && n < reported.size(); n++) {
            String[] sub = reported.get(n);
            subEq.append(subEq.length() == 0 ? ",\"SubEQHT\":{" : ",").append("\"").append(code.startsWith("SWMIX") ? "SW" + (n + 1) : code)
                    .append("\":{\"SpConnect\":\"").append(connection(sub)).append("\",\"Polarity\":\"").append(polarity(sub))
                    .append("\",\"TrimAdjust\":0.0,\"DelayAdjust\":0.0}");
        }
        session.reply(request.name, "{\"Comm\":\"ACK\",\"SpConnect\":\"" + connection(first) + "\",\"Polarity\":\""
                + polarity(first) + "\",\"Distance\":" + first[2] + ",\"ResponseCoef\":1.0" + subEq + (subEq.length() > 0 ? "}" : "") + "}");
    }

    private static String connection(String[] speaker) {
        return speaker[4].equals("N") ? "N" : speaker[1];
    }

    private static String polarity(String[] speaker) {
        return speaker[4].equals("R") ? "R" : "N";
    }

    /** The measured response: 128 frames of 512 bytes, 16384 little-endian floats, an impulse delayed by the distance. */
    private void getResponse(Session session, Frame request) throws IOException {
        String[] speaker = speaker(parameter(request, "ChData"));
        double distance = speaker == null ? 3.0 : Integer.parseInt(speaker[2]) / 100.0;
        double level = speaker == null ? 0.0 : Double.parseDouble(speaker[3]);
        ByteBuffer samples = ByteBuffer.allocate(16384 * 4).order(ByteOrder.LITTLE_ENDIAN);
        int peak = 100 + (int) Math.round(distance / 343.0 * 48000);
        for (int i = 0; i < 16384; i++) {
            samples.putFloat(i < peak ? 0f : (float) (level * Math.exp(-(i - peak) / 40.0) * Math.cos((i - peak) * 0.3)));
        }
        for (int k = 0; k < 128; k++) {
            session.reply(request.name, k, 127, Arrays.copyOfRange(samples.array(), k * 512, (k + 1) * 512));
        }
    }

    /** The last connection from the app, for what the receiver tells it unasked. */
    private volatile Session lastSession;

    /** Plugs the mic in or pulls it out; the receiver tells the app its new status at once (while no answer is awaited). */
    public void plugMic(boolean plugged) throws IOException {
        state.mic = plugged;
        if (lastSession != null) {
            lastSession.reply("GET_AVRSTS", avrStatus());
        }
    }

    private volatile Thread levelStream;
    private volatile long lastLevel;

    /** Streams the subwoofer's level at the mic (75 dB at level 1.0, in hundredths of dB as hex) until ABORT_OPRT. */
    private void startLevelMatching(Session session, Frame request) throws IOException {
        if (refusedWithoutMic(session, request)) {
            return;
        }
        int index = Integer.parseInt(parameter(request, "SWNum").substring(2)) - 1;
        stopLevelStream(false);
        Thread stream = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                String[] subwoofer = speaker("SW" + (index + 1));
                double level = subwoofer != null ? Double.parseDouble(subwoofer[3]) : 0.01;
                long spl = Math.max(0, Math.round((75 + 20 * Math.log10(level)) * 100));
                try {
                    session.reply(request.name, "{\"Comm\":\"ACK\",\"SPLValue\":\"" + Long.toHexString(spl).toUpperCase() + "\"}");
                    lastLevel = System.currentTimeMillis();
                } catch (IOException e) {
                    return;
                }
                pause(300);
            }
        }, "stand-in level matching");
        stream.setDaemon(true);
        levelStream = stream;
        stream.start();
    }

    /**
     * Ends the stream; on ABORT_OPRT it lets the app's one-second read for the next reading run out first, so that the
     * answer is read by the command that asked for it.
     */
    private void stopLevelStream(boolean letReadEnd) {
        Thread stream = levelStream;
        levelStream = null;
        if (stream != null) {
            stream.interrupt();
            try {
                stream.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            pause(letReadEnd ? Math.max(0, lastLevel + 1200 - System.currentTimeMillis()) : 0);
        }
    }

    private void abortOperation(Session session, Frame request) throws IOException {
        stopLevelStream(true);
        session.ack(request.name);
    }

    public String description() {
        return "<?xml version=\"1.0\"?>\n"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\" xmlns:DMH=\"urn:schemas-denon-com:device\">\n"
                + " <specVersion><major>1</major><minor>0</minor></specVersion>\n"
                + " <device>\n"
                + "  <deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>\n"
                + "  <friendlyName>" + xml(state.friendlyName) + "</friendlyName>\n"
                + "  <manufacturer>" + xml(state.manufacturer) + "</manufacturer>\n"
                + "  <modelName>" + xml(state.model) + "</modelName>\n"
                + "  <UDN>" + xml(state.udn) + "</UDN>\n"
                + "  <DMH:X_Audyssey>3</DMH:X_Audyssey>\n"
                + "  <DMH:X_AudysseyPort>" + getCommandPort() + "</DMH:X_AudysseyPort>\n"
                + " </device>\n"
                + "</root>\n";
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public String location() {
        return "http://" + state.host + ":" + getHttpPort() + "/description.xml";
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getSsdpPort() {
        return ssdp.getLocalPort();
    }

    public int getCommandPort() {
        return commandServer.getLocalPort();
    }

    /** Binds the three services on the loopback host and serves them on daemon threads. */
    public StandInReceiver start() throws IOException {
        InetAddress host = InetAddress.getByName(state.host);
        if (!host.isLoopbackAddress()) {
            throw new IllegalArgumentException("the stand-in receiver binds only to loopback, not " + state.host);
        }
        try {
            commandServer = new ServerSocket(state.commandPort, 50, host);
            open.add(commandServer);
            ssdp = new DatagramSocket(new InetSocketAddress(host, state.ssdpPort));
            open.add(ssdp);
            http = HttpServer.create(new InetSocketAddress(host, state.httpPort), 0);
        } catch (IOException e) {
            close();
            throw e;
        }
        http.createContext("/", exchange -> {
            byte[] body = description().getBytes(StandardCharsets.UTF_8);
            boolean found = exchange.getRequestURI().getPath().equals("/description.xml");
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        http.setExecutor(threads);
        http.start();
        threads.execute(this::answerSearches);
        threads.execute(() -> acceptConnections(commandServer, this::serve));
        if (state.textPort >= 0) {
            textServer = new ServerSocket(state.textPort, 50, host);
            open.add(textServer);
            threads.execute(() -> acceptConnections(textServer, this::serveText));
        }
        return this;
    }

    public int getTextPort() {
        return textServer.getLocalPort();
    }

    /** The text protocol, lines ending in CR: "ZM?" (power), "SPPR ?" and "SPPR n" (speaker preset), "MNMEN ..." (menu). */
    private void serveText(Socket socket) throws IOException {
        java.io.InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c >= 0; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
                continue;
            }
            String command = line.toString();
            line.setLength(0);
            state.textReceived.add(command);
            String answer = null;
            if (command.equals("ZM?")) {
                answer = "ZMON\r";
            } else if (command.equals("SPPR ?")) {
                answer = "SPPR " + (state.preset.equals("2") ? "2" : "1") + "\r";
            } else if (command.matches("SPPR [12]")) {
                state.preset = command.substring(5);
                answer = command + "\r";
            }
            if (answer != null) {
                out.write(answer.getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
        }
    }

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(packet);
                String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
                if (!request.startsWith("M-SEARCH") || !(request.contains("upnp:rootdevice") || request.contains("ssdp:all"))) {
                    continue;
                }
                state.received.add("M-SEARCH");
                byte[] response = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n"
                        + "LOCATION: " + location() + "\r\nSERVER: Linux/1.0 UPnP/1.0 stand-in/1.0\r\n"
                        + "ST: upnp:rootdevice\r\nUSN: " + state.udn + "::upnp:rootdevice\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII);
                ssdp.send(new DatagramPacket(response, response.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // closed, or one bad datagram
            }
        }
    }

    private void acceptConnections(ServerSocket server, Connection service) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                open.add(socket);
                threads.execute(() -> {
                    try (Socket connection = socket) {
                        connection.setTcpNoDelay(true);
                        service.serve(connection);
                    } catch (IOException e) {
                        // the app closed the connection
                    } finally {
                        open.remove(socket);
                    }
                });
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        Session session = new Session(socket.getOutputStream());
        lastSession = session;
        while (true) {
            Frame request = readFrame(in);
            state.received.add(request.name);
            Command command = commands.get(request.name);
            if (command == null) {
                session.nack(request.name, "CanNotCom");
            } else {
                command.handle(session, request);
            }
        }
    }

    /** Reads one frame: 'T', total length (2 bytes), sequence numbers, 10-char name, cipher, parameter length, parameter, checksum. */
    private static Frame readFrame(DataInputStream in) throws IOException {
        int header;
        do {
            header = in.read();
            if (header < 0) {
                throw new EOFException();
            }
        } while (header != 'T');
        int length = in.readUnsignedShort();
        byte[] rest = new byte[length - 3];
        in.readFully(rest);
        String name = new String(rest, 2, 10, StandardCharsets.US_ASCII);
        int parameterLength = ((rest[13] & 0xFF) << 8) | (rest[14] & 0xFF);
        byte[] parameter = Arrays.copyOfRange(rest, 15, 15 + Math.min(parameterLength, rest.length - 16));
        return new Frame(name, rest[0] & 0xFF, rest[1] & 0xFF, parameter);
    }

    @Override
    public void close() {
        if (http != null) {
            http.stop(0);
        }
        synchronized (open) {
            for (AutoCloseable closeable : open) {
                try {
                    closeable.close();
                } catch (Exception e) {
                    // already closed
                }
            }
            open.clear();
        }
        threads.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StandInReceiver receiver = new StandInReceiver(new State()).start();
        System.out.println("Stand-in receiver " + receiver.state.model + ": description " + receiver.location()
                + ", SSDP udp/" + receiver.getSsdpPort() + ", commands tcp/" + receiver.getCommandPort()
                + (receiver.textServer != null ? ", text tcp/" + receiver.getTextPort() : ""));
        Thread.currentThread().join();
    }
}
