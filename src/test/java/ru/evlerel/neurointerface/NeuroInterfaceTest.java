/*
 * Starts the tool the way the Processing IDE does: it uses a temporary IDE folder with a script at
 * the connector's path, sets APP_DIR and mocks an English-locale Editor. It then waits for the
 * JavaFX scene inside the form. Tests drive controls through scene lookups run on the FX thread by
 * fx, and they poll with await. Serial boards are socat pseudo-terminals, and the connector is a
 * loopback ServerSocket on port 13854. Tests share the static form, scene and Controller state, so
 * any test that checks a flag resets it first.
 */
package ru.evlerel.neurointerface;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.awt.Frame;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.control.*;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import jssc.SerialPort;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import processing.app.Editor;

/**
 * The tool as the IDE starts it; socat ptys stand in for the boards, a ServerSocket for ThinkGear Connector.
 */
class NeuroInterfaceTest {

    @TempDir
    static Path ideDir;
    static NeuroInterface tool = new NeuroInterface();
    static NeuroInterfaceForm form;
    static Scene scene;

    @BeforeAll
    static void startFromMenu() throws Exception {
        Path connector = ideDir.resolve("tools/NeuroInterface/tool/ThinkGear_Connector/ThinkGear_Connector.exe");
        Files.createDirectories(connector.getParent());
        // The script writes a ".ran" marker beside itself, which
        // showingStartsThinkGearConnectorFromIdeFolder waits for.
        Files.writeString(connector, "#!/bin/sh\ntouch \"$0.ran\"\n");
        connector.toFile().setExecutable(true);
        System.setProperty("APP_DIR", ideDir.toString());
        Editor editor = mock(Editor.class);
        // The English locale selects the English titles checked in
        // menuTitleInIdeLanguageAndOneWindow.
        when(editor.getLocale()).thenReturn(Locale.ENGLISH);
        tool.init(editor);
        // invokeAndWait returns only after run has finished on the Swing thread, so the form
        // already exists.
        SwingUtilities.invokeAndWait(tool::run);
        form = (NeuroInterfaceForm) forms().get(0);
        // The scene appears asynchronously; the assignment inside the condition stores it once it
        // is non-null.
        await(() -> (scene = ((JFXPanel) form.getContentPane().getComponent(0)).getScene()) != null);
    }

    static List<Frame> forms() {
        return Arrays.stream(Frame.getFrames()).filter(NeuroInterfaceForm.class::isInstance).toList();
    }

    /**
     * Runs call on the JavaFX thread and blocks for at most ten seconds, failing with
     * TimeoutException or ExecutionException.
     */
    static <T> T fx(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Platform.runLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Checks every 100 ms and fails after 100 false results, about ten seconds.
        for (int i = 0; !fx(condition); i++) {
            assertTrue(i < 100, "timed out");
            Thread.sleep(100);
        }
    }

    static List<?> items(String id) {
        Object node = scene.lookup(id);
        // Any id that is not a table is cast to ComboBox, so an unknown id fails with
        // NullPointerException.
        return node instanceof TableView<?> table ? table.getItems() : ((ComboBox<?>) node).getItems();
    }

