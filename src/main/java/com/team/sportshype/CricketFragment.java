/*
 * Shows a list of upcoming cricket matches fetched as a JSON array, with a countdown on each row.
 * onCreateView sets up the list and calls loadMatches, whose response handler replaces matchList
 * and tells the adapter to redraw. The adapter reads rows straight from that list. Binding fills
 * names, dates and logos, then picks one of four countdown states: Postponed, MATCH STARTED, a
 * days-left count, or a live hh:mm:ss timer held by the view holder. Timers are cancelled on
 * rebind and recycle, and onDestroyView detaches the adapter and stops the request queue.
 */
package com.team.sportshype;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CricketFragment extends Fragment {

    RecyclerView recyclerView;
    MatchAdapter adapter;
    /**
     * Backing data for the adapter. Only the response handler changes it, on the main thread, and
     * it notifies the adapter right after.
     */
    ArrayList<JSONObject> matchList = new ArrayList<>();
    public static String serverUrl = "";
    LottieAnimationView lottieAnim;
    RequestQueue queue;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cricket, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        lottieAnim = view.findViewById(R.id.lottieAnim);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MatchAdapter();
        recyclerView.setAdapter(adapter);
        loadMatches();
        return view;
    }

    /**
     * Recycling every row cancels its countdown, so no timer outlives the view, and the request
     * queue's threads end with it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView.setAdapter(null);
        queue.stop();
    }

    private void loadMatches() {
        String url = "http://sportsfeed.example/sportshype/cricketupcoming.json";
        // Each load makes its own queue and keeps it in the field so onDestroyView can stop it.
        queue = Volley.newRequestQueue(getContext());
        JsonArrayRequest request = new JsonArrayRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The loading animation is hidden on both success and failure. On failure
                        // the list keeps whatever it held.
                        lottieAnim.setVisibility(View.GONE);
                        matchList.clear();
                        // An element that is not a JSON object throws and is skipped, so the list
                        // can be shorter than the response array.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                matchList.add(response.getJSONObject(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        lottieAnim.setVisibility(View.GONE);
                    }
                }
        );
        queue.add(request);
    }

    private class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.MatchViewHolder> {

        @NonNull
        @Override
        public MatchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_item_small, parent, false);
            return new MatchViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MatchViewHolder holder, int position) {
            // position indexes matchList directly, so the list must not change without a matching
            // adapter notification.
            JSONObject match = matchList.get(position);
            Context context = holder.itemView.getContext();

            // Extract data
            String leagueName = match.optString("league", "");
            String team1 = match.optString("team1", "");
            String team2 = match.optString("team2", "");
            // A missing date or time key becomes an empty string, which the countdown logic below
            // shows as Postponed.
            String matchDate = match.optString("matchDate", "");
            String matchTime = match.optString("matchTime", "");
            String leagueLogo = match.optString("leagueLogo", "");
            String team1Logo = match.optString("team1Logo", "");
            String team2Logo = match.optString("team2Logo", "");

            // Bind text data
            holder.leagueName.setText(leagueName);
            holder.team1Name.setText(team1);
            holder.team2Name.setText(team2);
            holder.matchDate.setText(matchDate);
            holder.matchTime.setText(matchTime);

            // Load league logo if ImageView exists
            if (holder.iv_leagueLogo != null && !leagueLogo.isEmpty()) {
                // A logo load starts only when the row layout has that ImageView and the URL is
                // non-empty. Otherwise the view is cleared, so a reused row drops its old logo.
                Glide.with(context)
                        .load(leagueLogo)
                        .placeholder(R.drawable.ic_launcher_foreground)
                        .error(R.drawable.ic_launcher_foreground)
                        .into(holder.iv_leagueLogo);
            } else if (holder.iv_leagueLogo != null) {
                Glide.with(context).clear(holder.iv_leagueLogo);
            }

            // Load team logos if ImageViews exist
            if (holder.team1Logo != null && !team1Logo.isEmpty()) {
                Glide.with(context)
                        .load(team1Logo)
                        .placeholder(R.drawable.ic_launcher_foreground)
                        .error(R.drawable.ic_launcher_foreground)
                        .into(holder.team1Logo);
            } else if (holder.team1Logo != null) {
                Glide.with(context).clear(holder.team1Logo);
            }
            if (holder.team2Logo != null && !team2Logo.isEmpty()) {
                Glide.with(context)
                        .load(team2Logo)
                        .placeholder(R.drawable.ic_launcher_foreground)
                        .error(R.drawable.ic_launcher_foreground)
                        .into(holder.team2Logo);
            } else if (holder.team2Logo != null) {
                Glide.with(context).clear(holder.team2Logo);
            }

            // Cancel existing countdown
            if (holder.countDownTimer != null) {
                holder.countDownTimer.cancel();
                // Clearing the field means a row that ends up Postponed or showing days holds no
                // stopped timer.
                holder.countDownTimer = null;
            }
            // A reused holder may still show the started look of the match it held before.
            holder.countdownTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.iv_calendar.setVisibility(View.VISIBLE);

            // Handle countdown logic
            // A missing date or time shows "Postponed". Any parse failure below ends the same way.
            if (matchDate.isEmpty() || matchTime.isEmpty()) {
                holder.countdownTextView.setText("Postponed");
                return;
            }

            try {
                String dateTimeStr = matchDate + " " + matchTime;

                // The pattern expects year-month-day, a 12-hour clock and the feed's English AM/PM
                // marker, whatever the device locale. Non-lenient parsing makes out-of-range
                // fields such as hour 13 throw instead of rolling over.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH);
                sdf.setLenient(false);

                Date targetDate = sdf.parse(dateTimeStr);
                // DateFormat.parse(String) reports bad text by throwing, so this guard and the
                // catch below both end at Postponed.
                if (targetDate == null) {
                    holder.countdownTextView.setText("Postponed");
                    return;
                }

                // Milliseconds until kickoff, measured on the device clock in the default time
                // zone. For example, a start 90 minutes away gives 5,400,000.
                long diff = targetDate.getTime() - System.currentTimeMillis();

                if (diff <= 0) {
                    // Match already started
                    holder.countdownTextView.setText("MATCH STARTED");
                    holder.countdownTextView.setTextColor(ContextCompat.getColor(CricketFragment.this.getContext(), R.color.live_red));
                    holder.iv_calendar.setVisibility(View.GONE);

                    return;
                }

                // If countdown is at least 1 day
                if (diff >= 24 * 60 * 60 * 1000) {
                    // Rounds up: 36 hours gives 1.5, shown as "2 days left". Exactly 24 hours
                    // gives "1 days left".
                    long days = (long) Math.ceil((double) diff / (24 * 60 * 60 * 1000));
                    holder.countdownTextView.setText(days + " days left");
                    return;
                }

                // Less than 1 day → live countdown
                holder.countDownTimer = new CountDownTimer(diff, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Hours are not reduced modulo 24, but diff is under a day here, so they
                        // stay below 24. For example, 3,725,000 ms shows 01:02:05.
                        long hours = millisUntilFinished / (1000 * 60 * 60);
                        long minutes = (millisUntilFinished / (1000 * 60)) % 60;
                        long seconds = (millisUntilFinished / 1000) % 60;

                        holder.countdownTextView.setText(
                                String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
                        );
                    }

                    @Override
                    public void onFinish() {
                        // When the timer runs out while the row is bound, the row switches to the
                        // same red started look as the diff <= 0 branch.
                        holder.countdownTextView.setText("MATCH STARTED");
                        holder.countdownTextView.setTextColor(ContextCompat.getColor(CricketFragment.this.getContext(), R.color.live_red));
                        holder.iv_calendar.setVisibility(View.GONE);
                    }
                };

                holder.countDownTimer.start();


            } catch (Exception e) {
                // Catching Exception also covers runtime errors while building the timer, and
                // leaves the row as Postponed.
                holder.countdownTextView.setText("Postponed");
            }
        }


        @Override
        public int getItemCount() {
            // The count follows matchList, which stays empty until the first successful response.
            return matchList.size();
        }

        @Override
        public void onViewRecycled(@NonNull MatchViewHolder holder) {
            // Stops a running timer from writing into a view that may soon show another match. The
            // next bind clears the field.
            if (holder.countDownTimer != null) holder.countDownTimer.cancel();
        }

        /**
         * Looks up a row's views once per inflated row. findViewById gives null for an id the
         * layout lacks, which is why binding null-checks the logo views.
         */
        class MatchViewHolder extends RecyclerView.ViewHolder {
            TextView leagueName, team1Name, team2Name, matchDate, matchTime, countdownTextView;
            ImageView iv_leagueLogo, team1Logo, team2Logo, iv_calendar;

            /**
             * The timer driving countdownTextView, or null while the row shows a fixed state.
             */
            CountDownTimer countDownTimer;

            MatchViewHolder(@NonNull View itemView) {
                super(itemView);
                leagueName = itemView.findViewById(R.id.leagueName);
                iv_leagueLogo = itemView.findViewById(R.id.iv_leagueLogo);
                team1Name = itemView.findViewById(R.id.team1Name);
                team2Name = itemView.findViewById(R.id.team2Name);
                matchTime = itemView.findViewById(R.id.matchTime);
                matchDate = itemView.findViewById(R.id.matchDate);
                countdownTextView = itemView.findViewById(R.id.countdownTextView);
                team1Logo = itemView.findViewById(R.id.team1Logo);
                team2Logo = itemView.findViewById(R.id.team2Logo);
                iv_calendar = itemView.findViewById(R.id.iv_calendar);
            }
        }
    }
}
