/*
 * Turns a cached file Uri into the object a request expects, chosen by the request's ResType.
 * Image files are decoded into a Drawable, api files are read into a String, and other types get
 * the Uri back unchanged. Read and decode failures are swallowed and give null.
 */
package com.sohu.gamecenter.cache.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.sohu.gamecenter.cache.IDataTranslator;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.ResType;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DataTranslatorImpl implements IDataTranslator{
	private static final String TAG = DataTranslatorImpl.class.getSimpleName();
	
    private Drawable getImageData(Context context, Uri uri) {
    	BitmapDrawable drawable = null;
    	InputStream inputStream = null;
		try {
			inputStream = context.getContentResolver().openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// RGB_565 takes 2 bytes per pixel instead of 4, so a 100x100 image needs 20,000 bytes
			// rather than 40,000, and alpha is dropped.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			drawable = new BitmapDrawable(bitmap);
		} catch (FileNotFoundException e) {
			// no image data, return null
		}  catch (Exception e) {
			// decoding failed, return null
		} finally {
    		if (drawable != null) {
    			drawable.setCallback(null);
    		}
	    	if (inputStream != null) {
	    		try {
	    			inputStream.close();
	    		} catch (Exception e) {
	    		}
	    	}
		}
    	return drawable;
    }

    private String getAPIData(Context context, Uri uri) {
        String allContentStr = null;
		InputStream inputStream = null;
		BufferedReader reader = null;
    	try {
    		StringBuffer buf = new StringBuffer();
    		inputStream = context.getContentResolver().openInputStream(uri);
            // Bytes are decoded with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
            	// readLine drops line terminators, so a file holding {, "a":1 and } on three lines
            	// yields {"a":1}. An empty file yields an empty string rather than null.
            	buf.append(line);
            }
            allContentStr = buf.toString();
    	} catch (FileNotFoundException e) {
            // no data, return null
    	} catch (Exception e) {
    		// reading failed, return null
    	} finally {
    		if (inputStream != null) {
    			try {
    				inputStream.close();
    			} catch (Exception e) {
    			}
    		}
    		if (reader != null) {
    			try {
    				reader.close();
    			} catch (Exception e) {
    			} 
    		}
    	}
    	return allContentStr;
    }
	@Override
	public Object translator(Context context, RequestInfo request, Uri file) {
		// Starts as the Uri, so a missing context, request type or file, and the raw and unknow
		// types, all return the file itself.
		Object data = file;
		ResType type = null;
		if (request != null) {
			type = request.mType;
		}
		if (context != null && type != null && file != null) {
			switch (type) {
			case image:
				// On failure this is null, not the Uri.
				data = getImageData(context, file);
				break;
			case api:
				data = getAPIData(context, file);
				break;
			}
		}
		return data;
	}
}
