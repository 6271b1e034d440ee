package ru.evlerel.neurointerface;

/**
 * @description ru.evlerel.neurointerface.Main - запуск NeuroInterfaceForm вне Arduino IDE
 */
public class Main {

	 public static void main(String[] args) {
		 // isInArduino stays false here, so closing this window exits the program.
		 NeuroInterfaceForm form = new NeuroInterfaceForm();
		 form.setVisible(true);
	 }
}
