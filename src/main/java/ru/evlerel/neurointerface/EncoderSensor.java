/*
 * Holds four encoder values as text, each in its own JavaFX string property, with one getter and
 * setter pair per value that reads or replaces the held string.
 */
package ru.evlerel.neurointerface;

import javafx.beans.property.SimpleStringProperty;

public class EncoderSensor {
    private final SimpleStringProperty E1;
    private final SimpleStringProperty E2;
    private final SimpleStringProperty E3;
    private final SimpleStringProperty E4;

    /**
     * Arguments map in order to E1 through E4; any of them may be null, which the matching getter
     * then returns.
     */
    public EncoderSensor(String fE1, String fE2, String fE3, String fE4) {
        this.E1 = new SimpleStringProperty(fE1);
        this.E2 = new SimpleStringProperty(fE2);
        this.E3 = new SimpleStringProperty(fE3);
        this.E4 = new SimpleStringProperty(fE4);
    }

    public String getE1() {
        return E1.get();
    }

    public void setE1(String fE1) {
        E1.set(fE1);
    }


    public String getE2() {
        return E2.get();
    }

    public void setE2(String fE2) {
        E2.set(fE2);
    }


    public String getE3() {
        return E3.get();
    }

    public void setE3(String fE3) {
        E3.set(fE3);
    }

    public String getE4() {
        return E4.get();
    }

    public void setE4(String fE4) {
        E4.set(fE4);
    }


}
