package welvovex.widgets;

/**
 * Listener to manage the state of individual skin requests
 * 
 */
interface SkinFileRequestListener extends SkinRequestListener, ICopyUpdate {
}
