/*
 * Shows one downloadable skin, described by intent extras, with a preview image loaded from the
 * skin server, and lets the user download, update or rate it. onCreate asks SkinManager whether a
 * skin of that name is installed. If so, it compares versions to either hide the download area or
 * relabel the button as an update. A click writes the server response into the private file
 * "ZipFileTemp.zip". Download callbacks post progress, success or failure through the handler to
 * update the progress dialog and message text. On success the zip goes to SkinManager, and the
 * back key returns the skin name with RESULT_OK.
 */
package welvovex.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.wrapp.android.webimage.WebImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class SkinDetailsActivity extends Activity {
    private static final String PREFS_NAME = "welvovex.widgets.MightyToggleActivity";
    private static final String LOGTAG = "Awesome";
    /**
     * Dialog id shared by showDialog, onCreateDialog and the dismissDialog calls.
     */
    static final int PROGRESS_DIALOG = 0;
    private TextView messageField;
    private String name;
    private ProgressDialog progressDialog;
    private Button downloadButton;
    private String picLocation;
    private int downloads;
    private int version;
    private SkinManager skinManager;
    /**
     * Set to true only by the handler on FILE_DOWNLOAD_COMPLETE; it decides the result code
     * returned on back press.
     */
    protected boolean downloadedSkin;
    private RatingBar rating;
    private String widgetType;
    private int skinId;
    /**
     * Expected byte count from the "size" extra, 0 when absent. It is both the progress maximum
     * and the threshold that closes the dialog.
     */
    private int fileSize;

    @Override
    public void onBackPressed() {
        // A completed download reports RESULT_OK with the skin name; anything else reports
        // RESULT_CANCELED.
        if (downloadedSkin) {
            final Intent resultIntent = new Intent();
            resultIntent.putExtra("name", name);
            setResult(RESULT_OK, resultIntent);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.skin_detail);

        final Intent intent = getIntent();
        // Missing extras default to id -1, downloads 0, version 1 and rating 0.
        skinId = intent.getIntExtra("id", -1);
        fileSize = intent.getIntExtra("size", 0);
        name = intent.getStringExtra("name");
        final String desc = intent.getStringExtra("desc");
        downloads = intent.getIntExtra("downloads", 0);
        version = intent.getIntExtra("version", 1);
        picLocation = intent.getStringExtra("pic");
        widgetType = intent.getStringExtra("type");
        final double ratingValue = intent.getDoubleExtra("rating", 0);

        downloadedSkin = false;
        final WebImageView iv = (WebImageView) findViewById(R.id.samplePicture);
        try {
            // The preview URL is BASE_SKIN_URL plus the "pic" path. A malformed URL is only
            // printed and the view stays empty.
            iv.setImageUrl(new URL(Constants.BASE_SKIN_URL + picLocation));
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }

        ((TextView) findViewById(R.id.skinName)).setText(name);
        ((TextView) findViewById(R.id.skinDescription)).setText(desc);
        ((TextView) findViewById(R.id.skinDownloads)).setText("(" + downloads + ")");

        messageField = (TextView) findViewById(R.id.messageSkinDetail);
        downloadButton = ((Button) findViewById(R.id.downloadSkin));
        final Button cancelButton = ((Button) findViewById(R.id.cancelSkinDetailButton));
        // The custom font is applied only when the device language is English.
        if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            final Typeface font = Typeface.createFromAsset(getAssets(), "boogersbb.ttf");
            ((TextView) findViewById(R.id.skinName)).setTypeface(font);
            ((TextView) findViewById(R.id.skinDescTitle)).setTypeface(font);
            downloadButton.setTypeface(font);
            cancelButton.setTypeface(font);
        }
        skinManager = new SkinManager(getApplicationContext(), widgetType);
        // The list is reloaded first so findSkin sees skins installed since SkinManager was last
        // used.
        skinManager.reloadSkinList();
        final Skin skin = skinManager.findSkin(name);
        if (skin != null) {

            // An installed version at or above the offered one hides the download area. For
            // example, installed 2 against offered 3 keeps the button, relabelled for update.
            if (skin.version >= version) {
                findViewById(R.id.downloadSkinLayout).setVisibility(View.GONE);
                messageField.setText(getString(R.string.skin_already_downloaded));
                messageField.setVisibility(View.VISIBLE);
            } else {
                downloadButton.setText(getString(R.string.update_skin_button_text));
            }
        }
        downloadButton.setOnClickListener(new fileDownloadRequestListener());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadedSkin) {
                    // After a download, onBackPressed sets RESULT_OK and the skin name before
                    // finishing; otherwise finish leaves the default result.
                    onBackPressed();
                }
                finish();
            }
        });

        rating = (RatingBar) findViewById(R.id.skinRating);
        // The rating is set before the listener is attached, so the initial value is never posted.
        rating.setRating((float) ratingValue);
        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        // Only changes made by the user are sent; the rating and the skin id go to
                        // the rateskin endpoint as strings, and the reply is ignored.
                        if (fromUser) {
                            final Bundle parameters = new Bundle();
                            parameters.putString("rating", Float.toString(rating));
                            parameters.putString("skin", Integer.toString(skinId));
                            Utils.asyncOpenUrl(
                                    Constants.BASE_SKIN_URL + "skinapp/rateskin",
                                    parameters, null, null);
                        }
                    }
                });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case PROGRESS_DIALOG:
                // The managed-dialog mechanism builds this once per id. The maximum is the
                // expected byte count, so progress is shown in bytes.
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage("Downloading..." + name);
                progressDialog.setMax(fileSize);

                return progressDialog;
            default:
                return null;
        }
    }

    protected static final int FILE_DOWNLOAD_COMPLETE = 1;
    protected static final int FILE_DOWNLOAD_FAILED = 2;
    protected static final int FILE_PROGRESS = 0;
    /**
     * Opened by the click listener and closed by whichever callback ends the download, success or
     * failure.
     */
    OutputStream os;
    /**
     * Created during activity construction on the main thread, so these updates run on the UI
     * thread whatever thread the download callbacks use.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FILE_PROGRESS:
                    final int total = msg.arg1;
                    progressDialog.setProgress(total);
                    // Closes the dialog once the reported total reaches the expected size. With
                    // fileSize 0 the first progress message closes it. dismissDialog throws
                    // IllegalArgumentException when the dialog is not showing, hence the catch.
                    if (total >= fileSize) {
                        try {
                            dismissDialog(PROGRESS_DIALOG);
                        } catch (IllegalArgumentException e) {
                            // Dialog is not showing; nothing to dismiss.
                        }
                    }
                    break;
                case FILE_DOWNLOAD_COMPLETE:
                    messageField.setTextColor(Color.GREEN);
                    messageField.setVisibility(View.VISIBLE);
                    messageField.setText(R.string.downloadSuccessMsg);
                    downloadedSkin = true;
                    break;
                case FILE_DOWNLOAD_FAILED:
                    messageField.setTextColor(Color.RED);
                    messageField.setVisibility(View.VISIBLE);
                    messageField.setText(R.string.downloadFailMsg);
                    // On failure the message turns red and the download button is made visible
                    // again.
                    downloadButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    private final class fileDownloadRequestListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // The download area and any earlier message are hidden before the progress dialog
                // opens.
                findViewById(R.id.downloadSkinLayout).setVisibility(View.GONE);
                messageField.setVisibility(View.GONE);
                showDialog(PROGRESS_DIALOG);
                // open the temporary zip file the download is written to
                os = openFileOutput("ZipFileTemp.zip", Context.MODE_PRIVATE);
                final Bundle parameters = new Bundle();
                // make a request to the server to get the file
                final SkinFileRequestListener listener = new SkinFileRequestListener() {
                    @Override
                    public void onComplete(final String response, final Object state) {
                        try {
                            dismissDialog(PROGRESS_DIALOG);
                        } catch (IllegalArgumentException e) {
                            // Dialog is not showing; nothing to dismiss.
                        }
                        // notify the main thread that we've successfully
                        // downloaded the
                        // file
                        handler.sendEmptyMessage(FILE_DOWNLOAD_COMPLETE);
                        try {
                            // The stream is closed before the zip is read back so all written
                            // bytes are on disk.
                            os.close();
                        } catch (final IOException e) {
                            Log.e(LOGTAG, "Failed Closing Output Stream", e);
                        }

                        final File folder = getFilesDir();
                        // Same files-directory path that openFileOutput wrote to under
                        // "ZipFileTemp.zip".
                        final File zipFile = new File(folder.getAbsolutePath() + "/ZipFileTemp.zip");

                        // Installs the downloaded zip and passes the version offered in the
                        // intent.
                        skinManager.addZipToInternalSkins(SkinDetailsActivity.this, zipFile, version);
                    }

                    // Shared end point for the three exception callbacks: closes the dialog, posts
                    // the failure message and closes the stream.
                    public void somethingWentWrong(final Throwable e) {
                        try {
                            dismissDialog(PROGRESS_DIALOG);
                        } catch (IllegalArgumentException ex) {
                            // Dialog is not showing; nothing to dismiss.
                        }
                        handler.sendEmptyMessage(FILE_DOWNLOAD_FAILED);
                        try {
                            os.close();
                        } catch (final IOException ex) {
                            Log.e(LOGTAG, "Failed Closing Output Stream", ex);
                        }
                    }

                    @Override
                    public void onBytesReceived(int totalFileBytesRead) {
                        // Progress goes through the handler; arg1 carries the running total of
                        // bytes read, not the size of the last chunk.
                        final Message msg = handler.obtainMessage();
                        msg.arg1 = totalFileBytesRead;
                        msg.what = FILE_PROGRESS;

                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onMalformedURLException(MalformedURLException e, Object state) {
                        somethingWentWrong(e);
                    }

                    @Override
                    public void onIOException(IOException e, Object state) {
                        somethingWentWrong(e);
                    }

                    @Override
                    public void onFileNotFoundException(FileNotFoundException e, Object state) {
                        somethingWentWrong(e);
                    }
                };
                // Request to getskin for this skin id with an empty parameter bundle; the response
                // body is written into os. Failures while opening the file or setting up the
                // request are only printed.
                Utils.writeUrlToOutputStream(Constants.BASE_SKIN_URL + "skinapp/getskin?skin="
                        + skinId, parameters, listener, os, null);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
