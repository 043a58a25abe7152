/*
 * Shows upcoming football matches from a JSON feed in a list, each row with logos and a countdown
 * to kickoff. onCreateView builds the list and starts loadMatches. Its response handler refills
 * matchList and notifies the adapter, which binds each row from that list. Binding chooses among
 * Postponed, MATCH STARTED, a rounded-up days count and a per-second timer stored on the view
 * holder, which rebinding and recycling cancel. onDestroyView detaches the adapter and stops the
 * request queue.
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
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FootballFragment extends Fragment {

    RecyclerView recyclerView;
    MatchAdapter adapter;
    /**
     * Backing data for the adapter. Only the response handler replaces its contents, followed at
     * once by notifyDataSetChanged.
     */
    ArrayList<JSONObject> matchList = new ArrayList<>();
    LottieAnimationView lottieAnim;
    RequestQueue queue;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_football, container, false);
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

        String url = "http://sportsfeed.example/sportshype/footballupcoming.json";

        // requireContext throws when the fragment is not attached, which it is while onCreateView
        // runs. The queue is kept so onDestroyView can stop it.
        queue = Volley.newRequestQueue(requireContext());

        JsonArrayRequest request = new JsonArrayRequest(
                Request.Method.GET,
                url,
                null,
                response -> {
                    // The loading animation is hidden on both paths. On failure the list keeps its
                    // previous contents.
                    lottieAnim.setVisibility(View.GONE);
                    matchList.clear();
                    // Elements that are not JSON objects throw, are logged and are skipped, so
                    // rows may be fewer than array entries.
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            matchList.add(response.getJSONObject(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    adapter.notifyDataSetChanged();
                },
                error -> {
                    error.printStackTrace();
                    lottieAnim.setVisibility(View.GONE);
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

            JSONObject match = matchList.get(position);
            Context context = holder.itemView.getContext();

            // Extract data
            String league = match.optString("league", "");
            String team1 = match.optString("team1", "");
            String team2 = match.optString("team2", "");
            String matchDate = match.optString("matchDate", "");
            String matchTime = match.optString("matchTime", "");
            String leagueLogo = match.optString("leagueLogo", "");
            String team1Logo = match.optString("team1Logo", "");
            String team2Logo = match.optString("team2Logo", "");

            // Set text fields
            holder.leagueName.setText(league);
            holder.team1Name.setText(team1);
            holder.team2Name.setText(team2);
            holder.matchDate.setText(matchDate);
            holder.matchTime.setText(matchTime);

            // Load images
            Glide.with(context)
                    .load(leagueLogo)
                    .placeholder(R.drawable.ic_launcher_foreground)
                    .into(holder.iv_leagueLogo);

            Glide.with(context)
                    .load(team1Logo)
                    .placeholder(R.drawable.ic_launcher_foreground)
                    .into(holder.team1Logo);

            Glide.with(context)
                    .load(team2Logo)
                    .placeholder(R.drawable.ic_launcher_foreground)
                    .into(holder.team2Logo);

            // Reset previous timer
            if (holder.countDownTimer != null) {
                // Cancelling stops the old countdown from overwriting this row. The field keeps
                // the cancelled timer until a new one is assigned below.
                holder.countDownTimer.cancel();
            }
            // A reused holder may still show the started look of the match it held before.
            holder.countdownTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.iv_calendar.setVisibility(View.VISIBLE);

            // If date or time missing → Postponed
            if (matchDate.isEmpty() || matchTime.isEmpty()) {
                holder.countdownTextView.setText("Postponed");
                return;
            }

            try {
                // Combine date + time
                String dateTimeStr = matchDate + " " + matchTime;

                // The pattern expects year-month-day, a 12-hour clock and the feed's English AM/PM
                // marker, whatever the device locale. Non-lenient parsing makes out-of-range
                // fields throw, which shows "Postponed".
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd hh:mm a",
                        Locale.ENGLISH
                );
                sdf.setLenient(false);

                Date targetDate = sdf.parse(dateTimeStr);
                if (targetDate == null) {
                    return;
                }

                // Time left until kickoff in milliseconds, in the device's default time zone. For
                // example, a match 2 hours away gives 7,200,000.
                long diff = targetDate.getTime() - System.currentTimeMillis();

                // MATCH STARTED
                if (diff <= 0) {
                    holder.countdownTextView.setText("MATCH STARTED");
                    holder.countdownTextView.setTextColor(
                            ContextCompat.getColor(context, R.color.live_red)
                    );
                    holder.iv_calendar.setVisibility(View.GONE);
                    return;
                }

                // AT LEAST 1 DAY → show days
                if (diff >= 24 * 60 * 60 * 1000) {
                    // Partial days round up: 2 days and 1 hour gives about 2.04, shown as "3 days
                    // left".
                    long days = (long) Math.ceil(diff / (24.0 * 60 * 60 * 1000));
                    holder.countdownTextView.setText(days + " days left");
                    return;
                }

                // LESS THAN 1 DAY → live timer
                holder.countDownTimer = new CountDownTimer(diff, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Hours stay below 24 because diff is under a day. For example, 45,296,000
                        // ms shows 12:34:56.
                        long hours = millisUntilFinished / (1000 * 60 * 60);
                        long minutes = (millisUntilFinished / (1000 * 60)) % 60;
                        long seconds = (millisUntilFinished / 1000) % 60;

                        holder.countdownTextView.setText(
                                String.format(Locale.getDefault(),
                                        "%02d:%02d:%02d", hours, minutes, seconds)
                        );
                    }

                    @Override
                    public void onFinish() {
                        holder.countdownTextView.setText("MATCH STARTED");
                        holder.iv_calendar.setVisibility(View.GONE);
                    }
                };

                holder.countDownTimer.start();

            } catch (Exception e) {
                holder.countdownTextView.setText("Postponed");
            }
        }


        @Override
        public int getItemCount() {
            // The count follows matchList, which is empty until the first successful response.
            return matchList.size();
        }

        @Override
        public void onViewRecycled(@NonNull MatchViewHolder holder) {
            // Cancels a running countdown so it cannot write into this view after the row is
            // reused.
            if (holder.countDownTimer != null) holder.countDownTimer.cancel();
        }

        /**
         * Looks up each row's views once when the row is inflated. Binding then reuses them on
         * every scroll.
         */
        class MatchViewHolder extends RecyclerView.ViewHolder {

            TextView leagueName, team1Name, team2Name, matchDate, matchTime, countdownTextView;
            ImageView iv_leagueLogo, team1Logo, team2Logo, iv_calendar;

            /**
             * The last timer started for this row. It can still be set after cancellation or after
             * the row moves to a fixed state.
             */
            CountDownTimer countDownTimer;

            MatchViewHolder(@NonNull View itemView) {
                super(itemView);

                leagueName = itemView.findViewById(R.id.leagueName);
                team1Name = itemView.findViewById(R.id.team1Name);
                team2Name = itemView.findViewById(R.id.team2Name);
                matchTime = itemView.findViewById(R.id.matchTime);
                matchDate = itemView.findViewById(R.id.matchDate);
                countdownTextView = itemView.findViewById(R.id.countdownTextView);
                iv_leagueLogo = itemView.findViewById(R.id.iv_leagueLogo);
                team1Logo = itemView.findViewById(R.id.team1Logo);
                team2Logo = itemView.findViewById(R.id.team2Logo);
                iv_calendar = itemView.findViewById(R.id.iv_calendar);
            }
        }
    }
}
