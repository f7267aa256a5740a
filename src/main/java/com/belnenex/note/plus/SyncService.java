/*
 * Android service that connects a Google API client with Drive app-folder and Plus account access,
 * then starts a sync through SyncFile for the signed-in account once a network is up. Starting the
 * service builds or reconnects the client, which reports back through onConnected or
 * onConnectionFailed. Those callbacks push the account name into FragmentSetting and drive a
 * ServiceCallback animation. Clients bind through LocalBinder and must call setContext with an
 * Activity before any connection failure, because failure handling shows dialogs on it.
 * stopAnimation ends the animation and stops the service, and onDestroy disconnects the client.
 */
package com.belnenex.note.plus;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.plus.Plus;

import java.util.Random;

public class SyncService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Handed to every binding client; its getService gives direct access to this instance.
     */
    private final IBinder mBinder = new LocalBinder();
    private final Random mGenerator = new Random();
    public final String TAG = "MAinActivity";

    GoogleApiClient mGoogleApiClient;
    protected static final int REQUEST_CODE_RESOLUTION = 1;
    protected static final int REQUEST_PERMISSION = 6221;
    SyncFile syncFile;
    boolean DEBUG = true;
    Context context;
    ConnectivityManager connectivityManager;
    boolean isFound = false;
    /**
     * Set by the bound caller; each use checks for null, so the service also runs without one.
     */
    ServiceCallback callback;

    /**
     * Static so it can be read without a service reference; it is set only in onConnected.
     */
    public static String currentAccountName;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {


        return mBinder;
    }

    public class LocalBinder extends Binder {
        SyncService getService() {
            // Return this instance of SyncService so clients can call public methods
            return SyncService.this;
        }
    }

    public void setContext(Context mContext) {
        context = mContext;
    }

    public Context getContext() {
        return context;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

    }


    public void setCallBack(ServiceCallback serviceCallback){
        callback = serviceCallback;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // connectedToDrive runs before syncFile is created here; onConnected creates a SyncFile
        // itself if it is still null.
        connectedToDrive(false);
        syncFile = new SyncFile(this);
        Log.d("foldercallback", "on startcmd ");

        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        Log.d("settingfrag","on connnected in service ");
        // The account name is stored here and in FragmentSetting's static field, and it is shown
        // in that class's currentAccount view when the view exists.
        currentAccountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
        FragmentSetting.AccName = currentAccountName;
        if(FragmentSetting.currentAccount != null){
            FragmentSetting.currentAccount.setText(currentAccountName);
        }
        NetworkInfo[] info = connectivityManager.getAllNetworkInfo();

        // Sync only when at least one network is connected
        for(int i =0; i<info.length; i++){
            if(info[i].getState() == NetworkInfo.State.CONNECTED)
            {

                if (callback!= null) {
              callback.startAnim();
                }
                if(syncFile == null) {
                    syncFile = new SyncFile(this);
                }

                // Syncs for the account just read; the loop returns after the first connected
                // network, so at most one sync starts per connection.
                syncFile.getFieList(currentAccountName);

                new ShowMyToast(getApplicationContext(), "Connected");
                return;
            }
        }

        // Reached only when no network reports CONNECTED, including when the network list is
        // empty.
        new ShowMyToast(getApplicationContext(), "no Internet");

        Log.d("inmainactivity", "connectedtodrive  mGoogleApiClient is not null .. " + currentAccountName);


    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("settingfrag","connection suspended ");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("settingfrag","on connection fail");
        Log.d("foldercallback","connection fail  /// "+connectionResult.toString()+"    "+connectionResult.hasResolution()+"    "+mGoogleApiClient);
        new ShowMyToast(getApplicationContext(), "Failed to connect.");

        // Without a resolution only an error dialog can be shown; with one, the resolution
        // activity starts and its result returns to the Activity under REQUEST_CODE_RESOLUTION.
        // Both paths cast context to Activity, so setContext must have supplied one.
        if (!connectionResult.hasResolution())
        {


            // show the localized error dialog.
            if (GoogleApiAvailability.getInstance() != null)
            GoogleApiAvailability.getInstance().getErrorDialog((Activity) context, connectionResult.getErrorCode(), 0).show();
        }
        else
        {  Log.d("foldercallback","connection fail  googleapiclient   is... /////  "+mGoogleApiClient);
            try {
                connectionResult.startResolutionForResult((Activity)context, REQUEST_CODE_RESOLUTION);

            } catch (IntentSender.SendIntentException e)
            {
                // Unable to resolve,
            }catch (Exception e){
                e.printStackTrace();
            }


        }


    }


    @Override
    public void onDestroy() {
        Log.d("stopanim","in service  on Destroy called");
        // The client holds this service as its callbacks, so it is let go with the service.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }
    public void stopAnimation(){
        Log.d("stopanim","in service  stopanim");
        if(callback != null) {
            callback.stopAnim();
        }
        // stopSelf stops the service only once no client is still bound; onDestroy then
        // disconnects the client.
        stopSelf();
    }
    public GoogleApiClient getGoogleApiClient(){
        return mGoogleApiClient;
    }

    /**
     * Only reconnects an existing client; before onStartCommand has built one, this just logs.
     */
    public void reConnect(){
        Log.d("foldercallback","reConnect");
        if(mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }else{
            Log.d("foldercallback","mGoogleApiclient is null in reconnect");
        }
    }

    /**
     * With recreate true, a connected client drops its default account and reconnects so the
     * account can be chosen again, and a disconnected client just connects; either way the call
     * carries on into the normal path below. That path builds and connects a missing client, and
     * an already connected client syncs at once if a network is up. Otherwise connect() is called
     * and onConnected continues the work.
     */
    public void connectedToDrive(boolean recreate) {
        Log.d("foldercallback","on connect to drive() ");
        if(recreate){
            if(mGoogleApiClient != null && mGoogleApiClient.isConnected()){
                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                mGoogleApiClient.clearDefaultAccountAndReconnect();
                Log.d("settingfrag", "on connect to drive() in recreate   if....//  " + mGoogleApiClient.isConnected());
            }else if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()){
                mGoogleApiClient.connect();
                Log.d("settingfrag", "on connect to drive() in recreate   else   " + mGoogleApiClient);
            }

        }
        Log.d("foldercallback","on connect to drive()....recreate false ");
        if (mGoogleApiClient == null) {
            Log.d("settingfrag", "connectedtodrive  mGoogleApiClient is null");

            // The service registers itself for both callback kinds, so the results of connect()
            // arrive in onConnected or onConnectionFailed.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_APPFOLDER)
                    .addApi(Plus.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            if(mGoogleApiClient != null){
                mGoogleApiClient.connect();}
            Log.d("foldercallback", "connectedtodrive  mGoogleApiClient is..   "+mGoogleApiClient );
        } else {
           Log.d("foldercallback", "connectedtodrive  mGoogleApiClient is not null");

            if (mGoogleApiClient.isConnected()) {
                NetworkInfo[] info = connectivityManager.getAllNetworkInfo();

                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        if(callback!= null) {
                            callback.startAnim();
                        }
                        // syncFile is expected to exist here, since onStartCommand creates it
                        // after its first connectedToDrive call.
                        syncFile.getFieList(currentAccountName);
                        new ShowMyToast(getApplicationContext(), "connected");
                        return;
                    }
                }

                    new ShowMyToast(getApplicationContext(), "no Internet");
                    Log.d("foldercallback", "connectedtodrive  mGoogleApiClient is already connected");

            }
            else {
                Log.d("settingfrag", "connectedtodrive  in next else");
                mGoogleApiClient.connect();
            }

            }
    }

}
