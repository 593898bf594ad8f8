/*
 * Imports an audio file chosen by URI. It resolves the URI to a local file, converts it into the
 * temp path and moves the result onto the output path, all in the background. A content URI that
 * can't be resolved to a path is first copied into the temp directory under its display name.
 * onPreExecute registers the task and shows the loading dialog, and onImportComplete dismisses the
 * dialog, shows a toast and sets the status. The temp directory is deleted after each attempt.
 */
package com.tallevel.voicechanger.activities;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Toast;

import com.tallevel.voicechanger.AppConfig;
import com.tallevel.voicechanger.AudioProcessor;
import com.tallevel.voicechanger.d.FileUtils;
import com.tallevel.voicechanger.services.FMODService;
import com.templa.voicechanger.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

class ImportFileTask extends AsyncTask<Void, Void, Boolean>{
	final Uri uri;
	final MainActivity activity;
	
	ImportFileTask(MainActivity activity, Uri uri){
		this.activity = activity;
		this.uri = uri;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		boolean success = false;
		
		FileOutputStream outputStream = null;
        InputStream inputStream = null;
        File cur_file = null;
        File dir = new File(AppConfig.tempDirectory);
        Cursor cursor = null;

        //Tratamos de obtener el path del archivo
        try{
        	// Any exception here is swallowed and treated like a null result, so the
        	// content-stream fallback below still gets a chance.
        	cur_file = FileUtils.getFile(activity, uri);
        }catch(Exception e){}

        //Si no se obtuvo el path del archivo, tratar de obtenerlo usando otra tecnica
        if (cur_file == null && uri.getScheme().toLowerCase().equals("content") ){
        	//Obtenemos otra manera de obtener el path del archivo
        	//Se copia el archivo a un directorio temporal
            try {
            	//Obtenemos el path requerido
            	cursor = activity.getContentResolver()
            	.query(uri, new String[] { MediaStore.Images.ImageColumns.DISPLAY_NAME }, null, null, null);

            	if (cursor.moveToFirst()) {
                    // The query asked for a single column, so the first column is the display
                    // name.
                    final int displayNameColumnIndex = cursor.getColumnIndex(cursor.getColumnNames()[0]);
                    if (displayNameColumnIndex >= 0) {
                        // Wrapping the name in File and taking getName keeps only the last
                        // segment, e.g. "a/b.mp3" becomes "b.mp3" inside the temp directory.
                        String displayName = new File(cursor.getString(displayNameColumnIndex)).getName();
                        // Such names can't be a file inside the directory; the throw lands in the
                        // catch below, which clears cur_file.
                        if (displayName.length() == 0 || displayName.equals(".") || displayName.equals(".."))
                        	throw new IllegalArgumentException(displayName);
                        
                		cur_file = new File(dir, displayName);
                		cur_file.getParentFile().mkdirs();
                		
                		outputStream = new FileOutputStream(cur_file);
                		
                		//Copiamos el archivo original
                		inputStream = activity.getContentResolver().openInputStream(uri);
                		
                		//Copiamos el archivo
                		byte[] buffer = new byte[4096];
                		// Cancellation is checked before each read of up to 4096 bytes, and a read
                		// returning -1 at end of stream ends the loop.
                		for(;!isCancelled();){
                			int bytesRead = inputStream.read(buffer);
                			if (bytesRead <= 0) break;
                			
                			outputStream.write(buffer, 0, bytesRead);
                		}
                    }
                }
            } catch (Exception e) {
            	// A failed copy is not processed, so the import reports an error.
            	cur_file = null;
            } finally {
            	if (cursor != null) cursor.close();
            	if (inputStream != null){
            		try {
						inputStream.close();
					} catch (Exception e) {}
            	}
            	
            	if (outputStream != null){
            		try {
						outputStream.close();
					} catch (Exception e) {}
            	}
            }
        }
        
        //Si se obtuvo el path del archivo, convertirlo
        if (cur_file != null){
	        File converted_file = new File(AppConfig.tempFile);
			File final_file = new File(AppConfig.outputFile);
	    	try{
	        	converted_file.getParentFile().mkdirs();
	        	converted_file.delete();

	        	int freq = FMODService.getRecordingFrequency(activity);
	        	AudioProcessor.getInstance().process(activity, 
	        			cur_file.getAbsolutePath(), 
	        			converted_file.getAbsolutePath(),freq, 1);
	        	
	        	// If the task was cancelled during processing, the previous output is left in
	        	// place and success stays false.
	        	if (!isCancelled()){
		        	final_file.delete();
		        	converted_file.renameTo(final_file);
		        	
		        	success = true;
	        	}
	        }catch( Exception e){}
        }

    	FileUtils.deleteRecursive(dir);
        
        return success;
	}
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		
		activity.importFileTask = this;
		activity.showLoadingDialog();
	}
	
	@Override
	protected void onPostExecute(Boolean result){
		onImportComplete(result);
	}
	
	/**
	 * The toast follows the background result, but the status follows whether the output file
	 * exists. After a failed import that left an older output in place, the toast says error while
	 * the status is 2.
	 */
	protected void onImportComplete(Boolean result){
		super.onPostExecute(result);
		activity.loadingDialog.dismiss();

    	Toast.makeText(activity, (result) ? R.string.completed_succefully : R.string.error, Toast.LENGTH_LONG).show();
    	activity.setStatus(((new File(AppConfig.outputFile)).exists()) ? 2 : 0);
	}
}
