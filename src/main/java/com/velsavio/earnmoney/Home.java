package com.velsavio.earnmoney;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Hosts the app's screens: HomeFrag first, then the one whose tab is tapped.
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
            showScreen(new HomeFrag());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tabGame:
                showScreen(new GameFrag());
                break;
            case R.id.tabProfile:
                showScreen(new ProfileFrag());
                break;
            case R.id.tabTransaction:
                showScreen(new TransactionFrag());
                break;
            case R.id.tabFaq:
                showScreen(new FaqFrag());
                break;
            default:
                showScreen(new HomeFrag());
        }
    }

    private void showScreen(Fragment screen) {
        getSupportFragmentManager().beginTransaction().replace(R.id.screen, screen).commit();
    }
}
