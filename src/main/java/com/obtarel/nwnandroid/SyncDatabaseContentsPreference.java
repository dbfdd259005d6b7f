/*
 * Shows how much space the nwsync folder under the user folder takes, along with the free and
 * total space on its volume, and lets the user delete that folder's files. onBindDialogView finds
 * the views and calls refresh. The clear button starts ClearDatabaseTask, unless mBusy is set or
 * NWNSDLActivity reports running, in which case a warning is shown instead. The task sets mBusy on
 * the UI thread, deletes on a background thread, then calls refresh, which redraws the sizes and
 * clears mBusy. showDialog replaces the positive button's listener so the dialog stays open while
 * mBusy is true.
 */
package com.obtarel.nwnandroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;

public class SyncDatabaseContentsPreference extends DialogPreference
{
    private static final String NWSYNC_DATABASE_FOLDER = "nwsync";
    /**
     * Held weakly so the preference does not keep the context alive; each use checks get() for
     * null.
     */
    private WeakReference<Context> mContext;
    /**
     * Computed once in the constructor; if the context was already gone it stays null, every size
     * then reads 0 and deletion returns false.
     */
    private File mDatabaseFolder;
    private ProgressBar mProgressBar;
    private TextView mProgressMessage;
    private TextView mDatabaseSizeTextView;
    private TextView mDiskFreeTextView;
    /**
     * Guards both the clear button and the positive button; set in onPreExecute and cleared only
     * in refresh.
     */
    private boolean mBusy = false;

