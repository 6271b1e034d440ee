/*
 * Holds three accelerometer readings as text, each in its own JavaFX string property, with a
 * getter and setter pair that reads or replaces the held string.
 */
package ru.evlerel.neurointerface;

import javafx.beans.property.SimpleStringProperty;

public class AccelSensor {
    //AccelerometerX, AccelerometerY, AccelerometerZ
    private final SimpleStringProperty x;
    private final SimpleStringProperty y;
    private final SimpleStringProperty z;

    /**
     * Values are stored as given; a null argument is kept and later returned by the matching
     * getter.
     */
    public AccelSensor(String fx, String fy, String fz) {
        this.x = new SimpleStringProperty(fx);
        this.y = new SimpleStringProperty(fy);
        this.z = new SimpleStringProperty(fz);
    }

    public String getX() {
        return x.get();
    }

    public void setX(String fx) {
        x.set(fx);
    }


    public String getY() {
        return y.get();
    }

    public void setY(String fy) {
        y.set(fy);
    }


    public String getZ() {
        return z.get();
    }

    public void setZ(String fz) {
        z.set(fz);
    }

}
