/*
 * Wires the two buttons of the activity_account layout in onCreate: one starts LoginActivity and
 * the other starts RegisterActivity. Neither click handler calls finish, so this activity is not
 * closed when either screen opens.
 */
package com.cyrito.dexter.cyrito.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.cyrito.dexter.cyrito.R;

/**
 * The screen every signed-out path opens: it leads to signing in with an existing account or to
 * creating a new one.
 */
public class AccountActivity extends AppCompatActivity {

    private Button mLogin;
    private Button mRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        // Both buttons are looked up once and kept only so their click listeners can be attached
        // below.
        mLogin = findViewById(R.id.account_login);
        mRegister = findViewById(R.id.account_register);

        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AccountActivity.this, LoginActivity.class));
            }
        });

        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AccountActivity.this, RegisterActivity.class));
            }
        });
    }
}
