/*
 * A JavaFX Application with an empty start, so launching it shows nothing.
 */
package ru.evlerel.neurointerface;

import javafx.application.Application;
import javafx.stage.Stage;

public class Cap extends Application {
    @Override
    public void start(Stage primaryStage) throws Exception {
    }
}
