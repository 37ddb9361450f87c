package com.bridetix.gbli.view;

import android.Manifest;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.firebase.auth.FirebaseAuth;
import com.bridetix.gbli.R;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.model.CategoryModel;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;

public class ShowSuperMarketSubCategory extends AppCompatActivity  {
    private static final String TAG = SubMain1Activity.class.getSimpleName();
    ArrayList<CategoryModel> categoryModels;
    GoogleSignInClient mGoogleSignInClient;
    FirebaseAuth mAuth;
    String message;
    List<CategoryModel> categoryArrayList;
    String categoryId,CategoryName;
    SessionManager sessionManager;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    ArrayList<String> productList;
    ArrayList<String> slideImage = new ArrayList<>();
    ArrayList<String> slideText = new ArrayList<>();
    LinearLayout search_layout;
    GridView gridView;
    String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_super_market_sub_category);
    }

}
