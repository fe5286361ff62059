package si.quatelor.naturequest.model;

/**
 * One floor plan of a museum. The floor is kept as the server's text and must parse as an int,
 * since the floor-plan screen compares it with Sight.getFloor.
 */
public class Map {

    private String floor;
    private String map;
    private int width, height;

    public String getFloor() { return floor; }
    public void setFloor(String floor) { this.floor = floor; }

    public String getMap() { return map; }
    public void setMap(String map) { this.map = map; }

    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }

    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
}
