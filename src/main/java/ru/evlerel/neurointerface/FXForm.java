package ru.evlerel.neurointerface;

import javafx.application.Application;
import javafx.stage.Stage;

/**
 * @description ru.evlerel.neurointerface.FXForm - вспомогательная копия класса Cap
 */
public class FXForm extends Application {

	/**
	 * start does nothing, so launching this class shows no window.
	 */
	@Override
	public void start(Stage primaryStage) throws Exception {
	}
}
