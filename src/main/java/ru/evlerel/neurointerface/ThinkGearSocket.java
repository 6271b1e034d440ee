package ru.evlerel.neurointerface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import processing.core.PApplet;
import processing.data.JSONObject;

/**
 * @description класс ru.evlerel.neurointerface.ThinkGearSocket - соединение с ThinkGear Connector, передающее attention и meditation в parent
 */
public class ThinkGearSocket {

    private final PApplet parent;
    private Socket socket;

    public ThinkGearSocket(PApplet parent) {
        this.parent = parent;
    }

    /**
     * start подключиться к ThinkGear Connector и читать его пакеты в отдельном потоке
     * @throws IOException ThinkGear Connector недоступен
     */
    public void start() throws IOException {
        socket = new Socket("127.0.0.1", 13854);
        socket.getOutputStream().write("{\"enableRawOutput\": false, \"format\": \"Json\"}\n".getBytes(StandardCharsets.UTF_8));
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        Thread thread = new Thread(() -> read(reader));
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void read(BufferedReader reader) {
        try {
            // ThinkGear Connector ends each packet with "\r".
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.isBlank())
                    continue;
                JSONObject packet = JSONObject.parse(line);
                if (packet.hasKey("eSense")) {
                    JSONObject eSense = packet.getJSONObject("eSense");
                    invoke("attentionEvent", eSense.getInt("attention"));
                    invoke("meditationEvent", eSense.getInt("meditation"));
                }
            }
        } catch (IOException ex) {
            // stop() closed the socket.
        }
    }

    private void invoke(String event, int value) {
        try {
            parent.getClass().getMethod(event, int.class).invoke(parent, value);
        } catch (ReflectiveOperationException ex) {
            ex.printStackTrace();
        }
    }
}
