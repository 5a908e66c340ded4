/*
 * Exports a list of sleep sessions to XML in the background, zips the XML and offers the zip for
 * sending. The caller sets context, sessions, manager and cancelable before execute(), because
 * onPreExecute reads them on the UI thread to build the progress dialog. doInBackground writes the
 * document through SleepXmlWriter (start, one writeSession per valid session, finish), zips it and
 * deletes the plain XML, posting one progress step per session. onPostExecute sends the zip, or
 * shows a toast when no zip was produced. The cancelled flag is set by the dialog's cancel
 * listener and checked by the background loop before each session.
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

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlSerializer;

import app.billing2.BrowserUtils;
import app.billing2.FileUtils;
import app.billing2.SystemDiagnostics;
import app.billing2.TimeUtils;

/**
 * Async task for writing XML sleep session data
 */
public class XmlExportTask extends AsyncTask<Void, Integer, File>
    {
    private final static Logger log = Logger.getLogger(XmlExportTask.class.getName());
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Raw list whose elements are cast to EventSummary during export, so any other element type
     * throws ClassCastException.
     */
    private List sessions;
    /**
     * Written on the UI thread by the dialog's cancel listener and read on the worker thread
     * before each session.
     */
    private boolean cancelled = false;
    /**
     * Read only in onPreExecute, so it must be set before execute() to have any effect.
     */
    private boolean cancelable = false;

    private SyvaRoService2 manager;

    /**
     * A zero start or stop time marks a session as unusable. It is logged with both times
     * formatted and then left out of the XML.
     */
    private boolean isValid(EventSummary session)
        {
        if ((session.getStartMillis() == 0) || (session.getStopMillis() == 0))
            {
            log.log(Level.WARNING, "statistic data has invalid start or stop date " +
                TimeUtils.dateTimeString(context, session.getStartMillis()) + "-" +
                TimeUtils.dateTimeString(context, session.getStopMillis()));
            return false;
            }
        return true;
        }

    protected File exportXml(Void... params)
        {
        // Stays null unless zipping succeeds, and a null result makes showExportResult show the
        // error toast.
        File zipFile = null;
        try
            {
            // Empties the cache directory first, so the zip step and later sends see only this
            // export's files.
            FileUtils.clearCacheDir(context);
            final String name = "sleep_sessions_" + FileUtils.buildCurrentTimestampName("xml");
            File dir = context.getCacheDir();

            File file = new File(dir, name);

            // OutputStreamWriter is built without a charset, so the platform default encoding is
            // used.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(file)));
            XmlSerializer serializer = SleepXmlWriter
                .startDocument(manager, sessions, writer);
            for (Object o : sessions)
                {
                // When cancelled, the loop stops early but the document is still finished and
                // zipped, so the sessions written so far are exported.
                if(cancelled)
                    {
                    log.log(Level.INFO,  "cancel export by user");
                    break;
                    }

                EventSummary session = (EventSummary) o;
                if (isValid(session))
                    {
                    SleepXmlWriter.writeSession(serializer, manager, session);
                    }
                // Progress advances even for skipped sessions, so the bar reaches sessions.size():
                // with 5 sessions, max 5 and five steps of 1.
                publishProgress(1);
                }
            // The document must be finished before zipping, or the archive would hold unclosed
            // XML.
            SleepXmlWriter.finishDocument(serializer, writer);
            final String zipfilename = "snoreclock_sleep_data_" + FileUtils.buildCurrentTimestampName("scdata");
            zipFile = SystemDiagnostics.zipFiles(new File[]{file}, zipfilename, dir);
            // Only the zip stays in the cache directory once the plain XML is removed.
            file.delete();
            }
        catch (Throwable e)
            {
            try
                {
                log.log(Level.SEVERE, "RSAsyncXMLWriter.doInBackground" + e.toString());
                }
            catch (Throwable e1)
                {
                }
            }
        return zipFile;
        }

    // executed on the UI thread after processing is done for displaying
    // information about the writer and/or XML result
    protected void showExportResult(File result)
        {
        try
            {
            if (result != null)
                {
                BrowserUtils.sendFiles(context,  "", context.getString(R.string.export_xml),  "",
                   new File[]
                       {result},  context.getString(R.string.send_email));
                }
            else
                {
                log.log(Level.SEVERE, "RSAsyncXMLWriter.onPostExecute file is null");
                Toast.makeText(context, "RSAsyncXMLWriter.onPostExecute file is null", Toast.LENGTH_LONG)
                    .show();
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
            // Each call adds values[0], and the export loop always posts 1.
            progressDialog.incrementProgressBy(values[0]);
            }
        catch (Throwable e)
            {
            log.log(Level.SEVERE, "RSAsyncXMLWriter.onProgressUpdate" + e.toString());
            }
        }

    public void setCancelable(boolean cancelable)
        {
        this.cancelable = cancelable;
        }

    public void setContext(Context context)
        {
        this.context = context;
        }

    public void setSessions(List sessions)
        {
        this.sessions = sessions;
        }

    public void setManager(SyvaRoService2 manager)
        {
        this.manager = manager;
        }

    @Override
    protected File doInBackground(Void... voids)
        {
        return exportXml(voids);
        }

    @Override
    protected void onPostExecute(File file)
        {
        showExportResult(file);
        }

    @Override
    protected void onPreExecute()
        {
        super.onPreExecute();
        // The dialog is created on the UI thread, before doInBackground starts.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(context.getString(R.string.export_xml));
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
        // More than one session gets a bar whose maximum is the session count. One or zero
        // sessions switch to an indeterminate spinner, replacing the horizontal style set above.
        if(sessions.size()> 1)
            {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(sessions.size());
            }
        else
            {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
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
