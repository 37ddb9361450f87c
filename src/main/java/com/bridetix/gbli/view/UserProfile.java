/*
 * Shows the signed-in user's name, email, date of birth and phone from SessionManager, and lets
 * the user edit name, birth date or email, or open the password screen. Each edit icon creates a
 * UserProfileDialog with the current stored value, a field code ("1" name, "2" birth date, "3"
 * email), the detail TextView for that field, and the header name and email views. The
 * change-password icon starts the ChangePassword activity.
 */
package com.bridetix.gbli.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bridetix.gbli.R;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.dialog.UserProfileDialog;

import org.json.JSONObject;

public class UserProfile extends AppCompatActivity implements View.OnClickListener {

    ImageView changePassword,nameEdit,dobEdit,emailEdit;
    SessionManager sessionManager;
    JSONObject response,profile_pic_data,profile_pic_url;
    TextView email,name,userName,userDOB,emailId,userMobile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        sessionManager =new SessionManager(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.user_profile_Activity));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        changePassword =findViewById(R.id.changePassword);
        nameEdit =findViewById(R.id.nameEdit);
        dobEdit =findViewById(R.id.dobEdit);
        emailEdit =findViewById(R.id.emailEdit);
        name =findViewById(R.id.name);
        email =findViewById(R.id.email);
        userName =findViewById(R.id.userName);
        userDOB =findViewById(R.id.userDOB);
        emailId =findViewById(R.id.emailId);
        userMobile =findViewById(R.id.userMobile);
        // Name and email each appear twice, in the header and in the detail rows, and both copies
        // are filled from the same session values.
        name.setText(sessionManager.getUserName());
        email.setText(sessionManager.getUserEmail());
        userName.setText(sessionManager.getUserName());
        userDOB.setText(sessionManager.getDOB());
        emailId.setText(sessionManager.getUserEmail());
        userMobile.setText(sessionManager.getUserPhone());
        changePassword.setOnClickListener(this);
        nameEdit.setOnClickListener(this);
        dobEdit.setOnClickListener(this);
        emailEdit.setOnClickListener(this);
    }

    public void onClick(View v) {
        // One Intent is made for every tap, but only the change-password case uses it.
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.changePassword:
                i.setClass(this, ChangePassword.class);
                startActivity(i);
                break;
            case R.id.nameEdit:
                // The dialog object is created with new and not stored; what it shows and which
                // passed views it updates is left to UserProfileDialog.
                new UserProfileDialog(this,sessionManager.getUserName(),"1",userName,name,email);
                break;
            case R.id.dobEdit:
                new UserProfileDialog(this,sessionManager.getDOB(),"2",userDOB,name,email);
                break;
            case R.id.emailEdit:
                new UserProfileDialog(this,sessionManager.getUserEmail(),"3",emailId,name,email);
                break;


        }
    }

    /**
     * Up/Home closes the screen; with no break, control then reaches the super call for every
     * item.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();

        }
        return super.onOptionsItemSelected(item);
    }



}
