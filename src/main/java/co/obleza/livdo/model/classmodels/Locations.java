package co.obleza.livdo.model.classmodels;

/**
 * One location, read from the keys name and id.
 */
public class Locations {
    private String name;
    private int id;

    public Locations(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
