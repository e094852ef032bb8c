/*
 * Holds a shared static base URL string for skins.
 */
package welvovex.widgets;

class Constants {

    static final String BASE_SKIN_URL = "http://skins.example/awesome/";

}
