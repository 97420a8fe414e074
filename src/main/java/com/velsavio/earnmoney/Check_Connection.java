package com.velsavio.earnmoney;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

/**
 * Launch gate: opens Login when Wi-Fi or mobile data is connected, otherwise shows an offline
 * screen and checks again every two seconds.
 */
public class Check_Connection extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // && binds tighter than ||, so each side carries its own null checks on cm and on the
        // network, which is null on a device without that radio.
        if(cm != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED ||
                cm != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED){

            intent = new Intent(Check_Connection.this,Login.class);
            startActivity(intent);
            finish();
        }

        // Not connected yet, whether disconnected, connecting or unknown.
        else {


            // recreate() reruns onCreate, so this check repeats every 2000 ms until a network
            // connects.
            setContentView(R.layout.activity_check__connection);

            // Check the connection again after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    recreate();
                }
            },2000);

        }

    }
}
