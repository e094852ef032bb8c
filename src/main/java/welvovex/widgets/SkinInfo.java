/*
 * Holds one skin image entry: the resource name, the file name it is stored under, and the toggle
 * type and state it belongs to. The four-argument constructor sets resourceId to NO_RESOURCE (0),
 * and the five-argument one takes an explicit id.
 */
package welvovex.widgets;

// Class to store the skin resources
class SkinInfo {
    String fileName;
    public int resourceId;

    int toggleType;
    int toggleState;
    public String resourceName;

    public SkinInfo(String resourceName, String fileName, int toggleType, int toggleState) {
        this.resourceName = resourceName;
        this.fileName = fileName;
        this.resourceId = NO_RESOURCE;
        this.toggleType = toggleType;
        this.toggleState = toggleState;
    }

    public SkinInfo(String resourceName, String fileName, int resourceId, int toggleType, int toggleState) {
        this.resourceName = resourceName;
        this.fileName = fileName;
        this.resourceId = resourceId;
        this.toggleType = toggleType;
        this.toggleState = toggleState;
    }

    private static final int NO_RESOURCE = 0;
}
