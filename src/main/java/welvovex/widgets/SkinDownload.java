/*
 * Plain holder for one downloadable skin's listing data, with no behaviour of its own.
 */
package welvovex.widgets;

class SkinDownload {
    public int id;
    public String name;
    public int size;
    public String skinner;
    int downloads;
    int version;
    String picLocation;
    public double rating;
    String description;

}
