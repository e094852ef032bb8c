/*
 * Utils invokes these callbacks on its own request thread, not on the thread that made the
 * request.
 */
package welvovex.widgets;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Callbacks of one request made through Utils: the whole answer, or how it failed. Each gets
 * back the state object the caller passed with the request.
 */
interface SkinRequestListener {
	/**
	 * asyncOpenUrl passes the UTF-8 body; writeUrlToOutputStream passes "" because its bytes went
	 * to the stream.
	 */
	void onComplete(String response, Object state);

	void onIOException(IOException e, Object state);

	void onFileNotFoundException(FileNotFoundException e, Object state);

	void onMalformedURLException(MalformedURLException e, Object state);
}
