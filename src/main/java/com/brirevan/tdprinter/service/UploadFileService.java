/*
 * An Android service with no work of its own; binding to it throws UnsupportedOperationException.
 */
package com.brirevan.tdprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UploadFileService extends Service{

    
    @Override
    public IBinder onBind(Intent intent) 
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

}