    public SyncDatabaseContentsPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = new WeakReference<>(context);
        // getDatabaseDirectory reads mContext, so mContext must be assigned before this call.
        mDatabaseFolder = getDatabaseDirectory();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
        super.onPrepareDialogBuilder(builder);
        // Removing the negative button and disabling cancel (back press) leaves the positive
        // button as the only way out, so its mBusy check cannot be bypassed.
        builder.setNegativeButton(null, null);
        builder.setCancelable(false);
    }

    @Override
    protected void onBindDialogView(View view)
    {
        super.onBindDialogView(view);
        mProgressBar = view.findViewById(R.id.progressBar);
        mProgressMessage = view.findViewById(R.id.progressText);
        mDatabaseSizeTextView = view.findViewById(R.id.dbSizeText);
        mDiskFreeTextView = view.findViewById(R.id.diskSizeText);
        Button clearButton = view.findViewById(R.id.clearButton);
        clearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clicks while a clear is running are ignored without feedback.
                if(!mBusy)
                {
                    // Deletion is refused while NWNSDLActivity reports running, and a warning
                    // dialog is shown instead.
                    if(NWNSDLActivity.isRunning())
                    {
                        Context context = mContext.get();
                        if(context != null)
                        {
                            Resources res = context.getResources();
                            String msg = res.getString(R.string.prefs_sync_alert_running);
                            displayWarningMessage(context, msg);
                        }
                        else
                        {
                            Log.e("NWNEE", "Could not clear database because context is null");
                        }
                    }
                    else
                    {
                        ClearDatabaseTask task = new ClearDatabaseTask();
                        task.execute();
                    }
                }
            }
        });
        // Runs on every bind, so the size fields are recomputed and the progress bar and message
        // are reset each time the dialog opens.
        refresh();
    }

    @Override
    protected void showDialog(Bundle state)
    {
        super.showDialog(state);

        // Override the dismiss so we can prevent it during processing
        final AlertDialog dialog = (AlertDialog)getDialog();
        // The button exists only after super.showDialog has shown the dialog; replacing its
        // listener stops the automatic dismiss, so dismiss happens only here and only when not
        // busy.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!mBusy)
                {
                    dialog.dismiss();
                }
            }
        });
    }

    private void refresh()
    {
        // All sizes are computed on the UI thread, and getFolderSize walks the whole folder tree.
        long infoSize = getDatabaseSize();
        String strInfo = DataStore.convertByteSizeToString(infoSize);
        mDatabaseSizeTextView.setText(strInfo);

        long freeSpace = getFreeSpace();
        long diskSize = getDiskSize();
        String strDisk = DataStore.convertByteSizeToString(freeSpace) + " / " + DataStore.convertByteSizeToString(diskSize);
        mDiskFreeTextView.setText(strDisk);

        mProgressBar.setVisibility(View.INVISIBLE);
        mProgressMessage.setText("");
        // The only place mBusy returns to false, so the busy window lasts until onPostExecute
        // calls this.
        mBusy = false;
    }

    private class ClearDatabaseTask extends AsyncTask<Void, String, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Set on the UI thread before the task is queued, so a second clear or the positive
            // button is refused at once. refresh() in onPostExecute clears it, so the busy window
            // ends when the task finishes, whatever its result.
            mBusy = true;
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // Runs off the UI thread; views are touched only through publishProgress, which
            // reaches onProgressUpdate on the UI thread.
            Context context = mContext.get();
            if(context != null)
            {
                String msg = context.getResources().getString(R.string.prefs_sync_deleting);
                publishProgress(msg);                   // Update UI with status

                return deleteSyncDatabase();
            }
            // The Boolean result is never shown to the user; onPostExecute refreshes either way.
            return false;
        }

        @Override
        protected void onProgressUpdate(String... progress)
        {
            super.onProgressUpdate(progress);
            mProgressMessage.setText(progress[0]);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            refresh();
        }
    }

    private boolean deleteSyncDatabase()
    {
        // Returns false when the folder is unknown, true when listFiles gives null (missing or not
        // a directory), and otherwise the AND of every delete.
        boolean result = false;
        if(mDatabaseFolder != null)
        {
            result = true;
            try
            {
                File[] files = mDatabaseFolder.listFiles();
                if (files == null)
                {
                    return true;
                }
                for(File file : files)
                {
                    // Only direct entries are deleted, and File.delete fails on a non-empty
                    // subdirectory; a failure does not stop the loop. Example: three files where
                    // only the second fails gives true & false & true = false.
                    result &= file.delete();
                }
            }
            catch(Exception e)
            {
                // An exception leaves result as it was, which is still true if no delete had
                // failed before it.
                Log.e("NWNEE", "Could not delete sync database: " + e.getMessage());
            }
        }
        return result;
    }

    private long getFreeSpace()
    {
        long space = 0;
        if(mDatabaseFolder != null)
        {
            space = mDatabaseFolder.getFreeSpace();
        }
        return space;
    }

    private long getDiskSize()
    {
        long diskSize = 0;
        if(mDatabaseFolder != null)
        {
            diskSize = mDatabaseFolder.getTotalSpace();
        }
        return diskSize;
    }

    private long getDatabaseSize()
    {
        long infoSize = 0;
        if(mDatabaseFolder != null)
        {
            infoSize = getFolderSize(mDatabaseFolder);
        }
        return infoSize;
    }

    /**
     * Sums file lengths recursively; any entry that is not a regular file is recursed into as a
     * folder, and a null listing adds 0.
     */
    private long getFolderSize(File folder)
    {
        long length = 0;
        if(folder != null)
        {
            File[] files = folder.listFiles();
            if (files != null)
            {
                for (File file : files)
                {
                    if (file.isFile())
                    {
                        length += file.length();
                    }
                    else
                    {
                        length += getFolderSize(file);
                    }
                }
            }
        }
        return length;
    }

    private File getDatabaseDirectory()
    {
        Context context = mContext.get();
        File directory = null;
        if(context != null)
        {
            // Passes getContext() from the preference rather than the weakly held context checked
            // above.
            File userDir = DataStore.getUserFolder(getContext());
            directory = new File(userDir, NWSYNC_DATABASE_FOLDER);
        }
        return directory;
    }

    private void displayWarningMessage(Context context, String message)
    {
        android.support.v7.app.AlertDialog.Builder errorBuilder = new android.support.v7.app.AlertDialog.Builder(context);
        errorBuilder.setTitle(R.string.alert_connection_title);
        errorBuilder.setMessage(message);
        errorBuilder.setPositiveButton(R.string.alert_connection_continue, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        errorBuilder.create().show();
    }
}
