/*
 * Relays connectivity broadcasts to whichever screen created the receiver: the stored context
 * decides whether a splash screen's refreshContent or the exit screen's refreshAppList runs.
 */
package com.raltania.livetrainstatus.SplashExit.Receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.raltania.livetrainstatus.SplashExit.activities.ExitActivity;
import com.raltania.livetrainstatus.SplashExit.activities.FirstSplashActivity;
import com.raltania.livetrainstatus.SplashExit.activities.SecondSplashActivity;

public class NetworkChangeReceiver extends WakefulBroadcastReceiver {

    Context context;

    public NetworkChangeReceiver() {

    }

    public NetworkChangeReceiver(Context context){
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the context given to the constructor is checked, not the broadcast's own; a
        // receiver built with the no-argument constructor holds null, matches no branch and does
        // nothing.
        if (this.context instanceof FirstSplashActivity){
            ((FirstSplashActivity) this.context).refreshContent();
        } else if (this.context instanceof SecondSplashActivity){
            ((SecondSplashActivity) this.context).refreshContent();
        } else if (this.context instanceof ExitActivity){
            ((ExitActivity) this.context).refreshAppList();
        }
    }
}
