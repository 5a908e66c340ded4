/*
 * Shows used, free and total megabytes for three storage locations (internal files, external files
 * and an SD card directory) and lets the user move the listed media files from one location to
 * another. Each resume calls updateStorageInfo. It first reloads the directories and file arrays
 * through loadStorageDirs, then fills the text views and enables only those move buttons whose
 * source holds data and whose target has room. A button click passes the file array and target
 * directory, as they stood at the last refresh, to a MoveFilesTask. The task shows a progress
 * dialog, moves the files on a background thread and refreshes the same display when it finishes.
 */
package de.pelnevan.snorecontrol;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.billing2.FileUtils;
import app.billing2.StoragePaths;

import java.io.File;
import java.text.DecimalFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StorageManagerActivity extends AppCompatActivity {
    private static final String logTag = MainActivity.class.getName();
    private static final Logger logger = Logger.getLogger(logTag);
    /**
     * Pattern "0" prints whole numbers using DecimalFormat's default half-even rounding, so 12.6
     * MB shows as "13 MB" and 12.5 MB as "12 MB".
     */
    private static final DecimalFormat integerFormat = new DecimalFormat("0");
    private static final DecimalFormat decimalFormat = new DecimalFormat("0.0");
    /**
     * Set by loadStorageDirs on every refresh; updateStorageInfo null-checks publicDir and
     * sdCardDir before showing their paths.
     */
    private File privateDir;
    private File publicDir;
    private File sdCardDir;
    private boolean sdCardMounted;
    TextView freePrivateView;
    TextView freePublicView;
    TextView freeSdCardView;
    TextView usedPrivateView;
    TextView usedPublicView;
    TextView usedSdCardView;
    TextView totalPrivateView;
    TextView totalPublicView;
    TextView totalSdCardView;
    TextView pathPublicView;
    TextView pathSdCardView;
    Button movePrivateToSdButton;
    Button movePublicToSdButton;
    Button moveSdToPublicButton;
    Button movePrivateToPublicButton;
    Button movePublicToPrivateButton;
    Button moveSdToPrivateButton;
    /**
     * File arrays from the last loadStorageDirs call; the click handlers read them at click time,
     * so a move acts on the listing from the last refresh, not a fresh one.
     */
    private File[] privateFiles;
    private File[] publicFiles;
    private File[] sdCardFiles;

    /**
     * Reloads directories and listings first so that sizes, paths and button states all describe
     * the same snapshot. Used space is the sum over the listed media files, while free and total
     * space are queried per directory.
     */
    private void updateStorageInfo(Context context) {
        loadStorageDirs(context);

        float privateUsed = FileUtils.getTotalSizeMb(privateFiles);
        float publicUsed = FileUtils.getTotalSizeMb(publicFiles);
        float sdUsed = FileUtils.getTotalSizeMb(sdCardFiles);
        float privateFree = FileUtils.getAvailableSpaceMb(privateDir);
        float publicFree = FileUtils.getAvailableSpaceMb(publicDir);
        float sdFree = FileUtils.getAvailableSpaceMb(sdCardDir);
        float privateTotal = FileUtils.getTotalSpaceMb(privateDir);
        float publicTotal = FileUtils.getTotalSpaceMb(publicDir);
        float sdFTotal = FileUtils.getTotalSpaceMb(sdCardDir);
        totalPrivateView.setText(integerFormat.format(privateTotal) + " MB");
        totalPublicView.setText(integerFormat.format(publicTotal) + " MB");
        totalSdCardView.setText(integerFormat.format(sdFTotal) + " MB");
        freePrivateView.setText(integerFormat.format(privateFree) + " MB");
        freePublicView.setText(integerFormat.format(publicFree) + " MB");
        freeSdCardView.setText(integerFormat.format(sdFree) + " MB");
        usedPrivateView.setText(integerFormat.format(privateUsed) + " MB");
        usedPublicView.setText(integerFormat.format(publicUsed) + " MB");
        usedSdCardView.setText(integerFormat.format(sdUsed) + " MB");

        if (sdCardDir != null) {
            pathSdCardView.setText(sdCardDir.getAbsolutePath());
        } else {
            pathSdCardView.setText("");
        }

        if (publicDir != null) {
            pathPublicView.setText(publicDir.getAbsolutePath());
        } else {
            pathPublicView.setText("");
        }

        // --- manage buttons
        if (privateUsed > 0) {
            // A move is enabled only when the source has listed data and the target's free space
            // is at least that amount, and equality still enables it. For example, 120 MB of
            // private data with 100 MB free on the SD card disables private-to-SD, while 150 MB
            // free enables it.
            if (sdFree < privateUsed) {
                movePrivateToSdButton.setEnabled(false);
            } else {
                movePrivateToSdButton.setEnabled(true);
            }
            if (publicFree < privateUsed) {
                movePrivateToPublicButton.setEnabled(false);
            } else {
                movePrivateToPublicButton.setEnabled(true);
            }
        } else {
            // With nothing listed in the private directory, both of its move buttons stay off
            // whatever the free space elsewhere.
            movePrivateToSdButton.setEnabled(false);
            movePrivateToPublicButton.setEnabled(false);
        }
        if (publicUsed > 0) {
            if (sdFree < publicUsed) {
                movePublicToSdButton.setEnabled(false);
            } else {
                movePublicToSdButton.setEnabled(true);
            }
            if (privateFree < publicUsed) {
                movePublicToPrivateButton.setEnabled(false);
            } else {
                movePublicToPrivateButton.setEnabled(true);
            }
        } else {
            movePublicToSdButton.setEnabled(false);
            movePublicToPrivateButton.setEnabled(false);
        }
        if (sdUsed > 0) {
            // Same rule with the SD card as source: 0 MB used there disables both of its buttons
            // even if both targets are empty.
            if (publicFree < sdUsed) {
                moveSdToPublicButton.setEnabled(false);
            } else {
                moveSdToPublicButton.setEnabled(true);
            }
            if (privateFree < sdUsed) {
                moveSdToPrivateButton.setEnabled(false);
            } else {
                moveSdToPrivateButton.setEnabled(true);
            }
        } else {
            moveSdToPublicButton.setEnabled(false);
            moveSdToPrivateButton.setEnabled(false);
        }
    }

    /**
     * Starts the move asynchronously and returns at once; execute passes this activity as the
     * task's only parameter, which doMove does not read. Anything thrown while building or
     * starting the task is only logged, so the user sees no message in that case.
     */
    private void moveFiles(File[] files, File targetDirectory) {
        try {
            StorageManagerActivity.MoveFilesTask moveFilesTask = new StorageManagerActivity.MoveFilesTask();
            moveFilesTask.setSourceFiles(files);
            moveFilesTask.setTargetDir(targetDirectory);
            moveFilesTask.execute(StorageManagerActivity.this);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, t.toString());
        }
    }

    /**
     * Launcher that starts this activity with no extras.
     */
    public static final void start(Context context) {
        Intent intent = new Intent(context, StorageManagerActivity.class);
        context.startActivity(intent);
    }

    /**
     * Refreshes all shared directory state; called at the start of every updateStorageInfo so the
     * button handlers and the size sums see the same listings.
     */
    private void loadStorageDirs(Context context) {
        privateDir = StoragePaths.getInternalFilesDir(context);
        publicDir = StoragePaths.getExternalFilesDir(context);
        sdCardDir = StoragePaths.getSdCardDir(context);
        sdCardMounted = StoragePaths.isEmulated(sdCardDir);
        privateFiles = FileUtils.listMediaFiles(privateDir);
        publicFiles = FileUtils.listMediaFiles(publicDir);
        sdCardFiles = FileUtils.listMediaFiles(sdCardDir);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view and button must be looked up here before onPostResume runs updateStorageInfo,
        // which writes into all of them.
        setContentView(R.layout.activity_storage_manager);
        totalPrivateView = (TextView) findViewById(R.id.textViewTotalDevicePrivate);
        totalPublicView = (TextView) findViewById(R.id.textViewTotalDevicePublic);
        totalSdCardView = (TextView) findViewById(R.id.textViewTotalSDCard);
        usedPrivateView = (TextView) findViewById(R.id.textViewUsedDevicePrivate);
        usedPublicView = (TextView) findViewById(R.id.textViewUsedDevicePublic);
        usedSdCardView = (TextView) findViewById(R.id.textViewUsedSDCard);
        freePrivateView = (TextView) findViewById(R.id.textViewFreeDevicePrivate);
        freePublicView = (TextView) findViewById(R.id.textViewFreeDevicePublic);
        freeSdCardView = (TextView) findViewById(R.id.textViewFreeSDCard);
        pathPublicView = (TextView) findViewById(R.id.textViewPathDevicePublic);
        pathSdCardView = (TextView) findViewById(R.id.textViewPathSDCard);

        movePrivateToSdButton = (Button) findViewById(R.id.buttonMoveFromDevicePrivateToSDCard);
        // Each handler pairs one source listing with one target directory; the six handlers cover
        // every ordered pair of the three locations.
        movePrivateToSdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                moveFiles(privateFiles, sdCardDir);
            }
        });

        movePrivateToPublicButton = (Button) findViewById(R.id.buttonMoveFromDevicePrivateToDevicePublic);
        movePrivateToPublicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                moveFiles(privateFiles, publicDir);
            }
        });

        movePublicToSdButton = (Button) findViewById(R.id.buttonMoveFromDevicePublicToSDCard);
        movePublicToSdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                moveFiles(publicFiles, sdCardDir);
            }
        });

        movePublicToPrivateButton = (Button) findViewById(R.id.buttonMoveFromDevicePublicToDevicePrivate);
        movePublicToPrivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                moveFiles(publicFiles, privateDir);
            }
        });

        moveSdToPublicButton = (Button) findViewById(R.id.buttonMoveFromSDCardToDevicePublic);
        moveSdToPublicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                moveFiles(sdCardFiles, publicDir);
            }
        });

        moveSdToPrivateButton = (Button) findViewById(R.id.buttonMoveFromSDCardToDevicePrivate);
        moveSdToPrivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                moveFiles(sdCardFiles, privateDir);
            }
        });
    }

    @Override
    protected void onPostResume() {
        // Runs on every resume, so the space figures and button states pick up changes made while
        // the activity was in the background.
        updateStorageInfo(this);
        super.onPostResume();
    }

    /**
     * An inner class, so its UI-thread callbacks can reach the activity's updateStorageInfo and
     * findViewById. The source files and target directory must be set before execute.
     */
    class MoveFilesTask extends AsyncTask<Context, Integer, String> { // second argument is where progress on the remote thread is signalled.

        private ProgressDialog progressDialog;
        private File[] sourceFiles;
        private File targetDir;

        @Override
        protected String doInBackground(Context... params) // on another Thread!
        {
            return doMove(params);
        }

        /**
         * Moves each source file to a file of the same name inside targetDir, setting the dialog's
         * progress to the number of files already done: for three files it sets 0, 1, 2 with a max
         * of 3. The first Throwable stops the loop, leaving later files unmoved, and its text
         * becomes the result; null means the loop finished. A null source array fails on length
         * and takes the same error path.
         */
        protected String doMove(Context... params) {
            try {
                int progress = 0;
                int max = sourceFiles.length;
                progressDialog.setMax(max);

                // --- Move files
                for (File sourceFile : sourceFiles) {
                    String name = sourceFile.getName();
                    File targetFile = new File(targetDir, name);
                    progressDialog.setProgress(progress);
                    // The listener ignores its arguments and returns false on every call, so
                    // per-file progress never reaches the dialog.
                    FileUtils.moveFileWithProgress(sourceFile, targetFile, new FileUtils.ProgressListener() {
                        @Override
                        public boolean onProgress(int percent, int position) {
                            return false;
                        }

                    });
                    progress++;
                    // Logs the target directory rather than the full target file path.
                    logger.log(Level.INFO, "file moved from " + sourceFile.getAbsolutePath() + " to" + targetDir.getAbsolutePath());
                }
            } catch (Throwable t) {
                logger.log(Level.SEVERE, t.toString());
                return t.toString();
            }
            return null;
        }

        /**
         * Runs on the UI thread after the move. It hides the dialog, shows any error text as a
         * long toast, then re-lists all directories so sizes and buttons reflect where the files
         * now are.
         */
        protected void showResult(String result) {
            progressDialog.hide();
            if (result != null) {
                Toast.makeText(StorageManagerActivity.this, result, Toast.LENGTH_LONG).show();
            }
            updateStorageInfo(StorageManagerActivity.this);
            findViewById(R.id.linearLayoutDevicePrivate).invalidate();
        }

        @Override
        protected void onPostExecute(String result) // on UI thread!
        {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created here on the UI thread before doInBackground starts, which is what lets
            // doMove use the dialog without a null check.
            progressDialog = new ProgressDialog(StorageManagerActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(R.string.progress_dialog_move);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) { // on UI thread!
            showProgress(values);
        }

        /**
         * Expects two values, progress first and maximum second; fewer than two would throw on
         * indexing.
         */
        protected void showProgress(Integer... values) {
            progressDialog.setProgress(values[0]);
            progressDialog.setMax(values[1]);
        }

        /**
         * Stores the given array reference itself, so the task and the activity field point to the
         * same array.
         */
        public void setSourceFiles(File[] files) {
            sourceFiles = files;
        }

        public void setTargetDir(File file) {
            targetDir = file;
        }
    }
}
