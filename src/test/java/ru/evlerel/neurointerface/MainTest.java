/*
 * Starts the standalone application through Main.main and checks that it shows a
 * NeuroInterfaceForm with a Russian title that exits the JVM on close.
 */
package ru.evlerel.neurointerface;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.util.Arrays;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class MainTest {

    @Test
    void startsRussianWindowThatExitsOnClose() throws Exception {
        Main.main(new String[0]);
        // main returns no handle, so the form is found among all AWT frames.
        Frame form = Arrays.stream(Frame.getFrames()).filter(NeuroInterfaceForm.class::isInstance).findFirst().orElseThrow();
        assertEquals("Нейроинтерфейс", form.getTitle());
        assertTrue(form.isVisible());
        assertEquals(JFrame.EXIT_ON_CLOSE, ((JFrame) form).getDefaultCloseOperation());
    }
}
