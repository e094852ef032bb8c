/*
 * Callback interface whose single method reports a count of received bytes.
 */
package welvovex.widgets;

interface ICopyUpdate {
	void onBytesReceived(int bytes);
}