    static Process pty(String link) throws Exception {
        // Makes a raw, non-echoing pseudo-terminal linked at link and joined to socat's stdin and
        // stdout. Writing to the process feeds the program's port, and reading the process shows
        // what the program wrote.
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + link, "-").start();
        // Waits about five seconds for the link before failing.
        for (int i = 0; !new File(link).exists(); i++) {
            assertTrue(i < 50, "no pty");
            Thread.sleep(100);
        }
        return socat;
    }

    @SuppressWarnings("unchecked")
    static void open(String board, String port) throws Exception {
        // Setting the value and firing happen in one FX task, so the handler reads the value just
        // set; board "#rc" gives "#rcPorts" and "#rcOpen".
        fx(() -> {
            ((ComboBox<String>) scene.lookup(board + "Ports")).setValue(port);
            ((Button) scene.lookup(board + "Open")).fire();
            return null;
        });
    }

    static void pressConnect() throws Exception {
        fx(() -> {
            ((Button) scene.lookup("#neuroConnect")).fire();
            return null;
        });
    }

    static Socket connect(ServerSocket connector) throws Exception {
        // The click comes before accept; the backlog of 1 lets the program's connect finish inside
        // fx before accept runs.
        pressConnect();
        Socket peer = connector.accept();
        // Peer reads fail after ten seconds instead of hanging.
        peer.setSoTimeout(10000);
        return peer;
    }

    static ServerSocket thinkGearConnector() throws IOException {
        // This loopback address and port are what ThinkGearSocket.start connects to; the timeout
        // bounds accept.
        ServerSocket connector = new ServerSocket(13854, 1, InetAddress.getLoopbackAddress());
        connector.setSoTimeout(10000);
        return connector;
    }

    static void setVisible(boolean visible) throws Exception {
        SwingUtilities.invokeAndWait(() -> form.setVisible(visible));
        // The empty task returns only after events queued by the visibility change have run.
        SwingUtilities.invokeAndWait(() -> {});
    }

    @Test
    void menuTitleInIdeLanguageAndOneWindow() throws Exception {
        assertEquals("NeuroInterface", tool.getMenuTitle());
        // A second run must reuse the existing form rather than open another.
        SwingUtilities.invokeAndWait(tool::run);
        assertEquals(List.of(form), forms());
        assertEquals("NeuroInterface", form.getTitle());
        assertEquals(JFrame.HIDE_ON_CLOSE, form.getDefaultCloseOperation());
    }

    @Test
    void showingStartsThinkGearConnectorFromIdeFolder() throws Exception {
        await(() -> Files.exists(ideDir.resolve("tools/NeuroInterface/tool/ThinkGear_Connector/ThinkGear_Connector.exe.ran")));
    }

    @Test
    void showingAgainListsPortsOnFxThread() throws Exception {
        Process port = pty("/dev/ttyUSB99");
        List<Boolean> onFxThread = new CopyOnWriteArrayList<>();
        // Records for each change whether it came on the FX thread; any false entry fails the
        // test.
        NeuroInterfaceForm.getPortList().addListener((ListChangeListener<String>) change -> onFxThread.add(Platform.isFxApplicationThread()));
        setVisible(false);
        // Showing the form again makes it list the ports anew, which must include the new link.
        setVisible(true);
        await(() -> items("#rcPorts").contains("/dev/ttyUSB99") && items("#robotPorts").contains("/dev/ttyUSB99"));
        assertFalse(onFxThread.contains(false));
        port.destroy();
    }

    @Test
    void thinkGearPacketsShowInLabels() throws Exception {
        // Reset because the flags are shared; with no server listening, the press must leave it
        // false.
        Controller.neuroConnected = false;
        pressConnect();
        assertFalse(Controller.neuroConnected);
        try (ServerSocket connector = thinkGearConnector(); Socket peer = connect(connector)) {
            BufferedReader sent = new BufferedReader(new InputStreamReader(peer.getInputStream()));
            assertTrue(sent.readLine().contains("\"format\": \"Json\""));
            assertTrue(Controller.neuroConnected);
            // Packets end with "\r" and the middle one has no eSense, so the labels must end at 40
            // and 70 without an error.
            peer.getOutputStream().write(("{\"eSense\":{\"attention\":53,\"meditation\":61}}\r{\"poorSignalLevel\":200}\r"
                    + "{\"eSense\":{\"attention\":40,\"meditation\":70}}\r").getBytes());
            await(() -> ((Label) scene.lookup("#attention")).getText().equals("40") && ((Label) scene.lookup("#meditation")).getText().equals("70"));
            form.socket.stop();
            // stop closes the program's socket, so the peer reads end of stream.
            assertNull(sent.readLine());
        }
    }

    @Test
    void rcReceivesAttentionAndMeditation() throws Exception {
        Process rc = pty("/tmp/neurointerface-rc");
        open("#rc", "/tmp/neurointerface-rc");
        try (ServerSocket connector = thinkGearConnector(); Socket peer = connect(connector)) {
            peer.getOutputStream().write("{\"eSense\":{\"attention\":53,\"meditation\":61}}\r".getBytes());
            BufferedReader written = new BufferedReader(new InputStreamReader(rc.getInputStream()));
            assertEquals("A53", written.readLine());
            assertEquals("M61", written.readLine());
        }
        rc.destroy();
    }

    @Test
    void openWithNothingChosenOpensNothing() throws Exception {
        // A null choice must leave the flag false and RCPort null.
        Controller.RCPortChosen = false;
        open("#rc", null);
        assertFalse(Controller.RCPortChosen);
        assertNull(Controller.RCPort);
    }

    @Test
    void robotLinesFillBothTablesAndShortLinesAreSkipped() throws Exception {
        Process robot = pty("/tmp/neurointerface-robot");
        open("#robot", "/tmp/neurointerface-robot");
        // Three lines: comma-separated with LF, three fields, and space-separated with CRLF; only
        // the first and last become rows.
        robot.getOutputStream().write("0.12,-0.5,9.81,10,20,30,40\n1 2 3\n0.2 0.3 9.7 11 21 31 41\r\n".getBytes());
        robot.getOutputStream().flush();
        await(() -> items("#encoderTable").size() == 2);
        // Row 1 comes from the CRLF line, which shows the carriage return was trimmed.
        AccelSensor accel = (AccelSensor) items("#accelTable").get(1);
        EncoderSensor encoder = (EncoderSensor) items("#encoderTable").get(1);
        assertEquals(List.of(2, "0.2", "0.3", "9.7", "11", "21", "31", "41"), List.of(items("#accelTable").size(), accel.getX(),
                accel.getY(), accel.getZ(), encoder.getE1(), encoder.getE2(), encoder.getE3(), encoder.getE4()));
        robot.destroy();
    }

    @Test
    void hidingClosesPortsAndConnectionAndClearsTheirFlags() throws Exception {
        Process rc = pty("/tmp/neurointerface-rc-hide"), robot = pty("/tmp/neurointerface-robot-hide");
        open("#rc", "/tmp/neurointerface-rc-hide");
        open("#robot", "/tmp/neurointerface-robot-hide");
        // The port objects are kept so they can still be checked after hiding clears the statics.
        SerialPort rcPort = Controller.RCPort, robotPort = Controller.robotPort;
        try (ServerSocket connector = thinkGearConnector(); Socket peer = connect(connector)) {
            setVisible(false);
            // readAllBytes returns once the program closes its end on hide, or it fails after the
            // ten-second timeout.
            peer.getInputStream().readAllBytes();
        }
        assertFalse(rcPort.isOpened() || robotPort.isOpened());
        assertFalse(Controller.RCPortChosen || Controller.RobotPortChosen || Controller.neuroConnected);
        // Shown again so later tests find the form visible.
        setVisible(true);
        rc.destroy();
        robot.destroy();
    }
}
