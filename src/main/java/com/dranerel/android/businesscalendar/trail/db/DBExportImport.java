/*
 * Backs up and restores the app's SQLite database by copying the whole file between the app's
 * private databases folder and external storage. There are two backup locations: a folder named
 * after the app at the external storage root, and the app's external files directory. Before a
 * restore overwrites the live database, checkDbIsValid must first open the candidate file
 * read-only and query the events table. Each restore then asks for confirmation in a dialog. The
 * copy runs only in the Yes button's listener, after the restore method has already returned.
 * Every outcome is reported to the user with a Toast.
 */
package com.dranerel.android.businesscalendar.trail.db;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.businesscalendar.trail.DarkTheme;
import com.dranerel.android.businesscalendar.trail.Preferences;
import com.dranerel.android.businesscalendar.trail.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DBExportImport{
 
	public static final String TAG = DBExportImport.class.getName();
	
	public static final String IMPORT_FILE_NAME = "Business Calendar";
	public static final String DATABASE_NAME = "businesscalendar.db";
	public static final String DATABASE_TABLE = "events";
	public static final String PACKAGE_NAME = "com.dranerel.android.businesscalendar.trail";
	public static final String APP_NAME = "Business Calendar Free";
	
	/**
	 * Resolved once, when the class loads, to a folder named by APP_NAME at the external storage
	 * root.
	 */
	protected static final File DATABASE_DIRECTORY = new File(Environment.getExternalStorageDirectory(), APP_NAME);
	
	/**
	 * Same path that exportDb rebuilds locally, so restoreDb reads exactly the file an export
	 * wrote.
	 */
	protected static final File IMPORT_FILE = new File(DATABASE_DIRECTORY,
			IMPORT_FILE_NAME+".db");
	
	/**
	 * Built as the data directory + "/data/" + package + "/databases/businesscalendar.db". Exports
	 * use this live database as their source, and restores overwrite it.
	 */
	public static final File DATA_DIRECTORY_DATABASE = new File(Environment
			.getDataDirectory()
			+ "/data/"+PACKAGE_NAME+"/databases/"+DATABASE_NAME);
	/**
	 * Copies the app database to the backup file on external storage.
	 * 
	 * @param context to pass to Toast dialogs
	 */
	public static boolean exportDb(Context context){
		boolean status = false;
		// Without mounted external storage, nothing is touched, and the method returns false after
		// a toast.
		if(!SdIsPresent()){
			Toast.makeText(context, R.string.no_sdcard_detected, Toast.LENGTH_LONG).show();
			return status;
		}
		
		File exportFile = DATA_DIRECTORY_DATABASE;
		File importFile = new File(DATABASE_DIRECTORY, IMPORT_FILE_NAME+".db");
		// The folder must exist first, because createNewFile throws IOException when the parent
		// directory is missing.
		if(!DATABASE_DIRECTORY.exists()){
			DATABASE_DIRECTORY.mkdirs();
		}
		
		try{
			// An existing file is simply kept here; copyFile's FileOutputStream then truncates it,
			// so an earlier backup is overwritten.
			importFile.createNewFile();
			
			copyFile(exportFile, importFile);
			
			Toast.makeText(context, R.string.LBackupSucc, Toast.LENGTH_LONG).show();
			// True is returned only after the copy has completed without an IOException.
			return true;
		}catch(IOException e){
			e.printStackTrace();
			Toast.makeText(context, R.string.LBackupFailed, Toast.LENGTH_LONG).show();
		}
		return status;
	}
	
	/**
	 * Asks for confirmation, then restores the app database from the backup file on external storage.
	 * 
	 * @param context used to pass to Toast
	 */
	public static boolean restoreDb(final Context context){
		boolean status = false;
		if(!SdIsPresent()){
			Toast.makeText(context, R.string.no_sdcard_detected, Toast.LENGTH_LONG).show();
			return status;
		}
		
		final File exportFile = DATA_DIRECTORY_DATABASE;
		final File importFile = IMPORT_FILE;
		
		// With no backup file present, the method stops before any validity check or dialog.
		if(!importFile.exists()){
			Toast.makeText(context, R.string.no_backup_files_were_found, Toast.LENGTH_LONG).show();
			return status; 
		}
		
		// checkDbIsValid shows its own failure toast, so this branch only returns.
		if(!checkDbIsValid(importFile, context)){
			return status;
		}
		
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);
		
		Resources res = context.getResources();
		
		TextView title = dialog.findViewById(R.id.title);
		TextView text = dialog.findViewById(R.id.tvmessagedialogtext);
		Button buttonYes = dialog.findViewById(R.id.bmessageDialogYes);
		Button buttonNo = dialog.findViewById(R.id.bmessageDialogNo);
		
		title.setText(R.string.restore);
		text.setText(res.getString(R.string.restormessage_title)
				+ " " + res.getString(R.string.confirm_message));
		buttonYes.setText(res.getString(R.string.yes));
		buttonNo.setText(res.getString(R.string.no));
		
		buttonYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is closed before the copy, so a failure is reported only through the
				// toast.
				dialog.dismiss();
				try{
					exportFile.createNewFile();
					// The backup replaces the live database file byte for byte.
					copyFile(importFile, exportFile);
					Toast.makeText(context, R.string.LRestoreSucc, Toast.LENGTH_LONG).show();
					
				}catch(IOException e){
					Toast.makeText(context, R.string.LRestoreFailed, Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}	
			}
		});
		
		buttonNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// Theme colors are applied only when the dark-theme preference is set; otherwise the
		// layout's own colors stay.
		if (Preferences.getIsDarkTheme(context)) {
			DarkTheme darkTheme = Preferences.getDarkTheme(context);
			
			title.setTextColor(darkTheme.getTitleColor());
			title.setBackgroundColor(darkTheme.getHeaderColor());
			
			dialog.findViewById(R.id.title_layout).setBackgroundColor(darkTheme.getHeaderColor());
			dialog.findViewById(R.id.layout_root).setBackgroundColor(darkTheme.getBackgroundColor());
			dialog.findViewById(R.id.line_view).setBackgroundColor(darkTheme.getBackgroundColor());
			
			TextView tv= dialog.findViewById(R.id.tvmessagedialogtext);
			tv.setTextColor(darkTheme.getTextColor());
			// SRC_IN keeps the shape and alpha of the button background but paints it in the
			// header color.
			PorterDuff.Mode mMode = PorterDuff.Mode.SRC_IN;
			PorterDuffColorFilter filter = new PorterDuffColorFilter(darkTheme.getHeaderColor(), mMode);
			
			buttonYes.getBackground().setColorFilter(filter);
			buttonNo.getBackground().setColorFilter(filter);
			
			buttonYes.setTextColor(darkTheme.getMainButtonTextColor());
			buttonNo.setTextColor(darkTheme.getMainButtonTextColor());
			
		} 
		
		dialog.show();

		// True here means only that the confirmation dialog was shown; whether the restore
		// succeeded is known only through the later toast.
		return true; 
	}
	/**
	 * 
	 * @return true if database argument can be opened as a SQLiteDatabase and has the table {@value DATABASE_TABLE}, otherwise it's false
	 */
	protected static boolean checkDbIsValid(File db, Context context){
		// Both are declared outside the try block, so the finally block can see the database
		// handle.
		SQLiteDatabase dbase = null;
		Cursor cursor = null;
		boolean status = false;
		
		try{
			dbase = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			// The distinct query over all columns of the events table is never read. It only has
			// to succeed, which fails with an exception when the file is not a database or lacks
			// that table.
			cursor = dbase.query(true, DATABASE_TABLE, null, null, null, null, null, null, null);
			dbase.close();
			cursor.close();
			// Status becomes true only when the open, the query and both closes all finished.
			status = true;
		} catch (IllegalArgumentException e) {
			Log.d(TAG, "Database valid but not the right type");
			Toast.makeText(context, R.string.no_backup_files_were_found, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} catch (SQLiteException e){
			// database file is invalid
			Log.d(TAG, "Database file is invalid.");
			Toast.makeText(context, R.string.no_backup_files_were_found, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} catch (Exception e) {
			//general error
			Log.d(TAG, "checkDbIsValid encountered an exception");
			Toast.makeText(context, R.string.no_backup_files_were_found, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} finally {
			// A failed query leaves the database open.
			if (dbase != null && dbase.isOpen())
				dbase.close();
		}
		
		return status;
	}
	
	private static void copyFile(File src, File dst) throws IOException {
		// The input is opened outside the try. If the source is missing, the exception leaves the
		// method before any channel exists to close.
		FileChannel inChannel = new FileInputStream(src).getChannel();
		FileChannel outChannel = null;

		try {
			outChannel = new FileOutputStream(dst).getChannel();
			// The whole source, from position 0 for its current size, is passed to the output in a
			// single call.
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} catch (IOException e) {
			// The exception is rethrown unchanged; the finally block still closes both channels
			// first.
			throw e;
		} finally {
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}
	}
	
	public static boolean SdIsPresent(){
		
		// Only the exact MEDIA_MOUNTED state counts; a read-only mount is treated as absent.
		return (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED));
	}

	/**
	 * 
	 * Provides the path to the database backup file in the app's external files directory.
	 * 
	 * @return file path to the database in the app data directory
	 */
	public static File getAppDataDirectoryDBFile(Context context){
		File appDataDirectory = context.getExternalFilesDir(null);

		// The name is APP_NAME plus ".db", for example "<external files dir>/Business Calendar
		// Free.db".
		return new File(appDataDirectory.getPath()+File.separator+APP_NAME+".db");
	}

	public static boolean exportDbToAppDataDirectory(Context context, boolean displayMessage){
		boolean retVal = false;
		if(!SdIsPresent()){
			Toast.makeText(context, R.string.no_sdcard_detected, Toast.LENGTH_LONG).show();
			return retVal;
		}

		File exportFile = DATA_DIRECTORY_DATABASE;
		File importFile = getAppDataDirectoryDBFile(context);

		try{
			// Creating the file is skipped when it already exists; the copy overwrites it either
			// way.
			if (!importFile.exists())
				importFile.createNewFile();
			
			copyFile(exportFile, importFile);
			retVal = true;
			// displayMessage hides only the success toast; a failure toast is always shown.
			if(displayMessage) Toast.makeText(context, R.string.LBackupSucc, Toast.LENGTH_LONG).show();
		}catch(IOException e){
			e.printStackTrace();
			Toast.makeText(context, R.string.LBackupFailed, Toast.LENGTH_LONG).show();
		}

		return retVal;
	}

    /**
     * This method attends restoring data base from File.
     * @param importFile - database file to restore from.
     * @param context - Context context.
     */
    public static void restoreDBFromAppDataDirectory(final File importFile, final Context context){
        // The caller picks the file. There is no external-storage or existence check here, only
        // the validity check.
        if(!checkDbIsValid(importFile, context)){
            Toast.makeText(context, R.string.no_backup_files_were_found, Toast.LENGTH_LONG).show();
            return;
        }


        final File exportFile = DATA_DIRECTORY_DATABASE;

        // This dialog keeps the layout's own colors; no theme tinting is applied here.
        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);

        final Resources res = context.getResources();

        TextView title = dialog.findViewById(R.id.title);
        TextView text = dialog.findViewById(R.id.tvmessagedialogtext);
        Button buttonYes = dialog.findViewById(R.id.bmessageDialogYes);
        Button buttonNo = dialog.findViewById(R.id.bmessageDialogNo);

        title.setText(R.string.restore);
        text.setText(res.getString(R.string.restormessage_title) + " " + res.getString(R.string.confirm_message));
        buttonYes.setText(res.getString(R.string.yes));
        buttonNo.setText(res.getString(R.string.no));

        buttonYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try{
                    exportFile.createNewFile();
                    // The copy runs only after Yes is tapped. The method returns void, so the
                    // caller learns nothing of the outcome.
                    copyFile(importFile, exportFile);
                    Toast.makeText(context, R.string.LRestoreSucc, Toast.LENGTH_LONG).show();

                }catch(IOException e){
                    Toast.makeText(context, R.string.LRestoreFailed, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        buttonNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }
	
	

}
