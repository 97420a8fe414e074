package com.velsavio.earnmoney;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Hosts the app's screens: HomeFrag first, then the one whose tab is tapped. Each tab keeps one
 * screen, detached while another shows, so a screen that is left keeps its activity for the
 * delayed steps and server answers still to come; its view and data are made again on its return.
 */
public class Home extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        findViewById(R.id.tabHome).setOnClickListener(this);
        findViewById(R.id.tabGame).setOnClickListener(this);
        findViewById(R.id.tabProfile).setOnClickListener(this);
        findViewById(R.id.tabTransaction).setOnClickListener(this);
        findViewById(R.id.tabFaq).setOnClickListener(this);

        if (savedInstanceState == null) {
            showScreen(R.id.tabHome);
        }
    }

    @Override
    public void onClick(View view) {
        showScreen(view.getId());
    }

    private void showScreen(int tab) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment shown = manager.findFragmentById(R.id.screen);
        Fragment screen = manager.findFragmentByTag(String.valueOf(tab));
        if (screen != null && screen == shown) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        if (shown != null) {
            transaction.detach(shown);
        }
        if (screen == null) {
            transaction.add(R.id.screen, newScreen(tab), String.valueOf(tab));
        } else {
            transaction.attach(screen);
        }
        transaction.commitNow();
    }

    private Fragment newScreen(int tab) {
        switch (tab) {
            case R.id.tabGame:
                return new GameFrag();
            case R.id.tabProfile:
                return new ProfileFrag();
            case R.id.tabTransaction:
                return new TransactionFrag();
            case R.id.tabFaq:
                return new FaqFrag();
            default:
                return new HomeFrag();
        }
    }
}
