/*
 * Fetches a JSON array of live matches with Volley and turns each entry into a HashMap of match
 * fields plus a list of button maps (name, url, headers). The inner adapter reads the shared
 * matchList field directly, so every response clears and refills that list before notifying the
 * adapter. Loads start at view creation, on swipe and on every resume. Tapping a row shows an
 * interstitial, then opens PlayerActivity with the whole list and the chosen id, but only when the
 * first button carries a usable URL. The fragment also turns back presses into an exit dialog and
 * asks for notification permission on Android 13 and later.
 */
package com.team.sportshype;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Home extends Fragment {

    /**
     * The endpoint must answer with a top-level JSON array; anything else makes JsonArrayRequest
     * take its error callback.
     */
    private static final String JSON_URL = "http://app-server.example/sportshype/live.json";
    /**
     * Matched in onRequestPermissionsResult so that only the result of this request is handled
     * here.
     */
    private static final int NOTIFICATION_PERMISSION_CODE = 101;

    RecyclerView recyclerView;
    HomeAdapter adapter;
    /**
     * Shared by the response handler, the adapter and the row click handler. It stays null when
     * the view was created offline, and onResume uses that null to skip loading.
     */
    ArrayList<HashMap<String, Object>> matchList;
    LottieAnimationView lottieAnim;
    LinearLayout mainlayout;
    TextView tv_headline;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created lazily by the first load and stopped in onDestroy.
     */
    RequestQueue queue;


    private static final int PLAYER_ACTIVITY_REQUEST = 1001;

    /**
     * The permission check runs before the connectivity check, so its dialog can appear even when
     * offline. The back callback is bound to the view lifecycle owner, so it is removed together
     * with this view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home, container, false);
        checkNotificationPermission();
        recyclerView = view.findViewById(R.id.recyclerViewMatches);
        lottieAnim = view.findViewById(R.id.lottieAnim);
         mainlayout = view.findViewById(R.id.mainlayout);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        tv_headline = view.findViewById(R.id.tv_headline);
        if (tv_headline != null) {
            // A TextView set to marquee ellipsizing only scrolls while it is selected.
            tv_headline.setSelected(true);
        }
        // The callback is created enabled, so it takes every back press that reaches the
        // dispatcher. MainActivity.onBackPressed closes an open drawer first and only then passes
        // the press on to this callback.
        requireActivity().getOnBackPressedDispatcher().addCallback(
                getViewLifecycleOwner(),
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        showExitDialog();
                    }
                }
        );


        boolean isInternetAvailable = Internet_check.isInternetAvailable(requireContext());
        // Returning here leaves matchList and adapter unset, so no request can run against them;
        // onResume checks for this case.
        if (!isInternetAvailable) {
            mainlayout.setVisibility(View.GONE);
            Internet_check.showNoInternetDialog(requireActivity());
            return view;
        }else{
            mainlayout.setVisibility(View.VISIBLE);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        matchList = new ArrayList<>();
        adapter = new HomeAdapter();
        recyclerView.setAdapter(adapter);
        // On a swipe, SwipeRefreshLayout shows its own spinner, so the listener only has to start
        // the load.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            loadMatchesFromJson();
        });
        // Posting delays setRefreshing until the layout has been attached, so the spinner is
        // actually drawn.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadMatchesFromJson();
        });
        loadMatchesFromJson();
        return view;
    }

    /**
     * Volley delivers both callbacks on the main thread, which lets them touch views and matchList
     * directly. Every exit path clears the refresh spinner and hides the Lottie animation, except
     * a successful response, which leaves the spinner alone only if the loop throws.
     */
    private void loadMatchesFromJson() {
        if (queue == null) queue = Volley.newRequestQueue(requireContext());
        JsonArrayRequest request = new JsonArrayRequest(
                Request.Method.GET,
                JSON_URL,
                null,
                response -> {
                    // The list is cleared before parsing starts. If an entry fails to parse, the
                    // list keeps only the entries read before it, and the catch path never
                    // notifies the adapter.
                    matchList.clear();
                    try {
                        lottieAnim.setVisibility(View.GONE);
                        for (int i = 0; i < response.length(); i++) {
                            // Throws JSONException when an element is not an object, which sends
                            // control to the catch block.
                            JSONObject obj = response.getJSONObject(i);
                            ArrayList<HashMap<String, Object>> buttonList = new ArrayList<>();
                            // optJSONArray returns null when the key is missing or is not an
                            // array, so such a match gets an empty button list.
                            JSONArray buttonsArray = obj.optJSONArray("buttons");
                            if (buttonsArray != null) {
                                for (int j = 0; j < buttonsArray.length(); j++) {
                                    JSONObject btnObj = buttonsArray.getJSONObject(j);
                                    HashMap<String, Object> buttonMap = new HashMap<>();
                                    buttonMap.put("name", btnObj.optString("name", ""));
                                    buttonMap.put("url", btnObj.optString("url", ""));

                                    // Every header key is copied, and optString turns non-string
                                    // values into text. For example, {"a": 1} becomes "a" mapped
                                    // to "1".
                                    HashMap<String, String> headersMap = new HashMap<>();
                                    JSONObject headersObj = btnObj.optJSONObject("headers");
                                    if (headersObj != null) {
                                        JSONArray headerKeys = headersObj.names();
                                        if (headerKeys != null) {
                                            for (int k = 0; k < headerKeys.length(); k++) {
                                                String key = headerKeys.getString(k);
                                                headersMap.put(key, headersObj.optString(key, ""));
                                            }
                                        }
                                    }
                                    buttonMap.put("headers", headersMap);
                                    buttonList.add(buttonMap);
                                }
                            }
                            // Missing fields default to "", so the adapter's toString calls on
                            // these keys never meet null.
                            HashMap<String, Object> matchMap = new HashMap<>();
                            matchMap.put("id", obj.optString("id", ""));
                            matchMap.put("league", obj.optString("league", ""));
                            matchMap.put("leagueLogo", obj.optString("leagueLogo", ""));
                            matchMap.put("team1", obj.optString("team1", ""));
                            matchMap.put("team2", obj.optString("team2", ""));
                            matchMap.put("logo1", obj.optString("logo1", ""));
                            matchMap.put("logo2", obj.optString("logo2", ""));
                            matchMap.put("buttons", buttonList);
                             matchList.add(matchMap);
                        }
                        // A single notifyDataSetChanged after the loop, because the entire list
                        // has been replaced.
                        adapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                    } catch (Exception e) {
                        Log.e("JSON_ERROR", e.getMessage(), e);
                        e.printStackTrace();
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "JSON parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        lottieAnim.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                },
                error -> {
                    Log.e("VOLLEY_ERROR", error.toString());
                    // networkResponse is set only when the server actually answered, for example
                    // with a 404. Timeouts and connection failures have none, so no status code is
                    // logged.
                    if (error.networkResponse != null) {
                        Log.e("STATUS_CODE", String.valueOf(error.networkResponse.statusCode));
                    }
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Server Load Failed", Toast.LENGTH_SHORT).show();
                    }
                    lottieAnim.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                }
        );

        queue.add(request);
    }

    /**
     * setCancelable(false) means only the two buttons can close the dialog. Yes finishes every
     * activity in the task and then ends the process.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit);
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        Button btnYes = dialog.findViewById(R.id.btnYes);
        Button btnNo = dialog.findViewById(R.id.btnNo);
        btnYes.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().finishAffinity();
                System.exit(0);
            }
        });
        btnNo.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }


    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). On older versions
     * nothing is asked.
     */
    private void checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                showPermissionDialog();
            }
        }
    }

    private void showPermissionDialog() {
        new AlertDialog.Builder(requireContext())
                .setTitle("Notification Permission")
                .setMessage("Match update, live score \u098f\u09ac\u0982 important alert \u09aa\u09c7\u09a4\u09c7 notification permission \u09aa\u09cd\u09b0\u09af\u09bc\u09cb\u099c\u09a8\u0964")
                .setCancelable(false)
                .setPositiveButton("Allow", (dialog, which) -> {
                    // Uses the fragment's requestPermissions, so the result comes back to this
                    // fragment's onRequestPermissionsResult and not the activity's.
                    requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_PERMISSION_CODE);
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == NOTIFICATION_PERMISSION_CODE) {
            // An empty grantResults array means the request was interrupted, and it is handled the
            // same as a denial.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Permanently denied: only the settings screen can grant it now
                boolean denied = !shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
                if (denied) {
                    showSettingsDialog();
                }
            }
        }
    }

    private void showSettingsDialog() {
        new AlertDialog.Builder(requireContext())
                .setTitle("Enable Notifications")
                .setMessage("Notifications are currently disabled. Enable them to receive live match alerts, updates, and important announcements from SportsHype.")
                .setPositiveButton("Open Settings", (dialog, which) -> {
                    // A "package" scheme URI with this app's package name opens its own details
                    // page in system settings, where notifications can be switched on.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", requireContext().getPackageName(), null));
                    startActivity(intent);
                })
                .setNegativeButton("Not Now", null)
                .show();
    }


    /**
     * Holds no data of its own. Item count and binding both read the outer matchList, so a load
     * must finish refilling the list before notifyDataSetChanged is called.
     */
    private class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MatchViewHolder> {
        @NonNull
        @Override
        public MatchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.livematch_item, parent, false);
            return new MatchViewHolder(view);
        }


        @Override
        public void onBindViewHolder(@NonNull MatchViewHolder holder, int position) {
            // The toString calls depend on every key that loadMatchesFromJson always puts in the
            // map.
            HashMap<String, Object> match = matchList.get(position);
            holder.leagueName.setText(match.get("league").toString());
            holder.team1Name.setText(match.get("team1").toString());
            holder.team2Name.setText(match.get("team2").toString());
            Glide.with(getContext()).load(match.get("leagueLogo").toString()).into(holder.iv_leagueLogo);
            Glide.with(getContext()).load(match.get("logo1").toString()).into(holder.team1Logo);
            Glide.with(getContext()).load(match.get("logo2").toString()).into(holder.team2Logo);


            // The lambda captures this row's match map, so a click uses the data bound at this
            // position.
            holder.clic_event.setOnClickListener(v -> {
                // The interstitial is requested before the URL is checked, so it is also shown
                // when the stream then turns out to be unavailable.
                AdsManager.showInterstitial(getActivity());
                String finalUrl = "";
                try {
                    // Unchecked cast. Any exception here is swallowed and leaves finalUrl as "".
                    ArrayList<HashMap<String, Object>> buttons = (ArrayList<HashMap<String, Object>>) match.get("buttons");
                    if (buttons != null && buttons.size() > 0) {
                        HashMap<String, Object> firstBtn = buttons.get(0);
                        if (firstBtn.get("url") != null) {
                            finalUrl = firstBtn.get("url").toString();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The text "null" is rejected too, because a JSON null url can arrive that way
                // through optString.
                if (finalUrl == null || finalUrl.trim().isEmpty() || finalUrl.equalsIgnoreCase("null")) {
                    Toast.makeText(getActivity(), "Sorry, this stream is currently unavailable", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), PlayerActivity.class);
                     // The entire list is sent, not just the tapped match. ArrayList and HashMap
                     // are Serializable, so the nested maps travel as a Serializable extra, and
                     // PlayerActivity picks the match by selectedMatchId.
                     intent.putExtra("allMatches", matchList);
                    intent.putExtra("selectedMatchId", match.get("id").toString());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return matchList.size();
        }

        /**
         * Looks up each row's views once per inflated layout, so recycled rows skip the
         * findViewById calls.
         */
        class MatchViewHolder extends RecyclerView.ViewHolder {
            TextView leagueName, team1Name, team2Name;
            LinearLayout clic_event;
            ImageView team1Logo, team2Logo, iv_leagueLogo;

            MatchViewHolder(@NonNull View itemView) {
                super(itemView);
                leagueName = itemView.findViewById(R.id.leagueName);
                iv_leagueLogo = itemView.findViewById(R.id.iv_leagueLogo);
                team1Name = itemView.findViewById(R.id.team1Name);
                team2Name = itemView.findViewById(R.id.team2Name);
                team1Logo = itemView.findViewById(R.id.team1Logo);
                team2Logo = itemView.findViewById(R.id.team2Logo);
                clic_event=itemView.findViewById(R.id.clic_event);
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Offline at creation, the list was never set up: the no-internet dialog's Retry starts
        // the screen again instead.
        if (matchList == null) return;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        // Runs every time the fragment resumes, including when the user comes back from
        // PlayerActivity, so the list is fetched again.
        loadMatchesFromJson();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads of the queue that loadMatchesFromJson created. Nothing
        // needs stopping if no load ever ran.
        if (queue != null) queue.stop();
    }
}
