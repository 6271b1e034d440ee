/*
 * Connects to ThinkGear Connector, opens the remote-control and robot serial ports, and moves data
 * between them and the view. The socket's reader thread calls the public attentionEvent and
 * meditationEvent by reflection. Each value goes to a label and, once an RC port is open, to that
 * port as well. Robot text arrives on the serial listener thread, is split into lines and is added
 * to two tables. Ports and flags are static, so all instances and the tests share one state.
 */
package ru.evlerel.neurointerface;

import java.io.IOException;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortException;

import processing.core.PApplet;

import ru.evlerel.neurointerface.core.Context;

/**
 * @description класс ru.evlerel.neurointerface.Controller - контроллер main.fxml: нейроинтерфейс, порт пульта и порт робота
 */
public class Controller extends PApplet {

    /**
     * showValue writes to the RC port only while RCPortChosen is true.
     */
    public static boolean neuroConnected, RCPortChosen, RobotPortChosen;
    public static SerialPort RCPort, robotPort;

    /**
     * Assigned from outside; connect needs it set before the button fires.
     */
    public ThinkGearSocket socket;

    private final Context context = Context.getContext();
    /**
     * Holds robot text across serial events, so a line split over two reads is parsed only once
     * its newline arrives.
     */
    private final StringBuilder robotInput = new StringBuilder();

    @FXML
    private Label attention, meditation;
    @FXML
    private ComboBox<String> rcPorts, robotPorts;
    @FXML
    private TableView<AccelSensor> accelTable;
    @FXML
    private TableView<EncoderSensor> encoderTable;

    @FXML
    private void initialize() {
        rcPorts.setItems(NeuroInterfaceForm.getPortList());
        robotPorts.setItems(NeuroInterfaceForm.getPortList());
    }

    @FXML
    private void connect() {
        try {
            // If start throws, neuroConnected keeps its previous value.
            socket.start();
            neuroConnected = true;
        } catch (IOException ex) {
            System.out.println(context.getResourceBundle().getString("neuroInterface.notConnected"));
        }
    }

    @FXML
    private void openRC() {
        RCPort = openPort(rcPorts.getValue());
        // The flag follows the result, so a missing or failed choice clears it.
        RCPortChosen = RCPort != null;
    }

    @FXML
    private void openRobot() throws SerialPortException {
        robotPort = openPort(robotPorts.getValue());
        RobotPortChosen = robotPort != null;
        // MASK_RXCHAR makes jssc call readRobot whenever characters arrive, passing the byte count
        // as the event value.
        if (RobotPortChosen)
            robotPort.addEventListener(this::readRobot, SerialPort.MASK_RXCHAR);
    }

    /**
     * openPort открыть порт на 9600 бод, 8 бит данных, 1 стоп-бит, без четности
     * @return открытый порт или null, если порт не выбран или не открылся
     */
    private SerialPort openPort(String name) {
        // A null value means nothing was chosen in the combo box.
        if (name == null) {
            System.out.println(context.getResourceBundle().getString("port.notChosen"));
            return null;
        }
        SerialPort port = new SerialPort(name);
        try {
            port.openPort();
            port.setParams(SerialPort.BAUDRATE_9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            return port;
        } catch (SerialPortException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * readRobot прочитать строки робота "X Y Z E1 E2 E3 E4" и добавить их в таблицы
     */
    private void readRobot(SerialPortEvent event) {
        try {
            robotInput.append(robotPort.readString(event.getEventValue()));
        } catch (SerialPortException ex) {
            ex.printStackTrace();
            return;
        }
        // Each pass cuts the text before the first newline and then deletes through it, so a
        // partial tail stays buffered; "1 2 3\n0.2 0." yields "1 2 3" and keeps "0.2 0.".
        for (int end; (end = robotInput.indexOf("\n")) >= 0; robotInput.delete(0, end + 1)) {
            // trim drops the carriage return of a CRLF ending, and the split accepts commas,
            // spaces or both, so "0.12,-0.5,9.81,10,20,30,40" gives seven fields.
            String[] values = robotInput.substring(0, end).trim().split("[,\\s]+");
            if (values.length == 7)
                Platform.runLater(() -> {
                    accelTable.getItems().add(new AccelSensor(values[0], values[1], values[2]));
                    encoderTable.getItems().add(new EncoderSensor(values[3], values[4], values[5], values[6]));
                });
        }
    }

    public void attentionEvent(int value) {
        showValue(attention, "A", value);
    }

    public void meditationEvent(int value) {
        showValue(meditation, "M", value);
    }

    /**
     * showValue показать значение в label и передать его пульту строкой prefix + value
     */
    private void showValue(Label label, String prefix, int value) {
        // The label update is queued on the JavaFX thread, but the serial write runs at once on
        // the caller's thread.
        Platform.runLater(() -> label.setText(String.valueOf(value)));
        if (RCPortChosen) {
            try {
                // Attention 53 goes out as "A53\n".
                RCPort.writeString(prefix + value + "\n");
            } catch (SerialPortException ex) {
                ex.printStackTrace();
            }
        }
    }
}
