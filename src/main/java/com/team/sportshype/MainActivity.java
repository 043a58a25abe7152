/*
 * Builds the app shell: a toolbar, a navigation drawer and bottom navigation that swaps the Home,
 * content_settings and About fragments into fragment_container. onCreate wires the views, starts
 * the update check, the one-time channel dialog, the VPN dialog, the ad configuration with its
 * banner and the connectivity check. Only the bottom navigation listener loads fragments. Drawer
 * items just select the matching bottom item, and the final setSelectedItemId call loads Home
 * through that same listener.
 */
package com.team.sportshype;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.startapp.sdk.ads.banner.Banner;

public class MainActivity extends AppCompatActivity {

    /**
     * Passed to AdsManager.init together with the banner view.
     */
    private static final String ADS_JSON_URL = "http://app-server.example/sportshype/ads_control.json";

    BottomNavigationView bottom_nev;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    FrameLayout fragment_container;
    ImageView btn_drawer_open;
    Toolbar toolbar;
    LinearLayout exampleLayout;
    RelativeLayout relativeLayout;
    Banner startAppBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);

        // Not null here because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        btn_drawer_open = findViewById(R.id.btn_drawer_open);
        // The drawer button may be missing from the layout, so it is wired only when found.
        if (btn_drawer_open != null) {
            btn_drawer_open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleDrawer();
                }
            });
        }

        UpdateManager updateManager = new UpdateManager(this);
        updateManager.checkUpdate("http://app-server.example/sportshype/update.json");

        bottom_nev = findViewById(R.id.bottom_nev);
        fragment_container = findViewById(R.id.fragment_container);
        exampleLayout = findViewById(R.id.exampleLayout);


        relativeLayout = findViewById(R.id.relativeLayout);

        startAppBanner = findViewById(R.id.startAppBanner);

        SharedPreferences sharedPreferences = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        // The flag is set by either button in showTelegramDialog, so the dialog appears until the
        // user presses one of them once.
        if (!sharedPreferences.getBoolean("is_telegram_clicked", false)) showTelegramDialog();
        VpnDialog.show(this);


        AdsManager.init(this, ADS_JSON_URL, startAppBanner, new AdsManager.ConfigCallback() {
            @Override
            public void onConfigLoaded() {
                Log.d("AdsManager", "MainActivity ads config loaded successfully");
            }

            @Override
            public void onConfigFailed(String error) {
                Log.e("AdsManager", "Failed to load config: " + error);
            }
        });

        boolean isInternetAvailable = Internet_check.isInternetAvailable(this);
        // When offline, only relativeLayout is hidden. Navigation is still wired, so Home still
        // loads and shows its own offline handling.
        if (!isInternetAvailable) {
            relativeLayout.setVisibility(View.GONE);
            Internet_check.showNoInternetDialog(this);
        }else{
            relativeLayout.setVisibility(View.VISIBLE);
        }
        // Every selection creates a new fragment instance, so returning to Home reloads its data.
        // Returning false for an unknown id leaves that item unselected.
        bottom_nev.setOnNavigationItemSelectedListener(item -> {
            Fragment selectedFragment = null;

            int itemId = item.getItemId();
            if (itemId == R.id.nav_search) {
                selectedFragment = new content_settings();
            } else if (itemId == R.id.nav_home) {
                selectedFragment = new Home();
            } else if (itemId == R.id.about) {
                selectedFragment = new About();
            }

            if (selectedFragment != null) {
                loadFragment(selectedFragment);
                return true;
            }
            return false;
        });

        // Drawer items do not load fragments themselves. Selecting the matching bottom item runs
        // the listener above, which keeps both menus showing the same screen. Unknown ids only
        // close the drawer.
        navigationView.setNavigationItemSelectedListener(item -> {
            int itemId = item.getItemId();

            if (itemId == R.id.drawer_item_home) {
                item.setChecked(true);
                bottom_nev.setSelectedItemId(R.id.nav_home);
            } else if (itemId == R.id.drawer_item_profile) {
                item.setChecked(true);
                bottom_nev.setSelectedItemId(R.id.nav_search);
            } else if (itemId == R.id.drawer_item_settings) {
                item.setChecked(true);
                bottom_nev.setSelectedItemId(R.id.about);
            }

            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        });

        // Must come after the listener is set, because this call is what runs the listener and
        // loads the first fragment.
        bottom_nev.setSelectedItemId(R.id.nav_home);
    }

    /**
     * replace without addToBackStack, so back never returns to the previous tab. It falls through
     * to the activity and Home's exit callback instead.
     */
    private void loadFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }


    /**
     * Flips exampleLayout between VISIBLE and GONE. Any state other than VISIBLE, INVISIBLE
     * included, becomes VISIBLE.
     */
    public void toggleMainLayout() {
        if (exampleLayout.getVisibility() == View.VISIBLE) {
            exampleLayout.setVisibility(View.GONE);
        } else {
            exampleLayout.setVisibility(View.VISIBLE);
        }
    }

    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first. Otherwise the default handling passes it to
        // the registered callbacks, such as Home's exit dialog.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
    /**
     * One editor is shared by both buttons. Each button dismisses the dialog, stores
     * is_telegram_clicked as true and writes it asynchronously with apply. Join then also opens
     * the channel link with ACTION_VIEW.
     */
    private void showTelegramDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_telegram, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // getWindow is not null after create. The transparent background lets the custom layout
        // draw its own shape.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        TextView btnLater = dialogView.findViewById(R.id.btnLater);
        TextView btnJoin = dialogView.findViewById(R.id.btnJoin);
        SharedPreferences sharedPreferences = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        btnLater.setOnClickListener(v -> {
            dialog.dismiss();
            editor.putBoolean("is_telegram_clicked", true);
            editor.apply();
        });
        btnJoin.setOnClickListener(v -> {
            dialog.dismiss();
            editor.putBoolean("is_telegram_clicked", true);
            editor.apply();
            Intent telegramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_channel"));
            startActivity(telegramIntent);
        });
        dialog.show();
    }

}
