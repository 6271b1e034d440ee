package ru.evlerel.neurointerface;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.Scene;

import javax.swing.JFrame;

import jssc.SerialPortException;
import jssc.SerialPortList;

import processing.app.Base;

import ru.evlerel.neurointerface.core.Context;

/**
 * @description класс наследует JFrame, в нем инициализируются параметры внешнего вида окна (например размер или заголовок, используемый ресурс строк)
 */
public class NeuroInterfaceForm extends JFrame {

	/**
	 * Static, so all forms share one list. Each init replaces it with a new empty list.
	 */
	private static ObservableList<String> portList;
	private final Context context;
	public static ObservableList<String> getPortList() {
		return portList;
	}

	//Sockets
	public ThinkGearSocket socket;

	public NeuroInterfaceForm(){
		context = Context.getContext();
		init();
	}

	/**
	 * init все объекты пользовательского интерфейса и собственный размер окна.
	 */
	private void init() {

		portList = FXCollections.observableArrayList();
		

		// Creating a JFXPanel starts the JavaFX runtime, which the Platform.runLater call below
		// needs.
		JFXPanel fxPanel = new JFXPanel();
		// Loading the scene initializes Node on the JavaFX thread, and showing the panel initializes
		// NodeHelper on this one; each class waits for the other, so Node is initialized here first.
		new Group();

		setTitle(context.getResourceBundle().getString("app.title"));
		
		add(fxPanel);
		
		
		Rectangle screenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		// Half the usable width and 70% of the height. For example, 1920x1040 gives 960x728.
		setSize(screenBounds.width/2,(int)(screenBounds.height/2 + (screenBounds.height*0.2)));

		 setResizable(true);
		 
		// Inside the IDE the window is hidden, not disposed. Each show starts port detection and
		// ThinkGear, and each hide stops them.
		if(context.isInArduino())
		{
			setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	        addComponentListener(new ComponentAdapter() {
	            @Override
	            public void componentShown(ComponentEvent e) {
					initOther();
	            }
	            @Override
	            public void componentHidden(ComponentEvent e) {
	            	try {
						disableOther();
					} catch (SerialPortException e1) {
						e1.printStackTrace();
					}
	            }
	        });
		}
		else
		{
			 setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			 this.addWindowListener(new WindowAdapter() {
			        @Override
			        public void windowClosing(WindowEvent windowEvent) {
			            try {
			                disableOther();
			            } 
			            catch (SerialPortException e) {
			                e.printStackTrace();
			            }
			            
			        }
			    });
			 // Standalone, nothing reacts to showing the window, so ports and ThinkGear are
			 // started once here.
			 initOther();
		}
		
		 // The scene is built later on the JavaFX thread. Until then the panel is empty and socket
		 // is null.
		 Platform.runLater(()->{
	            fxPanel.setScene(getScene());
	     });	   
	}

	/**
	 * getScene получить Scene, создав для нее ru.evlerel.neurointerface.Cap и ru.evlerel.neurointerface.Controller
	 * @return возвращает созданную сцену для JFXPanel
	 */
	
	private Scene getScene() {
		Scene scene = null;
		try {
	        Cap application = new Cap();
	        
	        FXMLLoader loader = new FXMLLoader();
	        loader.setLocation(application.getClass().getResource("main.fxml"));
	        loader.setClassLoader(application.getClass().getClassLoader());
	        loader.setResources(context.getResourceBundle());
	        Parent root=loader.load();
	        
	        scene = new Scene(root);        

			// The controller from main.fxml must be a PApplet. If the cast fails, the error is
			// only printed, socket stays null, and the scene is still returned.
			socket = new ThinkGearSocket(loader.getController());
			((Controller) loader.getController()).socket = socket;
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		// Null if loading failed, leaving the panel without a scene.
		return scene;
	}

	/**
	 * initOther запустить определение подключенных arduino и ThinkGearConnector.exe
	 */
	private void initOther()
	{
		detectPorts();
		startThinkGear();
	}

	/**
	 * disableOther закрыть соединение с нейроинтерфейсом, закрыть выбранные последовательные порты и завершить процессы ThinkGear
	 * @throws SerialPortException ошибка закрытия последовательного порта
	 */
	private void disableOther() throws SerialPortException{
		// The socket is stopped only when Controller reports a connection. A failure is printed,
		// and the ports still close.
		if(Controller.neuroConnected)
		{
			//Close socket to ThinkGear
            try {
            	socket.stop();
            	Controller.neuroConnected = false;
            }
            catch (Exception ex){
            	ex.printStackTrace();
            }
        }
        
        // Each port closes only if chosen. A SerialPortException here skips the later steps,
        // including killThinkGear.
        if(Controller.RCPortChosen)
        {
            Controller.RCPort.closePort();
            Controller.RCPortChosen = false;
            System.out.println(context.getResourceBundle().getString("rc.portClosed"));
        }

        if(Controller.RobotPortChosen){
            Controller.robotPort.closePort();
            Controller.RobotPortChosen = false;
            System.out.println(context.getResourceBundle().getString("rc.portClosed"));
        }

        killThinkGear();

    }
	
	/**
	 * detectPorts обновить список arduino (последовательных портов)
	 */
	public void detectPorts()
	{
		// Cleared first, so the list holds only ports present now. The choosers show the list, so
		// it changes on the JavaFX thread; the ports are read on the caller's thread.
		String[] portNames = SerialPortList.getPortNames();
		Platform.runLater(() -> {
			portList.clear();
			portList.addAll(Arrays.asList(portNames));
		});
	}
	
	/**
	 * startThinkGear запустить приложение ThinkGear_Connector.exe
	 */
	private void startThinkGear()
	{
		Path idePath = Paths.get(Base.getContentFile("").getAbsolutePath());
		Path thinkGearAppPath = Paths.get("tools", "NeuroInterface", "tool", "ThinkGear_Connector", "ThinkGear_Connector.exe");
		try 
		{
			// The path is resolved against Base.getContentFile(""). A missing executable is
			// reported, not thrown.
			ProcessBuilder pb = new ProcessBuilder(idePath.resolve(thinkGearAppPath).toAbsolutePath().toString());
			// The Process handle is not kept.
			pb.start();
		} 
		catch (IOException e) {
			System.out.println(context.getResourceBundle().getString("neuroInterface.thinkGearConnectorNotFound"));
		}
	}
	
	/**
	 * killThinkGear завершить процесс "ThinkGear Connector.exe"
	 */
	private void killThinkGear()
	{
		try {
			// Uses the Windows taskkill command. Where it is unavailable, exec throws and the
			// exception is printed.
			Runtime.getRuntime().exec("taskkill /F /IM \"ThinkGear Connector.exe\"");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
		
}
