/*
 * Imports sleep sessions from a zip holding one XML file into the statistics store, in the
 * background. The caller sets context, zipFile and cancelable before execute(), and onPreExecute
 * builds a progress dialog on the UI thread. The background work unzips into the cache directory,
 * pull-parses the XML, and saves each sleepSession after filling in its recording duration and
 * record count from the store. A count element's text sets the progress maximum. The result string
 * is a failure message, or empty on success, and onPostExecute shows it as a toast if it is not
 * empty.
 */
package app.sleep.xml;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import de.pelnevan.snorecontrol.R;

import syvaro.EventSummary;
import syvaro.SyvaRoService2;

import store.StatisticsStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.billing2.FileUtils;

/**
 * Async task for reading XML sleep session data from a zip file
 */
public class XmlImportTask extends AsyncTask<Void, Integer, String>
    {
    private final static Logger log = Logger.getLogger(XmlImportTask.class.getName());
    private Context context;
    private File zipFile;

    private ProgressDialog progressDialog;
    /**
     * Set by the dialog's cancel listener on the UI thread and checked by the parse loop after
     * each parser event.
     */
    private boolean cancelled = false;
    private boolean cancelable = false;
    private SyvaRoService2 manager;

    protected String importXml(Void... params)
        {
        StatisticsStore store;

        InputStream inputStream = null;
        try {
            // The archive is unpacked into the cache directory, and each returned entry is later
            // used directly as a file path.
            final List<String> files = FileUtils.unzipFile(context.getCacheDir(), zipFile);
            // Exactly one unpacked file is accepted. For example, two files give the message
            // "wrong size of files in zip 2", which comes back as the result and is shown in a
            // toast.
            if (files.size() != 1)
                {
                throw new IOException("wrong size of files in zip " + files.size());
                }
            String name = files.get(0);
            File xmlFile = new File(name);
            inputStream = new FileInputStream(xmlFile);
            XmlPullParser parser = SleepXmlReader.createParser(inputStream);
            store = StatisticsDatabase.getInstance();

            int eventType = parser.getEventType();
            // Holds the most recent text event. Only its value at the closing count tag is used,
            // and it starts as "0".
            String count = "0";

            while (eventType != XmlPullParser.END_DOCUMENT)
                {
                switch( eventType )
                    {
                    case XmlPullParser.START_DOCUMENT :
                        break;
                    case XmlPullParser.START_TAG :
                        String tag = parser.getName();
                        // Nothing happens at the opening tag, because the number arrives as text
                        // and is applied when the tag closes.
                        if(tag.equalsIgnoreCase("count"))
                            {

                            }
                        else if(tag.equalsIgnoreCase("sleepSession"))
                            {
                            // Progress advances before the session is read, so sessions that
                            // readSession rejects still count toward the bar.
                            publishProgress(1);
                            EventSummary summary = new EventSummary();
                            // readSession moves the parser through the session element and returns
                            // false when the summary could not be filled. Such sessions are not
                            // saved.
                            boolean sessionLoaded = SleepXmlReader.readSession(parser, summary);
                            if(sessionLoaded)
                                {
                                // Duration and record count are computed from the store for this
                                // summary's id and set on it before saving, so the saved row
                                // includes them.
                                long l = store.getRecordingDuration(summary);
                                List eventsInside2 = store.getRecords(summary.getEventId());
                                long records = eventsInside2.size();
                                summary.setRingIndex(l);
                                summary.setPendingCount(records) ;
                                store.saveStatistics(summary);
                                }
                            }
                        break;
                    // Every text event overwrites count, but the one just before the closing count
                    // tag is the element's own text.
                    case XmlPullParser.TEXT :
                        count = parser.getText();
                        break;
                    case XmlPullParser.END_TAG :
                        tag = parser.getName();
                        if(tag.equalsIgnoreCase("count"))
                            {
                            // The count text must be a plain integer string, because
                            // Integer.valueOf throws NumberFormatException for anything else.
                            int counter = Integer.valueOf(count);
                            progressDialog.setMax(counter);
                            }
                        break;
                    }

                // Get the next event
                eventType = parser.next();
                // Cancelling stops parsing after the current event. Sessions already saved stay in
                // the store, and the cache is still cleared.
                if(cancelled)
                    {
                    log.log(Level.INFO,  "cancel import by user");
                    break;
                    }
                }
            // Reached only when no exception was thrown, so on a failure the unpacked file is left
            // in the cache.
            FileUtils.clearCacheDir(context);
            } catch (FileNotFoundException e)
                {
                e.printStackTrace();
                // Each failure path turns its exception message into the task result for the
                // toast. FileNotFoundException is caught before IOException because it is a
                // subclass.
                return e.getMessage();
                }
            catch (XmlPullParserException e)
                {
                e.printStackTrace();
                return e.getMessage();
                }
            catch (IOException e)
                {
                e.printStackTrace();
                return e.getMessage();
                }
        finally
            {
            // The finally block closes the stream on success, cancel and failure alike.
            if(inputStream !=null)
                {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        // An empty string signals success, and showImportResult shows no toast for it.
        return "";
        }

    // executed on the UI thread after processing is done for displaying
    // an error message, if there is one
    protected void showImportResult(String result)
        {
        try
            {
            // Both null and empty results mean no toast. Either way the dialog is closed.
            if (result != null && result.length() > 0)
                {
                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                }
            progressDialog.hide();
            progressDialog.dismiss();
            }
        catch (Throwable e)
            {
            log.log(Level.SEVERE, "RSAsyncXMLWriter.onPostExecute" + e.toString());
            }
        }

    protected void updateProgress(Integer... values)
        {
        try
            {
            // Each call adds values[0], and each sleepSession posts 1.
            progressDialog.incrementProgressBy(values[0]);
            }
        catch (Throwable e)
            {
            log.log(Level.SEVERE, "RSAsyncXMLWriter.onProgressUpdate" + e.toString());
            }
        }


    @Override
    protected String doInBackground(Void... voids)
        {
        return importXml(voids);
        }



    public void setCancelable(boolean cancelable)
        {
        this.cancelable = cancelable;
        }

    public void setContext(Context context)
        {
        this.context = context;
        }

    public void setZipFile(File zipFile)
        {
        this.zipFile = zipFile;
        }

    public void setManager(SyvaRoService2 manager)
        {
        this.manager = manager;
        }

    @Override
    protected void onPostExecute(String string)
        {
        showImportResult(string);
        }

    @Override
    protected void onPreExecute()
        {
        super.onPreExecute();
        // No maximum is set here, so the bar keeps its default maximum until a count element
        // arrives during parsing.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(context.getString(R.string.import_xml));
        if (cancelable)
            {
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                @Override
                public void onCancel(DialogInterface dialog)
                    {
                    cancelled = true;
                    }
                });
            }
        else
            {
            progressDialog.setCancelable(false);
            }
        Window window = progressDialog.getWindow();
        // The screen stays on only while the dialog window is showing.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        progressDialog.show();
        }

    @Override
    protected void onProgressUpdate(Integer... values)
        {
        updateProgress(values);
        }
    }
